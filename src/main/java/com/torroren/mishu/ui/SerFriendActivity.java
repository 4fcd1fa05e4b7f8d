/*
 * Searches for users by a typed keyword and lists the matches with avatar, nickname, description,
 * distance and time since last login. The search button starts MyTask, which calls getFriendlist
 * on a background thread. getFriendlist posts a JSON query and turns the FriendList array of the
 * reply into one map per user. onPostExecute wraps that list in MyAdapter and warns the user when
 * it is empty. Tapping a row passes that user's fields as extras to AddFriInfoActivity.
 */
package com.torroren.mishu.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torroren.mishu.BaseActivity;
import com.torroren.mishu.MyApplication;
import com.torroren.mishu.R;
import com.torroren.mishu.utils.CalculationOfDistance;
import com.torroren.mishu.utils.ConnectUtils;
import com.torroren.mishu.utils.SharedPreferenceUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SerFriendActivity extends BaseActivity {
	private Button search;
	private EditText ser_content;
	String content;
	/**
	 * Rebuilt on every search by getFriendlist; after MyTask finishes, datalist points to this
	 * same list object.
	 */
	List friendslist;
	List<Map<String, Object>> datalist;
	private ListView lv;
	private LinearLayout ll_search_friend_back;
	private String TAG = "SerFriendActivity";
	String userId;
	SharedPreferenceUtil mSharedPreferenceUtil;
	/**
	 * Copied from MyApplication once, when the activity is constructed, so all distances on this
	 * screen use that position even if the application fields change later.
	 */
	private double longitude = MyApplication.lontitude;
	private double latitude = MyApplication.latitude;
	DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchfriend);
		mSharedPreferenceUtil = new SharedPreferenceUtil(getApplicationContext(), "userInfo");
		userId = mSharedPreferenceUtil.getId();
		ser_content = (EditText) findViewById(R.id.ser_content);
		search = (Button) findViewById(R.id.search);
		lv = (ListView) findViewById(R.id.lv_seafriend);
		options = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(10)).build();// 设置图片显示为圆角
		ll_search_friend_back = (LinearLayout) findViewById(R.id.ll_search_friend_back);
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				content = ser_content.getText().toString().trim();
				// The text is trimmed first, so input made only of spaces is also rejected and no
				// request is sent.
				if (content.equals("")) {
					// 弹出提示框
					Toast.makeText(SerFriendActivity.this, "查找内容不能为空，请重新输入。", Toast.LENGTH_LONG).show();
				} else {
					// 先查询数据
					new MyTask().execute();
				}
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The map stores userid as an Integer from getInt, so the toString and parseInt
				// round trip gives back the same number.
				int userId = Integer.parseInt(datalist.get(position).get("userid").toString());
				String userpic = datalist.get(position).get("userpic").toString();
				String usernick = datalist.get(position).get("usernick").toString();
				String userdesc = datalist.get(position).get("userdesc").toString();
				String usercode = datalist.get(position).get("usercode").toString();
				Intent intent = new Intent();
				intent.putExtra("userid", userId);
				intent.putExtra("usercode", usercode);
				intent.putExtra("userpic", userpic);
				intent.putExtra("usernick", usernick);
				intent.putExtra("userdesc", userdesc);

				intent.setClass(SerFriendActivity.this, AddFriInfoActivity.class);
				startActivity(intent);
			}
		});
		ll_search_friend_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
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

	// 获取好友列表
	public List getFriendlist() {
		JSONObject json = new JSONObject();
		// A fresh list on each call, so results from an earlier search never mix with the new
		// ones.
		friendslist = new ArrayList();
		try {
			// The typed keyword, the signed-in user's id from preferences and a fixed type of 1
			// form the request body.
			json.put("Key", content);
			json.put("USERID", userId);
			json.put("TYPEID", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String data_params = json.toString();
		String code_params = "024";
		// The request goes to ConnectUtils.Post_Myparams together with the service code "024".
		String myData = ConnectUtils.Post_Myparams(data_params, code_params);
		Log.i("TGA", "myData" + myData);
		JSONObject dataObject;
		// A null reply skips parsing, and the method returns the empty list, which onPostExecute
		// reports as a user that does not exist.
		if (myData != null) {
			try {
				dataObject = new JSONObject(myData);
				// getJSONArray throws if FriendList is absent; the catch below keeps whatever maps
				// were already added, which is none in that case.
				JSONArray userList = dataObject.getJSONArray("FriendList");
				if (userList != null) {
					Log.i("userList", userList + "");
					for (int i = 0; i < userList.length(); i++) {
						Map<String, Object> map = new HashMap<String, Object>();
						JSONObject jb = userList.getJSONObject(i);
						map.put("usernick", jb.getString("USERNICK"));
						map.put("userdesc", jb.getString("USERDESC"));
						map.put("userpic", jb.getString("USERPIC"));
						// USERID and USERCODE are read as ints, while the other fields stay
						// strings; the adapter parses the coordinate strings later.
						map.put("userid", jb.getInt("USERID"));
						map.put("usercode", jb.getInt("USERCODE"));
						map.put("lastLoginTime", jb.getString("LASTLOGINTIME"));
						map.put("longitude", jb.getString("LASTLOGINLONGITUDE"));
						map.put("latitude", jb.getString("LASTLOGINLATITUDE"));
						friendslist.add(map);
					}
				}
			} catch (JSONException e) {

				e.printStackTrace();
			}
			System.out.println(friendslist);
		}
		return friendslist;
	};

	public class MyAdapter extends BaseAdapter {
		private List<Map<String, Object>> mlist = new ArrayList<Map<String, Object>>();
		private LayoutInflater myInflater = null;
		private Context context;

		/**
		 * The adapter keeps the caller's list object rather than a copy, so it shows exactly what
		 * MyTask passed in.
		 */
		public MyAdapter(Context context, List list) {
			super();
			this.context = context;
			this.mlist = list;
		}

		@Override
		public int getCount() {
			return mlist.size();
		}

		@Override
		public Object getItem(int position) {

			return mlist.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = new ViewHolder();

			// A recycled row reuses the holder stored in its tag, so the findViewById lookups run
			// only when a new row is inflated.
			if (convertView == null) {
				myInflater = LayoutInflater.from(this.context);
				convertView = myInflater.inflate(R.layout.myfriends_item, null);
				holder.icon = (ImageView) convertView.findViewById(R.id.img_header);
				holder.nick = (TextView) convertView.findViewById(R.id.tv_nick);
				holder.desc = (TextView) convertView.findViewById(R.id.tv_desc);
				holder.timelogin = (TextView) convertView.findViewById(R.id.tv_timelogin);
				holder.distance = (TextView) convertView.findViewById(R.id.tv_distance);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (mlist != null) {
				String userpic = mlist.get(position).get("userpic").toString().trim();
				ImageLoader.getInstance().displayImage(userpic, holder.icon, options);
				String nick = mlist.get(position).get("usernick").toString().trim();
				holder.nick.setText(nick);
				String desc = mlist.get(position).get("userdesc").toString().trim();
				// The stored coordinates must be numeric strings, because parseDouble throws on
				// anything else.
				double lon1 = Double.parseDouble(mlist.get(position).get("longitude").toString().trim());
				double lat1 =  Double.parseDouble(mlist.get(position).get("latitude").toString().trim());
				System.out.println(lon1+"\n"+lat1+"\n"+longitude+"\n"+latitude+"\n"+ "-----------");
				double distance = CalculationOfDistance.GetDistance(lon1, lat1, longitude, latitude);
				// The distance is cut to a whole number by the int cast and shown with the meter
				// suffix.
				holder.distance.setText((int) distance + "米");
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date curDate = new Date(System.currentTimeMillis()); 
				// The current time is formatted and then parsed with the same pattern, so both
				// instants are compared at whole-second precision.
				String curTime = formatter.format(curDate);
				String loginTime = mlist.get(position).get("lastLoginTime").toString().trim();
				long chaTimeDay;
				try {
					// Whole days since last login, using integer division. For example, a login 3
					// hours 20 minutes ago gives 0 days, then 3 hours, and shows the hour text; a
					// login 40 minutes ago gives 0 days and 0 hours, so the minute count 40 is
					// shown.
					chaTimeDay = (formatter.parse(curTime).getTime() - formatter.parse(loginTime).getTime()) / (24 * 60 * 60 * 1000);
					String time = chaTimeDay + "天";
					if (chaTimeDay == 0) {
						long chaTimeHour = (formatter.parse(curTime).getTime() - formatter.parse(loginTime).getTime()) / (60 * 60 * 1000);
						time = chaTimeHour + "小时";
						if (chaTimeHour == 0) {
							long chaTimeMin = (formatter.parse(curTime).getTime() - formatter.parse(loginTime).getTime()) / (60  * 1000);
							time = chaTimeMin + "分";
						}
					}
					holder.timelogin.setText(time + "前");
				} catch (ParseException e) {
					e.printStackTrace();
				}
				holder.desc.setText(desc);
			}
			return convertView;
		}

		private class ViewHolder {
			ImageView icon;
			TextView nick;
			TextView desc;
			TextView timelogin;
			TextView distance;
		}
	}

	MyAdapter adapter;

	class MyTask extends AsyncTask<Integer, Integer, Integer> {
		/**
		 * Owned by one task run: it is shown in onPreExecute and dismissed in onPostExecute.
		 */
		private ProgressDialog loadingDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingDialog = ProgressDialog.show(SerFriendActivity.this, "提示", "正在努力加载数据！");
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			int p = 1;
			publishProgress(p);
			datalist = new ArrayList<Map<String, Object>>();
			// getFriendlist returns friendslist itself, so datalist and friendslist refer to the
			// same list from here on.
			datalist = getFriendlist();
			p++;
			publishProgress(p);
			return p;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			loadingDialog.dismiss();
			// Checking friendslist is the same as checking datalist, because both point to the
			// list just built; the empty list is still set on the ListView, which clears earlier
			// results.
			if(friendslist.size() == 0) {
				Toast.makeText(SerFriendActivity.this, "该用户不存在，请重新输入", Toast.LENGTH_LONG).show();
			}
			// 添加数据到ListView
			adapter = new MyAdapter(SerFriendActivity.this, datalist);

			lv.setAdapter(adapter);
		}
	}
}
