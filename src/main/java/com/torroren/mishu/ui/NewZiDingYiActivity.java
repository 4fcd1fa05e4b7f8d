/*
 * Screen for creating or editing a custom alarm. It either starts from defaults or loads a stored
 * alarm whose id arrives in the "alarm_id" extra. Picker dialogs and a ring chooser fill text
 * views, and the text in those views is the state that saveAlarm later parses. The repeat days
 * live in the selected flags and in the Stimess string, and both are kept in step by updatePrefs
 * and the cycle dialog. The ringtone choice travels through the static fields of
 * RingManageActivity rather than through instance state.
 */
package com.torroren.mishu.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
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

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class NewZiDingYiActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout ll_zidingyi_titlebar_back;
	private LinearLayout zidingyi_title, zidingyi_neirong, zidingyi_zhouqi,
			zidingyi_time, zidingyi_date, zidingyi_lingsheng;
	private TextView tv_zidingyi_zhouqi, tv_zidingyi_time, tv_zidingyi_date,
			tv_zidingyi_ring;
	private TextView zidingyi_save;
	private static final int ALARM_RINGTONE_PICKED = 3;
	private final int MUTI_CHOICE_DIALOG = 1;
	private EditText et_zidingyi_title, et_zidingyi_neirong, et_beizhu;
	/**
	 * DateFormatSymbols indexes weekday names by Calendar constants, where Sunday is 1, so values
	 * reorders them to start on Monday to match the dialog rows.
	 */
	String[] weekdays = new DateFormatSymbols().getWeekdays();
	String[] values = new String[] { weekdays[Calendar.MONDAY],
			weekdays[Calendar.TUESDAY], weekdays[Calendar.WEDNESDAY],
			weekdays[Calendar.THURSDAY], weekdays[Calendar.FRIDAY],
			weekdays[Calendar.SATURDAY], weekdays[Calendar.SUNDAY] };
	/**
	 * One flag per dialog row, Monday first; row i corresponds to stored day number i + 1.
	 */
	boolean[] selected = new boolean[7];
	private NewAlarm mOriginalAlarm;
	private NewAlarm.DaysOfWeek mDaysOfWeek = new NewAlarm.DaysOfWeek(0);
	Calendar calendar = Calendar.getInstance();
	/**
	 * Selected repeat days as one-based numbers joined by "|", for example "1|3" for Monday and
	 * Wednesday; empty means a one-shot alarm.
	 */
	private String Stimess = "";
	private int mHour, mMinutes;
	private int mday, mmonth, myear;
	private int mId;// 获取闹钟ID，如果为-1则表示新增
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zidingyiactivity);
		// The ring fields are static and shared with RingManageActivity, so they are cleared here
		// to stop an earlier screen's choice from leaking into this alarm.
		RingManageActivity.localMp3Path = null;
		RingManageActivity.localMp3Name = "";
		initViews();
		initEvent();
		mId = getIntent().getIntExtra("alarm_id", -1);
		if (mId != -1) {
			// If the query returns several rows, the loop keeps the last one; if it returns none,
			// the screen closes instead of editing nothing.
			Cursor c = NewAlarms.GetList(this, "where _id=" + mId);
			NewAlarm alarm = null;
			while (c.moveToNext()) {
				alarm = new NewAlarm(c);
			}
			if (alarm == null) {
				finish();
			} else {
				updatePrefs(alarm);
			}
		} else {
			new NewAlarm();
		}

	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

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
		et_beizhu = (EditText) findViewById(R.id.et_beizhu);

		// Defaults to ten minutes from now, and Calendar rolls over hour and day, so 23:55 becomes
		// 00:05 with the date advanced. The date text is not zero-padded (year-M-d), which
		// showData still parses.
		calendar.add(Calendar.MINUTE, 10);
		int minute = calendar.get(Calendar.MINUTE);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		String data = new StringBuilder().append(year).append("-")
				.append(month + 1).append("-").append(day).toString();
		String time = new StringBuilder().append(hour).append(":")
				.append(minute).toString();
		tv_zidingyi_date.setText(data);
		SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
		tv_zidingyi_time.setText(sdf2.format(calendar.getTime()));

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
	 * Fills the form from a stored alarm. The date and time shown come from getNextAlarm rather
	 * than the raw alarmtime string.
	 */
	private void updatePrefs(NewAlarm alarm) {

		mId=alarm.id;
		et_zidingyi_title.setText(alarm.lable);
		String time = alarm.alarmtime;
		Date timess = alarm.getNextAlarm(alarm.timetype, alarm.alarmtime);
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
		tv_zidingyi_date.setText(sdf1.format(timess));
		tv_zidingyi_time.setText(sdf2.format(timess));
		RingManageActivity.localMp3Path = alarm.alerturl;
		RingManageActivity.localMp3Name = alarm.alarmname;
		if (alarm.alarmname != null && !alarm.alarmname.equals("")) {
			tv_zidingyi_ring.setText(alarm.alarmname);
		} else {
			tv_zidingyi_ring.setText("默认铃声");
		}

		if (alarm.beizu != null && !alarm.beizu.equals("")) {
			et_beizhu.setText(alarm.beizu);
		} else {
			et_beizhu.setText("");
		}

		if (alarm.message != null && !alarm.message.equals("")) {
			et_zidingyi_neirong.setText(alarm.message);
		} else {
			et_zidingyi_neirong.setHint("请输入内容");
		}

		String[] xingqi = { "星期零", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六",
				"星期日" };
		// Repeating alarms store entries such as "1,08:30:00|3,08:30:00". Each entry's day number
		// sets selected[n-1], picks the label xingqi[n] (so 7 gives 星期日) and rebuilds Stimess as
		// "1|3".
		if (alarm.timetype != 1) {
			String selectedStr = "";
			Stimess = "";
			String linshi[] = time.split("\\|");
			for (int i = 0; i < linshi.length; i++) {
				int jiaobiao = Integer
						.parseInt((linshi[i].split(","))[0].toString());
				selected[jiaobiao - 1] = true;
				selectedStr = selectedStr + xingqi[jiaobiao] + " ";
				Stimess += linshi[i].split(",")[0] + "|";
			}
			tv_zidingyi_zhouqi.setText(selectedStr);
			if (Stimess != "") {
				Stimess = Stimess.substring(0, Stimess.length() - 1);
			}

		} else {
			Stimess = "";
			tv_zidingyi_zhouqi.setText("响铃一次");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_zidingyi_titlebar_back:
			finish();
			break;
		case R.id.zidingyi_title:
			et_zidingyi_title.setText("");
			break;
		case R.id.zidingyi_zhouqi:
			// showDialog builds the dialog once through onCreateDialog and reuses it afterwards,
			// so it keeps pointing at the same selected array.
			showDialog(MUTI_CHOICE_DIALOG);
			break;
		case R.id.zidingyi_date:
			showData();
			break;
		case R.id.zidingyi_time:
			showTime();
			break;
		case R.id.zidingyi_lingsheng:
			Intent intent = new Intent(NewZiDingYiActivity.this,
					RingManageActivity.class);
			intent.putExtra("classes", 17);
			// The result comes back to onActivityResult under request code 16.
			startActivityForResult(intent, 16);
			break;
		case R.id.zidingyi_save:
			saveAlarm();
			// The alarm is written before the screen closes; saveAlarm returns only after the
			// NewAlarms calls finish.
			finish();
			break;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 16 && resultCode == RESULT_OK) {
			// 读取返回值
			Bundle extras = data.getExtras();
			String localMp3Name = extras.getString("localMp3Name");
			// The label is read from the static RingManageActivity.localMp3Name, not from the
			// returned extras, so the static fields are what saveAlarm stores.
			if (RingManageActivity.localMp3Name != null
					&& !RingManageActivity.localMp3Name.equals("")) {
				tv_zidingyi_ring
						.setText(RingManageActivity.localMp3Name.toString());
			} else {
				tv_zidingyi_ring.setText("默认铃声");
			}

		}
	}

	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case MUTI_CHOICE_DIALOG:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("周期");
			// Each tick updates both selected and mDaysOfWeek at the row index, where Monday is 0.
			DialogInterface.OnMultiChoiceClickListener mutiListener = new DialogInterface.OnMultiChoiceClickListener() {

				public void onClick(DialogInterface dialogInterface, int which,
						boolean isChecked) {

					selected[which] = isChecked;
					mDaysOfWeek.set(which, isChecked);
				}
			};
			builder.setMultiChoiceItems(values, selected, mutiListener);
			DialogInterface.OnClickListener btnListener = new DialogInterface.OnClickListener() {

				// Rebuilds Stimess and the label from every checked row. For example, Monday and
				// Wednesday checked give Stimess "1|3". If nothing is checked, Stimess stays empty
				// and the label reads 响铃一次, which makes saveAlarm store a one-shot alarm.
				public void onClick(DialogInterface dialog, int which) {
					// 输出选择后的结果
					String selectedStr = "";
					Stimess = "";
					for (int i = 0; i < selected.length; i++) {
						if (selected[i]) {
							selectedStr = selectedStr + " " + values[i];
							Stimess += (i + 1) + "|";
						}
					}

					if (Stimess != "") {
						Stimess = Stimess.substring(0, Stimess.length() - 1);
					}
					if (selectedStr != "") {
						tv_zidingyi_zhouqi.setText(selectedStr);
					} else {
						tv_zidingyi_zhouqi.setText("响铃一次");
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

		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			myear = year;
			mmonth = monthOfYear + 1;
			mday = dayOfMonth;
			// Round-tripping through yyyy-MM-dd zero-pads the fields, so a month of 5 and a day of
			// 7 are shown as 05 and 07.
			String data = new StringBuilder().append(year).append("-")
					.append(monthOfYear + 1).append("-").append(dayOfMonth)
					.toString();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			try {
				Date d = sdf.parse(data);
				tv_zidingyi_date.setText(sdf.format(d));
			} catch (ParseException e) {
				e.printStackTrace();
			}

		}

	};

	/**
	 * Requires the date text to have three numeric parts separated by "-". initViews, updatePrefs
	 * and dateListener all write it that way.
	 */
	void showData() {
		// the picker expects a zero-based month, the text shows it one-based
		DatePickerDialog dialog = new DatePickerDialog(
				this,
				dateListener,
				Integer.parseInt(tv_zidingyi_date.getText().toString()
						.split("-")[0]),
				Integer.parseInt(tv_zidingyi_date.getText().toString()
						.split("-")[1]) - 1,
				Integer.parseInt(tv_zidingyi_date.getText().toString()
						.split("-")[2]));

		dialog.show();
	}

	TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener() {

		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// Parsing and reformatting with HH:mm pads the values, so 8 and 5 are shown as 08:05.
			String str = new StringBuilder().append(hourOfDay).append(":")
					.append(minute).toString();
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			try {
				Date d = sdf.parse(str);
				tv_zidingyi_time.setText(sdf.format(d));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			mHour = hourOfDay;
			mMinutes = minute;
		}

	};

	private void showTime() {
		// Reads the hour and minute back from the "HH:mm" text and opens the picker in 24-hour
		// mode.
		TimePickerDialog timePicDia = new TimePickerDialog(this, timeListener,
				Integer.parseInt(tv_zidingyi_time.getText().toString()
						.split(":")[0]),
				Integer.parseInt(tv_zidingyi_time.getText().toString()
						.split(":")[1]), true);
		timePicDia.show();

	}

	/**
	 * Builds a fresh NewAlarm from the form, keeping mId so that -1 inserts and any other id
	 * updates. Returns the new row id, or 0 when updating.
	 */
	private long saveAlarm() {
		NewAlarm alarm = new NewAlarm();
		long rowId = 0;
		alarm.enabled = true;
		alarm.timetype=1;
		alarm.id = mId;
		alarm.cfrom = 1;// 1:为自定义闹钟中的
		// For repeating alarms, each day number is paired with the shown time plus ":00". For
		// example, "1|3" at 08:30 becomes "1,08:30:00|3,08:30:00|" with timetype 3.
		if (Stimess != "") {
			String times = "";
			String[] linshi = Stimess.split("\\|");
			for (int i = 0; i < linshi.length; i++) {
				times += (linshi[i].toString() + ","
						+ tv_zidingyi_time.getText().toString() + ":00" + "|");
			}

			if (times != "") {
				times = times.substring(0, times.length() - 0);
			}
			alarm.alarmtime = times;
			alarm.timetype = 3;
		} else {
			
			// For one-shot alarms, the date dashes become slashes and the seconds are fixed at 00,
			// giving the form "yyyy/MM/dd HH:mm:00" with timetype 1.
			alarm.alarmtime = tv_zidingyi_date.getText().toString().replace('-', '/') + " "
					+ tv_zidingyi_time.getText() + ":00";
			alarm.timetype = 1;
		}

		// An empty title falls back to 自定义; empty content and remark fields are stored as empty
		// strings.
		if (et_zidingyi_title.getText().toString().equals("")) {
			alarm.lable = "自定义";
		} else {
			alarm.lable = et_zidingyi_title.getText().toString();
		}
		if (et_zidingyi_neirong.getText().toString().equals("")) {
			alarm.message = "";
		} else {
			alarm.message = et_zidingyi_neirong.getText().toString();
		}
		if (et_beizhu.getText().toString().equals("")) {
			alarm.beizu = "";
		} else {
			alarm.beizu = et_beizhu.getText().toString();
		}
		alarm.alerturl = RingManageActivity.localMp3Path;
		alarm.alarmname = RingManageActivity.localMp3Name;
		alarm.type = 1;
		if (alarm.id == -1) {
			// The row id from the insert is copied into alarm.id before GetTimesDate runs, so the
			// times it computes belong to the new row. It is also copied to mId, so a second save
			// on the same screen would update that row instead of inserting again.
			rowId = NewAlarms.addAlarm_date(this, alarm);
			alarm.id =(int) rowId;

			NewAlarms.GetTimesDate(this, alarm, alarm.timetype + "",
					alarm.alarmtime,0);
			mId = alarm.id;
		} else {

			NewAlarms.Update(this, alarm);
			// Updates pass 1 as the last argument where inserts pass 0; the alarm's type and time
			// string are handed over in both cases.
			NewAlarms.GetTimesDate(this, alarm, alarm.timetype + "",
					alarm.alarmtime,1);
		}

		return rowId;

	}

}
