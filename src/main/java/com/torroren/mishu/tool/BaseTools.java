/*
 * Reads the default display's metrics into a fresh DisplayMetrics and returns its width in pixels.
 */
package com.torroren.mishu.tool;

import android.app.Activity;
import android.util.DisplayMetrics;

public class BaseTools {

	/** 获取屏幕的宽度 */
	public static int getWindowsWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
}
