/*
 * Drives the screen for creating or editing a recurring reminder. onCreate clears the shared ring
 * fields on RingManageActivity, wires every row to onClick and prefills the time rows. If an
 * "alarm_id" extra is given, it loads that alarm and copies it into the form. The day, month and
 * week buttons set type, and type decides which multi-choice dialog the cycle row opens. Saving
 * turns the form state into an Alarm, adds it when mId is -1 or updates it otherwise, and then
 * finishes. The ring picked in RingManageActivity reaches saveAlarm only through that class's
 * static localMp3Path.
 */
package com.torroren.mishu.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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

/**
 * 规律提醒
 */
public class GuiLvTiXingActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout ll_guilv_titlebar_back, zhouqi, guilv_time, guilv_lingsheng, begin_time,
			tiqian_time,guilv_beizhu;// 回退
	private TextView guilv_detail_title;
	private Button guilv_ri, guilv_yue, guilv_zhou; // 按钮
	private TextView tv_zhouqi, tv_time, tv_begin_time, tv_tiq_time, tv_ring; // 周期时间,提醒时间
	private EditText et_title, et_beizhu; // 标题
	private TextView tv_save; // 保存
	private View div_zhouqi; // 时间分隔符
	/**1:日，2:月，3:周*/
	int type;
	/**
	 * Ids for showDialog, which onCreateDialog switches on; a managed dialog is built once per id
	 * and reused, so its checked items last until the activity is destroyed.
	 */
	private final int MUTI_CHOICE_DIALOG = 1;
	private final int MONTH_CHOICE_DIALOG = 2;
	/**
	 * getWeekdays is indexed by the Calendar day constants, so values reorders them to start on
	 * Monday: index 0 is Monday and 6 is Sunday, in the default locale.
	 */
	String[] weekdays = new DateFormatSymbols().getWeekdays();
	String[] values = new String[] { weekdays[Calendar.MONDAY],
			weekdays[Calendar.TUESDAY], weekdays[Calendar.WEDNESDAY],
			weekdays[Calendar.THURSDAY], weekdays[Calendar.FRIDAY],
			weekdays[Calendar.SATURDAY], weekdays[Calendar.SUNDAY] };
	/**
	 * Runs parallel to values, so index 0 is Monday; updatePrefs replaces it with the stored
	 * alarm's array.
	 */
	boolean[] selected = new boolean[7];

	/**
	 * getMonths can return 13 entries, so monValues keeps only the first twelve, with index 0 as
	 * January.
	 */
	public String[] months = new DateFormatSymbols().getMonths();
	public String[] monValues = new String[] { months[0], months[1],
			months[2], months[3], months[4], months[5], months[6], months[7],
			months[8], months[9], months[10], months[11] };
	/**
	 * Runs parallel to monValues and is written only by the month dialog; saveAlarm does not read
	 * it.
	 */
	boolean[] monSelected = new boolean[12];
	/**
	 * Only the alarm time picker writes mHour and mMinutes; the start and advance pickers fill their
	 * rows alone. saveAlarm reads -1 as "not picked".
	 */
	private int mHour = -1;
	private int mMinutes = -1;
	/**
	 * Stay 0 unless updatePrefs copies a stored date, and saveAlarm treats 0 as unset; mmonth is
	 * 1-based, matching the MONTH + 1 fallback.
	 */
	private int myear, mmonth, mday;
	/**
	 * Starts with no days set; updatePrefs swaps in the stored alarm's own object, so the weekly
	 * dialog then changes that object directly.
	 */
	private Alarm.DaysOfWeek mDaysOfWeek = new Alarm.DaysOfWeek(0);
	private LinearLayout title;
	/**
	 * This is captured once, when the activity is created, and initViews moves it ten minutes
	 * ahead. Picker defaults and saveAlarm fallbacks use that moment, not the time of the tap or
	 * the save.
	 */
	Calendar calendar = Calendar.getInstance();
	/** If this is null, then the Alarm should be added. */
	private Alarm mOriginalAlarm;
	/**
	 * -1 means a new alarm; it comes from the "alarm_id" extra and decides whether saveAlarm adds
	 * or updates.
	 */
	private int mId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guilvtixingactivity);
		// Clears ring state that an earlier screen may have left in the static fields, so a new
		// alarm does not save an old ring; updatePrefs restores the path when editing.
		RingManageActivity.localMp3Path = null;
		RingManageActivity.localMp3Name = "";
		initViews();
		initEvents();
		// Prefills all three time rows with the time ten minutes ahead, which saveAlarm falls back
		// to, in 24-hour HH:mm, e.g. 09:05.
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
		java.util.Date curDate = calendar.getTime();
		String str = formatter.format(curDate);
		tv_time.setText(str);
		// Replaces the unpadded "H:m" text that initViews wrote, so this row also shows HH:mm.
		tv_begin_time.setText(str);
		tv_tiq_time.setText(str);
		mId = getIntent().getIntExtra("alarm_id", -1);

		if (mId == -1) {
			new Alarm();
		} else {
			// An id with no stored alarm ends the screen before updatePrefs could be handed null.
			Alarm alarm = Alarms.getAlarm(this.getContentResolver(), mId);
			mOriginalAlarm = alarm;
			if (alarm == null) {
				finish();
				return;
			}
			updatePrefs(mOriginalAlarm);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng session tracking; the onResume and onPause calls are kept in pairs.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initViews() {
		ll_guilv_titlebar_back = (LinearLayout) findViewById(R.id.ll_guilv_titlebar_back);
		guilv_ri = (Button) findViewById(R.id.guilv_ri);
		guilv_yue = (Button) findViewById(R.id.guilv_yue);
		guilv_zhou = (Button) findViewById(R.id.guilv_zhou);
		zhouqi = (LinearLayout) findViewById(R.id.zhouqi);
		guilv_time = (LinearLayout) findViewById(R.id.guilv_time);
		begin_time = (LinearLayout) findViewById(R.id.begin_time);
		tiqian_time = (LinearLayout) findViewById(R.id.tiqian_time);
		guilv_beizhu = (LinearLayout) findViewById(R.id.guilv_beizhu);
		guilv_lingsheng = (LinearLayout) findViewById(R.id.guilv_lingsheng);
		tv_zhouqi = (TextView) findViewById(R.id.tv_zhouqi);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_begin_time = (TextView) findViewById(R.id.tv_begin_time);
		tv_tiq_time = (TextView) findViewById(R.id.tv_tiq_time);
		tv_ring = (TextView) findViewById(R.id.tv_ring);
		et_title = (EditText) findViewById(R.id.et_title);
		tv_save = (TextView) findViewById(R.id.guilv_save);
		guilv_detail_title = (TextView) findViewById(R.id.guilv_detail_title);
		et_beizhu = (EditText) findViewById(R.id.et_beizhu);
		div_zhouqi = findViewById(R.id.div_zhouqi);

		// Ten minutes ahead, carried into the hour and the date: at 14:55 this gives "15:5". The
		// hour and minute are not zero-padded, so 8:00 gives "8:10".
		calendar.add(Calendar.MINUTE, 10);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		String date = year + "-" + (month + 1) + "-" + day;
		String time = hour + ":" + minute;
		tv_begin_time.setText(time);
	}

	private void initEvents() {
		// Every row listed here routes into the single onClick switch.
		ll_guilv_titlebar_back.setOnClickListener(this);
		guilv_ri.setOnClickListener(this);
		guilv_yue.setOnClickListener(this);
		guilv_zhou.setOnClickListener(this);
		zhouqi.setOnClickListener(this);
		guilv_time.setOnClickListener(this);
		begin_time.setOnClickListener(this);
		tiqian_time.setOnClickListener(this);
		tv_save.setOnClickListener(this);
		guilv_lingsheng.setOnClickListener(this);
	}

	/**
	 * Copies a stored alarm into the fields saveAlarm reads, so saving without changes writes the
	 * same values back; tv_ring is not filled here.
	 */
	private void updatePrefs(Alarm alarm) {
		mId = alarm.id;
		et_title.setText(alarm.label);
		RingManageActivity.localMp3Path = alarm.alert;
		mDaysOfWeek = alarm.daysOfWeek;
		selected = alarm.daysOfWeek.getBooleanArray();
		// The cycle text is set only when at least one day repeats; otherwise the row keeps its
		// layout text.
		if (alarm.daysOfWeek.isRepeatSet()) {
			tv_zhouqi.setText(alarm.daysOfWeek.toString(this, false));
		}
		mHour = alarm.hour;
		mMinutes = alarm.minutes;
		// Builds "H:m" and then parses and formats it to pad it, e.g. 7 and 5 give "7:5" and then
		// "07:05".
		String strtime = mHour + ":" + mMinutes;
		SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm");
		Date d;
		try {
			d = sdf1.parse(strtime);
			tv_time.setText(sdf1.format(d));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Keeps the stored date so saveAlarm does not fall back to the current date.
		myear = alarm.myear;
		mmonth = alarm.mmonth;
		mday = alarm.mday;
		String strdate = myear + "-" + mmonth + "-" + mday;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date date = sdf.parse(strdate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.zhouqi:
			// With type 0 (no button pressed yet) or 1, a tap on the cycle row opens nothing.
			if (type == 2) {
				showDialog(MONTH_CHOICE_DIALOG);
			}
			if (type == 3) {
				showDialog(MUTI_CHOICE_DIALOG);
			}
			break;
		case R.id.guilv_time:
			showTime();
			break;
		case R.id.begin_time:
			showTime1();
			break;
		case R.id.tiqian_time:
			showTime2();
			break;
		case R.id.guilv_lingsheng:
			// Request code 16 is the one onActivityResult checks; only the ring name comes back
			// through the result.
			Intent intent = new Intent(this, RingManageActivity.class);
			intent.putExtra("classes", 3);
			startActivityForResult(intent, 16);
			break;
		case R.id.guilv_save:
			// Saves first, because finish does not stop this method; the time saveAlarm returns is
			// ignored.
			saveAlarm();
			finish();
			break;
		case R.id.ll_guilv_titlebar_back:
			finish();
			break;
		case R.id.guilv_ri:
			// The chosen button is made unclickable and the other two are made clickable again, so
			// re-tapping the active mode does nothing.
			type = 1;
			guilv_ri.setClickable(false);
			guilv_yue.setClickable(true);
			guilv_zhou.setClickable(true);
			guilv_ri.setBackgroundResource(R.drawable.guilv_press);
			guilv_yue.setBackgroundResource(R.drawable.guilv_normol);
			guilv_zhou.setBackgroundResource(R.drawable.guilv_normol);
			zhouqi.setVisibility(View.GONE);
			div_zhouqi.setVisibility(View.GONE);// 当点击"日"时,隐藏"周期".
			break;
		case R.id.guilv_yue:
			type = 2;
			guilv_ri.setClickable(true);
			guilv_yue.setClickable(false);
			guilv_zhou.setClickable(true);
			guilv_ri.setBackgroundResource(R.drawable.guilv_normol);
			guilv_yue.setBackgroundResource(R.drawable.guilv_press);
			guilv_zhou.setBackgroundResource(R.drawable.guilv_normol);
			zhouqi.setVisibility(View.VISIBLE);
			div_zhouqi.setVisibility(View.VISIBLE);// 当点击"月"时,显示"周期".
			break;
		case R.id.guilv_zhou:
			type = 3;
			guilv_ri.setClickable(true);
			guilv_yue.setClickable(true);
			guilv_zhou.setClickable(false);
			guilv_ri.setBackgroundResource(R.drawable.guilv_normol);
			guilv_yue.setBackgroundResource(R.drawable.guilv_normol);
			guilv_zhou.setBackgroundResource(R.drawable.guilv_press);
			zhouqi.setVisibility(View.VISIBLE);
			div_zhouqi.setVisibility(View.VISIBLE);// 当点击"周"时,显示"周期
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 16
				&& resultCode == RESULT_OK) {
			tv_ring.setText(data.getExtras().getString("localMp3Name"));
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder;
		Dialog dialog = null;
		switch (id) {
		case MUTI_CHOICE_DIALOG:
			builder = new AlertDialog.Builder(this);
			builder.setTitle("周期");
			DialogInterface.OnMultiChoiceClickListener mutiListener = new DialogInterface.OnMultiChoiceClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which,
						boolean isChecked) {
					// Both stores change at the same index, 0 being Monday; the change takes
					// effect at once, even if the dialog is then closed without 确定.
					selected[which] = isChecked;
					mDaysOfWeek.set(which, isChecked);
				}
			};
			builder.setMultiChoiceItems(values, selected, mutiListener);
			DialogInterface.OnClickListener btnListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					// Joins the checked names with a leading space each, e.g. Monday and Friday
					// give " Monday Friday", or an empty text when none is checked. It runs only
					// on 确定, so the text can lag behind the stored picks.
					String selectedStr = "";
					for (int j = 0; j < selected.length; j++) {
						if (selected[j]) {
							selectedStr = selectedStr + " " + values[j];
						}
					}
					tv_zhouqi.setText(selectedStr);
				}
			};
			builder.setPositiveButton("确定", btnListener);
			dialog = builder.create();
			break;
		case MONTH_CHOICE_DIALOG:
			builder = new AlertDialog.Builder(this);
			builder.setTitle("周期");
			DialogInterface.OnMultiChoiceClickListener mutiListener1 = new DialogInterface.OnMultiChoiceClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which,
						boolean isChecked) {
					// Only the month flags change; nothing else tracks the month picks.
					monSelected[which] = isChecked;
				}
			};
			builder.setMultiChoiceItems(monValues, monSelected, mutiListener1);
			DialogInterface.OnClickListener btnListener1 = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					// Builds the same space-joined text as the weekly dialog, from monValues.
					String selectedStr = "";
					for (int j = 0; j < monSelected.length; j++) {
						if (monSelected[j]) {
							selectedStr = selectedStr + " " + monValues[j];
						}
					}
					tv_zhouqi.setText(selectedStr);
				}
			};
			builder.setPositiveButton("确定", btnListener1);
			dialog = builder.create();
			break;
		}
		return dialog;
	}

	/**
	 * The three listeners fill their own TextView; only the first also sets the alarm's time.
	 */
	TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay,
				int minute) {
			// Parsing "H:m" and formatting it back pads both parts, e.g. 9 and 3 show as "09:03".
			String data = new StringBuilder().append(hourOfDay).append(":")
					.append(minute).toString();
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			Date d;
			try {
				d = sdf.parse(data);
				tv_time.setText(sdf.format(d));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// Set after the text, and whatever the parse does, so saveAlarm gets the raw picked
			// values.
			mHour = hourOfDay;
			mMinutes = minute;
		}
	};
	TimePickerDialog.OnTimeSetListener timeListener1 = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay,
				int minute) {
			// Pads the picked time the same way, but only the begin-time text changes.
			String data = new StringBuilder().append(hourOfDay).append(":")
					.append(minute).toString();
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			Date d;
			try {
				d = sdf.parse(data);
				tv_begin_time.setText(sdf.format(d));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	};
	TimePickerDialog.OnTimeSetListener timeListener2 = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay,
				int minute) {
			// Pads the picked time the same way, but only the advance-time text changes.
			String data = new StringBuilder().append(hourOfDay).append(":")
					.append(minute).toString();
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			Date d;
			try {
				d = sdf.parse(data);
				tv_tiq_time.setText(sdf.format(d));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 显示时间对话框
	 */
	private void showTime() {
		// The true flag gives a 24-hour picker. Every opening starts from calendar, not from the
		// last pick.
		TimePickerDialog timePicDia = new TimePickerDialog(this, timeListener,
				calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE), true);
		timePicDia.show();
	}

	private void showTime1() {
		TimePickerDialog timePicDia = new TimePickerDialog(this, timeListener1,
				calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE), true);
		timePicDia.show();
	}

	private void showTime2() {
		TimePickerDialog timePicDia = new TimePickerDialog(this, timeListener2,
				calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE), true);
		timePicDia.show();
	}

	/**
	 * Builds a new Alarm on each save. An hour or minute still -1, or a date field still 0, falls
	 * back to the moment captured in calendar. The ring comes from RingManageActivity.localMp3Path,
	 * not from tv_ring.
	 */
	private long saveAlarm() {
		// A fresh object is built each time, with enabled always true and the fixed cfrom and type
		// values.
		Alarm alarm = new Alarm();
		alarm.enabled = true;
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
		if (myear == 0) {
			alarm.myear = calendar.get(Calendar.YEAR);
		} else {
			alarm.myear = myear;
		}
		if (mmonth == 0) {
			// Calendar.MONTH is 0-based, so March (2) is stored as 3.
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
		// The same DaysOfWeek object is handed over, not a copy.
		alarm.daysOfWeek = mDaysOfWeek;
		alarm.label = et_title.getText().toString();
		alarm.alert = RingManageActivity.localMp3Path;
		alarm.type = 18;
		long time;
		// mId takes whatever id the alarm holds after addAlarm returns.
		if (alarm.id == -1) {
			time = Alarms.addAlarm(this, alarm);
			mId = alarm.id;
		} else {
			time = Alarms.setAlarm(this, alarm);
		}
		return time;
	}
}
