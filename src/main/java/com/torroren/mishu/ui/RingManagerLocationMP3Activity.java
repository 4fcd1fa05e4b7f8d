/*
 * Lets the user pick a small local MP3 file and returns its path and name to the calling screen.
 * onCreate sets the external storage root and an empty list, then starts MyAsyncTask. The task
 * shows a dialog and walks the storage tree on a background thread through getFiles, which fills
 * locationMP3Files. It then posts a message to mHandler, which attaches MyAdapter on the main
 * thread. A tap on a row puts that entry's path and name into the result intent and closes the
 * activity.
 */
package com.torroren.mishu.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torroren.mishu.BaseActivity;
import com.torroren.mishu.R;
import com.torroren.mishu.vo.LocationMP3File;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RingManagerLocationMP3Activity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ListView listView;
	/**
	 * Root of the scan, set in onCreate before the task starts, because doInBackground passes it
	 * straight to getFiles.
	 */
	private File mSdcardFile;
	private LocationMP3File locationMP3File;
	/**
	 * Filled on the background thread by getFiles; the adapter and onItemClick read it only after
	 * the handler attaches the list.
	 */
	private List<LocationMP3File> locationMP3Files;
	private LinearLayout ll_locationMP3_titlebar_back;
	ProgressDialog progressDialog;
	/**
	 * Marker string passed to the task; doInBackground scans only when its first argument equals
	 * this value.
	 */
	private String mFlagJava = "java";
	Context mContext = this;
	String name;
	String path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.locationmp3listactivity);
		initViews();
		initEvents();

		// The root and the list must both exist before execute, since the background scan reads
		// the root and appends to the list right away.
		mSdcardFile = Environment.getExternalStorageDirectory();
		locationMP3Files = new ArrayList<LocationMP3File>();
		new MyAsyncTask().execute(mFlagJava);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes the searching dialog when the screen leaves the foreground, even if the scan is
		// still running.
		if (progressDialog != null)
			progressDialog.dismiss();
	}

	private void initViews() {
		ll_locationMP3_titlebar_back = (LinearLayout) findViewById(R.id.ll_locationMP3_titlebar_back);
		listView = (ListView) findViewById(R.id.listView1);
	}

	private void initEvents() {
		ll_locationMP3_titlebar_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Called only from mHandler after the scan, so the adapter never sees a list that is still
	 * being filled.
	 */
	private void initListView() {
		listView.setAdapter(new MyAdapter());
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Row positions map one to one onto locationMP3Files, because the adapter's count is that
		// list's size.
		path = locationMP3Files.get(position).getPath();
		name = locationMP3Files.get(position).getName();
		if (path != null) {
			Intent intent = new Intent();
			
			intent.putExtra("localMp3Path", path);
			intent.putExtra("localMp3Name", name);
			// The caller reads the "localMp3Path" and "localMp3Name" extras.
			setResult(RESULT_OK, intent);
			finish();
		}

	}

	// Recursively collects .mp3 files smaller than 2 MB under the given directory
	public void getFiles(File filePath) {

		// listFiles returns null for an unreadable path or a non-directory, and the check below
		// ends that branch of the recursion.
		File[] files = filePath.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				// Only visible, readable directories are descended into; every other entry, hidden
				// or unreadable directories included, falls through to the name and size test.
				if (files[i].isDirectory() && files[i].isHidden() == false
						&& files[i].canRead()) {
					getFiles(files[i]);
				} else {

					String displayName = files[i].getName();
					// length() is a long, so this is integer division giving whole megabytes: a
					// 1,900,000-byte file gives 1 and is kept, while a 2,097,152-byte file gives 2
					// and is skipped.
					double fileSize = files[i].length() / 1048576;

					// Only the all-lowercase and all-uppercase extensions match, so a name ending
					// in ".Mp3" is not collected.
					if (displayName.endsWith(".mp3")
							|| displayName.endsWith(".MP3")) {
						if (fileSize < 2) {
							System.out.println("fileSize = " + fileSize
									+ "  displayName = " + displayName);

							LocationMP3File locationMP3File = new LocationMP3File();
							String path = files[i].getPath().toString();
							String name = files[i].getName().toString();
							String parentPath = files[i].getParentFile()
									.toString();

							locationMP3File.setName(name);
							locationMP3File.setPath(path);
							locationMP3File.setParentPath(parentPath);
							locationMP3Files.add(locationMP3File);
						}
					}

				}
			}
		}
	}

	public class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return locationMP3Files.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View newView = new View(mContext);
				// Reuses the activity field locationMP3File as a scratch holder for the current
				// row.
				locationMP3File = locationMP3Files.get(position);
				// Rows are inflated only when no recycled view is given; the holder is stored
				// under the layout id as a keyed tag and read back the same way.
				if (convertView == null) {
					newView = View.inflate(mContext,
							R.layout.locationmp3filelist_item, null);
					holder = new ViewHolder();

					holder.tv = (TextView) newView
							.findViewById(R.id.textView1);
					newView.setTag(R.layout.locationmp3filelist_item, holder);
				} else {
					newView = convertView;
					holder = (ViewHolder) newView
							.getTag(R.layout.locationmp3filelist_item);
				}

				holder.tv.setText((locationMP3File.getName()));

			return newView;
		}

	}

	public class ViewHolder {
		TextView tv;
	}

	public class MyAsyncTask extends AsyncTask<String, Long, Object> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The last two arguments make the dialog indeterminate and not cancelable, so it
			// closes only through onPostExecute or onPause.
			progressDialog = ProgressDialog.show(
					RingManagerLocationMP3Activity.this, "", "正在搜索本地声音...",
					true, false);
		}

		@Override
		protected Object doInBackground(String... params) {
			// If the flag does not match, the message keeps what = 0, which mHandler ignores, so
			// the list is never attached.
			Message msg = new Message();
			if (params[0].equals(mFlagJava)) {
				getFiles(mSdcardFile);
				msg.what = 1;
			}
			mHandler.sendMessage(msg);

			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if (progressDialog != null)
				progressDialog.dismiss();
		}
	}
	/**
	 * Created with the no-argument constructor during activity construction on the main thread, so
	 * handleMessage runs there and may touch the ListView.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				initListView();
				break;

			default:
				break;
			}
		}
	};
}
