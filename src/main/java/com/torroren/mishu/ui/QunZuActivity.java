/*
 * Lists the groups of the signed-in user and opens a group screen when a row is tapped. On create,
 * and again on each restart, it reads the login flag and user id from the "userInfo" preferences.
 * A signed-in user gets a MyTask run; otherwise the login screen opens and this one finishes.
 * MyTask shows a progress dialog, then fetches the groups off the UI thread through getQunZuInfo,
 * which posts a JSON request and parses the "GroupList" reply into one map per group. Back on the
 * UI thread, the task binds those maps to the ListView through MyAdapter, and item clicks read the
 * same list by position.
 */
package com.torroren.mishu.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torroren.mishu.BaseActivity;
import com.torroren.mishu.MyApplication;
import com.torroren.mishu.R;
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

public class QunZuActivity extends BaseActivity {
	MyAdapter adapter;
	ListView lv;
	LinearLayout add;
	LinearLayout back;
	/**
	 * lista is rebuilt by each getQunZuInfo call and returned. datalist then points at that same
	 * list, which both the adapter and the item click handler read.
	 */
	List<Map<String, Object>> lista = null;
	List<Map<String, Object>> datalist = null;
	String userId;
	String groupid;
	String groupcode;
	SharedPreferenceUtil mSharedPreferenceUtil;
	boolean isLogin; // 判断用户是否登录
	private TextView tv_qunzu_search;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qunzu_activity);
		MyApplication.getInstance().addActivity(this);
		/** 获取用户信息 */
		mSharedPreferenceUtil = new SharedPreferenceUtil(
				getApplicationContext(), "userInfo");
		userId = mSharedPreferenceUtil.getId();
		isLogin = mSharedPreferenceUtil.getIsLogin();
		// Options for the adapter's group images: corners rounded with radius 10, the avatar
		// drawable while loading and for empty or failed URLs, and caching in memory and on disc.
		options = new DisplayImageOptions.Builder()
				.displayer(new RoundedBitmapDisplayer(10))
				.showStubImage(R.drawable.person_info_avatar)
				.showImageForEmptyUri(R.drawable.person_info_avatar)
				.showImageOnFail(R.drawable.person_info_avatar).cacheInMemory()
				.cacheOnDisc().build();// 是否緩存在內存
		// initView still runs after finish() in the not-logged-in branch, so the views and
		// listeners are wired either way.
		if (isLogin) {
			new MyTask().execute();
		} else {
			startActivity(new Intent(QunZuActivity.this, LoginActivity.class));
			finish();
		}
		initView();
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

	@Override
	protected void onRestart() {
		super.onRestart();
		// Fetching again on every restart makes the list show groups added or changed in screens
		// opened from here.
		if (isLogin) {
			new MyTask().execute();
		} else {
			startActivity(new Intent(QunZuActivity.this, LoginActivity.class));
			finish();
		}
	}

	// 头像加载ImageLoader所需参数
	DisplayImageOptions options;

	void initView() {
		add = (LinearLayout) findViewById(R.id.qunzu_tv_add);
		back = (LinearLayout) findViewById(R.id.qunzu_tv_back);
		tv_qunzu_search = (TextView) findViewById(R.id.tv_qunzu_search);
		lv = (ListView) findViewById(R.id.qunzu_ls);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes datalist, the same list the adapter shows, so row i opens
				// group i.
				groupid = datalist.get(position).get("groupid").toString();
				groupcode = datalist.get(position).get("groupcode").toString();
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("groupid", groupid);
				bundle.putString("userId", userId);
				bundle.putString("groupcode", groupcode);
				bundle.putInt("chatType", ChatActivity.CHATTYPE_GROUP);
				intent.putExtras(bundle);
				intent.setClass(QunZuActivity.this, GroupActivity.class);
				startActivity(intent);
			}
		});
		add.setOnClickListener(listener);
		back.setOnClickListener(listener);
		tv_qunzu_search.setOnClickListener(listener);
	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.qunzu_tv_back:
				finish();
				break;
			case R.id.qunzu_tv_add:
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("userId", userId);
				intent.putExtras(bundle);
				intent.setClass(QunZuActivity.this, QunZuAddActivity.class);
				startActivity(intent);
				// This screen finishes once the add screen starts, so it is not left in the back
				// stack.
				finish();
				break;
			case R.id.tv_qunzu_search:
				Intent toSearch = new Intent(QunZuActivity.this,
						CommonSearchActivity.class);
				startActivity(toSearch);
				break;
			}

		}
	};

	public List getQunZuInfo() {
		JSONObject json = new JSONObject();
		lista = new ArrayList<Map<String, Object>>();

		try {
			// Only USERID carries a real value; the other fields are sent as 0 or an empty string.
			json.put("GROUPUSERIDS", 0);
			json.put("GROUPID", 0);
			json.put("USERID", userId);
			json.put("KEYWORDS", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String data_params = json.toString();
		String code_params = "032";
		// A null reply, or a reply that fails to parse, yields an empty or partial list. Maps
		// parsed before a JSONException stay in lista.
		String myData = ConnectUtils.Post_Myparams(data_params, code_params);
		if (myData != null) {// 接口联通，获取返回值

			try {
				// 解析json<=jb<=userList
				JSONObject root = new JSONObject(myData);
				JSONArray userList = root.getJSONArray("GroupList");
				System.out.println("----------userList----------" + userList);
				for (int i = 0; i < userList.length(); i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					JSONObject jb = userList.getJSONObject(i);
					map.put("groupid", jb.getString("GROUPID"));
					// get keeps the JSON value's own type, whereas the other fields use getString.
					// The click handler turns it into text with toString.
					map.put("groupcode", jb.get("GROUPCODE"));
					map.put("groupname", jb.getString("GROUPNAME"));
					map.put("createtime", jb.getString("CREATETIME"));
					map.put("groupimg", jb.getString("GROUPIMG"));
					map.put("groupnote", jb.getString("GROUPNOTE"));
					// getString throws when a key is absent, so one group missing any of these
					// fields ends parsing at that element.
					map.put("peopleNum", jb.getString("GROUPNUM"));
					map.put("name", jb.getString("CREATENAME"));
					lista.add(map);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return lista;
	}

	class MyTask extends AsyncTask<Integer, Integer, Integer> {
		private ProgressDialog loadingDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingDialog = ProgressDialog.show(QunZuActivity.this, "提示",
					"正在努力加载数据！");
		}

		@Override
		protected Integer doInBackground(Integer... params) {

			int p = 1;
			publishProgress(p);
			// The empty list is replaced at once by the one getQunZuInfo returns.
			datalist = new ArrayList<Map<String, Object>>();
			datalist = getQunZuInfo();
			p++;
			publishProgress(p);
			return p;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// The dialog is dismissed and the adapter set here, on the UI thread, because views
			// must not be touched from doInBackground.
			loadingDialog.dismiss();
			adapter = new MyAdapter(QunZuActivity.this, datalist);
			lv.setAdapter(adapter);
		}

	}

	public class MyAdapter extends BaseAdapter {
		private Context context;
		private List<Map<String, Object>> mlist = new ArrayList<Map<String, Object>>();
		private LayoutInflater myInflater = null;

		/**
		 * The caller's list is kept, replacing the field's initial empty list, so the adapter
		 * shows exactly what the task fetched.
		 */
		public MyAdapter(Context context, List list) {
			this.context = context;
			mlist = list;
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
			// A new holder is filled only when a row is inflated. A recycled row takes its holder
			// back from the view tag, so the lookups run once per row view.
			ViewHolder holder = new ViewHolder();
			if (convertView == null) {
				myInflater = LayoutInflater.from(context);
				convertView = myInflater.inflate(R.layout.qunzu_item, null);
				holder.qunzu_item_img = (ImageView) convertView
						.findViewById(R.id.qunzu_item_img);
				holder.qunzu_item_title = (TextView) convertView
						.findViewById(R.id.qunzu_item_title);
				holder.qunzu_item_time = (TextView) convertView
						.findViewById(R.id.qunzu_item_time);
				holder.peopleNum = (TextView) convertView
						.findViewById(R.id.peopleNum);
				holder.name = (TextView) convertView.findViewById(R.id.name);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (mlist != null) {
				String userpic = mlist.get(position).get("groupimg")
						.toString().trim();
				// An empty image URL sets the avatar drawable directly; any other URL is loaded
				// asynchronously with the shared options.
				if (userpic.equals("")) {
					holder.qunzu_item_img.setImageDrawable(getResources()
							.getDrawable(R.drawable.person_info_avatar));
				} else {
					ImageLoader.getInstance().displayImage(userpic,
							holder.qunzu_item_img, options);
				}

				String groupnote = mlist.get(position).get("groupnote")
						.toString().trim();
				String groupname = mlist.get(position).get("groupname")
						.toString().trim();
				// The group note is shown as the title when it is non-empty; otherwise the group
				// name is used.
				if (groupnote.equals("")) {
					holder.qunzu_item_title.setText(groupname);
				} else {
					holder.qunzu_item_title.setText(groupnote);
				}
				String createtime = mlist.get(position).get("createtime")
						.toString().trim();
				// parse reads only the leading yyyy/MM/dd part and ignores any trailing time, so
				// the formatted text is the date alone. If parsing fails, the time view is left
				// unchanged.
				SimpleDateFormat formatDate = new SimpleDateFormat("yyyy/MM/dd");
				Date date;
				try {
					date = formatDate.parse(createtime);
					String str = formatDate.format(date);
					holder.qunzu_item_time.setText(str);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// The member count and creator name are shown with fixed Chinese prefixes.
				holder.peopleNum.setText("活动人数："
						+ mlist.get(position).get("peopleNum").toString().trim());
				holder.name.setText("创建人："
						+ mlist.get(position).get("name").toString().trim());
			}
			return convertView;
		}

		private class ViewHolder {
			ImageView qunzu_item_img;
			TextView qunzu_item_title; // 圈助简介
			TextView qunzu_item_time; // 圈助创建时间
			TextView peopleNum; // 圈子人数
			TextView name; // 创建者
		}
	}
}
