/*
 * Creates or edits one repeating or one-time alarm. An alarm_id extra loads an existing row into
 * the fields; without it the screen starts blank with a time ten minutes ahead. The weekday
 * dialog, the time picker and the ringtone screen each write shared state: selected and Stimess,
 * the tv_time text, and RingManageActivity's static path and name. On save, saveAlarm turns that
 * state into a NewAlarm, inserts it when mId is -1 and updates it otherwise, then the screen
 * closes.
 */
package com.torroren.mishu.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.torroren.mishu.BaseActivity;
import com.torroren.mishu.R;
import com.torroren.mishu.domain.NewAlarm;
import com.torroren.mishu.domain.NewAlarms;
import com.umeng.analytics.MobclickAgent;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class YuJiaActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout back,zhouqi,shijian,beizhu,lingsheng;
	private TextView tv_save,tv_zhouqi,tv_time,tv_ring;
	private EditText et_beizhu,yj_tv_title;
	private int mHour, mMinutes;    
	/**
	 * Chosen weekday numbers 1 to 7 joined by "|", for example "1|3" for Monday and Wednesday; an
	 * empty string means the alarm fires once.
	 */
	private String Stimess="";
	private int myear;
	private int mmonth;
	private int mday;
	private Uri myUri = null;
	private static final int ALARM_RINGTONE_PICKED = 3; 
	private final int MUTI_CHOICE_DIALOG = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yujiaactivity);
		// Clears the picker's static choice before anything else, so a ringtone picked on an
		// earlier screen is not saved here; updatePrefs then copies in the stored alarm's own
		// values.
		RingManageActivity.localMp3Path = null;
		RingManageActivity.localMp3Name = "";
		initViews();
		initEvents();
		mId=getIntent().getIntExtra("alarm_id", -1);
		NewAlarm alarm=null;
		if(mId!=-1){
			Cursor c = NewAlarms.GetList(YuJiaActivity.this, "where _id=" + mId);
	    	// Each matching row replaces alarm, so the last row wins; when no row matches, alarm
	    	// stays null and the screen finishes.
	    	while(c.moveToNext()){
				alarm = new NewAlarm(c);
			}
	    	
			if (alarm == null) {
				finish();
				return;
			}
			updatePrefs(alarm);
		}
		else{
			alarm=new NewAlarm();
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
	
	private void initViews() {
		back = (LinearLayout)findViewById(R.id.ll_yujia_titlebar_back);
		zhouqi= (LinearLayout)findViewById(R.id.zhouqi);
		shijian= (LinearLayout)findViewById(R.id.yujia_time);
		beizhu= (LinearLayout)findViewById(R.id.yujia_beizhu);
		lingsheng= (LinearLayout)findViewById(R.id.yujia_lingsheng);
		tv_save= (TextView)findViewById(R.id.yujia_save);
		tv_zhouqi= (TextView)findViewById(R.id.tv_zhouqi);
		tv_time=(TextView)findViewById(R.id.tv_time);
		et_beizhu = (EditText)findViewById(R.id.et_beizhu);
		yj_tv_title = (EditText)findViewById(R.id.yj_tv_title);
		tv_ring=(TextView)findViewById(R.id.tv_ring);
		// calendar is built with the field, so the default time is ten minutes after creation; for
		// example 23:55 becomes 00:05.
		calendar.add(Calendar.MINUTE, 10);
		int minute=calendar.get(Calendar.MINUTE);
		int hour= calendar.get(Calendar.HOUR_OF_DAY);
		int year=calendar.get(Calendar.YEAR);
		int month=calendar.get(Calendar.MONTH);
		int day=calendar.get(Calendar.DAY_OF_MONTH);
		
		String today = year + "-" + (month + 1) + "-" + day;
		String time = hour + ":" + minute;
		SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
		tv_time.setText(sdf2.format(calendar.getTime()));
	}
	   /**
	    * 更新基础配置
	    * @param alarm
	    */
	private void updatePrefs(NewAlarm alarm) {
		mId=alarm.id;
		yj_tv_title.setText(alarm.lable);
		
		String time=alarm.alarmtime;
		NewAlarm zhi=new NewAlarm();
		// The time shown comes from the Date getNextAlarm returns for the stored type and time,
		// formatted as HH:mm.
		Date timess=zhi.getNextAlarm(alarm.timetype, alarm.alarmtime);
		SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
		tv_time.setText(sdf2.format(timess));
		RingManageActivity.localMp3Path=alarm.alerturl;
		RingManageActivity.localMp3Name=alarm.alarmname;
		if(alarm.alarmname==null||(alarm.alarmname).equals("")){
			tv_ring.setText("默认铃声");
		}
		else{
			tv_ring.setText(alarm.alarmname);
		}
		if(alarm.beizu==null||(alarm.beizu).equals("")){
			et_beizhu.setText("");
		}
		else{
			et_beizhu.setText(alarm.beizu);
		}
		
		String[] xingqi = {"星期零","星期一","星期二","星期三","星期四","星期五","星期六","星期日"};
		// Any type other than 1 is read as a repeat list. For example "1,07:30:00|3,07:30:00"
		// yields days 1 and 3, ticks selected[0] and selected[2], and sets Stimess to "1|3".
		if(alarm.timetype!=1){
		String selectedStr="";
		Stimess = "";
		 String[] linshi = time.split("\\|");
		for(int i=0;i<linshi.length;i++){
			// The day number before the comma indexes xingqi directly, but selected is zero-based,
			// hence jiaobiao-1.
			int jiaobiao=Integer.parseInt(linshi[i].split(",")[0]);
			
			selected[jiaobiao-1]=true;
			selectedStr=selectedStr+xingqi[jiaobiao]+" ";
			Stimess = Stimess + linshi[i].split(",")[0] + "|";
		}
		tv_zhouqi.setText(selectedStr);
		//所选的几个日期
		if (Stimess != "") {
			Stimess = Stimess.substring(0, Stimess.length() - 1);
		}
		}
		else{
			Stimess = "";
			tv_zhouqi.setText("响铃一次");
		}
		
	}

	private void initEvents() {
		back.setOnClickListener(this);
		zhouqi.setOnClickListener(this);
		shijian.setOnClickListener(this);
		beizhu.setOnClickListener(this);
		lingsheng.setOnClickListener(this);
		tv_save.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.zhouqi:		
				showDialog(MUTI_CHOICE_DIALOG);
			break;
			
		case R.id.ll_yujia_titlebar_back:
			finish();
			break;
		case R.id.yujia_time:
			
			showTime();
			break;
		case R.id.yujia_lingsheng:
			Intent intent = new Intent(this, RingManageActivity.class);
			// Request code 16 is what onActivityResult checks before it refreshes the ringtone
			// label.
			intent.putExtra("classes", 15);
			startActivityForResult(intent, 16);
			break;
		case R.id.yujia_beizhu:
			et_beizhu.setFocusable(true);
		break;
		case R.id.yujia_save:
			
			saveAlarm();
			
			finish();			
		break;
		
		}		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The label comes from the picker's static field, not from the returned extras.
		if (requestCode == 16 && resultCode == RESULT_OK) {
			Bundle btemp = data.getExtras();
			String localMp3Name = btemp.getString("localMp3Name");
			if(RingManageActivity.localMp3Name==null||(RingManageActivity.localMp3Name).equals("")){
				tv_ring.setText("默认铃声");
			}
			else{
			tv_ring.setText(RingManageActivity.localMp3Name);
			}
		}
	}

	/**
	 * Day names come from the default locale and are reordered Monday first, so values[i] and
	 * selected[i] stand for day number i+1.
	 */
	private String[] weekdays = new DateFormatSymbols().getWeekdays();
	private String[] values = new String[] { weekdays[Calendar.MONDAY],
			weekdays[Calendar.TUESDAY], weekdays[Calendar.WEDNESDAY],
			weekdays[Calendar.THURSDAY], weekdays[Calendar.FRIDAY],
			weekdays[Calendar.SATURDAY], weekdays[Calendar.SUNDAY] };

	boolean[] selected = new boolean[7];
	/**
	 * Updated in step with selected on every tick in the dialog.
	 */
	private NewAlarm.DaysOfWeek mDaysOfWeek = new NewAlarm.DaysOfWeek(0);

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
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					// Rebuilds Stimess and the label from every checked box when the user
					// confirms; for example, Monday and Wednesday checked give "1|3", and none
					// checked gives the ring-once label.
					String selectedStr = "";
					Stimess = "";
					for (int i = 0; i < selected.length; i++) {
						if (selected[i] == true) {
							selectedStr = selectedStr + " " + values[i];
							Stimess = Stimess + (i + 1) + "|";
							
						}
					}
					//所选的几个日期
					if (Stimess != "") {
						Stimess = Stimess.substring(0, Stimess.length() - 1);
					}
					
					if (selectedStr != "") {
						tv_zhouqi.setText(selectedStr);
					} else {
						tv_zhouqi.setText("响铃一次");
					}
				}
			};
			builder.setPositiveButton("确定", btnListener);
			dialog = builder.create();
			break;
		}
		return dialog;
	}
	
	
	/**
	 * Builds a fresh alarm from the screen. With days chosen, each day gets "d,HH:mm:00|", e.g.
	 * days 1|3 at 07:30 give "1,07:30:00|3,07:30:00|". With none, it fires once at today's date
	 * (tomorrow's when the time has passed) in "yyyy/MM/dd HH:mm:00" form with the chosen time.
	 */
	private long saveAlarm() {
		NewAlarm alarm=new NewAlarm();
		alarm.enabled=true;
		alarm.id=mId;
		
		alarm.cfrom=1;
		String title=yj_tv_title.getText().toString();
    	// An empty title falls back to a fixed default label.
    	if("".equals(title)){
    		title="瑜伽";
    	}
    	
		alarm.lable=title;
		alarm.beizu=et_beizhu.getText().toString().equals("") ? ""
				: et_beizhu.getText().toString();
		alarm.alerturl = RingManageActivity.localMp3Path;
		alarm.alarmname = RingManageActivity.localMp3Name;
		alarm.type=13;
		alarm.timetype=3;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis());
		// Both sides are zero-padded HH:mm strings, so string order matches clock order. For
		// example, 07:30 chosen at 18:20 compares lower and moves the date one day ahead, while a
		// time equal to now keeps today.
		if (tv_time.getText().toString().compareTo(new SimpleDateFormat("HH:mm").format(curDate)) < 0) curDate = new Date(curDate.getTime() + 24 * 3600000L);// 时间已过则定在明天
		String str = formatter.format(curDate);
		if(Stimess!=""){
			//周期响铃
			String times = "";

			 String[] linshi = Stimess.split("\\|");
			for(int i=0;i<linshi.length;i++){
				times += linshi[i].toString()+","+tv_time.getText().toString()+":00|";
			}
			
			if (times != "") {
				times = times.substring(0, times.length());
			}
			
			alarm.alarmtime=times;
			alarm.timetype=3;//周期响铃
		}
		else{
			//一次响铃
			alarm.alarmtime=str.replace('-', '/')+" "+tv_time.getText().toString()+":"+"00";
			alarm.timetype = 1;
		}
		long rowId=0;
		// An id of -1 means a new row: the insert's row id becomes the alarm id and mId, and
		// GetTimesDate gets 0. An existing alarm is updated and GetTimesDate gets 1, and the
		// method then returns 0.
		if (alarm.id == -1) {
			rowId = NewAlarms.addAlarm_date(this, alarm);
			alarm.id = (int) rowId;
			System.out.println("-----------------"+alarm.id);
			NewAlarms.GetTimesDate(this, alarm,alarm.timetype+"",alarm.alarmtime,0);	
			mId=alarm.id;
		} else {
			NewAlarms.Update(this, alarm);
			NewAlarms.GetTimesDate(this, alarm,alarm.timetype+"",alarm.alarmtime,1);
			
		}
		
		return rowId;
	}
	 /**
	  * Splits tv_time on ":" to seed the picker, so it relies on the HH:mm text that initViews,
	  * updatePrefs and timeListener write.
	  */
	 private void showTime() {
		 	TimePickerDialog timePicDia = new TimePickerDialog(this,
		        timeListener,
		        Integer.parseInt(tv_time.getText().toString().split(":")[0]),
		        Integer.parseInt(tv_time.getText().toString().split(":")[1]), true);
		 	timePicDia.show();
	 }
	 
	
	 TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			 // Builds an unpadded "H:m" string, for example "7:5", and parses and reformats it
			 // with HH:mm to show "07:05"; a parse failure is only printed and leaves the old
			 // text.
			 String data = hourOfDay + ":" + minute;
			 SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
				try {
					Date d = sdf.parse(data);
					tv_time.setText(sdf.format(d));
				} catch (ParseException e) {
					e.printStackTrace();
				}	
		  
		 mHour = hourOfDay;
		 mMinutes = minute;
		 
		}
	};
	
	private NewAlarm mOriginalAlarm;  
	/**
	 * -1 marks a new alarm. onCreate sets it from the extra, and after a first save it holds the
	 * inserted row id.
	 */
	private int mId = -1;
	 Calendar calendar = Calendar.getInstance();
}
