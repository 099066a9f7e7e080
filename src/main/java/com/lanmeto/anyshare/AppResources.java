/*
 * Gives custom views the styleable attribute arrays from the app's R class under one holder.
 */
package com.lanmeto.anyshare;

import com.lanmeto.eshare.R;

/**
 * The app's resources that the custom views read.
 */
public class AppResources {

    public static final class StyleableAttrs {
        /**
         * Only the references are copied, so these are the very arrays that R holds.
         */
        public static final int[] RoundProgressBar = R.styleable.RoundProgressBar;
        public static final int[] DrawableTextView = R.styleable.DrawableTextView;
        public static final int[] ClipEditText = R.styleable.ClipEditText;
    }
}
