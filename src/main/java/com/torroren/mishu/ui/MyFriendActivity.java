/*
 * Shows the logged-in user's friend list and two badges, one for pending friend requests and one
 * for stored push messages. In onCreate, MyTask fetches the friends on a background thread through
 * getFriend (request code "023"). It then hands the resulting list to MyAdapter, which draws each
 * row with avatar, distance and time since last login. getFriendNum fills the request badge
 * through qiPaoHandler, and getPushQiPaoNum and setPushContnet read PushDataDB for the push badge
 * and the latest push. A long-press deletes a friend (code "039") on a worker thread, and success
 * restarts the activity through handler so the list reloads.
 */
package com.torroren.mishu.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.torroren.mishu.BaseActivity;
import com.torroren.mishu.MyApplication;
import com.torroren.mishu.R;
import com.torroren.mishu.broadcast.MyReceiver;
import com.torroren.mishu.db.PushDataDB;
import com.torroren.mishu.domain.MyAppData;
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

public class MyFriendActivity extends BaseActivity
{
	private LinearLayout ll_myFirend_back;
	private RelativeLayout ll_servicedialog;
	private TextView tv_addfriend, tv_search;
	private TextView tv_pushtitle, tv_pushcontent;
	private Button share;
	Button myfridong;
	private TextView huodong_qipao;
	/**
	 * Static, so it holds the view from the most recent onCreate; PushNumReceiver,
	 * MyReceiver.pushqipaoHandler and setPushQiPaoNum all write to it.
	 */
	private static TextView push_qipao;
	private MyAdapter adapter;
	/**
	 * Assigned by MyTask to the list getFriend returns, so after loading it is the same object as
	 * lista; item listeners index it by list position.
	 */
	List<Map<String, Object>> datalist;
	String myfriid;
	/**
	 * Created on the main thread, so handleMessage runs there even though delFriend posts from a
	 * worker thread; message 123 means a delete succeeded, and finishing then relaunching this
	 * activity reloads the list without that friend.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 123:
					finish();
					startActivity(new Intent(MyFriendActivity.this,
							MyFriendActivity.class));
				break;
				default:
				break;
			}
		}
	};

	private OnClickListener listener = new OnClickListener()
	{
		// One Intent shared by every click; each case only replaces its target class before it is
		// started.
		private Intent intent = new Intent();

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.my_fri_dongtai:
					intent.setClass(MyFriendActivity.this,
							GetFriAddReqActivity.class);
					break;
				case R.id.tv_addfriend:
					if (isLogin)
					{
						intent.setClass(MyFriendActivity.this
										.getApplicationContext(),
								SerFriendActivity.class);
					}
				break;
				case R.id.tv_search:
					intent.setClass(MyFriendActivity.this,
							SerFriendActivity.class);
				break;
				default:
				break;
			}
			startActivity(intent);
		}
	};
	List<Map<String, Object>> lista;
	String userId;
	boolean isLogin;
	SharedPreferenceUtil mSharedPreferenceUtil;
	DisplayImageOptions options;
	private ListView listview;
	private LocationClient mLocationClient;
	private double longitude;
	private double latitude;
	private String myFriCode;
	private PushDataDB pushdatadb;
	private String pushtitle;
	private String pushcontent;
	/**
	 * Static count shared by the broadcast receiver, the push handler and setPushQiPaoNum; the
	 * badge text is always rebuilt from it.
	 */
	private static int pushQipaoNumber = 0;
	private MyReceiver myreceiver;
	private static final String PUSHNUMBERACTION = "PUSHNUMBERACTION";

	private BroadcastReceiver PushNumReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equals("PUSHNUMBERACTION"))
			{
				String pushnum = intent.getStringExtra("PUSHNUMBER");
				Log.v("onReceive", "path:" + pushnum);
				// The PUSHNUMBER extra must be a decimal string; anything else makes parseInt
				// throw NumberFormatException here.
				pushQipaoNumber = Integer.parseInt(pushnum);
				push_qipao.setText(new StringBuilder().append(pushQipaoNumber).toString());
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_activity);
		MyApplication.getInstance().addActivity(this);
		myreceiver = new MyReceiver();
		longitude = MyApplication.lontitude;
		latitude = MyApplication.latitude;
		pushdatadb = new PushDataDB(getBaseContext());
		ll_myFirend_back = (LinearLayout) findViewById(R.id.ll_myFirend_back);
		ll_servicedialog = (RelativeLayout) findViewById(R.id.ll_servicedialog);
		tv_addfriend = (TextView) findViewById(R.id.tv_addfriend);
		tv_search = (TextView) findViewById(R.id.tv_search);
		tv_pushtitle = (TextView) findViewById(R.id.tv_pushtitle);
		tv_pushcontent = (TextView) findViewById(R.id.tv_pushcontent);
		myfridong = (Button) findViewById(R.id.my_fri_dongtai);
		share = (Button) findViewById(R.id.share);
		huodong_qipao = (TextView) findViewById(R.id.huodong_qipao);
		push_qipao = (TextView) findViewById(R.id.push_qipao);
		isNetWorkAvaliable();// 是否有网络
		tv_addfriend.setOnClickListener(listener);
		tv_search.setOnClickListener(listener);
		myfridong.setOnClickListener(listener);
		// Must run before getFriendNum, whose background work reads mSharedPreferenceUtil.
		mSharedPreferenceUtil = new SharedPreferenceUtil(getApplicationContext(), "userInfo");
		userId = mSharedPreferenceUtil.getId();
		isLogin = mSharedPreferenceUtil.getIsLogin();
		getFriendNum();
		// Rounded corners of radius 10, and the default avatar shown while loading, for an empty
		// URI and on failure; MyAdapter.getView passes these options to ImageLoader.
		options =
				new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(10))
						.showStubImage(R.drawable.person_info_avatar)
						.showImageForEmptyUri(R.drawable.person_info_avatar)
						.showImageOnFail(R.drawable.person_info_avatar).cacheInMemory().cacheOnDisc()
						.build();
		listview = (ListView) findViewById(R.id.myfriends_lis);
		// Without a login the activity opens LoginActivity and finishes, but the rest of onCreate
		// still runs and sets up listeners and push badges.
		if (isLogin)
		{
			new MyTask().execute();
		}
		else
		{
			startActivity(new Intent(MyFriendActivity.this, LoginActivity.class));
			finish();
		}
		share.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Uri smsToUri = Uri.parse("smsto:");
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW, smsToUri);
				intent.putExtra("sms_body",
						"最近使用了一款挺不错的App，作为挚友的你我怎能不推荐？快来加入我们吧！ http://app.example/download/app.apk （示例应用）");
				intent.setType("vnd.android-dir/mms-sms");
				startActivity(intent);
			}
		});
		ll_servicedialog.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.setClass(MyFriendActivity.this, PushChatActivity.class);
				startActivity(intent);
			}
		});
		ll_myFirend_back.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();

			}
		});
		listview.setOnItemLongClickListener(new OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				// 设置长按提示对话框
				myFriCode = datalist.get(position).get("myfriid").toString();
				AlertDialog builder =
						new AlertDialog.Builder(MyFriendActivity.this).setTitle("删除好友")
								.setMessage("确认删除该好友？")
								.setPositiveButton("确定", new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int which)
									{
										// delFriend makes a blocking network call, so it runs off
										// the UI thread; its result returns through handler.
										new Thread(new Runnable()
										{
											public void run()
											{
												delFriend(userId, myFriCode);
											}
										}).start();
									}
								})
								.setNegativeButton("取消", new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int which)
									{
									}
								}).create();// 创建对话框
				builder.show();// 显示对话框
				return true;
			}
		});
		listview.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Opens chat with the friend's USERCODE, and the nickname comes from lista; both
				// lists are the same object after MyTask, so the position matches.
				myFriCode = datalist.get(position).get("usercode").toString();
				String name = lista.get(position).get("usernick").toString();
				Intent intent = new Intent();
				intent.putExtra("userId", myFriCode);
				intent.putExtra("userName", name);
				intent.setClass(MyFriendActivity.this, ChatActivity.class);
				startActivity(intent);
			}
		});
		// Installed on MyReceiver's static field so that pushes handled there can update this
		// screen; it must be set before getPushQiPaoNum below, which sends to it. Message 1
		// redraws the current count, and message 100 carries a new count in obj.
		MyReceiver.pushqipaoHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
					case 1:
						if (pushQipaoNumber == 0)
						{
							push_qipao.setVisibility(View.GONE);
						}
						if (pushQipaoNumber != 0)
						{
							push_qipao.setVisibility(View.VISIBLE);
							push_qipao.setText(new StringBuilder().append(pushQipaoNumber).toString());
						}
					break;
					case 100:
						// getPushQiPaoNum puts an Integer in obj; for example, 3 becomes "3",
						// parses back to 3, and both this badge and NewRemindActivity's show "3".
						String count = msg.obj.toString();
						if (count != null)
						{
							pushQipaoNumber = Integer.parseInt(count);
						}
						if (pushQipaoNumber == 0)
						{
							push_qipao.setVisibility(View.GONE);
							// The badge in NewRemindActivity is hidden when the count is zero and
							// shown again with the count otherwise.
							NewRemindActivity.left_push_qipao.setVisibility(View.GONE);
						}
						if (pushQipaoNumber != 0)
						{
							push_qipao.setVisibility(View.VISIBLE);
							push_qipao.setText(new StringBuilder().append(pushQipaoNumber).toString());
							NewRemindActivity.left_push_qipao.setVisibility(View.VISIBLE);
							NewRemindActivity.left_push_qipao.setText(new StringBuilder().append(
									pushQipaoNumber).toString());
						}
					break;
					default:
					break;
				}
			}
		};
		getPushQiPaoNum();
		setPushContnet();
	}

	/**
	 * 删除好友
	 *
	 * @param userid
	 * @param reuserid
	 */
	void delFriend(String userid, String reuserid)
	{
		// Builds the request with the friend's id, the user's id and an empty USERTALK; a null
		// response, a parse error or any Recode other than "1" ends silently with no message sent.
		org.json.JSONObject json = new org.json.JSONObject();
		try
		{
			json.put("RUSERID", reuserid);
			json.put("USERID", userid);
			json.put("USERTALK", "");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		String data_params = json.toString();
		String code_params = "039";
		String myData = ConnectUtils.Post_Myparams(data_params, code_params);
		if (myData != null)
		{
			try
			{
				JSONObject data = new JSONObject(myData);
				// A missing Recode throws JSONException, which the general catch below swallows.
				if (data.getString("Recode").equals("1"))
				{
					Message msg = handler.obtainMessage();
					msg.what = 123;
					handler.sendMessage(msg);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Blocking network call, run from MyTask on a background thread. It replaces lista with a
	 * fresh list every call and maps each FriendList entry to the lower-case keys that MyAdapter
	 * and the click listeners read. A missing field throws JSONException, which stops the loop and
	 * keeps only the entries parsed so far.
	 */
	public List getFriend()
	{
		JSONObject json = new JSONObject();
		lista = new ArrayList();
		try
		{
			json.put("USERIMEI", MyAppData.PhoneIMEI);
			json.put("USERID", userId);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		String data_params = json.toString();
		String code_params = "023";
		String myData = ConnectUtils.Post_Myparams(data_params, code_params);
		if (myData != null)
		{
			try
			{
				JSONObject js = new JSONObject(myData);
				JSONArray userList = js.getJSONArray("FriendList");
				for (int i = 0; i < userList.length(); i++)
				{
					Map<String, Object> map = new HashMap<String, Object>();
					JSONObject jb = userList.getJSONObject(i);
					map.put("usernick", jb.getString("USERNICK"));
					map.put("userdesc", jb.getString("USERDESC"));
					map.put("userpic", jb.getString("USERPIC"));
					// Stored as an Integer while the other values are strings; readers call
					// toString, so both work.
					map.put("myfriid", jb.getInt("USERID"));
					map.put("usercode", jb.getString("USERCODE"));
					map.put("lastLoginTime", jb.getString("LASTLOGINTIME"));
					map.put("longitude", jb.getString("LASTLOGINLONGITUDE"));
					map.put("latitude", jb.getString("LASTLOGINLATITUDE"));
					lista.add(map);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		return lista;
	}

	public class MyAdapter extends BaseAdapter
	{
		private Context context;
		private List<Map<String, Object>> mlist = new ArrayList<Map<String, Object>>();
		private LayoutInflater myInflater = null;

		/**
		 * Keeps the given list itself, so mlist, datalist and lista all refer to one list after
		 * MyTask finishes.
		 */
		public MyAdapter(Context context, List list)
		{
			super();
			this.context = context;
			this.mlist = list;
		}

		@Override
		public int getCount()
		{
			return mlist.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mlist.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// A new holder is made on every call; for a recycled row it is replaced by the one
			// stored in the view's tag.
			ViewHolder holder = new ViewHolder();
			final int p = position;
			if (convertView == null)
			{
				myInflater = LayoutInflater.from(context);
				convertView = myInflater.inflate(R.layout.myfriends_item, null);

				holder.icon = (ImageView) convertView.findViewById(R.id.img_header);
				holder.nick = (TextView) convertView.findViewById(R.id.tv_nick);
				holder.desc = (TextView) convertView.findViewById(R.id.tv_desc);
				holder.timelogin = (TextView) convertView.findViewById(R.id.tv_timelogin);
				holder.distance = (TextView) convertView.findViewById(R.id.tv_distance);

				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			if (mlist != null)
			{
				String userpic = mlist.get(position).get("userpic").toString().trim();
				if (userpic.equals(""))
				{
					holder.icon.setImageDrawable(getResources().getDrawable(R.drawable.person_info_avatar));
				}
				else
				{
					ImageLoader.getInstance().displayImage(userpic, holder.icon, options);
				}
				// The friend's last-login coordinates arrive as strings; an empty or non-numeric
				// value throws NumberFormatException out of getView. The activity's own
				// coordinates were copied from MyApplication in onCreate.
				double lon1 = Double.parseDouble(mlist.get(position).get("longitude").toString().trim());
				double lat1 = Double.parseDouble(mlist.get(position).get("latitude").toString().trim());
				double distance = CalculationOfDistance.GetDistance(lon1, lat1, longitude, latitude);
				// The cast truncates, so 152.7 is shown as "152米".
				holder.distance.setText(new StringBuilder().append((int) distance).append("米").toString());
				// The current time is formatted and parsed back, so both instants are compared at
				// whole-second precision.
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
				String curTime = formatter.format(curDate);
				String loginTime = mlist.get(position).get("lastLoginTime").toString().trim();
				try
				{
					// 天数的计算公式
					long chaTimeDay =
							(formatter.parse(curTime).getTime() - formatter.parse(loginTime).getTime())
									/ (1000 * 60 * 60 * 24);
					String time = new StringBuilder().append(chaTimeDay).append("天").toString();
					if (chaTimeDay == 0)
					{
						// 小时的计算公式
						long chaTimeHour =
								(formatter.parse(curTime).getTime() - formatter.parse(loginTime).getTime())
										/ (1000 * 60 * 60);
						time = new StringBuilder().append(chaTimeHour).append("小时").toString();
						if (chaTimeHour == 0)
						{
							// 分钟的计算公式
							long chaTimeMin =
									(formatter.parse(curTime).getTime() - formatter.parse(loginTime).getTime())
											/ (1000 * 60);
							time = new StringBuilder().append(chaTimeMin).append("分").toString();
						}
					}
					holder.timelogin.setText(new StringBuilder().append(time).append("前").toString());
				}
				catch (ParseException e)
				{
					e.printStackTrace();
				}

				String nick = mlist.get(position).get("usernick").toString().trim();
				holder.nick.setText(nick);
				String desc = mlist.get(position).get("userdesc").toString().trim();
				holder.desc.setText(desc);
				holder.icon.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Uses the final copy p of the position; it reads datalist, which is the
						// same list as mlist after loading.
						myfriid = datalist.get(p).get("myfriid").toString();
						Intent intent = new Intent();
						intent.putExtra("friendId", myfriid);
						intent.setClass(MyFriendActivity.this, MyFriendInfoActivity.class);
						startActivity(intent);
					}
				});
			}
			return convertView;
		}

		private class ViewHolder
		{
			ImageView icon;
			TextView nick, desc, timelogin, distance;
		}

	}

	/**
	 * Shows a progress dialog, loads the friends off the UI thread through getFriend, then builds
	 * the adapter on the UI thread.
	 */
	class MyTask extends AsyncTask<Integer, Integer, Integer>
	{

		private ProgressDialog		loadingDialog;
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			loadingDialog = ProgressDialog.show(MyFriendActivity.this, "提示", "正在努力加载数据！");
		}

		@Override
		protected Integer doInBackground(Integer... params)
		{
			Integer p = 1;
			publishProgress(p);
			datalist = new ArrayList<Map<String, Object>>();
			datalist = getFriend();
			p++;
			publishProgress(p);
			return p;
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			super.onPostExecute(result);
			// A new adapter on every run, so the reload from onRestart replaces the whole list.
			adapter = new MyAdapter(MyFriendActivity.this, datalist);
			Log.i("WWWW", datalist.toString());
			listview.setAdapter(adapter);
			loadingDialog.dismiss();
		}
	}

	/**
	 * Pending friend-request count from RECOUNT; it stays at its last value, initially 0, when
	 * Recode is not 1.
	 */
	private int			friendQiPao	= 0;
	/**
	 * Message 0 hides the request badge for a zero count and otherwise shows the number.
	 */
	Handler qiPaoHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 0:
					if (friendQiPao == 0)
					{
						huodong_qipao.setVisibility(View.GONE);
					}
					if (friendQiPao != 0)
					{
						huodong_qipao.setVisibility(View.VISIBLE);
						huodong_qipao.setText(new StringBuilder().append(friendQiPao).toString());
					}
				break;

			}
		}
	};

	private void getFriendNum()
	{
		// Sends the same "023" request as getFriend but reads only Recode and RECOUNT. The badge
		// message is sent even when Recode is not 1, so the badge then reflects the unchanged
		// friendQiPao. A missing Recode throws before the message is sent.
		putAsyncTask(new AsyncTask<Void,Void,String>()
		{

			@Override
			protected String doInBackground(Void... params)
			{
				org.json.JSONObject json = new org.json.JSONObject();
				String userId = mSharedPreferenceUtil.getId();
				try
				{
					json.put("USERIMEI", MyAppData.PhoneIMEI);
					json.put("USERID", userId);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				String data_params = json.toString();
				String code_params = "023";
				String myData = ConnectUtils.Post_Myparams(data_params, code_params);
				return myData;
			}

			@Override
			protected void onPostExecute(String result)
			{
				super.onPostExecute(result);
				// A null response skips all parsing, so the badge keeps its layout default.
				if (result != null)
				try
				{
					JSONObject jArray = new JSONObject(result);
					if (jArray.getInt("Recode") == 1)
					{
						friendQiPao = jArray.getInt("RECOUNT");
					}
					qiPaoHandler.sendEmptyMessage(0);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		});
	}

	// 得到最新的推送信息
	private void setPushContnet()
	{
		// Newest row by _ID; columns 3 and 4 are read by position as title and content, and an
		// empty table leaves both text views as they were.
		String sql = "select * from pushdatatable order by  _ID desc limit 1 ";
		Cursor c = pushdatadb.sqlitedb.rawQuery(sql, new String[]{});
		if (c.moveToNext())
		{
			pushtitle = c.getString(3);
			pushcontent = c.getString(4);
			tv_pushtitle.setText(pushtitle);
			tv_pushcontent.setText(pushcontent);
		}
	}

	// 获取推送数据泡泡
	private void getPushQiPaoNum()
	{
		// Routed through MyReceiver.pushqipaoHandler as message 100 rather than set directly, so
		// NewRemindActivity's static badge is updated too; that static view must already exist
		// when the message is handled.
		int count = pushdatadb.Pushdata_count();
		Message msg = new Message();
		msg.obj = count;
		msg.what = 100;
		MyReceiver.pushqipaoHandler.sendMessage(msg);
	}

	private void setPushQiPaoNum()
	{
		// Same display rule as message 1 of the push handler, but it reads the database and
		// touches only this screen's badge.
		pushQipaoNumber = pushdatadb.Pushdata_count();
		if (pushQipaoNumber != 0)
		{
			push_qipao.setVisibility(View.VISIBLE);
			push_qipao.setText(new StringBuilder().append(pushQipaoNumber).toString());
		}
		else
		{
			push_qipao.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onRestart()
	{
		// Refreshes the push badge, the latest push and the friend list on return; the
		// friend-request badge is fetched only in onCreate, so it is not refreshed here.
		super.onRestart();
		getPushQiPaoNum();
		setPushContnet();
		new MyTask().execute();
	}

	private void getLocation()
	{
		// Starts the location client shared through MyApplication; the rows still use the
		// coordinates copied from MyApplication in onCreate.
		mLocationClient = ((MyApplication) getApplication()).mLocationClient;
		mLocationClient.start();
		System.out.println("开始定位");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The first back press finishes the activity, and the event still goes on to the
		// superclass handler.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}


}
