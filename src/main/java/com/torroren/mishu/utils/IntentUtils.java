/*
 * Builds ACTION_SEND intents and opens the system chooser, sharing either a note's text or this
 * app's own installed package file.
 */
package com.torroren.mishu.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.torroren.mishu.R;
import com.torroren.mishu.db.NoteItem;

import java.io.File;

/**
 * 分享用的 Intent
 */
public class IntentUtils {

	/** 分享一条便签的内容 */
	public static void sendSharedIntent(Context context, NoteItem noteItem) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, noteItem.getShortTitle());
		// The subject comes from getShortTitle, while the body carries the note's full content.
		intent.putExtra(Intent.EXTRA_TEXT, noteItem.content);
		context.startActivity(Intent.createChooser(intent,
				context.getString(R.string.share)));
	}

	/** 分享本应用的安装包 */
	public static void sendSharedApk(Activity activity, String title) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("application/vnd.android.package-archive");
		intent.putExtra(Intent.EXTRA_STREAM,
				Uri.fromFile(new File(activity.getApplicationInfo().sourceDir)));
		activity.startActivity(Intent.createChooser(intent, title));
	}
}
