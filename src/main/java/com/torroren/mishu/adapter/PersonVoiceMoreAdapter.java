/*
 * Shows every entry of a PersonVoice list as a row with time, name and a play icon, plus a
 * download button when flag is 0. A download runs on a new thread through HttpDownloadUtil and
 * posts its result code to handler, which shows a toast. The play icon passes each click to a new
 * PersonVoicePlayClickListener.
 */
package com.torroren.mishu.adapter;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torroren.mishu.R;
import com.torroren.mishu.utils.HttpDownloadUtil;
import com.torroren.mishu.vo.PersonVoice;

import java.util.List;

/**
 * 声音列表：全部
 * 
 */
public class PersonVoiceMoreAdapter extends BaseAdapter {

	Context context;
	Activity activity;
	List<PersonVoice> personVoices;
	private HttpDownloadUtil httpDownloadUtil;
	private MediaPlayer mediaPlayer;
	/**
	 * 0 makes the download button visible; any other value leaves the button's visibility as the
	 * layout inflates it.
	 */
	private int flag;

	public PersonVoiceMoreAdapter(Context context, AbsListView gridView,
			List<PersonVoice> personVoices, int flag) {
		this.context = context;
		this.personVoices = personVoices;
		activity = (Activity) this.context;
		this.flag = flag;
	}

	@Override
	public int getCount() {
		return personVoices.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {

		View view = new View(context);

		final PersonVoice personVoice = personVoices.get(position);

		ViewHolder holder = new ViewHolder();
		if (convertView == null) {

			view = View.inflate(context, R.layout.person_info_voice_item, null);
			holder.time = (TextView) view.findViewById(R.id.voice_time);
			holder.name = (TextView) view.findViewById(R.id.voice_name);
			holder.voice = (ImageView) view.findViewById(R.id.listenvoice);
			holder.download_music = (Button) view
					.findViewById(R.id.download_music);

			view.setTag(R.layout.person_info_voice_item, holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view
					.getTag(R.layout.person_info_voice_item);
		}

		holder.time.setText(personVoice.getVoiceTime());
		holder.name.setText(personVoice.getVoiceName());		
		if (flag == 0) {
			holder.download_music.setVisibility(View.VISIBLE);
			holder.download_music.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					new Thread() {

						public void run() {
							
							// This runs off the UI thread, so the result goes to handler instead
							// of a toast here; each download assigns a new HttpDownloadUtil to the
							// shared field and saves the file under /upi/voice/ as the voice name
							// plus .mp3.
							httpDownloadUtil=new HttpDownloadUtil();
							int result = httpDownloadUtil.downFile(personVoices.get(position).getVoicePath(), "/upi/voice/",
									personVoices.get(position).getVoiceName()+".mp3");							
							// 0 (downloaded), 1 (already present) and any failure are forwarded.
							if (result == 0) {
								handler.sendEmptyMessage(0);								
							}else if (result == 1) {
								handler.sendEmptyMessage(1);								
							}else {
								handler.sendEmptyMessage(result);
							}
						}
					}.start();
				}

			});
		}
		// Copied into a final local so the anonymous click listener can capture it.
		final ViewHolder clickHolder = holder;
		holder.voice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new listener object is created on each click and handles this click.
				new PersonVoicePlayClickListener(personVoice, clickHolder.voice,
						PersonVoiceMoreAdapter.this, activity).onClick(v);
			}

		});

		return view;
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the adapter, which
	 * lets the download thread post results back to it; codes 0 and 1 show success toasts and any
	 * other code shows a failure toast.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(context, "声音已下载至/upi/voice/中！",
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(context, "声音已存在于/upi/voice/！",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				Toast.makeText(context, "下载失败！", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Caches one row's views; each row stores it as a tag keyed by the layout id.
	 */
	public class ViewHolder {

		TextView time;
		TextView name;
		ImageView voice;
		Button voice_state;
		Button download_music;
	}

}
