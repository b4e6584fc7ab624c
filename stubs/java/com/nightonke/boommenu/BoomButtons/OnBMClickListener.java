// Stand-in for the BoomMenu library (not served): the click listener of a menu button.
package com.nightonke.boommenu.BoomButtons;

public interface OnBMClickListener {
    void onBoomButtonClick(int index);
}
