/*
 * Fetches the current user's saved voice recordings from the server and lets the user pick one,
 * returning its path and name to the calling activity. onCreate reads the user id from the
 * "userInfo" preferences and starts getVoice. Its background task posts the id and the phone IMEI,
 * parses the reply into datalist, then sends message 0 to mHandler. Only that handler, running on
 * the main thread, attaches MyAdapter, so the list view is never touched from the worker thread. A
 * tap on a row sets RESULT_OK with the row's file and name and closes the screen.
 */
package com.torroren.mishu.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torroren.mishu.BaseActivity;
import com.torroren.mishu.R;
import com.torroren.mishu.domain.MyAppData;
import com.torroren.mishu.utils.ConnectUtils;
import com.torroren.mishu.utils.SharedPreferenceUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MySelfVoiceActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private LinearLayout ll_back;
	private ListView lv;
	MyAdapter adapter;
	Map<String, Object> map;
	String pathVoice;
	String nameVoice;
	/**
	 * Rows with the keys "time", "name" and "voice". The background task writes it, and the
	 * adapter and onItemClick read it only after message 0 arrives. It stays null until a non-null
	 * reply comes back.
	 */
	List<Map<String, Object>> datalist;
	SharedPreferenceUtil sharedPreferenceUtil;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myselfvoiceactivity);
		sharedPreferenceUtil=new SharedPreferenceUtil(getApplicationContext(), "userInfo");
		initViews();
		initEvents();
		// Runs after initViews because the handler that the task triggers sets the adapter on lv.
		getVoice();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initViews() {
		ll_back = (LinearLayout) findViewById(R.id.ll_myvoice_titlebar_back);
		lv = (ListView) findViewById(R.id.myvoicelv);
	}

	private void initEvents() {
		ll_back.setOnClickListener(this);
		lv.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_myvoice_titlebar_back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Positions match datalist indexes because getCount returns datalist.size(). "voice" holds
		// the SPEECHFILE value and "name" the SPEECHNAME value.
		pathVoice = datalist.get(position).get("voice").toString().trim();
		nameVoice = datalist.get(position).get("name").toString().trim();
		Intent intent = new Intent();
		intent.putExtra("localMp3Path", pathVoice);
		intent.putExtra("localMp3Name", nameVoice);
		// The caller reads localMp3Path and localMp3Name from this result intent.
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Built during field initialisation on the main thread, so handleMessage runs there, where
	 * views may be changed.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 0:

				adapter = new MyAdapter();
				lv.setAdapter(adapter);

				break;

			default:
				break;
			}
		};
	};

	private void getVoice() {

		AsyncTask<Void, Void, String> myAsynTask = new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {

				JSONObject mJsonObject = new JSONObject();

				String userId=sharedPreferenceUtil.getId();

				try {
					mJsonObject.put("USERID", userId);
					mJsonObject.put("USERIMEI", MyAppData.PhoneIMEI);
				} catch (JSONException e) {

					e.printStackTrace();
				}

				String data_params = mJsonObject.toString();
				// Sent unchanged alongside the JSON parameters.
				String code_params = "010";

				String myData = ConnectUtils.Post_Myparams(data_params,
						code_params);
				System.out.println(myData);

				// A null reply leaves datalist untouched and sends no message, so the list stays
				// blank.
				if (myData != null) {

					datalist = new ArrayList<Map<String, Object>>();

					try {
						JSONObject json = new JSONObject(myData);
						int recode = json.getInt("Recode");
						// Any other Recode sends no message, so the fresh, empty datalist is never
						// shown.
						if (recode == 1) {
							JSONArray array = json.optJSONArray("mp3list");

							// Without an mp3list array the message is still sent and the list
							// shows zero rows.
							if (array != null) {
								for (int i = 0; i < array.length(); i++) {
									map = new HashMap<String, Object>();
									// A missing field makes getString throw. The catch then skips
									// the message below, so no list is shown even if earlier rows
									// parsed.
									JSONObject detail = array.getJSONObject(i);
									map.put("time",
											detail.getString("addtime"));
									map.put("name",
											detail.getString("SPEECHNAME"));
									map.put("voice",
											detail.getString("SPEECHFILE"));
									datalist.add(map);
								}
							}

							mHandler.sendEmptyMessage(0);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				return null;
			}
		};
		// The task is handed to BaseActivity's putAsyncTask instead of being executed here.
		putAsyncTask(myAsynTask);
	}

	public class ViewHolder {
		TextView time;
		TextView name;
		ImageView voice;
	}

	public class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			System.out.println("===========>" + datalist.size());
			return datalist.size();
		}

		@Override
		public Object getItem(int position) {

			// Returns the position, not the row map; row data is read from datalist directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = new View(getApplicationContext());
			// On reuse this fresh holder is replaced by the one tagged on the recycled row.
			ViewHolder holder = new ViewHolder();
			if (convertView == null) {

				view = View.inflate(getApplicationContext(),
						R.layout.person_info_voice_item, null);

				holder.time = (TextView) view.findViewById(R.id.voice_time);
				holder.name = (TextView) view.findViewById(R.id.voice_name);
				holder.voice = (ImageView) view.findViewById(R.id.listenvoice);
				// The holder is keyed by the layout id. The getTag below must use the same key.
				view.setTag(R.layout.person_info_voice_item, holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view
						.getTag(R.layout.person_info_voice_item);
			}

			// The listen icon is hidden on every row, whether newly inflated or recycled.
			holder.voice.setVisibility(View.GONE);
			holder.time.setText(datalist.get(position).get("time").toString()
					.trim());

			holder.name.setText(datalist.get(position).get("name").toString()
					.trim());
			return view;
		}

	}
}
