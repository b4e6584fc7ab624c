// Stand-in for the BoomMenu library (not served): the ham (wide bar) button kind; shown as a
// Button in its colour with its image left of the text.
package com.nightonke.boommenu.BoomButtons;

import android.graphics.drawable.Drawable;
import android.widget.Button;

public final class HamButton {

    private HamButton() {
    }

    public static class Builder extends BoomButtonBuilder<Builder> {
        @Override
        void paint(Button button, Drawable image, Integer normalColor) {
            button.setCompoundDrawablesWithIntrinsicBounds(image, null, null, null);
            if (normalColor != null) {
                button.setBackgroundColor(normalColor);
            }
        }
    }
}
