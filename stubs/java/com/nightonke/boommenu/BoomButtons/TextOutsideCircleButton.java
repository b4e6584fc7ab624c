// Stand-in for the BoomMenu library (not served): the text-outside-circle button kind; shown as a
// Button with its image on a circle in its colour, above the text, which stands outside the circle
// on a backdrop it reads on.
package com.nightonke.boommenu.BoomButtons;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.Button;

public final class TextOutsideCircleButton {

    private static final int[] PRESSED = {android.R.attr.state_pressed};

    private TextOutsideCircleButton() {
    }

    public static class Builder extends BoomButtonBuilder<Builder> {
        @Override
        void paint(Button button, Drawable image, Integer normalColor) {
            if (image != null && normalColor != null) {
                GradientDrawable circle = new GradientDrawable();
                circle.setShape(GradientDrawable.OVAL);
                circle.setColor(normalColor);
                LayerDrawable onCircle = new LayerDrawable(new Drawable[]{circle, image});
                int margin = image.getIntrinsicWidth() / 4;
                onCircle.setLayerInset(1, margin, margin, margin, margin);
                image = onCircle;
            }
            button.setCompoundDrawablesWithIntrinsicBounds(null, image, null, null);
            ColorStateList text = button.getTextColors();
            StateListDrawable backdrop = new StateListDrawable();
            backdrop.addState(PRESSED, new ColorDrawable(backdropFor(text.getColorForState(PRESSED, text.getDefaultColor()))));
            backdrop.addState(new int[0], new ColorDrawable(backdropFor(text.getDefaultColor())));
            button.setBackground(backdrop);
        }

        /** White behind dark text, black behind light text: whichever gives the higher contrast (WCAG). */
        private static int backdropFor(int textColor) {
            return Color.luminance(textColor) < 0.179f ? Color.WHITE : Color.BLACK;
        }
    }
}
