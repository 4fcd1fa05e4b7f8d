/*
 * Cancels the remembered Toast, if there is one, and clears the reference so that a second call
 * does nothing.
 */
package com.torroren.mishu.utils;

import android.widget.Toast;

/**
 * 保存当前显示的 Toast，离开界面时取消它
 */
public class ToastMaster {
	private static Toast sToast = null;

	public static void cancelToast() {
		if (sToast != null) {
			sToast.cancel();
		}
		sToast = null;
	}
}
