/*
 * Shows the stored alarms as a list bound to a database cursor, with four tabs that swap that
 * cursor for a filtered one and rebuild the adapter each time. AlarmTimeAdapter turns each row
 * into an Alarm and draws its date bucket, time, repeat days, label, type icon and a toggle that
 * writes straight back through Alarms. When the list is empty, showtimeline swaps a placeholder
 * image in for the timeline. A background picture path is read from preferences, and left and
 * right sliding menus are attached. A logged-in user's avatar is fetched by MTask on a worker
 * thread, then handed to mHandler so ImageLoader can show it on the main thread. A quick-add popup
 * keeps picked date and time fields that saveAlarm turns into a new or updated alarm.
 */
package com.torroren.mishu.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.DatePicker;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.torroren.mishu.DigitalClock;
import com.torroren.mishu.MyApplication;
import com.torroren.mishu.R;
import com.torroren.mishu.domain.Alarm;
import com.torroren.mishu.domain.Alarms;
import com.torroren.mishu.domain.MyAppData;
import com.torroren.mishu.fragment.LeftFragment;
import com.torroren.mishu.fragment.RightFragment;
import com.torroren.mishu.utils.ConnectUtils;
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
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提醒界面
 */
@SuppressLint("NewApi")
public class RemindActivity extends SlidingFragmentActivity implements
		AdapterView.OnItemClickListener {
	public static final String DYPREFERENCES = "AlarmClockdy";
	public static final String PREFERENCES = "AlarmClock";
	private ExtendedListView mAlarmsList;
	private LayoutInflater mFactory;
	/**
	 * Cursor behind the current tab. The activity owns it: the tab listener closes it when it is
	 * replaced, and onDestroy closes the last one.
	 */
	private Cursor mCursor;
	private TextView show_timeline;
	private ImageView show_time_bg;
	AlarmTimeAdapter adapter;
	/**
	 * Taken once, when the activity is built, and moved ten minutes ahead in onCreate. The pickers
	 * start from it, and saveAlarm falls back to it for any field not picked.
	 */
	Calendar calendar = Calendar.getInstance();
	private Button btn_backhome;
	private View addAlarm;
	private PopupWindow mPopupWindow;
	private RoundImageView user_avtar;
	private Button quick_data;
	private Button quick_time;
	private TextView quick_title;
	/**
	 * Static, so it can be reached through the class name. Its background is either the saved
	 * picture or the default drawable set in onCreate.
	 */
	public static RelativeLayout remind_root_rl;
	private TextView btn_all;
	private TextView btn_tixing;
	private TextView btn_diyue;
	private TextView btn_group;
	/**
	 * -1 means no time picked yet. onTimeSet fills mHour and mMinutes, and saveAlarm falls back to
	 * calendar while they stay at -1.
	 */
	private int mHour = -1;
	private int mMinutes = -1;
	/**
	 * Zero means no date picked yet. mmonth is 1-based once set by onDateSet.
	 */
	private int myear;
	private int mmonth;
	private int mday;
	/**
	 * -1 until the first quick save. After that it holds the id taken from the saved alarm, so a
	 * later save updates that alarm instead of adding a new one.
	 */
	private int mId = -1;
	private DisplayImageOptions options;
	private SharedPreferenceUtil mPreferenceUtil;
	private LeftFragment _LeftFragment;
	private RightFragment _RightFragment;
	private SlidingMenu _SlidingMenu;
	private HorizontalScrollView hsv_remind;
	static final boolean DEBUG = false;
	private SharedPreferences mySharedPreferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, or the platform
		// throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 无标题栏
		setContentView(R.layout.remind_activity);
		show_timeline = (TextView) findViewById(R.id.show_timeline);
		show_time_bg = (ImageView) findViewById(R.id.show_time_bg);
		MyApplication.getInstance().addActivity(this);

		// Holds the login flag, the user id and the gender value read elsewhere in this class.
		mPreferenceUtil = new SharedPreferenceUtil(RemindActivity.this,
				"userInfo");
		mFactory = LayoutInflater.from(this);
		// The quick add's default: ten minutes ahead, carried into the hour and the date.
		calendar.add(Calendar.MINUTE, 10);
		// The cursor must exist before updateLayout, which builds the adapter on it. showtimeline
		// reads adapter.getCount(), so it must run after updateLayout.
		mCursor = Alarms.getAlarmsCursor(getContentResolver());
		remind_root_rl = (RelativeLayout) findViewById(R.id.id_menu);
		updateLayout();
		initSlidingMenu();
		showtimeline();
		btn_all = (TextView) findViewById(R.id.btn_all);
		btn_tixing = (TextView) findViewById(R.id.btn_tixing);
		btn_diyue = (TextView) findViewById(R.id.btn_diyue);
		btn_group = (TextView) findViewById(R.id.btn_group);

		mySharedPreferences = getSharedPreferences("RemainBackGround",
				Activity.MODE_PRIVATE);
		// An empty string, the default, means no picture was saved. If the file can't be decoded,
		// convertBitmap2Drawable returns null and the root is left with no background.
		String path = mySharedPreferences.getString("picPath", "");
		if (!path.equals("")) {			
			remind_root_rl.setBackground(convertBitmap2Drawable(path));
		} else {
			remind_root_rl
					.setBackground(getResources().getDrawable(R.drawable.bg_remind_activity));
		}

		btn_all.setOnClickListener(listener);
		btn_tixing.setOnClickListener(listener);
		btn_diyue.setOnClickListener(listener);
		btn_group.setOnClickListener(listener);

		// The avatar request only makes sense with a stored user id, so it is skipped when logged
		// out.
		if (mPreferenceUtil.getIsLogin()) {
			// 获取头像
			new MTask().execute();
		}
	}
	
	/**
	 * Reads the whole file into memory, then decodes it at half width and half height in RGB_565,
	 * which uses 2 bytes per pixel. For example, a 2000x1500 image becomes 1000x750, about 1.5 MB.
	 * It returns null on a missing file, a read error or OutOfMemoryError.
	 */
	public static Bitmap getLoacalBitmap(String url) {
		
	     Bitmap bitmap = null;
	    
	     try {
	          InputStream is = new FileInputStream(url); 
	          BufferedInputStream bis = new BufferedInputStream(is, 4096); 
	          ByteArrayOutputStream out = new ByteArrayOutputStream();
	         byte[] buffer = new byte[1024];
	         int len = 0;
	         while ((len = bis.read(buffer)) != -1) {
	             out.write(buffer, 0, len);
	         }
	         out.close();
	         bis.close();
	         if (out != null){
	    	 	byte[] data = out.toByteArray();
	    	 	BitmapFactory.Options opt = new BitmapFactory.Options();   
	        	opt.inJustDecodeBounds = true;// 设置了此属性一定要记得将值设置为false         
	         	BitmapFactory.decodeByteArray(data, 0, data.length,opt);
	         	opt.inJustDecodeBounds = false;
	         	opt.inPreferredConfig = Bitmap.Config.RGB_565;
	         	// A sample size of 2 keeps one pixel in four. Together with RGB_565 this cuts
	         	// memory to an eighth of a full-size ARGB_8888 decode.
	         	opt.inSampleSize = 2;
	             try{
	             	bitmap = BitmapFactory.decodeByteArray(data, 0, data.length,opt);
	             	
	             }catch (OutOfMemoryError e){
	             	System.gc();
	             	bitmap = null;
	             }
	     	} 
	     } catch (FileNotFoundException e) {
	         e.printStackTrace();
	     } catch (IOException e) {
	         e.printStackTrace();
	     }

	     return bitmap;  
	}
	
	/** 
	 * 读取本地图片并转换为Drawable, 读取失败时返回null
	 * @param url 图片路径
	 */ 
	public static Drawable convertBitmap2Drawable(String url) { 
		
		Bitmap bitmap = getLoacalBitmap(url);
		if(null != bitmap){
			return new BitmapDrawable(bitmap);
		}
		return null;

	} 

	/**
	 * Each filter tab highlights itself, resets the other three to white text with no background,
	 * and swaps in the matching cursor. A new adapter is then built on that cursor in
	 * updateLayout(), and the cursor it replaces is closed.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		public void onClick(View v) {
			// The old cursor is kept so it can be closed only after the new adapter is bound.
			// Closing it earlier would leave the list reading a closed cursor.
			Cursor old = mCursor;
			switch (v.getId()) {
			case R.id.btn_all:
				btn_all.setBackground(getResources().getDrawable(
						R.drawable.lyl_rem_tuoyuan_bg));
				btn_all.setTextColor(Color.BLACK);
				btn_tixing.setBackground(null);
				btn_diyue.setBackground(null);
				btn_group.setBackground(null);
				btn_tixing.setTextColor(Color.WHITE);
				btn_diyue.setTextColor(Color.WHITE);
				btn_group.setTextColor(Color.WHITE);
				mCursor = Alarms.getAlarmsCursor(getContentResolver());
				break;
			case R.id.btn_tixing:
				btn_tixing.setBackground(getResources().getDrawable(
						R.drawable.lyl_rem_tuoyuan_bg));
				btn_tixing.setTextColor(Color.BLACK);
				btn_group.setBackground(null);
				btn_diyue.setBackground(null);
				btn_all.setBackground(null);
				btn_all.setTextColor(Color.WHITE);
				btn_diyue.setTextColor(Color.WHITE);
				btn_group.setTextColor(Color.WHITE);
				mCursor = Alarms.getTXAlarmsCursor(getContentResolver());
				break;
			case R.id.btn_diyue:
				btn_diyue.setBackground(getResources().getDrawable(
						R.drawable.lyl_rem_tuoyuan_bg));
				btn_diyue.setTextColor(Color.BLACK);
				btn_tixing.setBackground(null);
				btn_group.setBackground(null);
				btn_all.setBackground(null);
				btn_all.setTextColor(Color.WHITE);
				btn_tixing.setTextColor(Color.WHITE);
				btn_group.setTextColor(Color.WHITE);

				mCursor = Alarms.getDYAlarmsCursor(getContentResolver());
				break;
			case R.id.btn_group:
				btn_group.setBackground(getResources().getDrawable(
						R.drawable.lyl_rem_tuoyuan_bg));
				btn_group.setTextColor(Color.BLACK);
				btn_tixing.setBackground(null);
				btn_diyue.setBackground(null);
				btn_all.setBackground(null);
				btn_all.setTextColor(Color.WHITE);
				btn_tixing.setTextColor(Color.WHITE);
				btn_diyue.setTextColor(Color.WHITE);
				mCursor = Alarms.getHDZAlarmsCursor(getContentResolver());

				break;

			}
			// This still targets the adapter on the old cursor. updateLayout then replaces that
			// adapter with one built on the new mCursor.
			adapter.notifyDataSetChanged();
			updateLayout();
			showtimeline();
			old.close();
		}
	};

	/**
	 * Chooses between the placeholder image, used when the adapter has no rows, and the timeline
	 * strip. Each branch sets both views' visibility, so repeated calls after tab switches or
	 * content changes always leave exactly one of them showing.
	 */
	void showtimeline() {
		System.out.println("mCursor=------------------->"
				+ (adapter.getCount() == 0));
		if (adapter.getCount() == 0) {
			show_timeline.setVisibility(View.GONE);
			show_time_bg.setBackground(getResources().getDrawable(
					R.drawable.show_time_bg));
			show_time_bg.setVisibility(View.VISIBLE);
		} else if (adapter.getCount() != 0) {
			show_time_bg.setVisibility(View.GONE);
			show_timeline.setVisibility(View.VISIBLE);
			show_timeline.setBackground(getResources().getDrawable(R.drawable.bg_ban));

		}

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		showtimeline();
		// Avatar display options are built here: the same placeholder for loading, empty and
		// failed images, corners rounded by 10, and caching in memory and on disk. The avatar is
		// then fetched again if the user is logged in.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.person_info_avatar)
				.showImageForEmptyUri(R.drawable.person_info_avatar)
				.displayer(new RoundedBitmapDisplayer(10))
				.showImageOnFail(R.drawable.person_info_avatar).cacheInMemory()
				.cacheOnDisc().build();
		if (mPreferenceUtil.getIsLogin()) {
			// 获取头像
			new MTask().execute();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Called from onCreate and after every tab click. Each call makes a fresh AlarmTimeAdapter on
	 * the current mCursor and binds the click listeners again.
	 */
	private void updateLayout() {
		user_avtar = (RoundImageView) findViewById(R.id.user_avtar);

		mAlarmsList = (ExtendedListView) findViewById(R.id.lv_remind);
		adapter = new AlarmTimeAdapter(this, mCursor);
		mAlarmsList.setAdapter(adapter);
		mAlarmsList.setVerticalScrollBarEnabled(true);
		mAlarmsList.setOnItemClickListener(this);
		// Long presses go to this activity's onCreateContextMenu and onContextItemSelected.
		mAlarmsList.setOnCreateContextMenuListener(this);
		btn_backhome = (Button) findViewById(R.id.btn_backhome);
		btn_backhome.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				startActivity(new Intent(RemindActivity.this,
						MainActivity.class));
			}
		});
		addAlarm = findViewById(R.id.txt_add_remind);
		addAlarm.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				startActivity(new Intent(RemindActivity.this,
						NewQuickAddRemActivity.class));
			}
		});

		user_avtar.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				boolean isLogin = mPreferenceUtil.getIsLogin();
				if (!isLogin) {
					startActivity(new Intent(RemindActivity.this,
							LoginActivity.class));
				} else {
					startActivity(new Intent(RemindActivity.this,
							PersonInfoActivity.class));
				}
			}
		});
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// With a CursorAdapter, info.id is the row's id column. -1 means no row, so the event is
		// passed on unhandled.
		final int id = (int) info.id;
		if (id == -1) {
			return super.onContextItemSelected(item);
		}
		switch (item.getItemId()) {
		case R.id.delete_alarm:
			// Only the database row is deleted here. The list changes when the cursor reports that
			// change to the adapter's onContentChanged.
			Alarms.deleteAlarm(this, id);
			return true;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		getMenuInflater().inflate(R.menu.context_menu, menu);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Builds a header from the long-pressed row. Only hour and minute are copied into today's
		// calendar, because the header shows a time alone.
		Cursor c = (Cursor) mAlarmsList.getAdapter().getItem(info.position);
		Alarm alarm = new Alarm(c);
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, alarm.hour);
		cal.set(Calendar.MINUTE, alarm.minutes);
		String time = Alarms.formatTime(this, cal);
		View v = mFactory.inflate(R.layout.context_menu_header, null);
		TextView timeView = (TextView) v.findViewById(R.id.header_time);
		timeView.setText(time);
		TextView labelView = (TextView) v.findViewById(R.id.header_label);
		labelView.setText(alarm.label);
		menu.setHeaderView(v);
	}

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

		getMenuInflater().inflate(R.menu.alarm_list_menu, menu);
		return super.onCreateOptionsMenu(menu);

	}

	/**
	 * Opens the detail screen chosen by alarm.type. The row id goes along as an int under
	 * alarm_id, and alarm.order as a string under orderId. Types 1 to 20 each have their own
	 * screen, and 21 to 40 all share DYDetailActivity.
	 */
	public void onItemClick(AdapterView<?> parent, final View v, int pos,
			long id) {
		Cursor c = (Cursor) mAlarmsList.getAdapter().getItem(pos);
		Alarm alarm = new Alarm(c);

		Intent intent = new Intent();
		intent.putExtra("alarm_id", (int) id);
		intent.putExtra("orderId", String.valueOf(alarm.order));

		switch (alarm.type) {
		case 1:
			intent.setClass(this, ZiDingYiActivity.class);

			break;
		case 2:
			intent.setClass(this, QiChuangActivity.class);
			break;
		case 3:
			intent.setClass(this, FangZuActivity.class);
			break;
		case 4:
			intent.setClass(this, MeetingActivity.class);
			break;
		case 5:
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
		case 18:
			intent.setClass(this, JianMeiCaoActivity.class);
			break;
		case 19:
			intent.setClass(this, ChiYaoActivity.class);
			break;
		case 20:
			intent.setClass(this, DaoJiShiActivity.class);
			break;

		case 21:
		case 22:
		case 23:
		case 24:
		case 25:
		case 26:
		case 27:
		case 28:
		case 29:
		case 30:
		case 31:
		case 32:
		case 33:
		case 34:
		case 35:
		case 36:
		case 37:
		case 38:
		case 39:
		case 40:
			intent.setClass(this, DYDetailActivity.class);
			break;
		}

		startActivity(intent);
	}

	/**
	 * 初始化滑动菜单
	 */
	private void initSlidingMenu() {
		_LeftFragment = new LeftFragment();
		_RightFragment = new RightFragment();
		_SlidingMenu = this.getSlidingMenu();
		_SlidingMenu.setMode(SlidingMenu.LEFT_RIGHT);
		_SlidingMenu.setBehindWidthRes(R.dimen.left_menu_width);
		_SlidingMenu.setShadowDrawable(R.drawable.shadow);
		_SlidingMenu.setShadowWidth(10);
		_SlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		this.setBehindContentView(R.layout.left_menu_layout);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.leftMenu, _LeftFragment).commit();
		_SlidingMenu.setSecondaryMenu(R.layout.right_menu_layout);
		_SlidingMenu.setSecondaryShadowDrawable(R.drawable.shadowright);
		_SlidingMenu.setRightBehindWidthRes(R.dimen.right_menu_width);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.rightMenu, _RightFragment).commit();
	}

	/**
	 * 
	 * The adapter exposes a list of alarms from the database.
	 */
	private class AlarmTimeAdapter extends CursorAdapter {

		Long timecha;
		/**
		 * The pattern has no time part, so formatting and parsing again drops the time of day.
		 * That lets daysBetween compare whole days.
		 */
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		public AlarmTimeAdapter(Context context, Cursor cursor) {
			super(context, cursor);
		}

		/**
		 * Parses both strings to midnight and divides the millisecond gap by 86,400,000. The
		 * resulting day count picks a bucket: 0, 1, 2, 3–7, 8–29, 30–90, 91–182, 183–364 or 365
		 * and up. For example, an alarm 45 days ahead falls in the 30–90 bucket. A past date gives
		 * a negative count, which matches no branch, so the empty string comes back.
		 */
		public String daysBetween(String smdate, String bdate)
				throws ParseException {
			String fanhui = "";
			Calendar cal = Calendar.getInstance();
			cal.setTime(sdf.parse(smdate));
			long time1 = cal.getTimeInMillis();
			cal.setTime(sdf.parse(bdate));
			long time2 = cal.getTimeInMillis();
			long between_days = (time2 - time1) / (1000 * 3600 * 24);
			int betweendays = (int) between_days;
			if (betweendays == 0) {
				fanhui = "今天";
			} else if (betweendays == 1) {
				fanhui = "明天";
			} else if (betweendays == 2) {
				fanhui = "后天";
			} else if (betweendays <= 7 && betweendays > 2) {
				fanhui = "一周内";
			} else if (betweendays > 7 && betweendays < 30) {
				fanhui = "一周后";
			} else if (betweendays >= 30 && betweendays < 91) {
				fanhui = "一月后";
			} else if (betweendays >= 91 && betweendays < 183) {
				fanhui = "三月后";
			} else if (betweendays >= 183 && betweendays < 365) {
				fanhui = "半年后";
			} else if (betweendays >= 365) {
				fanhui = "一年后";
			}
			return fanhui;
		}

		/**
		 * super requeries the cursor when the database reports a change. The empty-state view is
		 * then refreshed, because a delete or insert can move the count to or from zero.
		 */
		@Override
		protected void onContentChanged() {
			super.onContentChanged();
			adapter.notifyDataSetChanged();
			showtimeline();

		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// Rows are inflated once and then reused by bindView, so anything set here, such as
			// setLive(false), lasts for every alarm later bound to this row.
			View ret = mFactory.inflate(R.layout.alarm_time, parent, false);

			DigitalClock digitalClock = (DigitalClock) ret
					.findViewById(R.id.digitalClock);
			digitalClock.setLive(false);
			return ret;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// Rows are recycled, so every visibility, text and background below is set in both
			// branches. Otherwise a row would keep what its previous alarm left.
			final Alarm alarm = new Alarm(cursor);
			DigitalClock digitalClock = (DigitalClock) view
					.findViewById(R.id.digitalClock);

			// set the alarm text
			Calendar cal = Calendar.getInstance();
			Long curenttime = cal.getTimeInMillis();
			String curdate = sdf.format(cal.getTime());
			// Alarm months are 1-based and Calendar months 0-based, so 1 is taken off. A stored
			// month 3 becomes Calendar index 2. The time of day stays at now, but the day-only
			// formatting ignores it.
			cal.set(alarm.myear, alarm.mmonth - 1, alarm.mday);
			Long setime = cal.getTimeInMillis();
			String setdata = sdf.format(cal.getTime());
			final View indicator = view.findViewById(R.id.indicator);
			timecha = setime - curenttime;

			TextView tv_data = (TextView) view.findViewById(R.id.tv_data);
			try {
				tv_data.setText(daysBetween(curdate, setdata));
			} catch (ParseException e) {
				e.printStackTrace();
			}

			final CheckBox clockOnOff = (CheckBox) indicator
					.findViewById(R.id.clock_onoff);
			// impor sets the toggle's look. Gender 2 gets the alternate "on" drawable, and gender
			// 1 or any other value gets the default one.
			if (alarm.impor) {
				if(mPreferenceUtil.getGender() == 1){
					clockOnOff.setBackgroundResource(R.drawable.img_clock_on);					
				}else if(mPreferenceUtil.getGender() == 2){
					clockOnOff.setBackgroundResource(R.drawable.img_clock_g_on);					
				}else{
					clockOnOff.setBackgroundResource(R.drawable.img_clock_on);	
				}
				
			} else {
				clockOnOff.setBackgroundResource(R.drawable.img_clock_off);

			}
			clockOnOff.setChecked(alarm.impor);

			// The listener holds this bind's Alarm object. It flips that object's impor, repaints
			// the toggle to match, and saves the new value with Alarms.XBAlarm.
			indicator.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					clockOnOff.toggle();
					if (!alarm.impor) {
						if (mPreferenceUtil.getGender() == 1) {
							clockOnOff
									.setBackgroundResource(R.drawable.img_clock_on);
						} else if (mPreferenceUtil.getGender() == 2) {
							clockOnOff
									.setBackgroundResource(R.drawable.img_clock_g_on);
						} else {
							clockOnOff
									.setBackgroundResource(R.drawable.img_clock_on);
						}

						alarm.impor = true;
					} else {
						clockOnOff
								.setBackgroundResource(R.drawable.img_clock_off);
						alarm.impor = false;
					}
					Alarms.XBAlarm(RemindActivity.this, alarm.id, alarm.impor);
				}

			});

			/* show the time */
			Calendar c = Calendar.getInstance();
			c.set(Calendar.YEAR, alarm.myear);
			c.set(Calendar.MONTH, alarm.mmonth);
			c.set(Calendar.DATE, alarm.mday);
			c.set(Calendar.HOUR_OF_DAY, alarm.hour);
			c.set(Calendar.MINUTE, alarm.minutes);

			digitalClock.updateTime(c);
			c.set(Calendar.MINUTE, alarm.minutes);

			digitalClock.updateTime(c);
			digitalClock.setTypeface(Typeface.DEFAULT);

			/* Show the days of the week */
			TextView daysOfWeekView = (TextView) digitalClock
					.findViewById(R.id.daysOfWeek);
			// Repeat days are shown only when the alarm has any. An empty or null string hides the
			// view.
			final String daysOfWeekStr = alarm.daysOfWeek.toString(
					RemindActivity.this, false);
			if (daysOfWeekStr != null && daysOfWeekStr.length() != 0) {
				daysOfWeekView.setText(daysOfWeekStr);
				daysOfWeekView.setVisibility(View.VISIBLE);
			} else {
				daysOfWeekView.setVisibility(View.GONE);

			}

			TextView labelView = (TextView) view.findViewById(R.id.label);
			if (alarm.label != null && alarm.label.length() != 0) {
				labelView.setText(alarm.label);
				labelView.setVisibility(View.VISIBLE);
			} else {
				labelView.setVisibility(View.GONE);
			}

			ImageView clockType = (ImageView) view
					.findViewById(R.id.clock_type);
			// Types 1 to 20 get their own icons. Any other type, including 21 to 40, which open
			// DYDetailActivity, shows the custom icon.
			switch (alarm.type) {
			case 1:
				clockType.setImageDrawable(getResources().getDrawable(
						R.drawable.tubiao_zidingyi));
				break;
			case 2:
				clockType.setImageDrawable(getResources().getDrawable(
						R.drawable.tubiao_qic));
				break;
			case 3:
				clockType.setImageDrawable(getResources().getDrawable(
						R.drawable.tubiao_fangzu));
				break;
			case 4:
				clockType.setImageDrawable(getResources().getDrawable(
						R.drawable.tubiao_huiyi));
				break;
			case 5:
				clockType.setImageDrawable(getResources().getDrawable(
						R.drawable.tubiao_birth));
				break;
			case 6:
				clockType.setImageDrawable(getResources().getDrawable(
						R.drawable.tubiao_pashan));
				break;
			case 7:
				clockType.setImageDrawable(getResources().getDrawable(
						R.drawable.tubiao_paobu));
				break;
			case 8:
				clockType.setImageDrawable(getResources().getDrawable(
						R.drawable.tubiao_jinianri));
				break;
			case 9:
				clockType.setImageDrawable(getResources().getDrawable(
						R.drawable.tubiao_jiaofei));
				break;
			case 10:
				clockType.setImageDrawable(getResources().getDrawable(
						R.drawable.tubiao_heshui));
				break;
			case 11:
				clockType.setImageDrawable(getResources().getDrawable(
						R.drawable.tubiao_guangchangwu));
				break;
			case 12:
				clockType.setImageDrawable(getResources().getDrawable(
						R.drawable.tubiao_jizhang));
				break;
			case 13:
				clockType.setImageDrawable(getResources().getDrawable(
						R.drawable.tubiao_yujia));
				break;
			case 14:
				clockType.setImageDrawable(getResources().getDrawable(
						R.drawable.tubiao_yuehui));
				break;
			case 15:
				clockType.setImageDrawable(getResources().getDrawable(
						R.drawable.tubiao_xinyongka));
				break;
			case 16:
				clockType.setImageDrawable(getResources().getDrawable(
						R.drawable.tubiao_shuijiao));
				break;
			case 17:
				clockType.setImageDrawable(getResources().getDrawable(
						R.drawable.tubiao_pingbanzhicheng));
				break;
			case 18:
				clockType.setImageDrawable(getResources().getDrawable(
						R.drawable.tuibiao_guilv));
				break;
			case 19:
				clockType.setImageDrawable(getResources().getDrawable(
						R.drawable.tubiao_chiyao));
				break;
			case 20:
				clockType.setImageDrawable(getResources().getDrawable(
						R.drawable.tubiao_daojishi));
				break;
			default:
				clockType.setImageDrawable(getResources().getDrawable(
						R.drawable.tubiao_zidingyi));
				break;
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the current cursor is still open here, because each tab switch closed the one it
		// replaced.
		ToastMaster.cancelToast();
		mCursor.close();
	}

	/**
	 * Acts as a toggle: if a popup exists it is dismissed and dropped, otherwise a new one is
	 * built. Building it does not show it.
	 */
	private void getPopupWindowInstance() {
		if (null != mPopupWindow) {
			mPopupWindow.dismiss();
			mPopupWindow = null;
		} else {
			initPopuptWindow();
		}
	}

	private void initPopuptWindow() {

		View popupView = LayoutInflater.from(this).inflate(
				R.layout.quickadd, null);
		quick_title = (TextView) popupView.findViewById(R.id.quick_title);
		quick_data = (Button) popupView.findViewById(R.id.quick_data);
		quick_time = (Button) popupView.findViewById(R.id.quick_time);
		Button quick_save = (Button) popupView.findViewById(R.id.quick_save);
		quick_data.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				showData();
			}
		});
		quick_time.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				showTime();
			}
		});
		quick_save.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				saveAlarm();
				mPopupWindow.dismiss();
				mPopupWindow = null;

			}
		});
		// Being focusable, with a background set, lets a touch outside the popup dismiss it. The
		// empty BitmapDrawable gives it that background.
		mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(true);

	}

	void showData() {
		// calendar is taken once, when the activity is created (ten minutes ahead), so the picker
		// starts at that moment rather than the current time.
		DatePickerDialog dialog = new DatePickerDialog(this, dateListener,
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}

	/**
	 * A 24-hour picker that starts from calendar's hour and minute, not from the current time.
	 */
	void showTime() {
		TimePickerDialog timePicDia = new TimePickerDialog(this, timeListener,
				calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE), true);
		timePicDia.show();
	}

	/**
	 * An hour or minute still at -1, or a date field still at 0, counts as "not picked" and is
	 * replaced by the value from calendar. Months are held 1-based, so the fallback adds 1.
	 */
	private long saveAlarm() {
		final Alarm alarm = new Alarm();

		alarm.enabled = true;
		alarm.id = mId;
		if (mHour == -1) {
			alarm.hour = calendar.get(calendar.HOUR_OF_DAY);
		} else {
			alarm.hour = mHour;
		}
		if (mMinutes == -1) {
			alarm.minutes = calendar.get(calendar.MINUTE);
		} else {
			alarm.minutes = mMinutes;
		}
		if (myear == 0) {
			alarm.myear = calendar.get(calendar.YEAR);
		} else {
			alarm.myear = myear;
		}
		if (mmonth == 0) {
			alarm.mmonth = calendar.get(calendar.MONTH) + 1;
		} else {
			alarm.mmonth = mmonth;
		}
		if (mday == 0) {
			alarm.mday = calendar.get(calendar.DAY_OF_MONTH);
		} else {
			alarm.mday = mday;
		}
		alarm.cfrom = 1;
		// An empty title falls back to the custom label. type 1 also gives the row the custom icon
		// in the list.
		alarm.label = (quick_title.getText()).toString().equals("") ? "自定义"
				: (quick_title.getText()).toString();// 标题
		alarm.type = 1;// 自定义图标
		final long time;
		// While mId is -1, the alarm is added and mId takes alarm.id afterwards. A second save in
		// the same session goes to setAlarm only if that id is no longer -1.
		if (alarm.id == -1) {
			time = Alarms.addAlarm(RemindActivity.this, alarm);
			mId = alarm.id;
		} else {
			time = Alarms.setAlarm(RemindActivity.this, alarm);
		}

		return time;
	}

	DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {

			// The date is built unpadded, then parsed and formatted again to pad it. For example,
			// month index 2 and day 5 give -3-5, which prints as -03-05.
			String data = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			try {
				Date d = sdf.parse(data);
				quick_data.setText((sdf.format(d)));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			myear = year;
			// Stored 1-based, to match the fallback in saveAlarm.
			mmonth = monthOfYear + 1;
			mday = dayOfMonth;
		}
	};
	TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener() {

		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

			// Formatted again to pad it, so hour 9 and minute 5 print as 09:05.
			String data = hourOfDay + ":" + minute;
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			try {
				Date d = sdf.parse(data);
				quick_time.setText((sdf.format(d)));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			mHour = hourOfDay;
			mMinutes = minute;

		}
	};

	/**
	 * Written on MTask's worker thread and read on the main thread in mHandler, after message 291
	 * is sent.
	 */
	String userAvatar ;
	class MTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			getAvatar();
			return null;
		}

	}

	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs
	 * there and may touch user_avtar. Message 291 displays whatever userAvatar holds at that
	 * moment.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 291:
				ImageLoader.getInstance().displayImage(userAvatar,user_avtar, options);
				break;

			default:
				break;
			}
		};
	};

	/**
	 * 读取头像
	 */
	private void getAvatar() {
		// Runs on MTask's worker thread. It posts the user id and device IMEI as JSON with request
		// code 010 through ConnectUtils.Post_Myparams.
		JSONObject mJsonObject = new JSONObject();
		String userId = mPreferenceUtil.getId();
		try {
			mJsonObject.put("USERID", userId); // 账号
			mJsonObject.put("USERIMEI", MyAppData.PhoneIMEI);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String data_params = mJsonObject.toString();
		String code_params = "010";
		String myData = null;
		myData = ConnectUtils.Post_Myparams(data_params, code_params);

		if (null != myData) {
			try {
				JSONObject json = new JSONObject(myData);
				// A missing Recode throws JSONException, which is caught, so no message is sent.
				// Any other Recode still sends message 291, which shows the previous userAvatar
				// value, or null.
				int Recode = json.getInt("Recode");
				if (Recode == 1) {
					userAvatar = json.getString("USERPIC");
					System.out.println("-------->" + userAvatar);
				}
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
	 * Back finishes the activity first, and the key event is still passed on to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
