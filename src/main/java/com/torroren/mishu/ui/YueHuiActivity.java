/*
 * Edits a date-based reminder with a title, note, one date, one time and a ring, and stores it
 * through NewAlarms. onCreate resets the ring fields shared as static state on RingManageActivity
 * and fills the date and time labels with the moment ten minutes ahead. When an alarm_id extra is
 * given, onCreate then loads that row and overwrites the form with it. The date and time labels
 * are the only store of the chosen moment: the pickers open from and write to them, and saveAlarm
 * builds the saved time string from their text. Saving inserts when mId is still -1, updates
 * otherwise, and then closes the screen.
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

public class YueHuiActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout ll_yuehui_titlebar_back, biaoti;
	private LinearLayout yuehui_date, yuehui_time, yuehui_lingsheng;
	private TextView yuehui_save, tv_date, tv_time, tv_ring;
	private EditText et_biaoti, et_beizhu;

	private int mId = -1;
	Calendar calendar = Calendar.getInstance();
	private int mHour, mMinutes, myear, mmonth, mday;
	private String lab;
	private NewAlarm mOriginalAlarm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yuehuiactivity);
		// Cleared before the form is built so a ring picked on an earlier screen does not carry
		// into a new reminder; updatePrefs sets them again when editing.
		RingManageActivity.localMp3Path = null;
		RingManageActivity.localMp3Name = "";

		initViews();
		initEvents();
		Cursor c = null;
		NewAlarm mOriginalAlarm2 = null ;
		// -1 means a new reminder; any other value is looked up by _id.
		mId = getIntent().getIntExtra("alarm_id", -1);
		if (mId != -1) {
			c = NewAlarms.GetList(this, "where _id="+mId);
			// Each row overwrites mOriginalAlarm2, so the last matching row wins; with no row it
			// stays null and the screen closes.
			while(c.moveToNext()){
				mOriginalAlarm2 = new NewAlarm(c);
			}
			if (mOriginalAlarm2 == null) {
				finish();
			} else {
				updatePrefs(mOriginalAlarm2);
			}
		} else {
			mOriginalAlarm2 = new NewAlarm();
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
		ll_yuehui_titlebar_back = (LinearLayout) findViewById(R.id.ll_yuehui_titlebar_back);
		biaoti = (LinearLayout) findViewById(R.id.biaoti);
		yuehui_date = (LinearLayout) findViewById(R.id.yuehui_date);
		yuehui_time = (LinearLayout) findViewById(R.id.yuehui_time);
		yuehui_lingsheng = (LinearLayout) findViewById(R.id.yuehui_lingsheng);
		yuehui_save = (TextView) findViewById(R.id.yuehui_save);
		et_biaoti = (EditText) findViewById(R.id.et_biaoti);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_time = (TextView) findViewById(R.id.tv_time);
		et_beizhu = (EditText) findViewById(R.id.et_beizhu);
		tv_ring = (TextView) findViewById(R.id.tv_ring);
		// Moves the calendar ten minutes ahead, carrying into the hour and the date, so the form
		// opens on a time just after now.
		calendar.add(Calendar.MINUTE, 10);
		int minute = calendar.get(Calendar.MINUTE);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		// The date is written unpadded as year-month-day with a 1-based month; showData and
		// saveAlarm split and reuse this text, so the dash separator must stay.
		String data = new StringBuilder().append(year).append("-")
				.append(month + 1).append("-").append(day).toString();
		String time = new StringBuilder().append(hour).append(":")
				.append(minute).toString();
		tv_date.setText(data);
		SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
		// The time label is zero-padded, so 9 h 5 min shows as 09:05, the form showTime splits on
		// the colon.
		tv_time.setText(sdf2.format(calendar.getTime()));
	}

	private void initEvents() {
		ll_yuehui_titlebar_back.setOnClickListener(this);
		biaoti.setOnClickListener(this);
		yuehui_date.setOnClickListener(this);
		yuehui_time.setOnClickListener(this);
		yuehui_lingsheng.setOnClickListener(this);
		yuehui_save.setOnClickListener(this);
	}

	/**
	 * Fills the form from a stored reminder and makes it the one saveAlarm updates, by copying its
	 * id into mId.
	 */
	private void updatePrefs(NewAlarm alarm) {
		mId = alarm.id;
		
		et_biaoti.setText(alarm.lable);

		String alarmtime = alarm.alarmtime;

		NewAlarm zhi=new NewAlarm();
		// The labels show the next occurrence computed from the stored time type and time, not the
		// raw stored string.
		Date timess =zhi. getNextAlarm(alarm.timetype, alarm.alarmtime);
		SimpleDateFormat sdf1=new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdf2=new SimpleDateFormat("HH:mm");

		tv_date.setText(sdf1.format(timess));
		tv_time.setText(sdf2.format(timess));

		// Loading the stored ring into RingManageActivity's static fields lets saveAlarm keep it
		// when the user picks no other.
		RingManageActivity.localMp3Path = alarm.alerturl;
		RingManageActivity.localMp3Name = alarm.alarmname;
		// A null or empty ring name shows the default-ring label.
		if(alarm.alarmname==null || alarm.alarmname.equals("")){
			tv_ring.setText("默认铃声");
		}else{
			tv_ring.setText(alarm.alarmname);
		}
		if(alarm.beizu==null || alarm.beizu.equals("")){
			et_beizhu.setText("");
		}else{
			et_beizhu.setText(alarm.beizu);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_yuehui_titlebar_back:
			finish();
			break;
		case R.id.yuehui_date:
			showData();
			break;
		case R.id.yuehui_time:
			showTime();
			break;
		case R.id.yuehui_lingsheng:
			Intent intent = new Intent(YueHuiActivity.this,
					RingManageActivity.class);
			// The ring screen is started with request code 16, which onActivityResult matches.
			intent.putExtra("classes", 16);
			startActivityForResult(intent, 16);
			break;
		case R.id.yuehui_save:
			// The screen closes right after saving, whether the row was inserted or updated.
			saveAlarm();
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The label is taken from RingManageActivity's static name, which the ring screen and this
		// one share.
		if (requestCode == 16 && resultCode == RESULT_OK) {
			String localMp3Name = data.getExtras().getString("localMp3Name");
			if(RingManageActivity.localMp3Name==null || RingManageActivity.localMp3Name.equals("")){
				tv_ring.setText("默认铃声");
			}else{
				tv_ring.setText(RingManageActivity.localMp3Name);
			}
			
			
		}
	}

	DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			String data = new StringBuilder().append(year).append("-")
					.append(monthOfYear + 1).append("-").append(dayOfMonth)
					.toString();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			try
			{
			   Date d = sdf.parse(data);
			   tv_date.setText(sdf.format(d));
			}
			catch (ParseException e)
			{
			   e.printStackTrace();
			}
			myear = year;
			mmonth = monthOfYear + 1;
			mday = dayOfMonth;
		}
	};

	TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// Building H:m and reparsing it zero-pads the label, so 7 and 3 become 07:03, the same
			// HH:mm form showTime and saveAlarm read.
			String data = new StringBuilder().append(hourOfDay).append(":")
					.append(minute).toString();
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			try
			{
			   Date d = sdf.parse(data);
			   tv_time.setText(sdf.format(d));
			}
			catch (ParseException e)
			{
			   e.printStackTrace();
			}
			
			
			
			// Kept in fields as well, but saveAlarm builds the time from the label text.
			mHour = hourOfDay;
			mMinutes = minute;
		}
	};

	private void showData() {
		// the shown month is 1-based, the dialog expects a 0-based month
		DatePickerDialog dialog = new DatePickerDialog(YueHuiActivity.this,
				dateListener, Integer.parseInt(tv_date.getText().toString()
						.split("-")[0]), Integer.parseInt(tv_date.getText()
						.toString().split("-")[1]) - 1, Integer.parseInt(tv_date
						.getText().toString().split("-")[2]));
		dialog.show();
	}

	private void showTime() {
		TimePickerDialog timePicDia = new TimePickerDialog(
				YueHuiActivity.this,
				timeListener,
				Integer.parseInt(tv_time.getText().toString().split(":")[0]),
				Integer.parseInt(tv_time.getText().toString().split(":")[1]),
				true);
		timePicDia.show();
	}

	private long saveAlarm() {
		NewAlarm alarm = new NewAlarm();

		// Turns the labels into year/month/day HH:mm:00, with the dashes swapped for slashes; a
		// time label of 09:05 ends in 09:05:00.
		String times = tv_date.getText().toString().replace('-', '/') + " "+ tv_time.getText() + ":00";
		alarm.enabled = true;
		alarm.alarmtime = times;
		alarm.timetype = 1;
		alarm.id = mId;
		alarm.cfrom = 1;
		if (et_biaoti.getText().toString().equals("")) {
			alarm.lable = "约会";
		}else{
			alarm.lable =et_biaoti.getText().toString();
		}
		if(et_beizhu.getText().toString().equals("")){
			alarm.beizu ="";
		}else{
			alarm.beizu =et_beizhu.getText().toString();
		}
		alarm.alerturl = RingManageActivity.localMp3Path;
		alarm.alarmname = RingManageActivity.localMp3Name;
		alarm.type = 14;// 约会
		
		long rowId = 0;
		// -1 means nothing stored yet, so the row is inserted, its new id becomes the alarm id,
		// and mId keeps it so a second save would update; otherwise the existing row is updated.
		if (alarm.id == -1) {
			rowId = NewAlarms.addAlarm_date(this, alarm);
			alarm.id=(int) rowId;
			// GetTimesDate receives 0 after an insert and 1 after an update.
			NewAlarms.GetTimesDate(this, alarm,alarm.timetype+"",alarm.alarmtime,0);
			mId = alarm.id;
		} else {
			NewAlarms.Update(this, alarm);
			NewAlarms.GetTimesDate(this, alarm,alarm.timetype+"",alarm.alarmtime,1);
		}

		// Returns the inserted row id, or 0 when an existing row was updated.
		return rowId;
	}
}
