package com.velmera.adx.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The fallback call-to-action: a rounded, white-bordered text button.
 */
public class RippleBorderButton extends TextView {

    public RippleBorderButton(Context context) {
        this(context, null);
    }

    public RippleBorderButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable border = new GradientDrawable();
        // A radius far above half the height makes the ends fully round, which gives a pill shape.
        // The 0x66 alpha makes the dark fill translucent.
        border.setColor(0x66000000);
        border.setCornerRadius(100f);
        border.setStroke(2, Color.WHITE);
        setBackground(border);
        setGravity(Gravity.CENTER);
    }
}
