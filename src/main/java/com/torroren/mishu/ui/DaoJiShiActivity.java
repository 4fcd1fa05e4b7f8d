/*
 * Lets the user create or edit a countdown alarm by choosing a title, date, time, repeat weekdays
 * and ring, then saving; three preset buttons instead schedule a one-shot alarm a fixed number of
 * minutes ahead and close the screen. onCreate builds the views and routes every clickable view to
 * onClick. When an "alarm_id" extra is present, it loads that row through NewAlarms and fills the
 * fields with updatePrefs. The texts of tv_date and tv_time act as working state: the pickers
 * start from them, their listeners write them back, and saveAlarm reads them together with Stimess
 * and the static ring fields on RingManageActivity.
 */
package com.torroren.mishu.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.torroren.mishu.BaseActivity;
import com.torroren.mishu.R;
import com.torroren.mishu.domain.Alarm;
import com.torroren.mishu.domain.NewAlarm;
import com.torroren.mishu.domain.NewAlarms;
import com.umeng.analytics.MobclickAgent;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DaoJiShiActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout  ll_djshi_titlebar_back;// 返回按钮
	private EditText tv_title;// 标题
	private LinearLayout shijian_djshi, riqi_djshi;// 选择日期，时间的区域
	private LinearLayout zhouqi;//选择周期
	private LinearLayout djshi_riqi;//日期，时间选项
	private LinearLayout djsh_time;//倒计时时间区域
	private LinearLayout djsh_lingsheng;//铃声区域
	private Button djshi_time, djshi_date;// 选择时间，日期点击的按钮
	private Button sleep_start, paomian_start, mianmo_start;// 睡觉栏，泡面栏，面膜栏
	private TextView tv_zhouqi;// 提醒周期
	private TextView tv_date;//显示日期
	private TextView tv_time;//显示时间
	private TextView tv_ring;//显示铃声名称
	private TextView djsh_save;//保存设置
	private TextView djsh_save_fir;//快速添加提醒入口
	private final int MUTI_CHOICE_DIALOG = 1;
	/**
	 * DateFormatSymbols weekdays are indexed by Calendar constants, so values is reordered to
	 * start on Monday; position j in values and selected matches weekday number j+1 in Stimess,
	 * with Monday as 1 and Sunday as 7.
	 */
	String[] weekdays = new DateFormatSymbols().getWeekdays(); // 获取每一天
	String[] values = new String[]{weekdays[Calendar.MONDAY],
			weekdays[Calendar.TUESDAY], weekdays[Calendar.WEDNESDAY],
			weekdays[Calendar.THURSDAY], weekdays[Calendar.FRIDAY],
			weekdays[Calendar.SATURDAY], weekdays[Calendar.SUNDAY] };	
	/**
	 * Backs the checked state of the weekday dialog; updatePrefs sets entries from a loaded alarm
	 * and the dialog's positive button reads them to rebuild Stimess.
	 */
	private boolean[] selected = new boolean[] { false, false, false, false,
			false, false, false }; // 几个多选框是否标记，我设置的是false
	private Alarm.DaysOfWeek mDaysOfWeek = new Alarm.DaysOfWeek(0);//设置周期
    private Alarm mOriginalAlarm;
    Calendar calendar = Calendar.getInstance();// 日历
	/**
	 * -1 marks a new alarm: both save methods insert when it is -1, otherwise update, and after an
	 * insert they store the new row id so a later save updates that row.
	 */
	private int mId = -1;
	private String Stimess="";
	private int myear;
	private int mmonth;
	private int mday;
	private int mHour;
	private int mMinutes;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.daojishiactivity);
		// The ring choice is held in static fields shared with RingManageActivity, so they are
		// cleared here to stop an earlier screen's choice from carrying over; updatePrefs
		// overwrites them when editing.
		RingManageActivity.localMp3Path=null;
		RingManageActivity.localMp3Name="";
		initViews();
		initEvents();
		mId=getIntent().getIntExtra("alarm_id", -1);
		if(mId!=-1){
			 NewAlarm alarm=null;
			 // If several rows come back, the last one read wins; with no row, alarm stays null
			 // and the screen closes.
			 Cursor c=NewAlarms.GetList(this, "where _id="+mId);
			 while(c.moveToNext()){
				 alarm=new NewAlarm(c);
			 }
			 if(alarm==null){
				 finish();
				 return;
			 }
			 updatePrefs(alarm);
		}else{
			 NewAlarm alarm=new NewAlarm();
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
	/**
	 * 初始化控件
	 */
	private void initViews() {

		ll_djshi_titlebar_back = (LinearLayout) findViewById(R.id.ll_djshi_titlebar_back);
		tv_title = (EditText) findViewById(R.id.tv_title);
		shijian_djshi = (LinearLayout) findViewById(R.id.shijian_djshi);
		riqi_djshi = (LinearLayout) findViewById(R.id.riqi_djshi);
		zhouqi=(LinearLayout)findViewById(R.id.zhouqi);
		djshi_riqi=(LinearLayout)findViewById(R.id.djshi_riqi);
		djsh_time=(LinearLayout)findViewById(R.id.djsh_time);
		djsh_lingsheng=(LinearLayout)findViewById(R.id.djsh_lingsheng);
		djshi_time = (Button) findViewById(R.id.djshi_time);
		djshi_time.setClickable(false);
		djshi_time.setBackgroundResource(R.drawable.guilv_press);
		djshi_date = (Button) findViewById(R.id.djshi_date);
		sleep_start = (Button) findViewById(R.id.sleep_start);
		paomian_start = (Button) findViewById(R.id.paomian_start);
		mianmo_start = (Button) findViewById(R.id.mianmo_start);
		tv_zhouqi=(TextView) findViewById(R.id.tv_zhouqi);
		tv_date=(TextView) findViewById(R.id.tv_date);
		tv_time=(TextView) findViewById(R.id.tv_time);
		tv_ring=(TextView)findViewById(R.id.tv_ring);
		djsh_save=(TextView)findViewById(R.id.djsh_save);
		djsh_save_fir=(TextView)findViewById(R.id.djsh_save_fir);
		// 格式化日期
		calendar.add(Calendar.MINUTE, 10);
		int year=calendar.get(Calendar.YEAR);
		int month=calendar.get(Calendar.MONTH);
		int day=calendar.get(Calendar.DAY_OF_MONTH);
		int hour=calendar.get(Calendar.HOUR_OF_DAY);
		int minute=calendar.get(Calendar.MINUTE);	
		String data=new StringBuilder(String.valueOf(year)).append("-").append(month+1).append("-").append(day).toString();
		String time=new StringBuilder(String.valueOf(hour)).append(":").append(minute).toString();
		tv_date.setText(data);
		SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
		// HH:mm keeps the time text zero-padded, which showTime later splits on ":".
		tv_time.setText(sdf2.format(calendar.getTime()));
	}
	
	/**
	 * 初始化事件
	 */
	private void initEvents() {
		djshi_time.setOnClickListener(this);
		djshi_date.setOnClickListener(this);
		sleep_start.setOnClickListener(this);
		paomian_start.setOnClickListener(this);
		mianmo_start.setOnClickListener(this);
		ll_djshi_titlebar_back.setOnClickListener(this);
		shijian_djshi.setOnClickListener(this);
		riqi_djshi.setOnClickListener(this);
		zhouqi.setOnClickListener(this);
		djshi_riqi.setOnClickListener(this);
		djsh_time.setOnClickListener(this);
		djsh_lingsheng.setOnClickListener(this);
		djsh_save.setOnClickListener(this);
		djsh_save_fir.setOnClickListener(this);
	}
	private void updatePrefs(NewAlarm alarm) {
		mId=alarm.id;
		String time=alarm.alarmtime;
		// The fields show the next firing moment computed from timetype and alarmtime, not the
		// stored string itself.
		Date timess=alarm.getNextAlarm(alarm.timetype, alarm.alarmtime);
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
		tv_date.setText(sdf1.format(timess));
		tv_time.setText(sdf2.format(timess));
		tv_title.setText(alarm.lable);
		RingManageActivity.localMp3Path=alarm.alerturl;
		RingManageActivity.localMp3Name=alarm.alarmname;
		if(alarm.alarmname==null||alarm.alarmname.equals(""))
		{
			tv_ring.setText("默认铃声");
		}else
		{
			tv_ring.setText(alarm.alarmname);
		}
		String xingqi[]={"星期零","星期一","星期二","星期三","星期四","星期五","星期六","星期日"};
		// Any timetype other than 1 is read as a weekday repeat whose alarmtime is a "|"-separated
		// list of "day,time" entries; for example "1,08:00:00|3,08:00:00" checks selected[0] and
		// selected[2], shows "星期一 星期三 " and sets Stimess to "1|3".
		if(alarm.timetype!=1)
		{
			String selectedStr="";
			Stimess="";
			String[] linshi=time.split("\\|");
			for (int i=0;i<linshi.length;i++) {
				int jiaobiao=Integer.parseInt(linshi[i].split(",")[0]);
				selected[jiaobiao-1] = true; 
				selectedStr += xingqi[jiaobiao] + " ";
				Stimess+=linshi[i].split(",")[0]+"|";
			}
			tv_zhouqi.setText(selectedStr);
			// Drops the trailing "|" added by the loop.
			if(Stimess!="")
			{
				Stimess = Stimess.substring(0, Stimess.length()-1);
			}
		}else
		{
			Stimess="";
			tv_zhouqi.setText("响铃一次");
		}
		
	}
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		// The time and date buttons toggle which picker area is visible and make only the inactive
		// button clickable; the preset buttons and save finish the screen right after writing the
		// alarm.
		switch (v.getId()) {
		case R.id.ll_djshi_titlebar_back:
			finish();
			break;
		case R.id.djshi_time:
			djshi_time.setClickable(false);
			djshi_date.setClickable(true);
			djshi_time.setBackgroundResource(R.drawable.guilv_press);
			djshi_date.setBackgroundResource(R.drawable.guilv_normol);
			shijian_djshi.setVisibility(View.VISIBLE);
			riqi_djshi.setVisibility(View.GONE);
			break;
		case R.id.djshi_date:
			djshi_time.setClickable(true);
			djshi_date.setClickable(false);
			djshi_time.setBackgroundResource(R.drawable.guilv_normol);
			djshi_date.setBackgroundResource(R.drawable.guilv_press);
			shijian_djshi.setVisibility(View.GONE);
			riqi_djshi.setVisibility(View.VISIBLE);
			break;
		case R.id.sleep_start:
			sleep();
			finish();
			break;
		case R.id.paomian_start:
			paomian();
			finish();
			break;
		case R.id.mianmo_start:
			mianmo();
			finish();
			break;
		case R.id.djsh_save_fir:
			startActivity(new Intent(DaoJiShiActivity.this, QuickAddRemActivity.class));
			break;
		case R.id.zhouqi:
			showDialog(MUTI_CHOICE_DIALOG);
			break;
		case R.id.djshi_riqi:
			showData();
			break;
		case R.id.djsh_time:
			showTime();
			break;
		case R.id.djsh_lingsheng:
			Intent intent = new Intent(this, RingManageActivity.class);
			intent.putExtra("classes", 0);
			// Request code 16 is what onActivityResult checks for.
			startActivityForResult(intent, 16);
			break;
		case R.id.djsh_save:
			saveAlarm();
			finish();
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The label comes from the static RingManageActivity.localMp3Name, not from the returned
		// extras; null or empty shows the default ring text.
		if (requestCode == 16 && resultCode == RESULT_OK) {
			Bundle bundel = data.getExtras();
			String name = bundel.getString("localMp3Name");
			if(RingManageActivity.localMp3Name==null||RingManageActivity.localMp3Name.equals(""))
			{
				tv_ring.setText("默认铃声");
			}else
			{
				tv_ring.setText(RingManageActivity.localMp3Name);
			}
		} 
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case MUTI_CHOICE_DIALOG:
			AlertDialog.Builder builder = new AlertDialog.Builder(this); 
			builder.setTitle("周期");
			DialogInterface.OnMultiChoiceClickListener mutiListener = new DialogInterface.OnMultiChoiceClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which,
						boolean isChecked) {
					selected[which] = isChecked;
					mDaysOfWeek.set(which, isChecked);
				}
			};
			builder.setMultiChoiceItems(values, selected, mutiListener);
			DialogInterface.OnClickListener btnListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialoginterface, int i) {
					String selectedStr = "";
					Stimess="";
					// For example, Tuesday and Sunday checked gives indices 1 and 6, so Stimess
					// becomes "2|7"; with nothing checked Stimess stays empty, "响铃一次" is shown,
					// and saveAlarm then stores a one-shot alarm.
					for ( int j=0;j<selected.length;j++) {
						if(selected[j])
						{
							selectedStr += " " + values[j];
							Stimess+=(j+1)+"|";
						}
					}
					if(Stimess!="")
					{
						Stimess = Stimess.substring(0, Stimess.length()-1);
					}
					// 在TextView上显示选中的几个项目  
					if(selectedStr!="")
					{
						tv_zhouqi.setText(selectedStr);
					}else
					{
						tv_zhouqi.setText("响铃一次");
					}
				}
	        };  
			builder.setPositiveButton("确定", btnListener);
			dialog = builder.create();
			break;
		default:
			break;
		}
		return (dialog);
	}
	/**
	 * 日期控件初始化并显示
	 */
	private void showData() {
		// tv_date holds a 1-based month, so 1 is subtracted for the picker's 0-based month.
		DatePickerDialog dialog = new DatePickerDialog(DaoJiShiActivity.this,
				dateListener, Integer.parseInt(tv_date.getText().toString()
						.split("-")[0]), Integer.parseInt(tv_date.getText()
						.toString().split("-")[1]) - 1, Integer.parseInt(tv_date.getText()
						.toString().split("-")[2]));
		dialog.show();
	}
	DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// 更新显示的年，月，日
			// 这里的year,monthOfYear,dayOfMonth的值与DatePickerDialog控件设置的最新值是一致的

			String data=new StringBuilder(String.valueOf(year)).append("-").append(monthOfYear+1).append("-").append(dayOfMonth).toString();			
			// Parsing and reformatting zero-pads the parts, so a month of 3 and a day of 5 display
			// as 03 and 05.
			SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
			try {
				Date d = sdf2.parse(data);
			    tv_date.setText(sdf2.format(d));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			myear=year;
			mmonth=monthOfYear+1;
			mday=dayOfMonth;
			
		}
	};
	
	TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener() {

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// 更新显示的小时，分钟
			String data=new StringBuilder(String.valueOf(hourOfDay)).append(":").append(minute).toString();			
			// Same round trip for the time, so hour 7 and minute 5 display as "07:05".
			SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
			try {
				Date d = sdf2.parse(data);
			    tv_time.setText(sdf2.format(d));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			mHour=hourOfDay;
			mMinutes=minute;
		}
	};
	
	/**
	 * 实例化时间timePiker并显示
	 */
	private void showTime() {
		// The 24-hour picker starts from the current "HH:mm" text.
		TimePickerDialog timePicDia = new TimePickerDialog(DaoJiShiActivity.this,
				timeListener, Integer.parseInt(tv_time.getText().toString()
						.split(":")[0]), Integer.parseInt(tv_time.getText()
						.toString().split(":")[1]), true);
		timePicDia.show();
	}
	
	/**
	 * Builds a type 20 alarm from the screen state, defaulting a blank title to "倒计时", and returns
	 * the inserted row id, or 0 when updating.
	 */
	private long saveAlarm() {
        long rowId=0;
        NewAlarm alarm = new NewAlarm();
        alarm.enabled = true;
        alarm.id=mId;
        alarm.cfrom =1;
        String title = tv_title.getText().toString().trim();
        if("".equals(title)){
        	title="倒计时";
        }
        alarm.lable = title;
        alarm.alerturl=RingManageActivity.localMp3Path;
        alarm.alarmname=RingManageActivity.localMp3Name;
        alarm.type=20;
        // With weekdays chosen, each day becomes a "day,time:00|" entry under timetype 3; Stimess
        // "1|3" at 08:30 gives "1,08:30:00|3,08:30:00|".
        if(Stimess!="")
        {
        	String times="";
        	String[] linshi=Stimess.split("\\|");
        	for (int i=0;i<linshi.length;i++) {
				times+=linshi[i].toString()+","+tv_time.getText().toString()+":00"+"|";
        	}
			if(times!="")
			{
				times = times.substring(0, times.length());
			}
        	alarm.alarmtime=times;
        	alarm.timetype=3;
        }else
        {
        	 // A one-shot alarm turns the dashes of the date text into slashes and appends
        	 // seconds, under timetype 1.
        	 alarm.alarmtime =(tv_date.getText().toString().replace('-', '/'))+ " "+tv_time.getText().toString()+":00";
            alarm.timetype=1;
        }
        // An insert is followed by GetTimesDate with a last argument of 0, and an update by
        // GetTimesDate with 1.
        if(alarm.id==-1){
			//增加闹钟
			rowId=NewAlarms.addAlarm_date(this,alarm);
			alarm.id=(int)rowId;
			NewAlarms.GetTimesDate(this, alarm, alarm.timetype+"", alarm.alarmtime,0);
			mId=alarm.id;
		}else{
			//跟新闹钟
			NewAlarms.Update(this, alarm);
			NewAlarms.GetTimesDate(this, alarm, alarm.timetype+"", alarm.alarmtime,1);
		}
        return rowId;
    }
	
	/**
	 * Stores a one-shot alarm fen minutes from now with seconds kept; at 13:10:20 with fen 30 it
	 * becomes 13:40:20. It keeps the chosen ring path but not the ring name, and while editing it
	 * overwrites the loaded alarm.
	 */
	private long savealarm(String label,int fen)
	{
		long rowId=0;
		NewAlarm alarm = new NewAlarm();
		alarm.enabled = true;
		alarm.id=mId;
   	    SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");      
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间  
        Calendar c=Calendar.getInstance();
        c.add(Calendar.MINUTE,fen);
        String times = formatter.format(c.getTime());

        alarm.alarmtime=times;
        alarm.timetype=1;
        alarm.cfrom = 1;
        alarm.lable = label;
        alarm.alerturl=RingManageActivity.localMp3Path;
        alarm.type=20;
        //开启闹钟
        if(alarm.id==-1){
			//增加闹钟
			rowId=NewAlarms.addAlarm_date(this,alarm);
			alarm.id=(int)rowId;
			NewAlarms.GetTimesDate(this, alarm, "1", alarm.alarmtime,0);
			mId=alarm.id;
		}else{
			//跟新闹钟
			NewAlarms.Update(this, alarm);
			NewAlarms.GetTimesDate(this, alarm, "1", alarm.alarmtime,1);
		}
        return rowId;
	}
	private long sleep()
	{
		// Thirty-minute nap preset.
		return savealarm("睡午觉", 30);
	}
	private long paomian()
	{
		// Five-minute instant-noodle preset.
		return savealarm("泡面", 5); 
	}
	private long mianmo()
	{
		// Fifteen-minute face-mask preset.
		return savealarm("敷面膜", 15); 
	}
}
