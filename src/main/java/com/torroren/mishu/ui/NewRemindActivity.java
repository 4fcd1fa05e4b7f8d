/*
 * Shows the user's reminders as a list under four filter tabs, with left and right sliding menus,
 * a custom background image and the signed-in user's avatar. Each reload runs the same chain:
 * NewAlarms.GetList with the current where clause (mWhere) gives mCursor, updateLayout sorts it
 * into a fresh MyAlarmTimeAdapter, and showtimeline then reads that adapter's count, so it must
 * come after updateLayout. The adapter draws each row's countdown or clock time, day bucket, type
 * icon and star toggle, using the static Topflag it shares with daysBetweenDao. Tapping a row
 * opens a detail screen chosen by the reminder's type, and a long press handles delete and
 * enable/disable items. When the user is logged in, MTask fetches the avatar URL off the main
 * thread and mHandler shows it.
 */
package com.torroren.mishu.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torroren.mishu.MyApplication;
import com.torroren.mishu.R;
import com.torroren.mishu.db.PushDataDB;
import com.torroren.mishu.domain.MyAppData;
import com.torroren.mishu.domain.NewAlarm;
import com.torroren.mishu.domain.NewAlarms;
import com.torroren.mishu.fragment.LeftFragment;
import com.torroren.mishu.fragment.NewRightFragment;
import com.torroren.mishu.utils.ConnectUtils;
import com.torroren.mishu.utils.SaveFile;
import com.torroren.mishu.utils.SharedPreferenceUtil;
import com.torroren.mishu.utils.ToastMaster;
import com.torroren.mishu.views.ExtendedListView;
import com.torroren.mishu.views.RoundImageView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提醒界面
 */
@SuppressLint("NewApi")
public class NewRemindActivity extends SlidingFragmentActivity implements OnItemClickListener {

	static final boolean DEBUG = false;
	public static final String PREFERENCES = "AlarmClock";
	public static final String DYPREFERENCES="AlarmClockdy";

	/**
	 * Latest result of NewAlarms.GetList; updateLayout turns it into the adapter's list, and
	 * onDestroy closes it.
	 */
	private Cursor mCursor;
	Calendar calendar = Calendar.getInstance();

	private ExtendedListView mAlarmsList;
	/**
	 * Replaced by every updateLayout call; showtimeline reads its count, so it is only valid once
	 * updateLayout has run.
	 */
	MyAlarmTimeAdapter adapter;// 适配器

	private View addAlarm;// 创建提醒页面的点击界面
	private Button btn_backhome; // 返回按钮
	/**
	 * Root view whose background comes from the "picPath" preference; being static, it holds the
	 * view of the most recently created instance.
	 */
	public static RelativeLayout remind_root_rl;
	private LayoutInflater mFactory;
	private TextView btn_all, btn_tixing, btn_diyue, btn_group;
	/** The highlighted tab's where clause: every reload lists that tab. */
	private String mWhere = "";
	/**
	 * Written by getAvatar on the MTask background thread and read by mHandler on the main thread.
	 */
	String userAvatar;
	// 加载图片
	private DisplayImageOptions options;
	// 个人信息工具类
	private SharedPreferenceUtil mPreferenceUtil;

	private RoundImageView user_avtar;
	SaveFile savefile;
	/**
	 * Static flag shared by getView and daysBetweenDao: 0 means the row shows a countdown, 1 a
	 * clock time or date. The adapter constructor resets it and getView works it out again for
	 * each row before using it.
	 */
	public static int Topflag=0;
	private TextView show_timeline;
	private ImageView show_time_bg;
	private SharedPreferences mySharedPreferences;
	private LeftFragment _LeftFragment;
	private NewRightFragment _RightFragment;
	private SlidingMenu _SlidingMenu;
	private HorizontalScrollView hsv_remind;
	/**
	 * Unread-push badge; showPushQipao checks it for null because it stays unset until onCreate
	 * runs.
	 */
	public static TextView left_push_qipao;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置无标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置活动界面的布局视图
		setContentView(R.layout.remind_activity);
		// Used by getView to load the custom icon of reminders whose type has no built-in icon.
		savefile = new SaveFile(this);
		show_timeline=(TextView) findViewById(R.id.show_timeline);
		show_time_bg=(ImageView) findViewById(R.id.show_time_bg);
		left_push_qipao=(TextView) findViewById(R.id.left_push_qipao);
		// 将此activity加入到application中
		MyApplication.getInstance().addActivity(this);

		mPreferenceUtil = new SharedPreferenceUtil(this, "userInfo");

		mFactory = LayoutInflater.from(this);

		// An empty where clause lists every reminder, which matches the initial mWhere and the
		// highlighted "all" tab.
		mCursor = NewAlarms.GetList(this, "");

		
		// 更新布局
		updateLayout();
		initSlidingMenu();

		// Must follow updateLayout, because showtimeline reads the adapter that updateLayout
		// creates.
		showtimeline();
		
		
		 remind_root_rl = (RelativeLayout) findViewById(R.id.id_menu);
		btn_all = (TextView) findViewById(R.id.btn_all);
		btn_tixing = (TextView) findViewById(R.id.btn_tixing);
		btn_diyue = (TextView) findViewById(R.id.btn_diyue);
		btn_group = (TextView) findViewById(R.id.btn_group);
		
		// An empty "picPath" keeps the default background. If the stored file cannot be read,
		// convertBitmap2Drawable returns null and setBackground(null) leaves the root with no
		// background.
		mySharedPreferences= getSharedPreferences("RemainBackGround",
				Activity.MODE_PRIVATE); 
		 String path = mySharedPreferences.getString("picPath", ""); //读取xml里的数据。
		 if(!path.equals("")){
			 remind_root_rl.setBackground(convertBitmap2Drawable(path));
		 }else{
			 remind_root_rl.setBackground(getResources().getDrawable(R.drawable.bg_remind_activity));
		 }
		 

		btn_all.setOnClickListener(listener);
		btn_tixing.setOnClickListener(listener);
		btn_diyue.setOnClickListener(listener);
		btn_group.setOnClickListener(listener);

		// The avatar is fetched only for a logged-in user; otherwise the avatar view keeps its
		// layout image.
		if (mPreferenceUtil.getIsLogin()) {
			new MTask().execute();
		}
	}
	/**
	 * Reads the whole file into memory, then decodes it at half width and half height in RGB_565.
	 * Returns null if the file is missing, an I/O error occurs or decoding runs out of memory.
	 */
	public static Bitmap getLoacalBitmap(String url) {
        Bitmap bitmap = null;
       
             Bitmap bmp = null;  
            try {  
                InputStream is = new FileInputStream(url);  
                BufferedInputStream bis = new BufferedInputStream(is, 4096);  
                ByteArrayOutputStream out = new ByteArrayOutputStream();  
                int len = 0;  
                byte[] buffer = new byte[1024];  
                while ((len = bis.read(buffer)) != -1) {  
                    out.write(buffer, 0, len);  
                }  
                out.close();  
                bis.close();  
                if(out!=null){  
                byte[] data = out.toByteArray();  
                BitmapFactory.Options opt = new BitmapFactory.Options();  
                opt.inJustDecodeBounds = true;  
                BitmapFactory.decodeByteArray(data, 0, data.length, opt);  
                opt.inJustDecodeBounds = false;  
                opt.inPreferredConfig = Bitmap.Config.RGB_565;  
                // A sample size of 2 keeps every second pixel in each direction: a 2000x1000 image
                // decodes to 1000x500, which is about 1 MB at the 2 bytes per pixel of RGB_565.
                opt.inSampleSize = 2;
                    try {  
                        bmp = BitmapFactory.decodeByteArray(data, 0, data.length, opt);  
                    } catch (OutOfMemoryError e) {  
                        System.gc();  
                        bmp = null;  
                    }  
               }  
                bitmap =  bmp;
            } catch (FileNotFoundException e) {  
                e.printStackTrace();  
            } catch (IOException e) {  
                e.printStackTrace();  
            } 
            
        
        return bitmap;
    }
	/**
	 * Wraps the decoded file in a drawable, or returns null when getLoacalBitmap could not produce
	 * a bitmap.
	 */
	public static Drawable convertBitmap2Drawable(String url) {
        Drawable drawable = null;
        Bitmap bitmap = getLoacalBitmap(url);    
        if (bitmap != null) { 
            drawable = new BitmapDrawable(bitmap);
        }
        return drawable;
    }
	/**
	 * 没有提醒时显示空白背景，否则显示时间线
	 */
	void showtimeline(){
		System.out.println("mCursor=------------------->"+(adapter.getCount() == 0));
		// An empty list shows the blank-state image in place of the timeline strip, and a
		// non-empty one shows the strip; each branch hides the other view.
		if(adapter.getCount() == 0){
			show_timeline.setVisibility(View.GONE);
			show_time_bg.setBackground(getResources().getDrawable(R.drawable.show_time_bg));
			show_time_bg.setVisibility(View.VISIBLE);
		}else if(adapter.getCount()!=0){
			show_time_bg.setVisibility(View.GONE);
			show_timeline.setVisibility(View.VISIBLE);
			show_timeline.setBackground(getResources().getDrawable(R.drawable.bg_ban));
		}
	}
	/**
	 * Rebuilds the avatar display options that mHandler passes to ImageLoader, then refetches the
	 * avatar for a logged-in user. onResume runs next and reloads the list.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		 showtimeline();
		// 初始化 加载图片
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.person_info_avatar)
				.showImageForEmptyUri(R.drawable.person_info_avatar).displayer(new RoundedBitmapDisplayer(10))
				.showImageOnFail(R.drawable.person_info_avatar).cacheInMemory().cacheOnDisc().build();

		if (mPreferenceUtil.getIsLogin()) {
			new MTask().execute();
		}
	}

	/**
	 * 在onResume中重新加载提醒列表
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Reload on every resume, so changes made in the add or detail screens appear on return,
		// under the highlighted tab.
		mCursor = NewAlarms.GetList(this, mWhere);
		// 更新布局
		updateLayout();
		showtimeline();
		// The badge shows the number of rows PushDataDB counts.
		showPushQipao(new PushDataDB(this).Pushdata_count());

	}

	/** 推送气泡：未读推送数，0 时隐藏（首页打开过才有） */
	public static void showPushQipao(int count) {
		if (left_push_qipao != null) {
			// A count of 0 hides the badge; the text is set either way.
			left_push_qipao.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
			left_push_qipao.setText(String.valueOf(count));
		}
	}

	/**
	 * 更新布局
	 */
	private void updateLayout() {
		// Sorts the current mCursor into a list, builds a new adapter from it (which resets
		// Topflag) and re-attaches every click listener. Callers assign mCursor first and usually
		// call showtimeline afterwards.
		user_avtar = (RoundImageView) findViewById(R.id.user_avtar);
		// 设置数据列表
		mAlarmsList = (ExtendedListView) findViewById(R.id.lv_remind);

		// 考虑到对提醒流程，对mCursor进行定制化处理。
		List<NewAlarm> lists = new NewAlarms().sortNewAlarms(mCursor);

		adapter = new MyAlarmTimeAdapter(this, lists);
		mAlarmsList.setAdapter(adapter);

		mAlarmsList.setVerticalScrollBarEnabled(true);
		mAlarmsList.setOnItemClickListener(this);
		// Registers this activity for long presses on rows, which leads to onCreateContextMenu and
		// then onContextItemSelected.
		mAlarmsList.setOnCreateContextMenuListener(this);
		// 找到返回按钮
		btn_backhome = (Button) findViewById(R.id.btn_backhome);
		btn_backhome.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The add screen saves on its own; onResume reloads the list when the user comes back.
		addAlarm = findViewById(R.id.txt_add_remind);
		addAlarm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(NewRemindActivity.this, NewQuickAddRemActivity.class));

			}
		});

		// Chooses the screen from the login flag at click time, so a login made after the list was
		// drawn is honoured.
		user_avtar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isLogin = mPreferenceUtil.getIsLogin();
				if (!isLogin) {
					// 如果用户尚未登陆，进行登陆操作
					startActivity(new Intent(NewRemindActivity.this, LoginActivity.class));
				} else {
					// 进行跳转
					startActivity(new Intent(NewRemindActivity.this, PersonInfoActivity.class));
				}
			}
		});
	}

	/**
	 * Handles the long-press items for the row at info.position. A reminder with id -1 is passed
	 * to the superclass untouched.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// 跟删除提醒有关的处理
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
		NewAlarm alarm = new NewAlarm((NewAlarm) mAlarmsList.getAdapter().getItem(info.position));
		int id = alarm.id;
		if (id == -1) {
			return super.onContextItemSelected(item);
		}
		switch (item.getItemId()) {
		// Cancels the scheduled alarm before deleting the row, then reloads under the current tab
		// and refreshes the empty-state view.
		case R.id.delete_alarm:
			NewAlarms.setAlarmClose(this, alarm);
			NewAlarms.delete(this, id);
			mCursor = NewAlarms.GetList(this, mWhere);
			updateLayout();
			showtimeline();
			return true;
		// Disabling cancels the scheduled alarm; enabling passes the timetype as text, the
		// alarmtime and 0 to NewAlarms.GetTimesDate. Either way the new state is stored with
		// Update and the list is reloaded under the current tab.
		case R.id.enable_alarm:
			if (alarm.enabled) {// 状态为安排中
				alarm.enabled = false;// 将该状态置反，关闭
				NewAlarms.setAlarmClose(this, alarm);
			} else {
				alarm.enabled = true;
				NewAlarms.GetTimesDate(this, alarm, alarm.timetype + "", alarm.alarmtime, 0);
			}
			NewAlarms.Update(this, alarm);
			mCursor = NewAlarms.GetList(this, mWhere);
			updateLayout();

			return true;
		default:
			break;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Builds the long-press menu for the row: its header shows the reminder's trimmed label, and
	 * for an enabled reminder the enable item is retitled with the disable string.
	 */
	@Override
	public void onCreateContextMenu(android.view.ContextMenu menu, View view, ContextMenuInfo menuInfo) {
		getMenuInflater().inflate(R.menu.context_menu, menu);
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;

		NewAlarm alarm = new NewAlarm((NewAlarm) mAlarmsList.getAdapter().getItem(info.position));

		Calendar cal = Calendar.getInstance();
		NewAlarms.formatTime(this, cal);
		View v = mFactory.inflate(R.layout.context_menu_header, null);
		TextView textView = (TextView) v.findViewById(R.id.header_label);
		// Remove any end of line padding which might be used for multi-line
		// formatting.
		textView.setText(alarm.lable.trim());
		menu.setHeaderView(v);
		// Change the text based on the state of the alarm.
		if (alarm.enabled) {
			menu.findItem(R.id.enable_alarm).setTitle(R.string.disable_alarm);
		}
	}

	/**
	 * The settings item opens SettingActivity; any other item goes to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_item_settings:
			startActivity(new Intent(this, SettingActivity.class));
			return true;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Opens the detail screen for the tapped reminder, passing its id as an int extra "alarm_id"
	 * and its order as a String extra "orderId".
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View v, int pos, long id) {
		NewAlarm alarm = new NewAlarm((NewAlarm) mAlarmsList.getAdapter().getItem(pos));

		Intent intent = new Intent();

		// 把提醒ID和序号传给点击进入的详细提醒
		intent.putExtra("alarm_id", alarm.id);
		String orderId = String.valueOf(alarm.order);
		intent.putExtra("orderId", orderId);

		// Types 1 to 20 each have their own screen; for example, type 3 opens FangZuActivity.
		switch (alarm.type) {
		case 1:
			intent.setClass(this, NewZiDingYiActivity.class);
			break;
		case 2:// 起床核实
			intent.setClass(this, QiChuangActivity.class);
			break;
		case 3:// 房租
			intent.setClass(this, FangZuActivity.class);
			break;
		case 4:// 会议
			intent.setClass(this, MeetingActivity.class);
			break;
		case 5:// 生日
			intent.setClass(this, BirthDayActivity.class);
			break;
		case 6:
			intent.setClass(this, PashanActivity.class);
			break;
		case 7:
			intent.setClass(this, PaoBuActivity.class);
			break;
		case 8:
			intent.setClass(this, JiNianRiActivity.class);
			break;
		case 9:
			intent.setClass(this, JiaoFeiActivity.class);
			break;
		case 10:
			intent.setClass(this, HeShuiActivity.class);
			break;
		case 11:
			intent.setClass(this, GuangChangWuActivity.class);
			break;
		case 12:
			intent.setClass(this, JiZhangActivity.class);
			break;
		case 13:
			intent.setClass(this, YuJiaActivity.class);
			break;
		case 14:
			intent.setClass(this, YueHuiActivity.class);
			break;
		case 15:
			intent.setClass(this, XinYongKaActivity.class);
			break;
		case 16:
			intent.setClass(this, ShuiJiaoActivity.class);
			break;
		case 17:
			intent.setClass(this, PingBanZhiCheng.class);
			break;
		case 18:// 减肥
			intent.setClass(this, JianMeiCaoActivity.class);
			break;
		case 19:
			intent.setClass(this, ChiYaoActivity.class);
			break;
		case 20:
			intent.setClass(this, DaoJiShiActivity.class);
			break;

		// Any type outside 1 to 20, such as 0 or 21, opens DYDetailActivity.
		default:
			intent.setClass(this, DYDetailActivity.class);
			break;
		}
		this.startActivity(intent);

	}

	/**
	 * 初始化滑动菜单
	 */
	private void initSlidingMenu() {
		_LeftFragment = new LeftFragment();
		_RightFragment = new NewRightFragment();
		_SlidingMenu = this.getSlidingMenu();
		_SlidingMenu.setMode(SlidingMenu.LEFT_RIGHT);
		_SlidingMenu.setBehindWidthRes(R.dimen.left_menu_width);
		_SlidingMenu.setShadowDrawable(R.drawable.shadow);
		_SlidingMenu.setShadowWidth(10);
		_SlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		this.setBehindContentView(R.layout.left_menu_layout);
		// The behind layout must be set first, because it provides the leftMenu container that
		// this transaction fills.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.leftMenu, _LeftFragment).commit();
		// The secondary menu layout provides the rightMenu container, so it is set before the
		// right fragment is placed.
		_SlidingMenu.setSecondaryMenu(R.layout.right_menu_layout);
		_SlidingMenu.setSecondaryShadowDrawable(R.drawable.shadowright);
		_SlidingMenu.setRightBehindWidthRes(R.dimen.right_menu_width);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.rightMenu, _RightFragment).commit();
	}

	/**
	 * Runs the network call in getAvatar off the main thread; the result reaches the UI through
	 * mHandler.
	 */
	class MTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			getAvatar();
			return null;
		}
	}

	/**
	 * Turns the sorted reminders into rows; the list it holds is the list getItem returns to the
	 * click and context-menu handlers.
	 */
	private class MyAlarmTimeAdapter extends BaseAdapter {
		private List<NewAlarm> mlist = new ArrayList<NewAlarm>();
		private LayoutInflater myInflater = null;
		private Context context;

		public MyAlarmTimeAdapter(Context context, List<NewAlarm> list) {
			this.context = context;
			this.mlist = list;
			// getView works Topflag out again for each row it draws.
			Topflag=0;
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
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			adapter.notifyDataSetChanged();
			updateLayout();
			showtimeline();
		}

		@SuppressLint("SimpleDateFormat")
		public String daysBetweenDao(String smdate, String bdate) throws ParseException {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			long between_days = 0;
			String fanhui = "";
			
				// Integer division truncates toward zero, so 59 seconds past still gives 0 minutes
				// and only a full minute or more past is negative.
				between_days = (sdf.parse(bdate).getTime() - sdf.parse(smdate).getTime()) / (1000 * 60);//得到的是一分钟

				int betweendays = (int) between_days;
				
				if(between_days<0){
					Topflag=0;
					fanhui="已响铃";
				}else{
					Topflag=1;
					// 0 or 1 minute reads "less than 1 minute"; 2 to 60 minutes give the minute
					// count, so 10:00:00 to 10:45:30 gives 45.
					if (betweendays <= 1&&betweendays>=0) {
						fanhui = "少于1分钟";
					} else if (betweendays <=60 && betweendays > 1) {
						fanhui = "还有"+String.valueOf(betweendays)+"分钟";
					} else if (betweendays > 60&&betweendays < 60*24) {
						fanhui = "还有"+String.valueOf(betweendays/60) + "小时";
					} else if (betweendays >=60*24&&betweendays < 10000*24*60) {
						fanhui = "还有"+String.valueOf((betweendays/60)/24) + "天";
					} else if (betweendays >= 10000*24*60) {
						fanhui = "点击查看";
					}	
				}
				
			
			return fanhui;
		}

		@SuppressLint("SimpleDateFormat")
		
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder = new ViewHolder();
			// The list's own item: a star toggled below stays when the row is drawn again.
			final NewAlarm alarm = mlist.get(position);

			if (view == null) {
				myInflater = LayoutInflater.from(context);
				view = myInflater.inflate(R.layout.newalarm_time, null);
				LinearLayout digitalClock = (LinearLayout) view.findViewById(R.id.digitalClock);

				// 标签 名称
				holder.label = (TextView) view.findViewById(R.id.label);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			// A recycled row may come in grey or orange from another reminder.
			holder.label.setTextColor(Color.WHITE);
			// A disabled reminder's label is drawn in the grey colour over the white set above.
			if (!alarm.enabled) {
				holder.label.setTextColor(getResources().getColor(R.color.qfsxiangnocolor));
			}

			holder.label.setText(alarm.lable.trim());// 标签，就是名称

			View indicator = view.findViewById(R.id.indicator);

			final CheckBox clockOnOff = (CheckBox) indicator.findViewById(R.id.clock_onoff);
			clockOnOff.setTag(alarm.impor);

			// Set the initial state.
			if (alarm.impor == true) {
				// Gender 2 gets the alternate "on" image; 1 and every other value get the default
				// one.
				if (mPreferenceUtil.getGender() ==1) {
					clockOnOff.setBackgroundResource(R.drawable.img_clock_on);
				}else if(mPreferenceUtil.getGender() ==2){
					clockOnOff.setBackgroundResource(R.drawable.img_clock_g_on);
				}else{
					clockOnOff.setBackgroundResource(R.drawable.img_clock_on);
				}
			} else {
				clockOnOff.setBackgroundResource(R.drawable.img_clock_off);
			}

			// 转换时间格式
			Calendar cal = Calendar.getInstance();
			Long timenow = cal.getTimeInMillis();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String curdate = sdf.format(cal.getTime());

			SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
			holder.timeDisplay = (TextView) view.findViewById(R.id.timeDisplay);
			holder.timeDisplay.setTextColor(Color.WHITE);
			// The date on which this reminder next rings, used for both the time text and the day
			// bucket.
			Date zhi = alarm.getNextAlarm(alarm.timetype, alarm.alarmtime);

			SimpleDateFormat zhengformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// The rows are sorted by next alarm. Topflag is 0 for the first row and for a row below
			// one that has rung (a minute or more ago, as daysBetweenDao counts): these show a
			// countdown, and the rows after the first one still to ring a clock time or date. It
			// is worked out from the row above, so a row redrawn in any order (scrolling back up
			// draws the rows from the bottom) reads the same.
			Topflag = position > 0 && mlist.get(position - 1).getNextAlarm().getTime() / 1000 > timenow / 1000 - 60 ? 1 : 0;
			// Example at 10:00 with rows due at 09:00, 11:00 and 12:00: row 0 is first, so it
			// shows the rung text in orange; row 1 sits below 09:00, which is more than a minute
			// past, so it shows "还有60分钟"; row 2 sits below 11:00, which is still ahead, so it
			// shows "12:00".
			if(Topflag==0){
				try {
					String fanhui=daysBetweenDao(zhengformat.format(cal.getTime()), zhengformat.format(zhi));
					// Identity comparison holds here because both sides are the same interned
					// literal; text built another way with the same characters would not match.
					if(fanhui=="已响铃"){
						
						holder.timeDisplay.setTextColor(getResources().getColor(R.color.qfsxiangcolor));
					}
					holder.timeDisplay.setText(fanhui);
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
				
			}else{
				// A reminder due later today shows HH:mm; other days show yyyy-MM-dd, except that
				// a next-alarm year of 2050 shows "点击查看" in place of a date.
				if (sdf.format(zhi).equals(curdate)) {
					holder.timeDisplay.setText(hm.format(zhi));
				} else {
					if(sdf.format(zhi).trim().substring(0, 4).equals("2050")){
						holder.timeDisplay.setText("点击查看");

					}else{
						holder.timeDisplay.setText(sdf.format(zhi));

					}
				}
				
			}
				
			
			
			
			
			// 是否开启提醒的开关
			clockOnOff.setChecked(alarm.impor);

			// Flips the checkbox and the reminder's impor flag together, swaps the star image by
			// gender, then calls NewAlarms.XBAlarm with the new flag and stores the reminder with
			// Update.
			indicator.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					clockOnOff.toggle();// 切换选择项(ture--->false;false--->true)

					if (!alarm.impor) {
						// 如果未开启，添加提醒

						if (mPreferenceUtil.getGender() ==1) {
							clockOnOff.setBackgroundResource(R.drawable.img_clock_on);
						}else if(mPreferenceUtil.getGender() ==2){
							clockOnOff.setBackgroundResource(R.drawable.img_clock_g_on);
						}else{
							clockOnOff.setBackgroundResource(R.drawable.img_clock_on);
						}
						alarm.impor = true;
					} else {
						// 如果已开启，关闭提醒
						clockOnOff.setBackgroundResource(R.drawable.img_clock_off);
						alarm.impor = false;
					}
					NewAlarms.XBAlarm(NewRemindActivity.this, alarm.id, alarm.impor);
					NewAlarms.Update(NewRemindActivity.this, alarm);
				}
			});

			ImageView clockType = (ImageView) view.findViewById(R.id.clock_type);

			TextView tvData = (TextView) view.findViewById(R.id.tv_data);
			// 在这里获取距离当时时间的多长时间

			try {
				// Uses the dates only, so the time of day does not affect the bucket.
				tvData.setText(daysBetween(curdate, sdf.format(zhi)));
			} catch (ParseException e) {
				e.printStackTrace();
			}

			// Icons follow the same type numbers as onItemClick; other types load their stored
			// icon by alarmicon through SaveFile.
			switch (alarm.type) {
			case 1:
				clockType.setImageDrawable(getResources().getDrawable(R.drawable.tubiao_zidingyi));
				break;
			case 2:// 起床核实
				clockType.setImageDrawable(getResources().getDrawable(R.drawable.tubiao_qic));
				break;
			case 3:// 房租
				clockType.setImageDrawable(getResources().getDrawable(R.drawable.tubiao_fangzu));
				break;
			case 4:// 会议
				clockType.setImageDrawable(getResources().getDrawable(R.drawable.tubiao_huiyi));
				break;
			case 5:// 生日
				clockType.setImageDrawable(getResources().getDrawable(R.drawable.tubiao_birth));
				break;
			case 6:// 爬山
				clockType.setImageDrawable(getResources().getDrawable(R.drawable.tubiao_pashan));
				break;
			case 7:// 跑步
				clockType.setImageDrawable(getResources().getDrawable(R.drawable.tubiao_paobu));
				break;
			case 8:// 纪念日
				clockType.setImageDrawable(getResources().getDrawable(R.drawable.tubiao_jinianri));
				break;
			case 9:// 缴费
				clockType.setImageDrawable(getResources().getDrawable(R.drawable.tubiao_jiaofei));
				break;
			case 10:// 喝水
				clockType.setImageDrawable(getResources().getDrawable(R.drawable.tubiao_heshui));
				break;
			case 11:// 广场舞
				clockType.setImageDrawable(getResources().getDrawable(R.drawable.tubiao_guangchangwu));
				break;
			case 12:// 记账
				clockType.setImageDrawable(getResources().getDrawable(R.drawable.tubiao_jizhang));
				break;
			case 13:// 瑜伽
				clockType.setImageDrawable(getResources().getDrawable(R.drawable.tubiao_yujia));
				break;
			case 14:// 约会
				clockType.setImageDrawable(getResources().getDrawable(R.drawable.tubiao_yuehui));
				break;
			case 15:// 信用卡
				clockType.setImageDrawable(getResources().getDrawable(R.drawable.tubiao_xinyongka));
				break;
			case 16:// 睡觉
				clockType.setImageDrawable(getResources().getDrawable(R.drawable.tubiao_shuijiao));
				break;
			case 17:// 平板支撑、
				clockType.setImageDrawable(getResources().getDrawable(R.drawable.tubiao_pingbanzhicheng));
				break;
			case 18:// 减肥
				clockType.setImageDrawable(getResources().getDrawable(R.drawable.tuibiao_guilv));
				break;
			case 19:// 吃药
				clockType.setImageDrawable(getResources().getDrawable(R.drawable.tubiao_chiyao));
				break;
			case 20:// 倒计时
				clockType.setImageDrawable(getResources().getDrawable(R.drawable.tubiao_daojishi));
				break;

			default:
				clockType.setImageDrawable(new BitmapDrawable(savefile.getBitmap(alarm.alarmicon)));
				break;
			}

			view.setTag(holder);
			return view;
		}

		/**
		 * 返回两个日期之间相差天数的描述
		 */
		@SuppressLint("SimpleDateFormat")
		public String daysBetween(String smdate, String bdate) throws ParseException {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			long between_days = 0, time1, time2;
			String fanhui = "";

			Calendar cal = Calendar.getInstance();
			cal.setTime(sdf.parse(smdate));
			time1 = cal.getTimeInMillis();
			cal.setTime(sdf.parse(bdate));
			time2 = cal.getTimeInMillis();
			// 1000*3600*24 is 86,400,000, which fits in an int.
			between_days = (time2 - time1) / (1000 * 3600 * 24);
			int betweendays = (int) between_days;
			if (betweendays == 0) {
				fanhui = "今天";
			} else if (betweendays == 1) {
				fanhui = "明天";
			} else if (betweendays == 2) {
				fanhui = "后天";
			} else if (betweendays <= 7 && betweendays > 2) {
				fanhui = "一周内";
			} else if (betweendays > 7 && betweendays< 30) {
				fanhui = "一周后";
			} else if (betweendays >= 30 && betweendays < 91) {
				fanhui = "一月后";
			} else if (betweendays >= 91 && betweendays < 183) {
				fanhui = "三月后";
			} else if (betweendays >= 183 && betweendays < 365) {
				fanhui = "半年后";
			} else if (betweendays >= 365 && betweendays < 10000) {
				fanhui = "一年后";
			} else if (betweendays >= 10000) {
				fanhui = "";
			}
			return fanhui;
		}

		/**
		 * Holds the row's label and time views so a recycled row can reuse them.
		 */
		private class ViewHolder {
			TextView timeDisplay;
			TextView label;
			ImageView icon;
			TextView nick;
			TextView distance;
			TextView timelogin;
			TextView desc;
		}

	}

	/**
	 * Closes the last cursor and cancels any toast ToastMaster is still showing.
	 */
	@Override
	protected void onDestroy() {

		super.onDestroy();
		ToastMaster.cancelToast();
		mCursor.close();
	}

	/**
	 * Posts the user id and the phone IMEI as JSON with request code "010". A null reply is
	 * ignored, and USERPIC is read only when Recode is 1.
	 */
	private void getAvatar() {
		JSONObject mJsonObject = new JSONObject();
		String userId = mPreferenceUtil.getId();// 获取当前用户id
		try {
			mJsonObject.put("USERID", userId);
			mJsonObject.put("USERIMEI", MyAppData.PhoneIMEI);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String data_params = mJsonObject.toString();
		String code_params = "010";
		String myData = ConnectUtils.Post_Myparams(data_params, code_params);
		if (myData != null) {
			try {
				JSONObject mJson = new JSONObject(myData);
				if (mJson.getInt("Recode") == 1) {
					// 获取成功
					userAvatar = mJson.getString("USERPIC");// 获取用户头像
					System.out.println("-------->" + userAvatar);
				}
				// The message is sent whenever the reply parses, even when Recode is not 1; the
				// handler then shows whatever userAvatar already holds.
				Message message = mHandler.obtainMessage();
				message.what = 291;
				Bundle mBundle = new Bundle();
				mBundle.putString("userPic", userAvatar);
				message.setData(mBundle);
				mHandler.sendMessage(message);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch
	 * views.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 291:
				// Reads the userAvatar field rather than the "userPic" entry in the message
				// bundle.
				ImageLoader.getInstance().displayImage(userAvatar, user_avtar, options);
				break;
			}
		}
	};

	/**
	 * Highlights the tapped tab, clears the other three, reloads with that tab's where clause and
	 * redraws the list.
	 */
	OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_all:
				btn_all.setBackground(getResources().getDrawable(R.drawable.lyl_rem_tuoyuan_bg));
				btn_all.setTextColor(Color.BLACK);

				btn_tixing.setBackground(null);
				btn_diyue.setBackground(null);
				btn_group.setBackground(null);
				btn_tixing.setTextColor(Color.WHITE);
				btn_diyue.setTextColor(Color.WHITE);
				btn_group.setTextColor(Color.WHITE);
				// The where clause is stored in mWhere inside the call, so onResume and the
				// context-menu reloads show the same tab.
				mCursor = NewAlarms.GetList(NewRemindActivity.this, mWhere = "");
				break;
			case R.id.btn_tixing:
				btn_tixing.setBackground(getResources().getDrawable(R.drawable.lyl_rem_tuoyuan_bg));
				btn_tixing.setTextColor(Color.BLACK);

				btn_group.setBackground(null);
				btn_diyue.setBackground(null);
				btn_all.setBackground(null);
				btn_all.setTextColor(Color.WHITE);
				btn_diyue.setTextColor(Color.WHITE);
				btn_group.setTextColor(Color.WHITE);
				mCursor = NewAlarms.GetList(NewRemindActivity.this, mWhere = " where cfrom=1");
				break;
			case R.id.btn_diyue:
				btn_diyue.setBackground(getResources().getDrawable(R.drawable.lyl_rem_tuoyuan_bg));
				btn_diyue.setTextColor(Color.BLACK);

				btn_tixing.setBackground(null);
				btn_group.setBackground(null);
				btn_all.setBackground(null);
				btn_all.setTextColor(Color.WHITE);
				btn_tixing.setTextColor(Color.WHITE);
				btn_group.setTextColor(Color.WHITE);
				mCursor = NewAlarms.GetList(NewRemindActivity.this, mWhere = " where cfrom=2");
				break;
			case R.id.btn_group:
				btn_group.setBackground(getResources().getDrawable(R.drawable.lyl_rem_tuoyuan_bg));
				btn_group.setTextColor(Color.BLACK);

				btn_tixing.setBackground(null);
				btn_diyue.setBackground(null);
				btn_all.setBackground(null);
				btn_all.setTextColor(Color.WHITE);
				btn_tixing.setTextColor(Color.WHITE);
				btn_diyue.setTextColor(Color.WHITE);
				mCursor = NewAlarms.GetList(NewRemindActivity.this, mWhere = " where cfrom=3");
				break;
			default:
				break;
			}
			updateLayout();
			showtimeline();

		}
	};

	/**
	 * Back finishes the screen, and the key event is still passed on to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}
}
