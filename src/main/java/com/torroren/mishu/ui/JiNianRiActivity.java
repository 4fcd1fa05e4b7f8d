/*
 * Creates or edits one NewAlarm of type 8 and timetype 1, whose label defaults to "纪念日". onCreate
 * clears the ringtone statics in RingManageActivity and shows a default time ten minutes ahead.
 * With an "alarm_id" extra, it loads that row through NewAlarms.GetList and fills the form in
 * updatePrefs, or closes if no row exists. The ringtone row opens RingManageActivity with request
 * 16, and the name shown afterwards is read back from its static fields. Saving turns the labels
 * and those statics into a NewAlarm, then inserts or updates it through NewAlarms.
 */
package com.torroren.mishu.ui;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.torroren.mishu.BaseActivity;
import com.torroren.mishu.R;
import com.torroren.mishu.domain.NewAlarm;
import com.torroren.mishu.domain.NewAlarms;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class JiNianRiActivity extends BaseActivity implements View.OnClickListener{
	private LinearLayout back,biaoti,riqi,shijian,beizhu,lingsheng;
	private EditText et_biaoti,et_beizhu;
	private TextView tv_riqi,tv_shijian,tv_lingsheng,tv_save;
	
	Calendar calendar = Calendar.getInstance();
	
	private static final int ALARM_RINGTONE_PICKED = 3;
	
	/**
	 * -1 marks a new record; after an insert, saveAlarm stores the new row id here.
	 */
	private int mId = -1;// 记录ID
	
	private int myear;
    private int mmonth;
    private int mday;
    private int mHour;
    private int mMinutes;
    
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jinianriactivity);
		// Clears the shared ringtone choice so one left over from another screen is not saved;
		// updatePrefs overwrites it when editing.
		RingManageActivity.localMp3Path=null;
		RingManageActivity.localMp3Name="";
		// initViews must run before updatePrefs, because updatePrefs overwrites the default date
		// and time it sets.
		initViews();
		initEvents();
		Intent intent = getIntent();
		mId = intent.getIntExtra("alarm_id", -1);
		if(mId != -1){
			// The where clause is built by concatenating the integer id.
			Cursor c = NewAlarms.GetList(this, "where _id="+mId);
			NewAlarm mOriginalAlarm = null;
			// If several rows came back, the last one would win.
			while (c.moveToNext()) {
				mOriginalAlarm = new NewAlarm(c);
			}
			if (mOriginalAlarm == null) {
				finish();
				return;
			}
			updatePrefs(mOriginalAlarm);
		}else{
			NewAlarm mOriginalAlarm = new NewAlarm();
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
	
	private void updatePrefs(NewAlarm mOriginalAlarm) {
		mId = mOriginalAlarm.id;
		et_biaoti.setText(mOriginalAlarm.lable);
		String zhi = mOriginalAlarm.alarmtime;
		NewAlarm nowzhi = new NewAlarm();
		// The labels show the next occurrence computed by getNextAlarm, not the stored alarmtime
		// text.
		Date timess=nowzhi.getNextAlarm(mOriginalAlarm.timetype,mOriginalAlarm.alarmtime);
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
		tv_riqi.setText(sdf1.format(timess));
		tv_shijian.setText(sdf2.format(timess));
		RingManageActivity.localMp3Path=mOriginalAlarm.alerturl; 
		RingManageActivity.localMp3Name=mOriginalAlarm.alarmname;
		// A null or empty name shows "默认铃声".
		if(mOriginalAlarm.alarmname!=null && !mOriginalAlarm.alarmname.equals("")){
			tv_lingsheng.setText(mOriginalAlarm.alarmname);
		}else{
			tv_lingsheng.setText("默认铃声");
		}
		if(mOriginalAlarm.beizu!=null && !mOriginalAlarm.beizu.equals("")){
			et_beizhu.setText(mOriginalAlarm.beizu);
		}else{
			et_beizhu.setText("");
		}
	}
	
	private void initViews() {
		back = (LinearLayout) findViewById(R.id.ll_jinianri_titlebar_back);
		biaoti = (LinearLayout) findViewById(R.id.biaoti);
		et_biaoti = (EditText) findViewById(R.id.et_biaoti);
		riqi = (LinearLayout) findViewById(R.id.jinianri_date);
		tv_riqi = (TextView) findViewById(R.id.tv_date);
		shijian = (LinearLayout) findViewById(R.id.jinianri_time);
		tv_shijian = (TextView) findViewById(R.id.tv_time);
		beizhu = (LinearLayout) findViewById(R.id.jinianri_beizhu);
		et_beizhu = (EditText) findViewById(R.id.et_beizhu);
		lingsheng = (LinearLayout) findViewById(R.id.jinianri_lingsheng);
		tv_lingsheng = (TextView) findViewById(R.id.tv_ring);
		tv_save = (TextView) findViewById(R.id.jinianri_save);
		
		// The default is now plus ten minutes; Calendar rolls the hour and day, so 23:55 becomes
		// 00:05 on the next day.
		calendar.add(Calendar.MINUTE, 10);
		int minute=calendar.get(Calendar.MINUTE);
		int hour=calendar.get(Calendar.HOUR_OF_DAY);
		int year=calendar.get(Calendar.YEAR);
		int month=calendar.get(Calendar.MONTH);
		int day=calendar.get(Calendar.DAY_OF_MONTH);
		// Unpadded, e.g. month index 2 and day 5 give "-3-5"; showData's split and parseInt accept
		// this form.
		String data = new StringBuilder().append(year).append("-").append(month+1).append("-").append(day).toString();
		String time = new StringBuilder().append(hour).append(":").append(minute).toString();
		tv_riqi.setText(data);
		SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
		// Formatted through "HH:mm", so the time label is zero-padded, unlike the date label.
		tv_shijian.setText(sdf2.format(calendar.getTime()));
	}
	
	private void initEvents() {
		back.setOnClickListener(this);
		biaoti.setOnClickListener(this);
		riqi.setOnClickListener(this);
		shijian.setOnClickListener(this);
		beizhu.setOnClickListener(this);
		lingsheng.setOnClickListener(this);
		tv_save.setOnClickListener(this);
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_jinianri_titlebar_back:
			finish();
			break;
		case R.id.jinianri_date:
			showData();
			break;
		case R.id.jinianri_time:
			showTime();
			break;
		case R.id.jinianri_lingsheng:
			Intent intent = new Intent(this, RingManageActivity.class);
			intent.putExtra("classes", 7);
			// Request code 16 is the one onActivityResult handles.
			startActivityForResult(intent, 16);
			break;
		case R.id.jinianri_save:
			// The alarm is written before finish closes the screen; the returned row id is not
			// used here.
			saveAlarm();
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {

		case 16:
			if(resultCode == RESULT_OK){
				Bundle bd = data.getExtras();
				String localMp3Name = bd.getString("localMp3Name");
				// The label uses RingManageActivity's static name rather than the "localMp3Name"
				// extra read just above.
				if(RingManageActivity.localMp3Name!=null && !RingManageActivity.localMp3Name.equals("")){
					tv_lingsheng.setText(RingManageActivity.localMp3Name);
				}else{
					tv_lingsheng.setText("默认铃声");
				}
			}
			break;
		default:
			break;
		}
	}
	
	private void showData(){
	    DatePickerDialog dialog=new DatePickerDialog(this, dateListener, Integer.parseInt(tv_riqi.getText().toString().split("-")[0]), Integer.parseInt(tv_riqi.getText().toString().split("-")[1])-1, Integer.parseInt(tv_riqi.getText().toString().split("-")[2]));
	    dialog.show();
	}
	 
	private void showTime(){
		TimePickerDialog timePicDia = new TimePickerDialog(this, timeListener, Integer.parseInt(tv_shijian.getText().toString().split(":")[0]),Integer.parseInt(tv_shijian.getText().toString().split(":")[1]) ,true);
		timePicDia.show();
	}
	 
	DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			myear = year;
			mmonth = monthOfYear + 1;
			mday = dayOfMonth;
			// Kept unpadded: month index 2 and day 5 give "-3-5", which saveAlarm turns into
			// "/3/5".
			tv_riqi.setText(new StringBuilder().append(year).append("-").append(monthOfYear+1).append("-").append(dayOfMonth).toString());
			
	    }
	};
	TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener() {
		
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// Hour 8, minute 5 give "8:5", which the parse and format pad to "08:05".
			String data = new StringBuilder().append(hourOfDay).append(":").append(minute).toString();
			
	        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
	        try {  
	            Date d = sdf.parse(data);
	            tv_shijian.setText(sdf.format(d));
	        } catch (ParseException e) {  
	            e.printStackTrace();  
	        }
	        mHour=hourOfDay;
	        mMinutes=minute;
	    }
	};
	
	private long saveAlarm() {
		NewAlarm alarm = new NewAlarm();
		// The date label switches to slashes and seconds are appended: "-3-5" and "08:30" become
		// "/3/5 08:30:00".
		String times = tv_riqi.getText().toString().replace('-', '/')+" "+tv_shijian.getText()+":00";
		alarm.enabled = true;
		alarm.alarmtime = times;
		alarm.timetype = 1;
		alarm.id = mId;
		alarm.cfrom = 1;
		if(et_biaoti.getText().toString().equals("")){
			alarm.lable ="纪念日";
		}else{
			alarm.lable = et_biaoti.getText().toString();
		}
		// Both branches of this conditional yield the field's text.
		alarm.beizu=et_beizhu.getText().toString().equals("")?"":et_beizhu.getText().toString();
		alarm.alerturl=RingManageActivity.localMp3Path;
		alarm.alarmname=RingManageActivity.localMp3Name;
		alarm.type = 8;
	
		long rowId = 0;
		// A -1 id means a new record: the row id from addAlarm_date becomes the alarm id and mId,
		// and GetTimesDate is called with 0 rather than 1.
		if(alarm.id==-1){
			rowId = NewAlarms.addAlarm_date(this, alarm);
			alarm.id = (int) rowId;
			System.out.println("-----------------"+alarm.id);
			NewAlarms.GetTimesDate(this, alarm, "" + alarm.timetype, alarm.alarmtime, 0);
			mId = alarm.id;
		}else{
			NewAlarms.Update(this, alarm);
			NewAlarms.GetTimesDate(this, alarm, "" + alarm.timetype, alarm.alarmtime, 1);
		}
		
		// Stays 0 when an existing alarm was updated.
		return rowId;
	}
}
