// Stand-in for the BoomMenu library (not served): the text-outside-circle button kind; shown as a
// Button with its image above the text.
package com.nightonke.boommenu.BoomButtons;

public final class TextOutsideCircleButton {

    private TextOutsideCircleButton() {
    }

    public static class Builder extends BoomButtonBuilder<Builder> {
        @Override
        int imageSide() {
            return 1;
        }
    }
}
