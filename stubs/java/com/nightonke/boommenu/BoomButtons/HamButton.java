// Stand-in for the BoomMenu library (not served): the ham (wide bar) button kind; shown as a
// Button with its image left of the text.
package com.nightonke.boommenu.BoomButtons;

public final class HamButton {

    private HamButton() {
    }

    public static class Builder extends BoomButtonBuilder<Builder> {
        @Override
        int imageSide() {
            return 0;
        }
    }
}
