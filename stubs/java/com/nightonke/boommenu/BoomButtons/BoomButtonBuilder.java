// Stand-in for the BoomMenu library (not served): what every button builder the app uses
// carries (image, text, colours, listener), and how it becomes a plain Button.
package com.nightonke.boommenu.BoomButtons;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;

public abstract class BoomButtonBuilder<T extends BoomButtonBuilder<T>> {

    private int normalImageRes;
    private String normalText;
    private Integer normalTextColor;
    private int normalTextColorRes;
    private Integer highlightedTextColor;
    private Integer normalColor;
    private OnBMClickListener listener;

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    public T normalImageRes(int normalImageRes) {
        this.normalImageRes = normalImageRes;
        return self();
    }

    public T normalText(String normalText) {
        this.normalText = normalText;
        return self();
    }

    public T normalTextColor(int normalTextColor) {
        this.normalTextColor = normalTextColor;
        this.normalTextColorRes = 0;
        return self();
    }

    public T normalTextColorRes(int normalTextColorRes) {
        this.normalTextColorRes = normalTextColorRes;
        this.normalTextColor = null;
        return self();
    }

    public T highlightedTextColor(int highlightedTextColor) {
        this.highlightedTextColor = highlightedTextColor;
        return self();
    }

    public T normalColor(int normalColor) {
        this.normalColor = normalColor;
        return self();
    }

    public T listener(OnBMClickListener listener) {
        this.listener = listener;
        return self();
    }

    /** Shows the image (or null) and the colour (or null) on the button, whose text colours are set. */
    abstract void paint(Button button, Drawable image, Integer normalColor);

    /** One Button showing this builder; a tap hands index to the listener. */
    @SuppressWarnings("deprecation")
    public Button build(Context context, final int index) {
        // Makes a plain Button, unlike the BoomMenu library, whose builders make its own boom
        // button views that the menu lays out and animates out when it opens.
        Button button = new Button(context);
        if (normalText != null) {
            button.setText(normalText);
        }
        Integer textColor = normalTextColor;
        if (normalTextColorRes != 0) {
            textColor = context.getResources().getColor(normalTextColorRes);
        }
        if (textColor != null) {
            if (highlightedTextColor != null) {
                button.setTextColor(new ColorStateList(
                        new int[][]{new int[]{android.R.attr.state_pressed}, new int[0]},
                        new int[]{highlightedTextColor, textColor}));
            } else {
                button.setTextColor(textColor);
            }
        }
        paint(button, normalImageRes == 0 ? null : context.getResources().getDrawable(normalImageRes), normalColor);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBoomButtonClick(index);
                }
            }
        });
        return button;
    }
}
