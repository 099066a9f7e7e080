/*
 * A TextView whose constructor stores its top compound drawable, its current text colour and two
 * resource ids read from styled attributes. It then passes itself and the context to a touch
 * listener class defined elsewhere.
 */
package com.lanmeto.anyshare.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lanmeto.anyshare.AppResources.StyleableAttrs;
import com.lanmeto.eshare.R;

public class DrawableTextView extends TextView{
    int iconResId ;
    int colorResId ;
    Drawable topDrawable;
    int currentTextColor;
    DrawableTextView self=this;

    public DrawableTextView(Context context) {
        // Both shorter constructors chain to the three-argument one, so setup runs once.
        this(context,null);
    }
    public DrawableTextView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }
    public DrawableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Taken in the constructor, so these hold the starting drawable and colour.
        topDrawable=getCompoundDrawables()[1];
        currentTextColor=getCurrentTextColor();
        TypedArray typedArray =context.obtainStyledAttributes(attrs, StyleableAttrs.DrawableTextView);
        // -1 when the attribute is missing; the colour id falls back to a fixed resource instead.
        iconResId = typedArray.getResourceId(0, -1);
        colorResId=typedArray.getResourceId(1, R.color.btn_red_color);
        typedArray.recycle();
        setupTouchListener(context);
    }

    private void setupTouchListener(Context context) {
        this.setOnTouchListener(new com.lanmeto.anyshare.customview.DrawableTextViewTouchListener(this,context));
    }

}
