/*
 * An EditText with a left icon and a right clear icon, both sized from the view's measured height.
 * The icon scales come from two integer styled attributes read as percentages, 65 and 50 by
 * default. init measures the view early, sizes the drawables, shows the left icon, hides the right
 * one, and attaches focus and text listeners from other classes. Releasing a touch over the right
 * icon's column empties the text.
 */
package com.lanmeto.anyshare.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lanmeto.anyshare.AppResources.StyleableAttrs;

public class ClipEditText extends EditText{
	private float leftIconScale=0.65f;
	private float rightIconScale=0.5f;
    private Drawable rightDrawable;
    private Drawable leftDrawable;
    public FocusListener focusListener;
    private int measuredHeight;

    public void setOnHasFocusListener(FocusListener focusListener) {
        this.focusListener = focusListener;
    }

    //焦点变化回调
    public interface FocusListener {
        void onFocusChanged(View v,boolean hasFocus);
    }

    public ClipEditText(Context context) {
        super(context);
        init();
    }

    public ClipEditText(Context context,AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.ClipEditText);
        // Attribute indexes 0 and 1; a value of 80 gives a scale of 0.8.
        leftIconScale=((float)typedArray.getInteger(0,65))/100;
        rightIconScale=((float)typedArray.getInteger(1,50))/100;

        // init must run after the scales are read, because it sizes the icons with them.
        init();

        //释放
        typedArray.recycle();
    }

    public ClipEditText(Context context,AttributeSet attrs,int def) {
        super(context, attrs, def);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.ClipEditText);
        leftIconScale=((float)typedArray.getInteger(0,65))/100;
        rightIconScale=((float)typedArray.getInteger(1,50))/100;
        init();
        //释放
        typedArray.recycle();
    }


    private void init() {

        // Measuring before layout is what makes getMeasuredHeight usable inside the constructor.
        measureView(this);

        measuredHeight = this.getMeasuredHeight();
        leftDrawable=this.getCompoundDrawables()[0];
        if(leftDrawable!=null){
            // Example: measured height 100, total top padding 20 and scale 0.65 give a 52-pixel
            // square.
            leftDrawable.setBounds(0,0,(int)((measuredHeight-getTotalPaddingTop())*leftIconScale),(int)((measuredHeight-getTotalPaddingTop())*leftIconScale));
        }
        rightDrawable = this.getCompoundDrawables()[2];
        if(rightDrawable!=null){
            rightDrawable.setBounds(0,0,(int)((measuredHeight-getTotalPaddingTop())*rightIconScale),(int)((measuredHeight-getTotalPaddingTop())*rightIconScale));
        }
        // The drawables stay in fields, so the visibility setters can put them back after taking
        // them off.
        setLeftDrawableVisiable(true);
        setRightDrawableVisiable(false);

        this.setOnFocusChangeListener(new ClipEditTextFocusListener(this));

        this.addTextChangedListener(new ClipEditTextTextWatcher(this));
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // The hit area is the band between the total right padding and the plain right
            // padding, which is the icon's column. Vertical position is not checked, and the check
            // applies only while the right icon is shown.
            if (getCompoundDrawables()[2]!=null && event.getX() > getWidth() - getTotalPaddingRight() && event.getX() < getWidth() - getPaddingRight()) {
                setText("");
            }
            // Every ACTION_UP makes the field focusable and requests focus, then normal touch
            // handling goes on.
            setFocusable(true);
            setFocusableInTouchMode(true);
            requestFocus();
        }

        return super.onTouchEvent(event);
    }

    public void setLeftDrawableVisiable(boolean visiable){
        // Slots 1 and 3 are passed through as they are.
        setCompoundDrawables(visiable?leftDrawable:null, getCompoundDrawables()[1],
                getCompoundDrawables()[2], getCompoundDrawables()[3]);
    }
    public void setRightDrawableVisiable(boolean visiable){
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1],
                visiable?rightDrawable:null, getCompoundDrawables()[3]);
    }

    private void measureView(View view)
	{
		ViewGroup.LayoutParams p = view.getLayoutParams();
		if (p == null)
		{
			p = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		
		// A spec of 0 is UNSPECIFIED with size 0, so match-parent and wrap-content widths are
		// measured without a limit; a fixed width stays exact.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0 + 0, p.width);
		int lpHeight = p.height;
		int childHeigthSpec;
		// Only a positive fixed height is honoured; any other height is measured without a limit.
		if (lpHeight > 0)
		{
			childHeigthSpec = View.MeasureSpec.makeMeasureSpec(lpHeight,
					View.MeasureSpec.EXACTLY);
		} else
		{
			childHeigthSpec = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
		}
		view.measure(childWidthSpec,	childHeigthSpec);
	}
}
