/*
 * Lists incoming friend requests for the logged-in user and lets the user accept or refuse each
 * one. When the stored login flag is set, MyTask shows a progress dialog, fetches the requests
 * with request 026 through getFriend in the background, and binds the resulting list of maps to
 * MyAdapter. Each row's buttons start a thread that posts request 027 through agree or disAgree,
 * passing the other user through the shared ruserid field, and then closes the activity. Without
 * login nothing is loaded and a toast is shown instead.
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torroren.mishu.BaseActivity;
import com.torroren.mishu.MyApplication;
import com.torroren.mishu.R;
import com.torroren.mishu.domain.MyAppData;
import com.torroren.mishu.utils.ConnectUtils;
import com.torroren.mishu.utils.SharedPreferenceUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetFriAddReqActivity extends BaseActivity {

	private TextView tv_group;
	private LinearLayout ll_getfriend_back;
	SharedPreferenceUtil mSharedPreferenceUtil;
	String userId;
	boolean isLogin;
	private ListView listview;
	private MyAdapter adapter;
	List<Map<String, Object>> lista;
	List<Map<String, Object>> datalist;
	DisplayImageOptions options;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.getfriaddreq);
		MyApplication.getInstance().addActivity(this);
		tv_group = (TextView) findViewById(R.id.tv_group);
		ll_getfriend_back = (LinearLayout) findViewById(R.id.ll_getfriend_back);
		tv_group.setOnClickListener(listener);
		ll_getfriend_back.setOnClickListener(listener);

		mSharedPreferenceUtil = new SharedPreferenceUtil(
				getApplicationContext(), "userInfo");
		// userId and isLogin are read once here from the userInfo preferences and reused by every
		// request and click.
		userId = mSharedPreferenceUtil.getId();
		isLogin = mSharedPreferenceUtil.getIsLogin();
		options = new DisplayImageOptions.Builder()
		.displayer(new RoundedBitmapDisplayer(10)).build();
		listview =  (ListView) findViewById(R.id.myfriends_lis);
		// Without login no adapter is set, so the list stays empty.
		if (isLogin) {
			new MyTask().execute();
		} else {
			Toast.makeText(getApplicationContext(),
					"现在还未登陆哦，看不到好友的，赶快注册登陆吧", Toast.LENGTH_LONG).show();
		}
		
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
	private View.OnClickListener listener = new View.OnClickListener() {
		// One Intent is shared by all clicks, and each branch sets its target class before the
		// startActivity at the end.
		private Intent intent = new Intent();

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_group:
				if (isLogin) {
				intent.setClass(getApplicationContext(), QunZuActivity.class);
				} else {
					Toast.makeText(
							getApplicationContext(), "你当前未登陆，需要登陆才能查找好友哦。", Toast.LENGTH_LONG)
							.show();
					// Returning here skips startActivity, so a click while logged out opens
					// nothing.
					return;
				}
				break;
			case R.id.ll_getfriend_back:
				intent.setClass(getApplicationContext(), MyFriendActivity.class);
				// This activity closes, and the friend list opens in its place.
				finish();
				break;
			}
			startActivity(intent);
		}
	};	
	/**
	 * The other user's id for agree and disAgree. getView overwrites it for every row it binds, so
	 * each button copies its own row's id back into it before the request runs.
	 */
	String ruserid;
	/**
	 * Blocking network call made on the calling thread. The buttons call it from a worker thread,
	 * so the Toast is shown on the UI thread.
	 */
	void agree() {
		JSONObject json = new JSONObject();
		try {
			json.put("USERID", userId);
			json.put("RUSERID", ruserid);
			json.put("USERTALK", "1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String data_params = json.toString();
		String code_params = "027";
		String myData = ConnectUtils.Post_Myparams(data_params, code_params);
		System.out.println("---------------" + myData);
		if (myData != null) {
			try {
				JSONObject myDataObj = new JSONObject(myData);
				// getString turns a numeric Recode into text, so both 1 and "1" match. Any other
				// code, or a parse error, shows nothing.
				if (myDataObj.getString("Recode").equals("1")) {
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(), "添加成功", Toast.LENGTH_LONG).show();
						}
					});
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same flow as agree, but it answers with USERTALK 2 and shows a refusal toast on success.
	 */
	void disAgree() {
		JSONObject json = new JSONObject();
		try {
			json.put("USERID", userId);
			json.put("RUSERID", ruserid);
			json.put("USERTALK", 2);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String data_params = json.toString();
		String code_params = "027";
		String myData = ConnectUtils.Post_Myparams(data_params, code_params);
		if (myData != null) {
			try {
				JSONObject myDataObj = new JSONObject(myData);
				if (myDataObj.getString("Recode").equals("1")) {
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(), "拒绝添加对方为好友", Toast.LENGTH_LONG).show();
						}
					});
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public List getFriend() {
		JSONObject json = new JSONObject();
		// A new list on every call, so the result is never null; it is empty when the response is
		// null.
		lista = new ArrayList();
		
		try {
			json.put("USERIMEI", MyAppData.PhoneIMEI);
			json.put("USERID", userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String data_params = json.toString();
		String code_params = "026";
		String myData = ConnectUtils.Post_Myparams(data_params, code_params);
		if (myData != null) {
			try {
				JSONObject myDataObj = new JSONObject(myData);
				// Fields are read with getString and getInt, so a missing key throws and ends the
				// loop, and rows added before that stay in the list.
				JSONArray userList = myDataObj.getJSONArray("FriendList");
				Log.i("userList", "" + userList);
				for (int i = 0; i < userList.length(); i++) {
					Map map = new HashMap();
					JSONObject jb = userList.getJSONObject(i);
					map.put("usernick", jb.getString("USERNICK"));
					map.put("userdesc", jb.getString("USERDESC"));
					map.put("userpic", jb.getString("USERPIC"));
					// userid is stored as an Integer, and getView turns it back into a String for
					// ruserid.
					map.put("userid", jb.getInt("USERID"));
					lista.add(map);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Log.i("BBBB", ""+lista);
		return lista;

	}

	public class MyAdapter extends BaseAdapter {
		private List<Map<String, Object>> mlist = new ArrayList<Map<String, Object>>();
		private LayoutInflater myInflater = null;
		private Context context;
		

		public MyAdapter(Context context, List list) {
			this.context = context;
			// The list is used as given, not copied, so the rows show exactly the list getFriend
			// built.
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
			// A new holder is made on every call but is replaced by the tagged one when a recycled
			// row comes back.
			ViewHolder holder = new ViewHolder();
			if (convertView == null) {
				myInflater = LayoutInflater.from(context);
				convertView = myInflater.inflate(R.layout.getfriaddreq_item,
						null);
				holder.icon = (ImageView) convertView
						.findViewById(R.id.get_img_header);
				holder.nick = (TextView) convertView
						.findViewById(R.id.get_tv_nick);
				holder.agree = (Button) convertView
						.findViewById(R.id.get_btn_agr);
				holder.disagree = (Button) convertView
						.findViewById(R.id.get_btn_disagr);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (mlist != null) {

				String userpic = mlist.get(position).get("userpic").toString()
						.trim();
				// An empty picture URL shows the built-in avatar instead of calling the image
				// loader.
				if (userpic.equals("")) {
					holder.icon.setImageDrawable(GetFriAddReqActivity.this
							.getResources().getDrawable(
									R.drawable.person_info_avatar));
				} else {
					ImageLoader.getInstance().displayImage(userpic, holder.icon,
							options);

				}
				String nick = mlist.get(position).get("usernick").toString()
						.trim();
				ruserid = mlist.get(position).get("userid").toString().trim();
				holder.nick.setText(nick);
			}
			// the user id of this row, so the buttons act on the request they belong to
			final String rowUserId = ruserid;
			// Listeners are set on every bind, so a recycled row's buttons act on the row now
			// shown.
			holder.agree.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ruserid = rowUserId;
					// The request blocks, so it runs on a new thread, and finish is called from
					// that thread after the reply is handled.
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							agree();
							finish();
							
						}
					}).start();
					
				}
			});
			holder.disagree.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ruserid = rowUserId;
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							disAgree();
							finish();
							
						}
					}).start();
					
				}
			});
			return convertView;
		}

		private class ViewHolder {

			ImageView icon;
			TextView nick;
			Button agree;
			Button disagree;

		}

	}
	class MyTask extends AsyncTask<Integer, Integer, Integer> {
		private ProgressDialog loadingDialog;

		@Override
		protected void onPreExecute() {
			
			super.onPreExecute();
			loadingDialog = ProgressDialog.show(GetFriAddReqActivity.this, "提示",
					"正在努力加载数据！");
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			int step = 1;
			publishProgress(step);
			datalist = new ArrayList();
			// getFriend runs the blocking request here on the worker thread and always returns a
			// list, even when empty.
			datalist = getFriend();
			step++;
			publishProgress(step);
			return step;
		}

		@Override
		protected void onPostExecute(Integer result) {
			
			super.onPostExecute(result);

			// The dialog is dismissed and the adapter bound to whatever getFriend returned, so a
			// failed fetch shows an empty list.
			loadingDialog.dismiss();
			adapter = new MyAdapter(
					GetFriAddReqActivity.this, datalist);
			listview.setAdapter(adapter);

		}

	}
	
}
