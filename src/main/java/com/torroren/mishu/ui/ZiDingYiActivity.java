/*
 * Edits a custom reminder with a title, an optional weekday repeat, a date, a time and a ring,
 * stored as an Alarm through Alarms. onCreate resets the ring fields shared as static state on
 * RingManageActivity, moves the calendar ten minutes ahead and shows that moment in the labels.
 * When an alarm_id extra is given, onCreate then loads that alarm and copies it into the form. The
 * chosen moment is kept in fields that the pickers and updatePrefs set, with -1 and 0 marking
 * values never set; saveAlarm reads those fields and falls back to calendar. Weekday choices live
 * in the parallel selected array and mDaysOfWeek, both changed by the weekday dialog.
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

public class ZiDingYiActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout ll_zidingyi_titlebar_back, zidingyi_title,
			zidingyi_neirong, zidingyi_zhouqi, zidingyi_time, zidingyi_date,
			zidingyi_lingsheng;
	private TextView zidingyi_save, tv_zidingyi_zhouqi, tv_zidingyi_time,
			tv_zidingyi_date, tv_zidingyi_ring;
	private EditText et_zidingyi_title, et_zidingyi_neirong,et_beizhu;
	/**
	 * Id passed to showDialog and matched in onCreateDialog.
	 */
	private final int MUTI_CHOICE_DIALOG = 1;
	/**
	 * Indexed by Calendar day constants; values reorders them to start at Monday, so index 0 of
	 * values, of selected and of the dialog rows is Monday.
	 */
	String[] weekdays = new DateFormatSymbols().getWeekdays();
	String[] values = new String[] { weekdays[Calendar.MONDAY],
			weekdays[Calendar.TUESDAY], weekdays[Calendar.WEDNESDAY],
			weekdays[Calendar.THURSDAY], weekdays[Calendar.FRIDAY],
			weekdays[Calendar.SATURDAY], weekdays[Calendar.SUNDAY], };
	/**
	 * One tick per entry of values; given to the dialog as its checked state and read back to
	 * build the weekday label.
	 */
	boolean[] selected = new boolean[7];
	private Alarm.DaysOfWeek mDaysOfWeek = new Alarm.DaysOfWeek(0);

	private int mId;
	private int type;
	Calendar calendar = Calendar.getInstance();
	/**
	 * An hour or minute of -1 means not picked; the date fields start at 0 for the same purpose.
	 */
	private int mHour = -1, mMinutes = -1, myear, mmonth, mday;

	private Alarm mOriginalAlarm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zidingyiactivity);
		RingManageActivity.localMp3Path = null;
		RingManageActivity.localMp3Name = "";
		initViews();
		initEvent();
		// initViews has already filled both fields. This overwrites them, zero-padded, with the time
		// ten minutes ahead that saveAlarm falls back to.
		SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm");
		SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = calendar.getTime();
		String timeText = timeFormatter.format(curDate);
		String dateText = dateFormatter.format(curDate);
		tv_zidingyi_time.setText(timeText);
		tv_zidingyi_date.setText(dateText);

		// -1 means a new alarm; otherwise the alarm is loaded through the content resolver, and a
		// missing one closes the screen.
		mId = getIntent().getIntExtra("alarm_id", -1);
		if (mId == -1) {
			new Alarm();
		} else {
			mOriginalAlarm = Alarms.getAlarm(getContentResolver(), mId);
			if (mOriginalAlarm == null) {
				finish();
			} else {
				updatePrefs(mOriginalAlarm);
			}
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
		et_beizhu=(EditText) findViewById(R.id.et_beizhu);

		// Ten minutes from now, carried into the hour and the date, so 14:55 gives 15:05.
		calendar.add(Calendar.MINUTE, 10);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);

		// Unpadded text, which onCreate replaces with padded text right after this method returns.
		String data = new StringBuilder().append(year).append("-")
				.append(month + 1).append("-").append(day).toString();

		String time = new StringBuilder().append(hour).append(":")
				.append(minute).toString();

		tv_zidingyi_date.setText(data);
		tv_zidingyi_time.setText(time);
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
	 * Copies a stored alarm into the form and the fields; mId takes its id so saving updates
	 * rather than inserts.
	 */
	private void updatePrefs(Alarm alarm) {
		mId = alarm.id;

		et_zidingyi_title.setText(alarm.label);
		// The stored ring path goes into RingManageActivity's static field, which saveAlarm reads
		// back.
		RingManageActivity.localMp3Path = alarm.alert;
		// The stored days and a boolean view of them replace the defaults, so the dialog opens
		// with those days ticked; the label changes only when a repeat is set.
		mDaysOfWeek = alarm.daysOfWeek;
		selected = alarm.daysOfWeek.getBooleanArray();
		if (alarm.daysOfWeek.isRepeatSet()) {
			tv_zidingyi_zhouqi.setText(alarm.daysOfWeek.toString(this, false));
		}

		mHour = alarm.hour;
		mMinutes = alarm.minutes;
		// Parsing H:m and formatting it back zero-pads, so 9 and 5 become 09:05.
		String strtime = new StringBuilder().append(mHour).append(":")
				.append(mMinutes).toString();
		SimpleDateFormat sdf1=new SimpleDateFormat("HH:mm");
		try
		{
		   Date d = sdf1.parse(strtime);
		   tv_zidingyi_time.setText(sdf1.format(d));
		}
		catch (ParseException e)
		{
		   e.printStackTrace();
		}
		
		
		// The stored month is 1-based, matching the yyyy-MM-dd pattern it is reparsed with.
		myear = alarm.myear;
		mmonth = alarm.mmonth;
		mday = alarm.mday;
		String strdate = new StringBuilder().append(myear).append("-")
				.append(mmonth).append("-").append(mday).toString();
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		try
		{
		   Date d = sdf.parse(strdate);
		   tv_zidingyi_date.setText(sdf.format(d));
		}
		catch (ParseException e)
		{
		   e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_zidingyi_titlebar_back:
			finish();
			break;
		case R.id.zidingyi_zhouqi:
			// showDialog builds the dialog through onCreateDialog the first time and reuses it
			// after that.
			showDialog(MUTI_CHOICE_DIALOG);
			break;
		case R.id.zidingyi_date:
			showData();
			break;
		case R.id.zidingyi_time:
			showTime();
			break;
		case R.id.zidingyi_lingsheng:
			Intent intent = new Intent(ZiDingYiActivity.this,RingManageActivity.class);
			intent.putExtra("classes", 17);
			// Request code 16 is what onActivityResult checks; the classes extra is 17 here.
			startActivityForResult(intent, 16);
			break;
		case R.id.zidingyi_save:
			saveAlarm();
			finish();
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 16 && resultCode == RESULT_OK) {
			// The label shows the name returned in the result; the path saveAlarm stores comes
			// from RingManageActivity's static field, not from this intent.
			tv_zidingyi_ring.setText(data.getExtras().getString("localMp3Name"));
		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case MUTI_CHOICE_DIALOG:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("周期");
			// Each tick updates the local array and mDaysOfWeek at the same index, so the label
			// and the saved days follow the same choices.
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
					// When no day is ticked, selectedStr remains the "" literal itself and the label shows
					// "不重复".
					String selectedStr = "";
					for (int i = 0; i < selected.length; i++) {
						if (selected[i]) {
							// Names are joined in Monday-first order, each after a space, so
							// ticking Monday and Friday gives " Monday Friday" in the device's
							// language.
							selectedStr += " " + values[i];
						}
					}
					if (selectedStr != "") {
						tv_zidingyi_zhouqi.setText(selectedStr);
					} else {
						tv_zidingyi_zhouqi.setText("不重复");
					}

				}
			};
			builder.setPositiveButton("确定", btnListener);
			dialog = builder.create();
			break;
		}

		return dialog;
	}

	DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// The month is stored 1-based, the same form saveAlarm's fallback produces.
			myear = year;
			mmonth = monthOfYear + 1;
			mday = dayOfMonth;
			String data = new StringBuilder().append(year).append("-")
					.append(monthOfYear + 1).append("-").append(dayOfMonth)
					.toString();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			try
			{
			   Date d = sdf.parse(data);
			   tv_zidingyi_date.setText(sdf.format(d));
			}
			catch (ParseException e)
			{
			   e.printStackTrace();
			}
		}
	};

	/**
	 * The picker opens on calendar, ten minutes after creation, not on the date already shown or
	 * loaded.
	 */
	void showData() {
		DatePickerDialog dialog = new DatePickerDialog(ZiDingYiActivity.this,
				dateListener, calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}

	TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			String data = new StringBuilder().append(hourOfDay).append(":")
					.append(minute).toString();
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			try
			{
			   Date d = sdf.parse(data);
			   tv_zidingyi_time.setText(sdf.format(d));
			}
			catch (ParseException e)
			{
			   e.printStackTrace();
			}
			
			// saveAlarm reads these fields; without a pick they stay -1 or keep the loaded alarm's
			// values.
			mHour = hourOfDay;
			mMinutes = minute;
		}
	};

	/**
	 * Like showData, the picker starts from calendar rather than from the shown time.
	 */
	private void showTime() {
		TimePickerDialog timePicDia = new TimePickerDialog(
				ZiDingYiActivity.this, timeListener,
				calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE), true);
		timePicDia.show();
	}

	/**
	 * An hour or minute still at -1, or a date field still at 0, counts as neither picked nor loaded
	 * and falls back to calendar, ten minutes after the activity was created.
	 */
	private long saveAlarm() {
		Alarm alarm = new Alarm();
		alarm.enabled = true;
		// mId is -1 for a new alarm, which selects addAlarm below.
		alarm.id = mId;

		if (mHour == -1) {
			alarm.hour = calendar.get(Calendar.HOUR_OF_DAY);
		} else {
			alarm.hour = mHour;
		}
		if (mMinutes == -1) {
			alarm.minutes = calendar.get(Calendar.MINUTE);
		} else {
			alarm.minutes = mMinutes;
		}

		// With the activity created at 23:55 and no date picked, calendar is already on the next
		// day, so that day is saved.
		if (myear == 0) {
			alarm.myear = calendar.get(Calendar.YEAR);
		} else {
			alarm.myear = myear;
		}

		if (mmonth == 0) {
			// The calendar's month is 0-based, so 1 is added to match the picked and loaded
			// months.
			alarm.mmonth = calendar.get(Calendar.MONTH) + 1;
		} else {
			alarm.mmonth = mmonth;
		}
		if (mday == 0) {
			alarm.mday = calendar.get(Calendar.DAY_OF_MONTH);
		} else {
			alarm.mday = mday;
		}

		alarm.cfrom = 1;
		// mDaysOfWeek starts as DaysOfWeek(0), or the edited alarm's days, and changes through the
		// weekday dialog.
		alarm.daysOfWeek = mDaysOfWeek;

		String title = et_zidingyi_title.getText().toString();
		if ("".equals(title)){
			title = "自定义";
		}
		alarm.label = title;
		// The path comes from RingManageActivity's static field, which onCreate resets and
		// updatePrefs loads from the edited alarm.
		alarm.alert = RingManageActivity.localMp3Path;
		alarm.type = 1;// 自定义
		long time;
		// New alarms go through addAlarm, after which mId copies alarm.id; existing ones go
		// through setAlarm. Either call's long is returned, and onClick does not use it.
		if (alarm.id == -1) {
			time = Alarms.addAlarm(this, alarm);
			mId = alarm.id;
		} else {
			time = Alarms.setAlarm(this, alarm);
		}

		return time;
	}

}
