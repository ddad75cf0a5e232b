/*
 * Makes a RelativeLayout square by measuring it with its width spec on both axes.
 */
package com.melvitix.dunia.javacode;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that is always as tall as it is wide, so the player's cover art is square.
 */
public class SquareRelativeLayout extends RelativeLayout {

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An exact width of 300 px passed as the height spec measures the height as exactly 300 px
        // too.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
