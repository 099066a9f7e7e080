package com.lanmeto.libcommon.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕信息工具类
 */
public class ScreenUtil {

	/**
	 * Width and height of the screen in pixels, as {width, height}.
	 */
	public static int[] getScreenSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new int[]{dm.widthPixels, dm.heightPixels};
	}
}
