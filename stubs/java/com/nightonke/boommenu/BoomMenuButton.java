// Stand-in for the BoomMenu library (not served): the menu view, shown as a vertical list with
// one Button per added builder. The piece count comes from the layout attribute
// app:bmb_piecePlaceEnum.
package com.nightonke.boommenu;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.nightonke.boommenu.BoomButtons.BoomButtonBuilder;
import com.nightonke.boommenu.Piece.PiecePlaceEnum;

public class BoomMenuButton extends LinearLayout {

    private final PiecePlaceEnum piecePlaceEnum;

    public BoomMenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BoomMenuButton);
        try {
            piecePlaceEnum = PiecePlaceEnum.of(a.getString(R.styleable.BoomMenuButton_bmb_piecePlaceEnum));
        } finally {
            a.recycle();
        }
    }

    public PiecePlaceEnum getPiecePlaceEnum() {
        return piecePlaceEnum;
    }

    public void addBuilder(BoomButtonBuilder<?> builder) {
        addView(builder.build(getContext(), getChildCount()));
    }
}
