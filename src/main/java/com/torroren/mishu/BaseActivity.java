/*
 * Base activity bundling helpers that its subclasses share: running a background task, checking
 * connectivity and offering the wireless settings screen when it is down, a ready-made dialog
 * listener that only dismisses, and access to the note data manager singleton.
 */
package com.torroren.mishu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.provider.Settings;

import com.torroren.mishu.db.NoteDataManagerImpl;

/**
 * 所有界面的父类
 */
public class BaseActivity extends Activity {

	/** 执行后台任务 */
	public void putAsyncTask(AsyncTask<Void, Void, String> asyncTask) {
		// An AsyncTask instance can run only once, so each call needs a new task.
		asyncTask.execute();
	}

	/** 是否有可用的网络 */
	public boolean isNetWorkAvaliable() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service and the absence of an active network both count as
		// unavailable.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 提示打开网络设置 */
	public void setNetwork() {
		new AlertDialog.Builder(this).setTitle("网络提示").setMessage("网络不可用，是否设置网络？")
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				}).setNegativeButton("取消", null).show();
	}

	/** 对话框的“取消”按钮：关闭对话框 */
	protected DialogInterface.OnClickListener cancelDialog = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};

	/** 便签的数据管理 */
	public NoteDataManagerImpl getDataManager(Context context) {
		return NoteDataManagerImpl.getNoteDataManger(context);
	}
}
