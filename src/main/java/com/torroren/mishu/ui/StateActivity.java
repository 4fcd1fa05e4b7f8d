/*
 * Shows the topics posted in one chat group and lets the user open, delete or leave from them.
 * MyTask fetches the list on a background thread through getfaburem, which posts a JSON request
 * with ConnectUtils and turns the RemindList reply into string maps. MyTask then binds that list
 * to the ListView through MyAdapter on the main thread. datalist is the shared state: the adapter
 * draws it, and the tap and long-press handlers read it by position to pass a row to HuoDongDetail
 * or to deleteHuaTi. A popup menu sends the launch extras on to other group screens, or leaves the
 * group on the server and in the chat SDK before returning to QunZuActivity.
 */
package com.torroren.mishu.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.torroren.mishu.BaseActivity;
import com.torroren.mishu.R;
import com.torroren.mishu.utils.ConnectUtils;
import com.torroren.mishu.utils.SharedPreferenceUtil;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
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

public class StateActivity extends BaseActivity {
	/**
	 * Rebuilt on every load in MyTask.onPostExecute, so it always wraps the newest datalist.
	 */
	private MyAdapter adapter; // 发布的活动列表
	/**
	 * Filled afresh on each getfaburem call; datalist ends up pointing at this same list.
	 */
	List<Map<String, Object>> lista; // 发布的活动list
	/**
	 * Written on the background thread by MyTask and read on the main thread by the list handlers;
	 * row positions in the ListView index straight into it.
	 */
	List<Map<String, Object>> datalist; // 发布的活动信息列表

	/**
	 * The launch extras, forwarded unchanged to the manage, post and remark screens; MyTaskT also
	 * reads "groupcode" from it.
	 */
	Bundle bundle; // 传递消息数据
	// 二级界面的参数数据
	String groupId, userId;
	/**
	 * Set from the touched row before the delete dialog or the detail screen uses them.
	 */
	String remindid, createid;

	ListView lv_remtitle;
	TextView exit_group; // 退出群组
	TextView manage_group; // 群组管理
	TextView fabu_huati; // 发布话题
	TextView txt_group; // 群组备注
	PopupWindow pop;
	LinearLayout qunzu_tv_back; // 返回
	Button more; // 更多按钮
	/**
	 * Avatar loading setup shared by every row that MyAdapter draws.
	 */
	DisplayImageOptions options;
	SharedPreferenceUtil mPreferenceUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stateactivity);
		// The launching intent must carry "groupid" and "userId"; with no extras at all, getExtras
		// returns null and the next line throws.
		bundle = getIntent().getExtras();
		groupId = bundle.getString("groupid");
		userId = bundle.getString("userId");
		mPreferenceUtil = new SharedPreferenceUtil(this, "userInfo");

		// The default avatar covers three cases (still loading, empty URI and load failure), with
		// a corner radius of 10 and caching in memory and on disc.
		options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.person_info_avatar)
			.showImageForEmptyUri(R.drawable.person_info_avatar)
			.displayer(new RoundedBitmapDisplayer(10))
			.showImageOnFail(R.drawable.person_info_avatar)
			.cacheInMemory().cacheOnDisc().build();

		// This load starts before init(), but its onPostExecute runs later on the main thread, so
		// lv_remtitle is already set when the adapter is attached; onStart starts another load as
		// well.
		new MyTask().execute();
		init();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng session tracking, paired with the onPause call below.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reloads whenever the screen becomes visible again, for example after returning from the
		// remark screen, so the list shows server state.
		new MyTask().execute();
	}

	void init() {
		// The four popup entries come from the groupbtn layout and share one click listener, which
		// tells them apart by view id.
		View popupWindow = LayoutInflater.from(this).inflate(R.layout.groupbtn, null);
		exit_group = (TextView) popupWindow.findViewById(R.id.exit_group);
		fabu_huati = (TextView) popupWindow.findViewById(R.id.fabu_huati);
		manage_group = (TextView) popupWindow.findViewById(R.id.manage_group);
		txt_group = (TextView) popupWindow.findViewById(R.id.txt_group);

		exit_group.setOnClickListener(listener);
		fabu_huati.setOnClickListener(listener);
		manage_group.setOnClickListener(listener);
		txt_group.setOnClickListener(listener);

		// A background drawable is set together with setOutsideTouchable so that a touch outside
		// the popup dismisses it.
		pop = new PopupWindow(popupWindow, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, false);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		more = (Button) findViewById(R.id.group_more);// 更多按钮
		more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Drops the menu below the More button, shifted 30 px right and 20 px down.
				pop.showAsDropDown(v, 30, 20);
			}
		});

		qunzu_tv_back = (LinearLayout) findViewById(R.id.qunzu_tv_back);// 返回
		qunzu_tv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		lv_remtitle = (ListView) findViewById(R.id.lv_remtitle);
		lv_remtitle.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// All row values are stored as strings by getfaburem, so toString only unwraps
				// them.
				remindid = StateActivity.this.datalist.get(position).get("remindid").toString();
				createid = StateActivity.this.datalist.get(position).get("createid").toString();
				// Only the confirm button deletes; whether the user may delete is decided by the
				// server (Recode 3).
				AlertDialog builder = new AlertDialog.Builder(StateActivity.this)
					.setTitle("删除话题")
					.setMessage("确认删除该话题吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							deleteHuaTi(groupId, remindid);
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).create();
				builder.show();
				// Returning true consumes the long press, so the plain item-click handler does not
				// also open the detail screen.
				return true;
			}
		});

		lv_remtitle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				remindid = StateActivity.this.datalist.get(position).get("remindid").toString();
				createid = StateActivity.this.datalist.get(position).get("createid").toString();
				String title = StateActivity.this.datalist.get(position).get("remtitle").toString();
				String content = StateActivity.this.datalist.get(position).get("remcontent").toString();
				String userpic = StateActivity.this.datalist.get(position).get("creuserpic").toString().trim();
				String time = StateActivity.this.datalist.get(position).get("remtime").toString().trim();
				String person_name = StateActivity.this.datalist.get(position).get("creusernick").toString().trim();
				String peopleNum = StateActivity.this.datalist.get(position).get("responeNum").toString().trim();

				// Hands the detail screen every row field it shows, plus this screen's user and
				// group ids.
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("remindid", remindid);
				bundle.putString("person_name", person_name);
				bundle.putString("userid", userId);
				bundle.putString("groupid", groupId);
				bundle.putString("title", title);
				bundle.putString("content", content);
				bundle.putString("userpic", userpic);
				bundle.putString("time", time);
				bundle.putString("peopleNum", peopleNum);
				bundle.putString("createid", createid);
				
				intent.putExtras(bundle);
				intent.setClass(StateActivity.this, HuoDongDetail.class);
				StateActivity.this.startActivity(intent);
			}
		});
	}

	/**
	 * 删除话题
	 */
	private void deleteHuaTi(final String groupId, final String remindId) {
		// The request runs off the main thread; the reply is handled in onPostExecute, and a
		// successful delete goes through mHandler.
		putAsyncTask(new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				JSONObject mJsonObject = new JSONObject();
				// The sender id comes from the saved "userInfo" preferences, not from the userId
				// in the launch extras.
				String userId = mPreferenceUtil.getId();

				try {
					mJsonObject.put("USERID", userId);
					mJsonObject.put("GROUPID", groupId);
					mJsonObject.put("REMINDID", remindId);
					mJsonObject.put("DYMICCONTER", "");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				String data_params = mJsonObject.toString();
				String code_params = "046";
				String myData = ConnectUtils.Post_Myparams(data_params, code_params);
				return myData;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// A null reply is dropped with no message. Recode "1", "2" and "3" map to handler
				// messages 0, 1 and 2, any other code shows nothing, and a reply without Recode is
				// only logged.
				if (result != null) {
					try {
						String recode = new JSONObject(result).getString("Recode");
						if (recode.equals("1")) {
							mHandler.sendEmptyMessage(0); // 话题删除成功
						}
						if (recode.equals("2")) {
							mHandler.sendEmptyMessage(1); // 话题删除失败
						}
						if (recode.equals("3")) {
							mHandler.sendEmptyMessage(2); // 不是创建人，无权删除
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	/**
	 * Turns delete outcomes into toasts; only a success (what 0) starts a fresh MyTask so that the
	 * removed row disappears.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(getApplicationContext(), "话题删除成功！", Toast.LENGTH_SHORT).show();
				new MyTask().execute();
				break;

			case 1:
				Toast.makeText(getApplicationContext(), "话题删除失败！", Toast.LENGTH_SHORT).show();
				break;

			case 2:
				Toast.makeText(getApplicationContext(), "不是创建人，无权删除！", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;

			}
		};
	};

	/**
	 * Dismisses the popup before acting. Manage and post finish this screen after starting the
	 * next one, while remark keeps it, so onStart reloads the list on return.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			pop.dismiss();
			switch (v.getId()) {
			case R.id.manage_group:
				intent.putExtras(bundle);
				intent.setClass(StateActivity.this, GroupManageActivity.class);
				StateActivity.this.startActivity(intent);
				finish();
				break;

			case R.id.fabu_huati:
				intent.putExtras(bundle);
				intent.setClass(StateActivity.this, FaBuHuaTiActivity.class);
				startActivity(intent);
				finish();
				break;

			case R.id.exit_group: // 点击退出，结束activity,跳回qunzu界面
				new MyTaskT().execute();
				break;

			case R.id.txt_group:
				intent.putExtras(bundle);
				intent.setClass(StateActivity.this, GroupBeiZuActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Opens QunZuActivity and finishes this one once the request returns, whatever the server
	 * answered, since the response is not read. The chat group (groupcode) is left too.
	 */
	class MyTaskT extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// The server exit call runs first, then the chat SDK leaves the group named by
			// "groupcode"; an SDK failure is only logged, and onPostExecute still navigates away.
			exit_group();
			try {
				EMGroupManager.getInstance().exitFromGroup(bundle.getString("groupcode"));
			} catch (EaseMobException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			startActivity(new Intent(StateActivity.this, QunZuActivity.class));
			finish();
		}
	}

	/**
	 * Blocking network call, run only from MyTaskT's background thread; the same userId is sent as
	 * both GROUPUSERIDS and USERID, and the reply is discarded.
	 */
	void exit_group() {
		JSONObject json = new JSONObject();
		try {
			json.put("GROUPUSERIDS", userId);
			json.put("GROUPID", groupId);
			json.put("USERID", userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String data_params = json.toString();
		String code_params = "030";
		ConnectUtils.Post_Myparams(data_params, code_params);
	}

	/**
	 * Blocking call, run from MyTask.doInBackground. It never returns null: on a null reply or
	 * unreadable JSON it returns an empty list. If a row lacks a key, getString throws, the loop
	 * stops and earlier rows stay; with three rows where the second has no USERPIC, the list holds
	 * one entry.
	 */
	public List getfaburem() {
		JSONObject json = new JSONObject();
		lista = new ArrayList<Map<String, Object>>();
		try {
			json.put("GROUPID", groupId);
			json.put("USERID", userId);
			json.put("GROUPUSERIDS", 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String data_params = json.toString();
		String code_params = "034";
		String myData = ConnectUtils.Post_Myparams(data_params, code_params);
		if (myData != null) {
			try {
				JSONObject json1 = new JSONObject(myData);
				JSONArray userList = json1.getJSONArray("RemindList");
				for (int i = 0; i < userList.length(); i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					JSONObject jb = userList.getJSONObject(i);
					map.put("remindid", jb.getString("REMINDID"));
					map.put("remtitle", jb.getString("REMINDTITTLE"));
					map.put("remcontent", jb.getString("REMINDCONTER"));
					map.put("remtime", jb.getString("REMINDTIME"));
					map.put("createid", jb.getString("CREATEID"));
					map.put("creusernick", jb.getString("USERNICK"));
					map.put("creuserpic", jb.getString("USERPIC"));

					// USERNUM is kept under responeNum and later sent to the detail screen as
					// peopleNum.
					map.put("responeNum", jb.getString("USERNUM"));
					lista.add(map);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return lista;
	}

	/**
	 * The progress dialog opens on the main thread before the fetch and closes in onPostExecute,
	 * which also builds a new adapter over the fresh datalist each run.
	 */
	class MyTask extends AsyncTask<Integer, Integer, Integer> {
		private ProgressDialog loadingDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingDialog = ProgressDialog.show(StateActivity.this, "提示", "正在努力加载数据！");
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			int p = 1;
			publishProgress(p);
			datalist = new ArrayList<Map<String, Object>>();
			// Replaces datalist with the list that getfaburem built, so datalist and lista point
			// at the same object after the load.
			datalist = getfaburem();
			p++;
			publishProgress(p);
			return p;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			loadingDialog.dismiss();
			adapter = new MyAdapter(StateActivity.this, datalist);
			lv_remtitle.setAdapter(adapter);
		}
	}

	//适配器
	public class MyAdapter extends BaseAdapter {
		private Context context;
		private List<Map<String, Object>> mlist = new ArrayList<Map<String, Object>>();
		private LayoutInflater myInflater = null;

		/**
		 * Keeps a reference to the given list, not a copy, so it reads the same rows that the
		 * click handlers use.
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
			// Row ids are plain positions, matching how the click handlers index datalist.
			return position;
		}

		private class ViewHolder {
			ImageView myfabu_person_img;
			TextView myfabu_title_name;
			TextView myfabu_person_name;
			TextView myfabu_time;
			TextView myfabu_desc;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new view is inflated only when there is no convertView to recycle; a recycled view
			// gets its holder back from the tag set when it was inflated.
			ViewHolder holder = new ViewHolder();
			if (convertView == null) {
				myInflater = LayoutInflater.from(context);
				convertView = myInflater.inflate(R.layout.mystate_item, null);
				holder.myfabu_person_img = (ImageView) convertView.findViewById(R.id.myfabu_person_img);
				holder.myfabu_title_name = (TextView) convertView.findViewById(R.id.myfabu_title_name);
				holder.myfabu_person_name = (TextView) convertView.findViewById(R.id.myfabu_person_name);
				holder.myfabu_time = (TextView) convertView.findViewById(R.id.myfabu_time);
				holder.myfabu_desc = (TextView) convertView.findViewById(R.id.myfabu_desc);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (mlist != null) {
				String userpic = mlist.get(position).get("creuserpic").toString().trim();
				// A blank picture URL shows the default avatar directly, without going through
				// ImageLoader.
				if (userpic.equals("")) {
					holder.myfabu_person_img.setImageDrawable(getResources().getDrawable(R.drawable.person_info_avatar));
				} else {
					ImageLoader.getInstance().displayImage(userpic, holder.myfabu_person_img, options);
				}
				String remtitle = mlist.get(position).get("remtitle").toString().trim();
				holder.myfabu_title_name.setText(remtitle);
				String myfabu_person_name = mlist.get(position).get("creusernick").toString().trim();
				holder.myfabu_person_name.setText("活动发起人：" + myfabu_person_name);
				String myfabu_time = mlist.get(position).get("remtime").toString().trim();
				holder.myfabu_time.setText("活动时间：" + myfabu_time);

				// The time must match yyyy/MM/dd HH:mm. A time still ahead keeps the normal
				// colors; a time that has passed, even by one minute, turns all three texts gray
				// and adds "已过期". If parsing fails, the text from above stays and the colors are
				// not touched.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
				try {
					Date shij = sdf.parse(myfabu_time);
					Date curDate = new Date(System.currentTimeMillis());
					if (shij.after(curDate)) {
						holder.myfabu_person_name.setTextColor(getResources().getColor(R.color.fabu_person_name));
						holder.myfabu_title_name.setTextColor(getResources().getColor(R.color.black));
						holder.myfabu_time.setTextColor(getResources().getColor(R.color.fabu_time));
						holder.myfabu_time.setText("活动时间：" + myfabu_time);
					} else {
						holder.myfabu_time.setText("活动时间：" + myfabu_time + "   已过期");
						holder.myfabu_person_name.setTextColor(getResources().getColor(R.color.gray));
						holder.myfabu_title_name.setTextColor(getResources().getColor(R.color.gray));
						holder.myfabu_time.setTextColor(getResources().getColor(R.color.gray));
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
				String myfabu_desc = mlist.get(position).get("remcontent").toString().trim();
				// Eight leading spaces indent the description as the first line of a paragraph.
				holder.myfabu_desc.setText("        " + myfabu_desc);
			}
			return convertView;
		}
		
	}
}
