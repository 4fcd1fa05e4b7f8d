/*
 * Builds and shows alert dialogs titled "提示": one with a single confirm button that only closes
 * it, and one that also offers cancel and runs a callback on confirm.
 */
package com.torroren.mishu.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * 对话框
 */
public class DialogUtils {
	/** 只有一个“确定”按钮的提示框 */
	public static void showInfoDialog(Context context, String msg) {
		new AlertDialog.Builder(context).setTitle("提示").setMessage(msg)
				.setPositiveButton("确定", null).show();
	}

	/** “确定”与“取消”两个按钮的提示框，确定时调用 listener */
	public static void dialogMsgAndTwoBtn(Context context, String msg,
			final View.OnClickListener listener) {
		new AlertDialog.Builder(context).setTitle("提示").setMessage(msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The listener receives null instead of a View, so it must not use its
						// argument.
						listener.onClick(null);
					}
				}).setNegativeButton("取消", null).show();
	}
}
