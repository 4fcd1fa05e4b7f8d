/*
 * Creates or edits an alarm with a title, weekday repeat set, time, date and ringtone. onCreate
 * loads the alarm named by the "alarm_id" extra, or starts a new one, and fills the screen from
 * it. Picker dialogs and the weekday multi-choice dialog write into the fields mHour, mMinutes,
 * myear, mmonth, mday, selected and mDaysOfWeek. saveAlarm builds a fresh Alarm from those fields,
 * filling any unset value from the Calendar c, and passes it to Alarms. The ringtone passes
 * between screens through RingManageActivity's static localMp3Path, not through an intent result.
 */
package com.torroren.mishu.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.torroren.mishu.BaseActivity;
import com.torroren.mishu.R;
import com.torroren.mishu.domain.Alarm;
import com.torroren.mishu.domain.Alarms;
import com.umeng.analytics.MobclickAgent;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ZiDingYiActivityTwo extends BaseActivity implements View.OnClickListener {
	
	private LinearLayout ll_zidingyi_titlebar_back;
	private LinearLayout zidingyi_title,zidingyi_neirong,zidingyi_zhouqi,zidingyi_time,zidingyi_date,zidingyi_lingsheng;
	private TextView tv_zidingyi_zhouqi,tv_zidingyi_time,tv_zidingyi_date,tv_zidingyi_ring,zidingyi_save;
	private EditText et_zidingyi_title,et_zidingyi_neirong;
	/**
	 * Id passed to showDialog in onClick and matched in onCreateDialog.
	 */
	private final int MUTI_CHOICE_DIALOG = 1;
	/**
	 * getWeekdays is indexed by Calendar constants, so values reorders the names to start on
	 * Monday. Index 0 is Monday and 6 is Sunday, and this same index is used for selected and for
	 * mDaysOfWeek.set.
	 */
	String[] weekdays = new DateFormatSymbols().getWeekdays();
	String[] values = new String[] { weekdays[Calendar.MONDAY],
			weekdays[Calendar.TUESDAY], weekdays[Calendar.WEDNESDAY],
			weekdays[Calendar.THURSDAY], weekdays[Calendar.FRIDAY],
			weekdays[Calendar.SATURDAY], weekdays[Calendar.SUNDAY], };
	/**
	 * Checked state for each entry of values. The dialog builder reads it, and updatePrefs
	 * replaces it with the loaded alarm's days.
	 */
	boolean[] selected = new boolean[] { false, false, false, false, false,
			false, false };
	/**
	 * Repeat bitmask, starting with no days set; the dialog listener updates it in place.
	 */
	private Alarm.DaysOfWeek mDaysOfWeek = new Alarm.DaysOfWeek(0);
	private int mId;
	/**
	 * -1 marks a time not yet picked; saveAlarm then uses c's hour or minute instead.
	 */
	private int mHour = -1,mMinutes = -1;
	/**
	 * Zero means not picked. mmonth is kept 1-based, unlike Calendar and DatePicker.
	 */
	private int mmonth,mday,myear;
	private Alarm mOriginalAlarm;
	private int type;
	
	/**
	 * Captured once when the activity is constructed. The pickers open at this moment, and
	 * saveAlarm falls back to it, not to the time of the click.
	 */
	Calendar c=Calendar.getInstance();
	DatePickerDialog.OnDateSetListener odsl=new  DatePickerDialog.OnDateSetListener(){

		@Override
		public void onDateSet(android.widget.DatePicker datepicker, int year, int monthOfYear,
				int dayOfMonth) {
			myear=year;
			// DatePicker months are 0-based, so March arrives as 2 and is stored as 3.
			mmonth=monthOfYear+1;
			mday=dayOfMonth;
			// Parsing and reformatting pads the fields, so month 9 and day 5 are shown as "09-05".
			String data=year+"-"+(monthOfYear+1)+"-"+dayOfMonth;
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
			Date d;
			try {
				d = sdf.parse(data);
				tv_zidingyi_date.setText(sdf.format(d));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		
	};
	
	TimePickerDialog.OnTimeSetListener otsl=new TimePickerDialog.OnTimeSetListener() {

		@Override
		public void onTimeSet(TimePicker timeicker, int hourOfDay, int minute) {
			// For example, 7 and 5 give "7:5", which is shown as "07:05".
			String strtime=hourOfDay+":"+minute;
			SimpleDateFormat sdf=new SimpleDateFormat("HH:mm");
			Date d;
			try {
				d=sdf.parse(strtime);
				tv_zidingyi_time.setText(sdf.format(d));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// Setting these marks the time as picked, so saveAlarm uses it instead of c.
			mHour=hourOfDay;
			mMinutes=minute;
		}
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zidingyiactivitytwo);
		// Clears any ringtone left in the shared static fields by an earlier screen; for an edit,
		// updatePrefs sets the path again.
		RingManageActivity.localMp3Path = null;
		RingManageActivity.localMp3Name = "";
		// -1 means a new alarm. saveAlarm also uses mId to choose between adding and updating.
		mId = getIntent().getIntExtra("alarm_id", -1);
		Alarm alarm;
		if (mId == -1) {// no id passed: create a new alarm
			alarm = new Alarm();
		} else {
			alarm = Alarms.getAlarm(getContentResolver(), mId);
			// If the id is not found, the screen closes, and the return skips all view setup.
			if (alarm == null) {
				finish();
				return;
			}
			type = alarm.type;
		}
		mOriginalAlarm = alarm;
		initViews();
		initEvent();
		// These texts show the current time for a new alarm. updatePrefs overwrites them with an
		// edited alarm's fields.
		SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm");
		SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis());
		String timeText = timeFormatter.format(curDate);
		String dateText = dateFormatter.format(curDate);
		tv_zidingyi_time.setText(timeText);
		tv_zidingyi_date.setText(dateText);

		if (mId != -1) updatePrefs(mOriginalAlarm);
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
		ll_zidingyi_titlebar_back = (LinearLayout) findViewById(R.id.ll_zidingyi_titlebar_back);
		zidingyi_title = (LinearLayout) findViewById(R.id.zidingyi_title);
		zidingyi_neirong = (LinearLayout) findViewById(R.id.zidingyi_neirong);
		zidingyi_zhouqi = (LinearLayout) findViewById(R.id.zidingyi_zhouqi);
		zidingyi_time = (LinearLayout) findViewById(R.id.zidingyi_time);
		zidingyi_date = (LinearLayout) findViewById(R.id.zidingyi_date);
		zidingyi_lingsheng = (LinearLayout) findViewById(R.id.zidingyi_lingsheng);
		tv_zidingyi_zhouqi = (TextView) findViewById(R.id.tv_zidingyi_zhouqi);
		tv_zidingyi_time = (TextView) findViewById(R.id.tv_zidingyi_time);
		tv_zidingyi_date = (TextView) findViewById(R.id.tv_zidingyi_date);
		tv_zidingyi_ring = (TextView) findViewById(R.id.tv_zidingyi_ring);
		zidingyi_save = (TextView) findViewById(R.id.zidingyi_save);
		et_zidingyi_title = (EditText) findViewById(R.id.et_zidingyi_title);
		et_zidingyi_neirong = (EditText) findViewById(R.id.et_zidingyi_neirong);

	}

	private void initEvent() {
		ll_zidingyi_titlebar_back.setOnClickListener(this);
		zidingyi_title.setOnClickListener(this);
		zidingyi_neirong.setOnClickListener(this);
		zidingyi_zhouqi.setOnClickListener(this);
		zidingyi_time.setOnClickListener(this);
		zidingyi_date.setOnClickListener(this);
		zidingyi_lingsheng.setOnClickListener(this);
		zidingyi_save.setOnClickListener(this);
	}

	/**
	 * Copies the alarm into the screen state. mDaysOfWeek holds the alarm's own DaysOfWeek object,
	 * so dialog toggles change that object directly.
	 */
	private void updatePrefs(Alarm alarm) {
		mId = alarm.id;
		et_zidingyi_title.setText(alarm.label);
		RingManageActivity.localMp3Path = alarm.alert;
		mDaysOfWeek = alarm.daysOfWeek;
		selected = alarm.daysOfWeek.getBooleanArray();
		// With no repeat day set, the weekday text view keeps its layout text.
		if (alarm.daysOfWeek.isRepeatSet()) {
			tv_zidingyi_zhouqi.setText(alarm.daysOfWeek.toString(this, false));
		}
		mHour = alarm.hour;
		mMinutes = alarm.minutes;
		// The same parse-and-format step as the time listener, turning stored 8 and 0 into
		// "08:00".
		String strtime=mHour + ":" + mMinutes;
		SimpleDateFormat sdf1=new SimpleDateFormat("HH:mm");
		Date d;
		try {
			d = sdf1.parse(strtime);
			tv_zidingyi_time.setText(sdf1.format(d));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		myear = alarm.myear;
		mmonth = alarm.mmonth;
		mday = alarm.mday;
		// The month is stored 1-based, so it goes into the text as is, without the +1 the date
		// listener adds.
		String strdate=myear + "-"+mmonth+"-"+mday;
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		Date d1;
		try {
			d1 = sdf.parse(strdate);
			tv_zidingyi_date.setText(sdf.format(d1));
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	private final static int ALARM_RINGTONE_PICKED = 3;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_zidingyi_titlebar_back:
			finish();
			break;
		case R.id.zidingyi_zhouqi:

			// Activity.showDialog creates the dialog through onCreateDialog the first time and
			// shows that same dialog afterwards, so earlier checks stay visible.
			showDialog(MUTI_CHOICE_DIALOG);
			
			break;
		case R.id.zidingyi_date:

			showData();
			
			break;
		case R.id.zidingyi_time:
			
			showTime();
			
			break;
		case R.id.zidingyi_lingsheng:

			// RingManageActivity reports its choice only through the static localMp3Path, which
			// saveAlarm reads; no result comes back to this activity.
			Intent intent = new Intent(this, RingManageActivity.class);
			intent.putExtra("classes", 17);
			startActivity(intent);
			
			break;
		case R.id.zidingyi_save:
			// Saves before finishing; the time that saveAlarm returns is not used here.
			saveAlarm();
			finish();
			break;

		default:
			break;
		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case MUTI_CHOICE_DIALOG:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("\u5468\u671f");
			DialogInterface.OnMultiChoiceClickListener mutiListener = new DialogInterface.OnMultiChoiceClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which,
						boolean isChecked) {
					// which is an index into values (Monday first), so the checked-state array and
					// the bitmask change together.
					selected[which] = isChecked;
					mDaysOfWeek.set(which, isChecked);
				}

			};
			builder.setMultiChoiceItems(values, selected, mutiListener);

			DialogInterface.OnClickListener btnListener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					// Builds the repeat text from the checked names, each with a leading space,
					// such as " Monday Friday" for Monday and Friday. If nothing is checked,
					// selectedStr stays the same "" literal, so the reference comparison goes to
					// the else branch.
					String selectedStr = "";
					for (int i = 0; i < selected.length; i++) {
						if (selected[i] == true) {
							selectedStr += " " + values[i];
						}
					}
					if (selectedStr != "") {
						tv_zidingyi_zhouqi.setText(selectedStr);
					} else {
						tv_zidingyi_zhouqi.setText("\u4e0d\u91cd\u590d");
					}
				}
			};

			builder.setPositiveButton("\u786e\u5b9a", btnListener);
			dialog = builder.create();
			break;
		default:
			break;
		}
		return dialog;
	}
	
	void showData(){
		// Calendar.MONTH is 0-based, which is what DatePickerDialog expects. The picker always
		// opens at c's date, even when an alarm is being edited.
		DatePickerDialog dpd=new DatePickerDialog(this, odsl, c.get(c.YEAR), c.get(c.MONTH), c.get(c.DAY_OF_MONTH));
		dpd.show();
	}
	
	private void showTime(){
		// The true argument gives a 24-hour picker, which matches the "HH:mm" text.
		TimePickerDialog timePicDia=new TimePickerDialog(this, otsl, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
		timePicDia.show();
	}
	
	/**
	 * Returns the value that Alarms.addAlarm or Alarms.setAlarm gives back. The alarm is always
	 * enabled and always saved with type 21, whatever type was loaded.
	 */
	private long saveAlarm(){
		Alarm alarm=new Alarm();
		alarm.enabled=true;
		alarm.id=mId;
		
		// unset values (hour and minute -1, date 0) fall back to the current date and time
		if(mHour==-1){
			alarm.hour=c.get(c.HOUR_OF_DAY);
		}else{
			alarm.hour=mHour;
		}
		
		if(mMinutes==-1){
			alarm.minutes=c.get(c.MINUTE);
		}else{
			alarm.minutes=mMinutes;
		}
		
		if(myear==0){
			alarm.myear=c.get(c.YEAR);
		}else{
			alarm.myear=myear;
		}
		
		if(mmonth==0){
			// Adds 1 so the fallback matches the 1-based mmonth.
			alarm.mmonth=c.get(c.MONTH)+1;
		}else{
			alarm.mmonth=mmonth;
		}
		
		if(mday==0){
			alarm.mday=c.get(c.DAY_OF_MONTH);
		}else{
			alarm.mday=mday;
		}
		// The dialog's bitmask is stored as is. The title field becomes the label.
		alarm.daysOfWeek=mDaysOfWeek;
		alarm.label=et_zidingyi_title.getText().toString();
		// The ringtone is read from RingManageActivity's static field when saving, so it is
		// whatever was picked there since onCreate reset it or updatePrefs loaded the edited one.
		alarm.alert=RingManageActivity.localMp3Path;
		alarm.type=21;
		long time;
		// An id of -1 means the alarm was never stored, so it is added; any other id updates that
		// alarm.
		if (alarm.id==-1) {
			time = Alarms.addAlarm(this, alarm);
			// Copies alarm.id back into mId after addAlarm returns.
			mId = alarm.id;
		}else {
			time=Alarms.setAlarm(this, alarm);
		}
		return time;
	}
	
	
}
