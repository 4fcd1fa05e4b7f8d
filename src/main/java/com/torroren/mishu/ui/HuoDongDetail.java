/*
 * Shows one group activity (title, creator, time, description and response count) from intent
 * extras, with a list of replies loaded from the server below it. onCreate reads the extras and
 * starts MyTask. That task fetches replies through gethuifu (request code "040") on a worker
 * thread, then binds them through MyAdapter. init fills the header and hides the edit button
 * unless the viewer created the activity. The buttons do four things: close the screen, open
 * HuiFuActivity with the same extras, open HuoDongDetailBJActivity for editing (its result updates
 * the fields), or save a local alarm through NewAlarms when the time is still in the future.
 * onRestart reloads the replies.
 */
package com.torroren.mishu.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torroren.mishu.BaseActivity;
import com.torroren.mishu.R;
import com.torroren.mishu.domain.NewAlarm;
import com.torroren.mishu.domain.NewAlarms;
import com.torroren.mishu.utils.ConnectUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HuoDongDetail extends BaseActivity {
	ImageView fabu_person_img;
	TextView fabu_title_name, fabu_person_name, fabu_time, fabu_desc, peopleNum;
	LinearLayout huodongzu_back;
	Button btn_addtorem, btn_huifu, btn_bianji;
	/**
	 * time holds the activity time as "yyyy/MM/dd HH:mm" text; every parse in this class uses that
	 * pattern, and saveAlarm appends seconds to it.
	 */
	String title, content, userpic, time, groupId, userId, remindId, person_name, responesNum, createid;
	Bundle bundle;
	ListView huifu_desc;
	MyAdapter adapter;
	/**
	 * datalist feeds the adapter; lista is rebuilt on each gethuifu call and returned as the new
	 * datalist.
	 */
	List<Map<String, Object>> datalist, lista;
	Calendar calendar = Calendar.getInstance();
	private int mHour;
	private int mMinutes;
	private int mday, mmonth, myear;
	/**
	 * -1 means no alarm has been saved from this screen yet; saveAlarm replaces it with the new
	 * row id, so a later save updates that row instead of adding another.
	 */
	private int mId = -1;
	DisplayImageOptions options;
	private Uri pickedUri;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.state_title_item);
		options = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(10)).build();
		bundle = getIntent().getExtras();
		title = bundle.getString("title");
		content = bundle.getString("content");
		userpic = bundle.getString("userpic");
		time = bundle.getString("time");
		// createid must be present, because init calls equals on it.
		createid = bundle.getString("createid");

		userId = bundle.getString("userid");
		groupId = bundle.getString("groupid");
		remindId = bundle.getString("remindid");
		person_name = bundle.getString("person_name");
		responesNum = bundle.getString("peopleNum");
		huifu_desc = (ListView) findViewById(R.id.huifu_desc);
		// Started before init, but the result is bound only in onPostExecute on the UI thread,
		// which runs after onCreate returns, so the views found by init exist by then.
		new MyTask().execute();
		init();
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

	void init() {
		fabu_person_img = (ImageView) findViewById(R.id.fabu_person_img);
		fabu_title_name = (TextView) findViewById(R.id.fabu_title_name);
		fabu_person_name = (TextView) findViewById(R.id.fabu_person_name);
		fabu_time = (TextView) findViewById(R.id.fabu_time);
		fabu_desc = (TextView) findViewById(R.id.fabu_desc);
		huodongzu_back = (LinearLayout) findViewById(R.id.huodongzu_back);
		btn_huifu = (Button) findViewById(R.id.btn_huifu);
		btn_addtorem = (Button) findViewById(R.id.btn_addtorem);
		peopleNum = (TextView) findViewById(R.id.peopleNum);
		btn_bianji = (Button) findViewById(R.id.btn_bianji);
		// The edit button stays only when the creator id equals the current user id.
		if (!createid.equals(userId)) {
			btn_bianji.setVisibility(View.GONE);
			
		}
		btn_addtorem.setOnClickListener(listener);
		btn_huifu.setOnClickListener(listener);
		huodongzu_back.setOnClickListener(listener);
		btn_bianji.setOnClickListener(listener);
		ImageLoader.getInstance().displayImage(userpic, fabu_person_img, options);
		fabu_title_name.setText(title);
		fabu_person_name.setText("活动发起人：" + person_name);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		Date shij;
		try {
			shij = sdf.parse(time);
			Date curDate = new Date(System.currentTimeMillis());
			// Date.after is false for an equal time. A future time keeps the normal colors; a past
			// or current time appends the expired mark and grays all three texts. An unparsable
			// time leaves fabu_time with its layout text and the default colors.
			if (shij.after(curDate)) {
				fabu_person_name.setTextColor(getResources().getColor(R.color.fabu_person_name));
				fabu_title_name.setTextColor(getResources().getColor(R.color.black));
				fabu_time.setTextColor(getResources().getColor(R.color.fabu_time));
				fabu_time.setText("活动时间：" + time);
			} else {
				fabu_time.setText("活动时间：" + time + "   已过期");
				fabu_person_name.setTextColor(getResources().getColor(R.color.gray));
				fabu_title_name.setTextColor(getResources().getColor(R.color.gray));
				fabu_time.setTextColor(getResources().getColor(R.color.gray));
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		fabu_desc.setText("         " + content);
		peopleNum.setText("响应人数：" + responesNum + " 人");

	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.huodongzu_back:
				HuoDongDetail.this.finish();
				break;
			case R.id.btn_bianji:
				Intent toBianJi = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("title", title);
				bundle.putString("content", content);
				bundle.putString("remindId", remindId);
				bundle.putString("remindtime", time);
				toBianJi.putExtras(bundle);
				toBianJi.setClass(getApplicationContext(), HuoDongDetailBJActivity.class);
				// 17 is the request code that onActivityResult checks for the edit result.
				startActivityForResult(toBianJi, 17);
				break;
			case R.id.btn_huifu:
				Intent intent = new Intent();
				// Forwards this screen's incoming extras whole, which gives HuiFuActivity the
				// userid, groupid and remindid keys it reads.
				intent.putExtras(HuoDongDetail.this.bundle);
				intent.setClass(HuoDongDetail.this, HuiFuActivity.class);
				startActivity(intent);
				break;
			case R.id.btn_addtorem:
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
				Date curDate = new Date(System.currentTimeMillis());
				Date d;
				try {
					d = sdf.parse(time);
					// Only a future time becomes an alarm, and the screen closes after saving; an
					// unparsable time only prints a stack trace.
					if (d.after(curDate)) {
						saveAlarm();
						Toast.makeText(HuoDongDetail.this, "已添加到提醒", Toast.LENGTH_SHORT).show();
						HuoDongDetail.this.finish();
					} else {
						Toast.makeText(getApplicationContext(), "该活动已过期，无法添加到提醒", Toast.LENGTH_SHORT).show();
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}

				break;
			default:
				break;
			}

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 17) {
			if (resultCode == RESULT_OK) {
				// The edited values replace the fields, so a later edit or alarm uses them. Text
				// colors are not recomputed here.
				title = data.getExtras().getString("title");
				content = data.getExtras().getString("content");
				time = data.getExtras().getString("time");
				fabu_title_name.setText(title);
				fabu_desc.setText(content);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
				Date shij;
				try {
					shij = sdf.parse(time);
					Date curDate = new Date(System.currentTimeMillis());
					if (shij.after(curDate)) {
						fabu_time.setText("活动时间：" + time);
					} else {
						fabu_time.setText("活动时间：" + time + "   已过期");
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * Builds a NewAlarm from the title as currently shown and the time field. Appending ":00"
	 * turns "HH:mm" into "HH:mm:ss", so "… 18:30" becomes "… 18:30:00". order holds the group id,
	 * and parseInt throws NumberFormatException for a null or non-numeric groupId. Returns the new
	 * row id after an insert, and 0 after an update.
	 */
	private long saveAlarm() {
		NewAlarm alarm = new NewAlarm();
		alarm.enabled = true;
		alarm.id = mId;
		alarm.lable = fabu_title_name.getText().toString();
		alarm.cfrom = 3;
		alarm.type = 1;
		alarm.timetype = 1;
		alarm.alarmtime = time + ":00";
		System.out.println("qfsqfs------------------" + time);
		alarm.order = Integer.parseInt(groupId);
		alarm.alerturl = null;
		long rowId = 0;
		// With mId at -1 the alarm is inserted, takes the returned row id and is scheduled with
		// last argument 0; otherwise the existing row is updated and scheduled with 1.
		if (alarm.id == -1) {
			rowId = NewAlarms.addAlarm_date(this, alarm);
			alarm.id = (int) rowId;
			NewAlarms.GetTimesDate(this, alarm, alarm.timetype + "", alarm.alarmtime, 0);
			mId = alarm.id;
		} else {
			NewAlarms.Update(this, alarm);
			NewAlarms.GetTimesDate(this, alarm, alarm.timetype + "", alarm.alarmtime, 1);
		}
		return rowId;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads the replies on return, for example after posting one. notifyDataSetChanged acts
		// on the current adapter (none before the first load ends), and onPostExecute then
		// replaces it.
		new MyTask().execute();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Called from MyTask on the worker thread. It posts the ids with an empty DYMICCONTER and
	 * turns each TalkList entry into a map keyed as MyAdapter reads it. A null response returns an
	 * empty list. If a JSON error occurs partway, the entries parsed before it are kept.
	 */
	public List gethuifu() {
		JSONObject json = new JSONObject();
		// A fresh list on each call keeps reloads from appending duplicates of earlier replies.
		lista = new ArrayList<Map<String, Object>>();
		try {
			json.put("GROUPID", groupId);
			json.put("USERID", userId);
			json.put("REMINDID", remindId);
			json.put("DYMICCONTER", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String data_params = json.toString();
		String code_params = "040";
		String myData = ConnectUtils.Post_Myparams(data_params, code_params);
		if (myData != null) {
			JSONObject myjsonobject;
			try {
				myjsonobject = new JSONObject(myData);
				JSONArray userList = myjsonobject.getJSONArray("TalkList");
				for (int i = 0; i < userList.length(); i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					JSONObject jb = userList.getJSONObject(i);
					map.put("createid", jb.getString("CREATEID"));
					map.put("creusernick", jb.getString("USERNICK"));
					map.put("creuserpic", jb.getString("USERPIC"));
					map.put("desc", jb.getString("DYNAMICCONTER"));
					map.put("responseTime", jb.getString("ADDTIME"));
					lista.add(map);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return lista;
	}

	/**
	 * Binds reply maps to dongthuifu_item rows. The list is kept by reference, and each map must
	 * hold creuserpic, creusernick, responseTime and desc, since getView calls toString on each of
	 * them.
	 */
	public class MyAdapter extends BaseAdapter {
		private List<Map<String, Object>> mlist = new ArrayList<Map<String, Object>>();
		private LayoutInflater myInflater = null;
		private Context context;

		public MyAdapter(Context context, List list) {
			this.context = context;
			mlist = list;
		}

		public int getCount() {
			return mlist.size();
		}

		public Object getItem(int position) {
			return mlist.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) // 注入数据
		{
			// Recycled rows replace this holder with the one stored in their tag, so findViewById
			// only runs on newly inflated rows.
			ViewHolder holder = new ViewHolder();
			if (convertView == null) {
				myInflater = LayoutInflater.from(context);
				convertView = myInflater.inflate(R.layout.dongthuifu_item, null);
				holder.myfabu_person_img = (ImageView) convertView.findViewById(R.id.huifu_img);
				holder.myfabu_person_name = (TextView) convertView.findViewById(R.id.huifu_name);
				holder.myfabu_desc = (TextView) convertView.findViewById(R.id.huifu_neirong);
				holder.responsetime = (TextView) convertView.findViewById(R.id.responsetime);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (mlist != null) {
				String userpic = mlist.get(position).get("creuserpic").toString().trim();
				// An empty picture URL shows the default avatar; any other value is loaded by
				// ImageLoader with the rounded-corner options.
				if (userpic.equals("")) {
					holder.myfabu_person_img.setImageDrawable(getResources().getDrawable(R.drawable.person_info_avatar));
				} else {
					ImageLoader.getInstance().displayImage(userpic, holder.myfabu_person_img, options);
				}
				String myfabu_person_name = mlist.get(position).get("creusernick").toString().trim();
				holder.myfabu_person_name.setText(myfabu_person_name);
				holder.responsetime.setText(mlist.get(position).get("responseTime").toString().trim());
				String myfabu_desc = mlist.get(position).get("desc").toString().trim();
				holder.myfabu_desc.setText("回复：" + myfabu_desc);
			}
			return convertView;
		}

		private class ViewHolder {
			TextView myfabu_person_name, myfabu_desc, responsetime;
			ImageView myfabu_person_img;
		}
	}

	/**
	 * Shows a blocking progress dialog while loading and dismisses it in onPostExecute. The loaded
	 * list travels to the UI thread through the datalist field.
	 */
	class MyTask extends AsyncTask<Integer, Integer, Integer> {
		private ProgressDialog loadingDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingDialog = ProgressDialog.show(HuoDongDetail.this, "提示", "正在努力加载数据！");

		}

		@Override
		protected Integer doInBackground(Integer... params) {
			int progress = 0;
			progress += 1;
			publishProgress(progress);
			datalist = new ArrayList<Map<String, Object>>();
			datalist = gethuifu();
			progress += 1;
			publishProgress(progress);
			return progress;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			loadingDialog.dismiss();
			// Each load builds a new adapter over the fresh list and replaces the previous one on
			// the ListView.
			adapter = new MyAdapter(HuoDongDetail.this, datalist);
			huifu_desc.setAdapter(adapter);

		}

	}

}
