/*
 * Creates or edits a reminder of type 12 whose default title is 记账. onCreate clears the ringtone
 * fields shared with RingManageActivity and shows a time ten minutes from now; when an alarm_id
 * extra is given, it loads that row and fills the form through updatePrefs. The form's state lives
 * in the time TextView, the selected array and the Stimess day string, and the time picker, the
 * weekday dialog and the ringtone screen each update that state. Saving builds a NewAlarm from the
 * state, inserts it or updates the row identified by mId, calls NewAlarms.GetTimesDate, and closes
 * the screen.
 */
package com.torroren.mishu.ui;

import android.app.Activity;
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

/**
 * 新建日程
 **/
public class JiZhangActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout biaoti, beizhu, lingsheng;
	private TextView tv_zhouqi, tv_lingsheng;
	private TimePicker timePicker;
	private Uri myUri = null;
	private static final int ALARM_RINGTONE_PICKED = 3;
	private LinearLayout ll_jizhang_titlebar_back;
	private TextView tv_save,tv_time;
	private EditText et_biaoti, et_beizhu;
	private int mYear;
	private int mMonth;
	private int mDay;
	private final int MUTI_CHOICE_DIALOG = 1;
	/**
	 * DateFormatSymbols gives weekday names in the default locale, indexed by Calendar constants
	 * where Sunday is 1, so values reorders them Monday first to match indexes 0-6 of selected.
	 */
	String[] weekdays = new DateFormatSymbols().getWeekdays();
	String[] values = { weekdays[Calendar.MONDAY], weekdays[Calendar.TUESDAY],
			weekdays[Calendar.WEDNESDAY], weekdays[Calendar.THURSDAY],
			weekdays[Calendar.FRIDAY], weekdays[Calendar.SATURDAY],
			weekdays[Calendar.SUNDAY] };
	/**
	 * Checked state for the weekday dialog, where index 0 is Monday; index i is saved as day
	 * number i+1.
	 */
	boolean[] selected = new boolean[7];
	private NewAlarm.DaysOfWeek mDaysOfWeek = new NewAlarm.DaysOfWeek(0);// 获取周期
	/**
	 * Holds the chosen day numbers joined by '|', e.g. "1|3" for Monday and Wednesday; an empty
	 * string means the entry rings once.
	 */
	private String Stimess = "";
	private int mHour;
	private int mMinutes;
	private LinearLayout zhouqi;
	private NewAlarm mOriginalAlarm;
	Calendar calendar = Calendar.getInstance();
	private LinearLayout  jizhang_time;
	/**
	 * Stays -1 for a new entry; otherwise it is the _id of the row being edited, and saveAlarm
	 * uses it to choose between insert and update.
	 */
	private int mId = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jizhangactivity);
		// The ringtone path and name are static fields of RingManageActivity, so without this
		// reset a value left by an earlier screen would be saved with this entry.
		RingManageActivity.localMp3Path = null;
		RingManageActivity.localMp3Name = "";
		initViews();
		initEvents();
		NewAlarm alarm = null;
		//是否新建
		mId = getIntent().getIntExtra("alarm_id", -1);
		if (mId != -1) {

			Cursor c = NewAlarms
					.GetList(this, "where _id="
							+ mId);
			// If several rows match, the last one read is kept; if none match, alarm stays null
			// and the screen closes.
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

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void updatePrefs(NewAlarm alarm) {
		mId = alarm.id;
		et_biaoti.setText(alarm.lable);
		String time = alarm.alarmtime;
		Date timess = null;
		NewAlarm zhi = new NewAlarm();
		// The shown time is the next occurrence that getNextAlarm computes from the stored type
		// and time string, formatted as HH:mm.
		timess = zhi.getNextAlarm(alarm.timetype, alarm.alarmtime);
		SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
		tv_time.setText(sdf2.format(timess));
		// Copying the stored ringtone into the shared static fields means that saving without
		// picking a new ringtone keeps the old one.
		RingManageActivity.localMp3Path = alarm.alerturl;
		RingManageActivity.localMp3Name = alarm.alarmname;
		if (alarm.alarmname != null && !alarm.alarmname.equals("")) {
			tv_lingsheng.setText(alarm.alarmname);
		} else {
			tv_lingsheng.setText("默认铃声");
		}
		if (alarm.beizu != null && !alarm.beizu.equals("")) {
			et_beizhu.setText(alarm.beizu);

		} else {
			et_beizhu.setText("");
		}
		
		// Index 0 is a placeholder, so a stored day number from 1 to 7 picks the Monday-to-Sunday
		// label directly.
		String[] xingqi = { "星期零", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六",
				"星期日" };
		if (alarm.timetype != 1) {
			String selectedStr = "";
			Stimess = "";
			// Repeating entries store "day,HH:mm:ss" items joined by '|'; e.g.
			// "1,08:00:00|5,08:00:00" checks selected[0] and selected[4], shows 星期一 星期五 and
			// rebuilds Stimess as "1|5".
			String[] linshi = time.split("\\|");
			for (int i = 0; i < linshi.length; i++) {
				int jiaobiao = Integer.parseInt(linshi[i].split(",")[0]);
				selected[jiaobiao - 1] = true;
				selectedStr += xingqi[jiaobiao] + " ";
				Stimess += linshi[i].split(",")[0] + "|";
			}
			tv_zhouqi.setText(selectedStr);
			if (Stimess != "")
				Stimess = Stimess.substring(0, Stimess.length() - 1);
		} else {
			Stimess = "";
			tv_zhouqi.setText("响铃一次");
		}
	}

	private void initViews() {
		ll_jizhang_titlebar_back = (LinearLayout) findViewById(R.id.ll_jizhang_titlebar_back);
		zhouqi =  (LinearLayout) findViewById(R.id.zhouqi);
		biaoti = (LinearLayout) findViewById(R.id.title);
		beizhu = (LinearLayout) findViewById(R.id.beizhu);
		lingsheng = (LinearLayout) findViewById(R.id.lingsheng);
		tv_save = (TextView) findViewById(R.id.jizhang_save);
		et_biaoti = (EditText) findViewById(R.id.et_title);
		et_beizhu = (EditText) findViewById(R.id.et_beizhu);
		tv_zhouqi = (TextView) findViewById(R.id.tv_zhouqi);
		tv_lingsheng = (TextView) findViewById(R.id.tv_ring);
		tv_time = (TextView) findViewById(R.id.tv_time);
		jizhang_time = (LinearLayout) findViewById(R.id.jizhang_time);

		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		// The default time is ten minutes from now, zero-padded as HH:mm; showTime and saveAlarm
		// later parse this text.
		calendar.add(Calendar.MINUTE, 10);
		int minute = calendar.get(Calendar.MINUTE);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		String sysdate = year + "-" + (month + 1) + "-" + day;
		String systimes = hour + ":" + minute;

		SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
		tv_time.setText(sdf2.format(calendar.getTime()));
	}

	private void initEvents() {
		ll_jizhang_titlebar_back.setOnClickListener(this);
		zhouqi.setOnClickListener(this);
		lingsheng.setOnClickListener(this);
		tv_save.setOnClickListener(this);
		jizhang_time.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.zhouqi:
			// The dialog is built by onCreateDialog on first use and then reused, so its checks
			// start from the selected array, including days loaded by updatePrefs.
			showDialog(MUTI_CHOICE_DIALOG);
			break;
		case R.id.ll_jizhang_titlebar_back:
			this.finish();
			break;

		case R.id.jizhang_time:
			showTime();

			break;

		case R.id.lingsheng:
			intent = new Intent(this, RingManageActivity.class);
			intent.putExtra("classes", 6);
			// The same request code, 16, is matched in onActivityResult.
			startActivityForResult(intent, 16);
			break;
		case R.id.jizhang_save:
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
		if (requestCode == 16 && resultCode == Activity.RESULT_OK) {
			Bundle bundle = data.getExtras();
			String localMp3Name = bundle.getString("localMp3Name");

			// The label is taken from the static RingManageActivity.localMp3Name; a null or empty
			// name shows 默认铃声.
			if (RingManageActivity.localMp3Name != null
					&& !RingManageActivity.localMp3Name.equals("")) {
				tv_lingsheng.setText(RingManageActivity.localMp3Name);
			} else {
				tv_lingsheng.setText("默认铃声");
			}
		}
	}

	private void showTime() {
		// The picker opens in 24-hour mode at the time currently shown, parsed from the "HH:mm"
		// text.
		TimePickerDialog timePicDia = new TimePickerDialog(JiZhangActivity.this, timeListener,
				Integer.parseInt(tv_time.getText().toString().split(":")[0]), Integer.parseInt(tv_time.getText().toString().split(":")[1]), true);
		timePicDia.show();
	}
	
	TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			String time = hourOfDay + ":" + minute;
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			try {

				// Parsing and reformatting zero-pads the picked values, e.g. 9 and 5 become
				// "09:05", which keeps the string comparison in saveAlarm in time order.
				Date d1 = sdf.parse(time);// 定义和实例化时间对象d1
				tv_time.setText(sdf.format(d1));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			mHour = hourOfDay;
			mMinutes = minute;
		}
	};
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
					// Ticking a day changes only the in-memory state; Stimess and the label are
					// rebuilt when 确定 is pressed.
					selected[which] = isChecked;
					mDaysOfWeek.set(which, isChecked);
				}
			};
			builder.setMultiChoiceItems(values, selected, mutiListener);
			DialogInterface.OnClickListener btnListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					String selectedStr = "";
					Stimess = "";
					// E.g. with Monday and Friday checked, Stimess becomes "1|5" once the trailing
					// '|' is cut; with nothing checked, Stimess stays empty and the label reads
					// 响铃一次.
					for (int i = 0; i < selected.length; i++) {
						if (selected[i]) {
							selectedStr += " " + values[i];
							Stimess += (i + 1) + "|";
						}
					}
					if (Stimess != "")
						Stimess = Stimess.substring(0, Stimess.length() - 1);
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

		default:
			break;
		}
		return dialog;
	}

	private long saveAlarm() {
		NewAlarm alarm = new NewAlarm();

		alarm.enabled = true;
		alarm.id = mId;
		alarm.cfrom = 1;
		String title = et_biaoti.getText().toString();
		// A blank title falls back to 记账.
		if ("".equals(title))
			title = "记账";
		alarm.lable = title;
		alarm.beizu = et_beizhu.getText().toString()
				.equals("") ? "" : et_beizhu.getText().toString();
		alarm.alerturl = RingManageActivity.localMp3Path;
		alarm.alarmname = RingManageActivity.localMp3Name;
		alarm.type = 12;
		alarm.timetype = 3;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		// Both strings are zero-padded HH:mm, so string order matches time order: at 14:30, a
		// chosen 09:00 sorts lower and the date moves to tomorrow.
		if (tv_time.getText().toString().compareTo(new SimpleDateFormat("HH:mm").format(curDate)) < 0) curDate = new Date(curDate.getTime() + 24 * 3600000L);// 时间已过则定在明天
		String str = formatter.format(curDate);
		if (Stimess != "") {
			String times = "";
			// Each day number is paired with the shown time, e.g. Stimess "1|5" with 08:05 gives
			// "1,08:05:00|5,08:05:00|".
			String[] linshi = Stimess.split("\\|");
			for (int i = 0; i < linshi.length; i++) {

				times += linshi[i].toString() + ","
						+ tv_time.getText().toString() + ":00" + "|";

			}
			if (times != "")
				times = times.substring(0, times.length());
			alarm.alarmtime = times;
			alarm.timetype = 3;
		} else {
			// One-time entries use today's date, or tomorrow's when the time has passed, as
			// "yyyy/MM/dd HH:mm:ss".
			alarm.alarmtime = str.replace('-', '/') + " "
					+ tv_time.getText().toString() + ":00";
			alarm.timetype = 1;
		}

		long rowId = 0;
		// A new row takes the id returned by addAlarm_date before GetTimesDate runs with 0; an
		// edit calls Update and then GetTimesDate with 1, and returns a rowId of 0.
		if (alarm.id == -1) {
			rowId = NewAlarms.addAlarm_date(this, alarm);
			alarm.id = (int) rowId;
			System.out.println("-----------------" + alarm.id);
			NewAlarms.GetTimesDate(this, alarm, "" + alarm.timetype,
					alarm.alarmtime, 0);
			mId = alarm.id;
		} else {
			NewAlarms.Update(this, alarm);
			NewAlarms.GetTimesDate(this, alarm, "" + alarm.timetype,
					alarm.alarmtime, 1);
		}
		return rowId;
	}
}
