/*
 * Lets the user create or edit a monthly reminder. onCreate clears the ring choice held in
 * RingManageActivity's static fields and fills the date and time fields with now plus ten minutes.
 * When an "alarm_id" extra is present, it loads that row through NewAlarms and overwrites those
 * fields. The date and time pickers take their starting values from the text fields and write the
 * choice back into them, and the ring screen is opened for a result. Saving builds a NewAlarm from
 * the text fields and the static ring fields, then either inserts it or updates the existing row
 * before calling NewAlarms.GetTimesDate.
 */
package com.torroren.mishu.ui;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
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

public class XinYongKaActivity extends BaseActivity implements
		View.OnClickListener {
	private LinearLayout ll_xyka_titlebar_back;
	private Uri myUri = null;
	private final int MUTI_CHOICE_DIALOG = 1;
	private LinearLayout fakahang;
	private LinearLayout xyka_zhouqi;
	private LinearLayout xyka_time;
	private LinearLayout ring;
	private TextView tv_riqi;
	private TextView tv_ring;
	private TextView tv_time;
	private Spinner fakah_sp;
	private EditText et_title;
	private EditText et_beizhu;
	private TextView tv_save;
	/**
	 * getWeekdays() returns a 1-based array with Sunday at index 1 and Saturday at 7 (index 0 is
	 * empty), so values lists Monday first and Sunday last; selected holds one flag per entry in
	 * that same order.
	 */
	String[] weekdays = new DateFormatSymbols().getWeekdays();
	String[] values = new String[] { weekdays[2], weekdays[3], weekdays[4],
			weekdays[5], weekdays[6], weekdays[7], weekdays[1] };
	boolean[] selected = { false, false, false, false, false, false, false };
	String lab;
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mHour;
	private int mMinutes;
	Calendar calendar = Calendar.getInstance();
	/**
	 * -1 marks a new reminder: saveAlarm copies this into the alarm id and inserts a row when it
	 * is -1, otherwise it updates the row with this id.
	 */
	private int mId = -1;
	private NewAlarm mOriginalAlarm;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xinyongkaactivity);

		// The chosen ring lives in static fields of RingManageActivity that saveAlarm reads;
		// clearing them here stops a choice made on an earlier screen from carrying into this one.
		RingManageActivity.localMp3Path = null;
		RingManageActivity.localMp3Name = "";

		// initViews must run before initEvents and updatePrefs, since both use the views it looks
		// up; it also writes the default date and time that updatePrefs may then overwrite.
		initViews();
		initEvents();

		mId = getIntent().getIntExtra("alarm_id", -1);
		NewAlarm alarm = null;
		if (mId != -1) {
			// The id goes straight into the where clause; the loop keeps the last matching row,
			// and when no row matches the screen closes instead of editing an empty alarm.
			Cursor c = NewAlarms.GetList(this, "where _id=" + mId);
			while (c.moveToNext()) {
				alarm = new NewAlarm(c);
			}

			if (alarm == null) {
				finish();
				return;
			}

			updatePrefs(alarm);
		} else {
			alarm = new NewAlarm();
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
	 * Shows the next occurrence that getNextAlarm derives from the stored type and time, so the
	 * date field holds an upcoming full date rather than the stored day alone. It also copies the
	 * alarm's ring path and name into the shared static fields, so saving without picking a new
	 * ring keeps the old one.
	 */
	private void updatePrefs(NewAlarm alarm) {
		mId = alarm.id;
		et_title.setText(alarm.lable);
		String alarmtime = alarm.alarmtime;
		NewAlarm zhi = new NewAlarm();
		Date timess = zhi.getNextAlarm(alarm.timetype, alarm.alarmtime);

		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
		tv_riqi.setText(sdf1.format(timess));
		tv_time.setText(sdf2.format(timess));

		RingManageActivity.localMp3Path = alarm.alerturl;
		RingManageActivity.localMp3Name = alarm.alarmname;

		// A null or empty ring name shows the default ring label.
		if (alarm.alarmname == null || alarm.alarmname.equals("")) {
			tv_ring.setText("默认铃声");
		} else {
			tv_ring.setText(alarm.alarmname);
		}
		if (alarm.beizu == null || alarm.beizu.equals("")) {
			et_beizhu.setText("");
		} else {
			et_beizhu.setText(alarm.beizu);
		}
	}

	private void initViews() {
		ll_xyka_titlebar_back = (LinearLayout) findViewById(R.id.ll_xyka_titlebar_back);
		fakahang = (LinearLayout) findViewById(R.id.fakahang);
		xyka_zhouqi = (LinearLayout) findViewById(R.id.xyka_riqi);
		xyka_time = (LinearLayout) findViewById(R.id.xyka_time);
		ring = (LinearLayout) findViewById(R.id.xyka_lingsheng);
		tv_save = (TextView) findViewById(R.id.xyka_save);
		et_title = (EditText) findViewById(R.id.et_title);
		et_beizhu = (EditText) findViewById(R.id.et_beizhu);
		tv_riqi = (TextView) findViewById(R.id.tv_riqi);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_ring = (TextView) findViewById(R.id.tv_ring);

		// default reminder time: ten minutes from now
		calendar.add(Calendar.MINUTE, 10);
		int minute = calendar.get(Calendar.MINUTE);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);

		// The date text is built without zero padding (month index 2 and day 5 give "-3-5"), while
		// the time uses HH:mm; showData and saveAlarm split on the separators, so both padded and
		// unpadded forms work.
		final String data = new StringBuilder().append(year).append("-")
				.append(month + 1).append("-").append(day).toString();
		final String time = new StringBuilder().append(hour).append(":")
				.append(minute).toString();

		tv_riqi.setText(data);

		SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
		tv_time.setText(sdf2.format(calendar.getTime()));

	}

	private void initEvents() {
		ll_xyka_titlebar_back.setOnClickListener(this);
		fakahang.setOnClickListener(this);
		xyka_zhouqi.setOnClickListener(this);
		xyka_time.setOnClickListener(this);
		ring.setOnClickListener(this);
		tv_save.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_xyka_titlebar_back:
			finish();
			break;

		case R.id.xyka_riqi:
			showData();
			break;
		case R.id.xyka_time:
			showTime();
			break;
		case R.id.xyka_lingsheng:
			Intent intent = new Intent(this, RingManageActivity.class);
			// Request code 16 is the one onActivityResult checks; the "classes" extra of 14 is
			// passed to RingManageActivity unchanged.
			intent.putExtra("classes", 14);
			startActivityForResult(intent, 16);
			break;

		// The alarm is written before the screen closes; the row id that saveAlarm returns is not
		// used here.
		case R.id.xyka_save:
			saveAlarm();
			finish();

			break;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The label comes from RingManageActivity's static name field, not from the returned
		// extras, so it shows the same value that saveAlarm will store.
		if (requestCode == 16 && resultCode == RESULT_OK) {

			Bundle bundle = data.getExtras();
			String localMp3Name = bundle.getString("localMp3Name");
			if (RingManageActivity.localMp3Name == null
					|| RingManageActivity.localMp3Name.equals("")) {
				tv_ring.setText("默认铃声");
			} else {
				tv_ring.setText(RingManageActivity.localMp3Name);
			}
		}

	}

	/**
	 * Converts the 0-based month to 1-based and passes the text through yyyy-MM-dd parsing and
	 * formatting to zero-pad it, so month index 2 and day 5 become "-03-05"; mMonth keeps the
	 * 1-based month.
	 */
	DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			String data = new StringBuilder().append(year).append("-")
					.append(monthOfYear + 1).append("-").append(dayOfMonth)
					.toString();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			try {
				Date d = sdf.parse(data);
				tv_riqi.setText(sdf.format(d));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			mYear = year;
			mMonth = monthOfYear + 1;
			mDay = dayOfMonth;
		}

	};
	/**
	 * Parsing "9:5" with HH:mm and formatting it again gives "09:05", the padded form that
	 * showTime later splits on ":".
	 */
	TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			String data = new StringBuilder().append(hourOfDay).append(":")
					.append(minute).toString();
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

	/**
	 * Seeds the dialog from whatever date text is showing, either the padded form from
	 * dateListener or updatePrefs or the unpadded form from initViews.
	 */
	private void showData() {

		// the shown month is 1-based, the dialog expects a 0-based month
		DatePickerDialog dialog = new DatePickerDialog(this, dateListener,
				Integer.parseInt(tv_riqi.getText().toString().split("-")[0]),
				Integer.parseInt(tv_riqi.getText().toString().split("-")[1]) - 1,
				Integer.parseInt(tv_riqi.getText().toString().split("-")[2]));
		dialog.show();
	}

	/**
	 * Opens a 24-hour picker seeded from the hour and minute currently in tv_time.
	 */
	private void showTime() {
		TimePickerDialog timePicDia = new TimePickerDialog(this, timeListener,
				Integer.parseInt(tv_time.getText().toString().split(":")[0]),
				Integer.parseInt(tv_time.getText().toString().split(":")[1]),
				true);
		timePicDia.show();

	}

	/**
	 * Everything is read from the text fields: date text ending in "-05" with time "09:05" gives
	 * "05,09:05:00", while the unpadded default day gives "5,09:05:00". An empty title falls back
	 * to "信用卡", and the ring comes from the shared static fields.
	 */
	private long saveAlarm() {
		NewAlarm alarm = new NewAlarm();
		// monthly reminder: day of month plus time of day
		String times = new StringBuilder()
				.append(tv_riqi.getText().toString().split("-")[2]).append(",")
				.append(tv_time.getText()).append(":").append("00").toString();
		alarm.enabled = true;
		alarm.alarmtime = times;
		alarm.timetype = 4;
		alarm.id = mId;
		alarm.cfrom = 1;
		if (et_title.getText().toString().equals("")) {
			alarm.lable = "信用卡";
		} else {
			alarm.lable = et_title.getText().toString();
		}
		alarm.beizu = et_beizhu.getText().toString().equals("") ? "" : et_beizhu
				.getText().toString();
		alarm.alerturl = RingManageActivity.localMp3Path;
		alarm.alarmname = RingManageActivity.localMp3Name;
		alarm.type = 15;

		long rowId = 0;
		// A new alarm takes its row id as its id and keeps it in mId, so a second save from this
		// screen updates that row; GetTimesDate receives 0 after an insert and 1 after an update.
		if (alarm.id == -1) {
			rowId = NewAlarms.addAlarm_date(this, alarm);
			alarm.id = (int) rowId;
			System.out.println("-----------------" + alarm.id);
			NewAlarms.GetTimesDate(this, alarm, alarm.timetype + "",
					alarm.alarmtime, 0);
			mId = alarm.id;
		} else {
			NewAlarms.Update(this, alarm);
			NewAlarms.GetTimesDate(this, alarm, alarm.timetype + "",
					alarm.alarmtime, 1);
		}

		
		// rowId is still 0 on the update path; only an insert sets it.
		return rowId;
	}
}
