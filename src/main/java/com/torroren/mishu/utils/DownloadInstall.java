/*
 * Downloads an installer package from the URL passed to execute and shows a non-cancelable
 * horizontal progress dialog while it runs. When the download succeeds, it asks the system to
 * install the saved file. onPreExecute creates the dialog, doInBackground streams the body to
 * external storage and publishes percentages, and onPostExecute closes the dialog. A null File is
 * the only failure signal passed from the background step to onPostExecute, which then shows a
 * toast instead of installing.
 */
package com.torroren.mishu.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本的安装包，下载完后打开安装
 */
public class DownloadInstall extends AsyncTask<String, Integer, File> {
	private Context mContext;
	private ProgressDialog mDialog;

	public DownloadInstall(Context context) {
		mContext = context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mDialog = new ProgressDialog(mContext);
		mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mDialog.setMessage("正在下载...");
		mDialog.setCancelable(false);
		mDialog.show();
	}

	@Override
	protected File doInBackground(String... params) {
		try {
			String url = params[0];
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Only the connect phase is limited, to 5000 ms; no read timeout is set here.
			conn.setConnectTimeout(5000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			int length = conn.getContentLength();
			File dir = new File(Environment.getExternalStorageDirectory(), "upi");
			dir.mkdirs();
			// The file name is the text after the last slash, so ".../app.apk" is saved as
			// upi/app.apk in external storage.
			File file = new File(dir, url.substring(url.lastIndexOf('/') + 1));
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int len;
			int count = 0;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				count += len;
				// getContentLength returns -1 when the server sends no length, so progress is
				// published only when the size is known. Example: 2048 of 8192 bytes gives 25.
				if (length > 0) {
					publishProgress(count * 100 / length);
				}
			}
			out.close();
			in.close();
			return file;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		mDialog.setProgress(values[0]);
	}

	@Override
	protected void onPostExecute(File file) {
		mDialog.dismiss();
		if (file == null) {
			Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
			return;
		}
		// 安装
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// NEW_TASK lets startActivity work even when mContext is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
