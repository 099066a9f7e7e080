/*
 * Reads strings, colors and drawables by resource id from the resources of the given context;
 * getString simply forwards to getString2.
 */
package com.lanmeto.libcommon.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ResourceUtil {
	
	
	public static String getString(int id,Context mContext){
		return getString2(id, mContext);
	}

	public static String getString2(int id,Context mContext){
		String text = mContext.getResources().getString(id);
		return text;
	}
	
	/**
	 * The single-argument getColor and getDrawable calls are deprecated and resolve without a
	 * theme.
	 */
	@SuppressWarnings("deprecation")
	public static int getColor2(int id,Context mContext){
		int color = mContext.getResources().getColor(id);
		return color;
	}
	
	@SuppressWarnings("deprecation")
	public static Drawable getDrawable2(int id,Context mContext){
		Drawable drawable = mContext.getResources().getDrawable(id);
		return drawable;
	}
}
