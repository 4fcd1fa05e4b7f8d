/*
 * Screen for creating or editing a sleep alarm: the user picks a time, repeat days, a ring, a
 * title and a note, then saves it through NewAlarms. onCreate resets the ring choice, fills the
 * default time, and for an existing alarm loads its row into the widgets with updatePrefs. The
 * weekday dialog and updatePrefs both keep the shared selected array and the Stimess day string in
 * step. The ring choice is shared with RingManageActivity through its static fields, and saveAlarm
 * reads the time back from tv_time's "HH:mm" text.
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

public class ShuiJiaoActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_zhouqi, tv_ring, tv_save, tv_time;
	private EditText et_beizhu, sj_tv_title;
	private LinearLayout back, zhouqi, beizhu, shijian, lingsheng;
	/**
	 * Day numbers 1 to 7 (Monday first) joined by "|", such as "1|3"; empty means the alarm rings
	 * once.
	 */
	private String Stimess = "";
	private Uri myUri = null;

	private int mHour;
	private int mMinutes;

	private final int MUTI_CHOICE_DIALOG = 1;

	/**
	 * DateFormatSymbols indexes weekday names by Calendar constants, where Sunday is 1, so values
	 * reorders them Monday first: index 0 is Monday and index 6 is Sunday, which is day number
	 * index + 1.
	 */
	String[] weekdays = new DateFormatSymbols().getWeekdays();
	String[] values = {weekdays[Calendar.MONDAY], weekdays[Calendar.TUESDAY],
			weekdays[Calendar.WEDNESDAY], weekdays[Calendar.THURSDAY],
			weekdays[Calendar.FRIDAY], weekdays[Calendar.SATURDAY],
			weekdays[Calendar.SUNDAY], };
	/**
	 * Checked state of each entry in values; the dialog shows it and updatePrefs fills it, so both
	 * views of the day choice agree.
	 */
	boolean[] selected = new boolean[7];
	private NewAlarm.DaysOfWeek mDaysOfWeek = new NewAlarm.DaysOfWeek(0);
	Calendar calendar = Calendar.getInstance();
	/**
	 * -1 marks an alarm that has not been stored yet; saveAlarm chooses between insert and update
	 * with it.
	 */
	private int mId = -1;

	private NewAlarm mOriginalAlarm;
	private int myear;
	private int mmonth;
	private int mday;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shuijiaoactivity);
		// Clears the static ring choice so a new alarm does not inherit the ring picked on an
		// earlier screen.
		RingManageActivity.localMp3Path = null;
		RingManageActivity.localMp3Name = "";
		initViews();
		initEvents();
		mId = getIntent().getIntExtra("alarm_id", -1);
		NewAlarm alarm = null;
		if (mId != -1) {
			// Only the last matching row is kept; if none matches, the screen closes instead of
			// editing nothing.
			Cursor c = NewAlarms.GetList(this, "where _id=" + mId);
			while (c.moveToNext()) {
				alarm = new NewAlarm(c);
			}
			if (alarm == null) {
				finish();
			} else {
				updatePrefs(alarm);
			}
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

	private void updatePrefs(NewAlarm alarm) {
		mId = alarm.id;
		sj_tv_title.setText(alarm.lable);
		String time = alarm.alarmtime;

		NewAlarm zhi = new NewAlarm();
		// The shown time comes from the next firing date of the stored schedule, not from parsing
		// alarmtime directly.
		Date timess = zhi.getNextAlarm(alarm.timetype, alarm.alarmtime);
		SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
		tv_time.setText(sdf2.format(timess));
		// Copied into the statics because saveAlarm reads the ring from there, whether or not the
		// user opens the ring picker again.
		RingManageActivity.localMp3Path = alarm.alerturl;
		RingManageActivity.localMp3Name = alarm.alarmname;
		if (alarm.alarmname != null && !alarm.alarmname.equals("")) {
			tv_ring.setText(alarm.alarmname);
		} else {
			tv_ring.setText("默认铃声");
		}
		if (alarm.beizu != null && !alarm.beizu.equals("")) {
			et_beizhu.setText(alarm.beizu);
		} else {
			et_beizhu.setText("");
		}
		String[] linshi;
		String[] xingqi = new String[] { "星期零", "星期一", "星期二", "星期三", "星期四", "星期五",
				"星期六", "星期日" };
		String selectedStr = "";
		// Any type other than 1 is read as a day list, the format saveAlarm writes with type 3.
		if (alarm.timetype != 1) {
			Stimess = "";
			// For "1,07:30:00|3,07:30:00|", split drops the trailing empty entry, giving two
			// items; this marks selected[0] and selected[2], shows "星期一 星期三 " and sets Stimess to
			// "1|3".
			linshi = time.split("\\|");
			for (int i = 0; i < linshi.length; i++) {
				int jiaobiao = Integer.parseInt(linshi[i].split(",")[0]);
				// Day numbers are expected in 1 to 7; selected is zero-based while xingqi is
				// indexed by the day number itself, so its slot 0 is not reached.
				selected[jiaobiao - 1] = true;
				selectedStr = selectedStr + xingqi[jiaobiao] + " ";
				Stimess = Stimess + linshi[i].split(",")[0].toString() + "|";
			}
			tv_zhouqi.setText(selectedStr);
			if (Stimess != "") {
				Stimess = Stimess.substring(0, Stimess.length() - 1);
			}
		} else {
			Stimess = "";
			tv_zhouqi.setText("响铃一次");
		}
	}

	private void initViews() {
		back = (LinearLayout) findViewById(R.id.ll_sleep_titlebar_back);
		zhouqi = (LinearLayout) findViewById(R.id.zhouqi);
		shijian = (LinearLayout) findViewById(R.id.sleep_time);
		beizhu = (LinearLayout) findViewById(R.id.sleep_beizhu);
		lingsheng = (LinearLayout) findViewById(R.id.sleep_lingsheng);
		tv_save = (TextView) findViewById(R.id.sleep_save);
		tv_zhouqi = (TextView) findViewById(R.id.tv_zhouqi);
		tv_time = (TextView) findViewById(R.id.tv_time);
		et_beizhu = (EditText) findViewById(R.id.et_beizhu);
		sj_tv_title = (EditText) findViewById(R.id.sj_tv_title);
		tv_ring = (TextView) findViewById(R.id.tv_ring);
		// The default alarm time is ten minutes from now; updatePrefs overwrites it when editing.
		calendar.add(Calendar.MINUTE, 10);
		int minute = calendar.get(Calendar.MINUTE);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		String time_date = year + "-" + (month + 1) + "-" + day;
		String time_time = hour + ":" + minute;
		SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
		// tv_time always holds zero-padded 24-hour "HH:mm", which showTime and saveAlarm parse
		// back.
		tv_time.setText(sdf2.format(calendar.getTime()));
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
		case R.id.sleep_time:
			showTime();
			break;
		case R.id.zhouqi:
			showDialog(MUTI_CHOICE_DIALOG);
			break;
		case R.id.ll_sleep_titlebar_back:
			finish();
			break;
		case R.id.sleep_lingsheng:
			Intent intent = new Intent(this, RingManageActivity.class);
			intent.putExtra("classes", 13);
			// Request code 16 is the one onActivityResult checks for.
			startActivityForResult(intent, 16);
			break;
		case R.id.sleep_beizhu:
			et_beizhu.setFocusable(true);
			break;
		case R.id.sleep_save:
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
		if (requestCode == 16 && resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			String localMp3Name = bundle.getString("localMp3Name");
			// The label is taken from the static field RingManageActivity fills, not from the
			// returned extras.
			if (RingManageActivity.localMp3Name != null
					&& !RingManageActivity.localMp3Name.equals("")) {
				tv_ring.setText(RingManageActivity.localMp3Name);
			} else {
				tv_ring.setText("默认铃声");
			}

		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// showDialog creates this dialog once and reuses it, so it keeps reading and writing the
		// same selected array.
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

			/**
			 * 设置多选菜单项 参数1：菜单数据，这些数据从哪里来自定义 参数2：默认选中状态对应的布尔值 参数3：菜单选中监听器
			 */
			builder.setMultiChoiceItems(values, selected, mutiListener);
			/**
			 * 创建一个按钮单击监听器 当用户点击对话框上"确定"按钮时被调用
			 */
			DialogInterface.OnClickListener btnListener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					String selectedStr = "";
					Stimess = "";
					// Index i maps to day i + 1; Monday and Wednesday checked gives " Monday
					// Wednesday" in the locale's names and Stimess "1|3".
					for (int i = 0; i < selected.length; i++) {
						if (selected[i]) {
							selectedStr += " " + values[i];
							Stimess += (i + 1) + "|";
						}
					}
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

	private TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// Parsing and reformatting pads the values, so 7 and 5 become "07:05".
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
			mHour = hourOfDay;
			mMinutes = minute;
		}
	};

	private void showTime() {
		// Seeds the picker from the hour and minute in tv_time's "HH:mm" text.
		TimePickerDialog timePicDia = new TimePickerDialog(this, timeListener,
				Integer.parseInt(tv_time.getText().toString().split(":")[0]),
				Integer.parseInt(tv_time.getText().toString().split(":")[1]),
				true);
		timePicDia.show();
	}

	/**
	 * Repeating alarms get timetype 3, with one "day,HH:mm:00|" entry per day and the trailing "|"
	 * kept. One-time alarms get timetype 1 with today's date, or tomorrow's when the time has
	 * passed, as "yyyy/MM/dd HH:mm:00". The returned row id is 0 when an existing alarm is updated.
	 */
	private long saveAlarm() {
		NewAlarm alarm = new NewAlarm();
		alarm.enabled = true;
		alarm.id = mId;
		alarm.cfrom = 1;
		String title = sj_tv_title.getText().toString();
		if ("".equals(title)) {
			title = "睡觉";
		}
		alarm.lable = title;
		alarm.beizu = (et_beizhu.getText().toString().equals("")) ? "" : et_beizhu
				.getText().toString();
		alarm.alerturl = RingManageActivity.localMp3Path;
		alarm.alarmname = RingManageActivity.localMp3Name;
		alarm.type = 16;
		alarm.timetype = 3;

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis());
		// Both sides are zero-padded "HH:mm", so string order equals time order: "06:00" set at
		// "22:15" compares lower and the date moves to tomorrow.
		if (tv_time.getText().toString().compareTo(new SimpleDateFormat("HH:mm").format(curDate)) < 0) curDate = new Date(curDate.getTime() + 24 * 3600000L);// 时间已过则定在明天
		String str = formatter.format(curDate);
		if (Stimess != "") {
			String[] linshi;
			String times = "";
			linshi = Stimess.split("\\|");
			for (int i = 0; i < linshi.length; i++) {
				// With Stimess "1|3" and time "07:30" this builds "1,07:30:00|3,07:30:00|".
				times += linshi[i].toString() + ","
						+ tv_time.getText().toString() + ":00" + "|";
			}
			if (times != "") {
				times = times.substring(0, times.length());
			}
			alarm.alarmtime = times;
			alarm.timetype = 3;
		} else {
			// "yyyy-MM-dd" becomes "yyyy/MM/dd" followed by the time with seconds set to 00.
			alarm.alarmtime = str.replace('-', '/') + " "
					+ tv_time.getText().toString() + ":00";
			alarm.timetype = 1;
		}
		long rowId = 0;
		if (alarm.id == -1) {
			rowId = NewAlarms.addAlarm_date(this, alarm);
			// Keeping the new row id in mId lets a later save on this screen update the row
			// instead of inserting again.
			alarm.id = (int) rowId;
			System.out.println("-----------------" + alarm.id);
			// The last argument is 0 after an insert and 1 after an update.
			NewAlarms.GetTimesDate(this, alarm, alarm.timetype + "",
					alarm.alarmtime, 0);
			mId = alarm.id;
		} else {
			NewAlarms.Update(this, alarm);
			NewAlarms.GetTimesDate(this, alarm, alarm.timetype + "",
					alarm.alarmtime, 1);
		}

		return rowId;
	}
}
