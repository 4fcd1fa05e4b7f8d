/*
 * Edits one running alarm. The alarm id comes from the launching intent: -1 starts a blank form,
 * and any other id loads that row from NewAlarms. The screen fills its title, note, ring, time and
 * weekday fields from the loaded alarm or from defaults. A multi-choice dialog, a time picker and
 * RingManageActivity change those fields; RingManageActivity hands back its choice through its
 * static fields. Saving builds a NewAlarm from the screen state, either repeating on the chosen
 * weekdays (timetype 3) or ringing once (timetype 1), then inserts or updates it and closes the
 * screen.
 */
package com.torroren.mishu.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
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

public class PaoBuActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout back; // 返回
	private TextView tv_save; // 保存
	private LinearLayout zhouqi; // 周期
	private LinearLayout shijian; // 时间
	private LinearLayout beizhu; // 备注
	private LinearLayout lingsheng; // 铃声
	private TextView tv_zhouqi; // 周期的，显示
	private TextView tv_time; // 时间的显示
	private TextView et_beizhu; // 备注的显示
	private TextView tv_ring; // 铃声的显示
	/**
	 * Dialog id passed to showDialog and matched in onCreateDialog.
	 */
	private final int MUTI_CHOICE_DIALOG = 1;
	private NewAlarm mOriginalAlarm;
	private EditText pb_tv_title;
	private int mday;
	private int mmonth;
	private int myear;
	private int mHour;
	private int mMinutes;
	String[] weekdays = new DateFormatSymbols().getWeekdays();
	/**
	 * Day names come from the default locale in Monday-first order, so index 0 is Monday and 6 is
	 * Sunday; the saved day number is index+1, so Monday is 1 and Sunday is 7.
	 */
	String[] values = new String[] { weekdays[Calendar.MONDAY],
			weekdays[Calendar.TUESDAY], weekdays[Calendar.WEDNESDAY],
			weekdays[Calendar.THURSDAY], weekdays[Calendar.FRIDAY],
			weekdays[Calendar.SATURDAY], weekdays[Calendar.SUNDAY], };
	/**
	 * One checked flag per entry of values, shared by updatePrefs and the weekday dialog, which
	 * shows and edits this same array.
	 */
	boolean[] selected = new boolean[7];
	private NewAlarm.DaysOfWeek mDaysOfWeek = new NewAlarm.DaysOfWeek(0);
	Calendar calendar = Calendar.getInstance();
	/**
	 * -1 marks an alarm not yet stored, so saveAlarm inserts instead of updating.
	 */
	private int mId =-1;
	/**
	 * Chosen day numbers joined by "|", e.g. "1|3|5"; an empty string makes saveAlarm store a
	 * one-time alarm.
	 */
	private String Stimess="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paobuactivity);
		// Clears the ring choice shared with RingManageActivity so an earlier screen's pick does
		// not carry over; updatePrefs refills it for an existing alarm.
		RingManageActivity.localMp3Path=null;
		RingManageActivity.localMp3Name="";
		initViews();
		initEvents();
		mId = getIntent().getIntExtra("alarm_id", -1);
		NewAlarm alrm = null;
		if (mId != -1) 
		{
			// The id goes straight into the where clause; if several rows match, the loop keeps
			// the last one, and if none match the screen closes.
			Cursor c = NewAlarms.GetList(this,"where _id="+mId);
			while (c.moveToNext()) 
			{
				alrm = new NewAlarm(c);	
			}
			if(alrm==null){
				finish();
			}else{
				updatePrefs(alrm);
			}
		}else{
			alrm = new NewAlarm();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initViews() {
		back = (LinearLayout) findViewById(R.id.ll_paobu_titlebar_back);
		pb_tv_title = (EditText) findViewById(R.id.pb_tv_title);
		zhouqi = (LinearLayout) findViewById(R.id.zhouqi);
		shijian = (LinearLayout) findViewById(R.id.paobu_time);
		beizhu = (LinearLayout) findViewById(R.id.paobu_beizhu);
		lingsheng = (LinearLayout) findViewById(R.id.paobu_lingsheng);
		tv_save = (TextView) findViewById(R.id.paobu_save);
		tv_zhouqi = (TextView) findViewById(R.id.tv_zhouqi);
		tv_time = (TextView) findViewById(R.id.tv_time);
		et_beizhu = (TextView) findViewById(R.id.et_beizhu);
		tv_ring = (TextView) findViewById(R.id.tv_ring);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		// The default time is ten minutes from now, e.g. 9:55 shows as "10:05"; add() carries
		// across the hour and the day.
		calendar.add(Calendar.MINUTE, 10);
		int mi = calendar.get(Calendar.MINUTE);
		int HH = calendar.get(Calendar.HOUR_OF_DAY);
		String szDate = year + "-" + (month + 1) + "-" + day;
		String sstime = HH + ":" + mi;
		SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
		tv_time.setText(sdf2.format(calendar.getTime()));// 时间
	}

	private void initEvents() {
		back.setOnClickListener(this);
		zhouqi.setOnClickListener(this);
		shijian.setOnClickListener(this);
		beizhu.setOnClickListener(this);
		lingsheng.setOnClickListener(this);
		tv_save.setOnClickListener(this);
	}

	private void updatePrefs(NewAlarm newalarms) {
		mId = newalarms.id;
		pb_tv_title.setText(newalarms.lable);
		et_beizhu.setText(newalarms.beizu);
		String time = newalarms.alarmtime;
		NewAlarm zhi = new NewAlarm();
		// The displayed time is worked out by getNextAlarm from the stored timetype and alarmtime,
		// not read from a field directly.
		Date timess = zhi.getNextAlarm(newalarms.timetype,
				newalarms.alarmtime);
		SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
		tv_time.setText(sdf2.format(timess));
		// Copies the stored ring into the shared static fields so that saving without reopening
		// the ring picker keeps it.
		RingManageActivity.localMp3Path = newalarms.alerturl;
		RingManageActivity.localMp3Name = newalarms.alarmname;
		if (newalarms.alarmname==null || newalarms.alarmname.equals("")) {
			tv_ring.setText("默认铃声");
		} else {
			tv_ring.setText(newalarms.alarmname);
		}

		if (newalarms.beizu==null || newalarms.beizu.equals("")) {
			et_beizhu.setText(""); // 备注
		} else {
			et_beizhu.setText(newalarms.beizu);
		}
		// Index 0 is a placeholder so that day numbers 1 to 7 index this array directly.
		String[] xingqi = { "星期零", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日" };
		if (newalarms.timetype != 1) {
			String selectedStr = "";
			Stimess = "";
			// A repeating alarmtime holds "day,HH:mm:00" entries joined by "|", and only the day
			// before the comma is read; "1,07:30:00|3,07:30:00" sets selected[0] and selected[2],
			// makes Stimess "1|3" and shows "星期一 星期三 ".
			String[] linshi = time.split("\\|");
			for (int i = 0; i < linshi.length; i++) {
				int jiaobiao = Integer.parseInt(linshi[i].split(",")[0]);
				selected[jiaobiao - 1] = true;
				selectedStr = selectedStr + xingqi[jiaobiao] + " ";
				Stimess=Stimess+linshi[i].split(",")[0]+"|";
			}
			tv_zhouqi.setText(selectedStr);
			if(Stimess!=""){
				// Drops the trailing "|" added by the loop.
				Stimess = Stimess.substring(0, Stimess.length()-1);
			}
		} else {
			Stimess="";
			tv_zhouqi.setText("响铃一次");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_paobu_titlebar_back:
			finish();
			break;
		case R.id.zhouqi:
			// Android builds this dialog through onCreateDialog the first time and then reuses it,
			// so its checks stay tied to the selected array.
			showDialog(MUTI_CHOICE_DIALOG);
			break;
		case R.id.paobu_time:
			showTime();
			break;
		case R.id.paobu_beizhu:
			et_beizhu.setFocusable(true);
			break;
		case R.id.paobu_lingsheng:
			Intent intent = new Intent(this, RingManageActivity.class);
			intent.putExtra("classes", 9);
			// Request code 16 is matched in onActivityResult.
			startActivityForResult(intent, 16);
			break;
		case R.id.paobu_save:
			saveAlarm();
			finish();
			break;
		}

	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 16:
			if (requestCode == 16 && resultCode == RESULT_OK) {
				data.getExtras().getString("localMp3Name");
				// The name shown is read from RingManageActivity's static field, not from the
				// returned intent.
				if (RingManageActivity.localMp3Name==null || RingManageActivity.localMp3Name.equals("")) {
					tv_ring.setText("默认铃声");
				} else {
					tv_ring.setText(RingManageActivity.localMp3Name);
				}
			}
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
			builder.setTitle("周期");
			DialogInterface.OnMultiChoiceClickListener mutiListener = new DialogInterface.OnMultiChoiceClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which,
						boolean val) {
					// which is an index into values, so selected and mDaysOfWeek both use Monday
					// as 0.
					selected[which] = val;
					mDaysOfWeek.set(which, val);
				}
			};
			builder.setMultiChoiceItems(values, selected, mutiListener);
			DialogInterface.OnClickListener btnListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String selectedStr = "";
					Stimess="";
					// Rebuilds Stimess and the label from the flags; Monday and Friday checked
					// give "1|5" and " Monday Friday", and no checks show "响铃一次".
					for (int i = 0; i < selected.length; i++) {
						if (selected[i] == true) {
							selectedStr += " " + values[i];
							Stimess=Stimess+(i+1)+"|";
						}
					}
					if(Stimess!=""){
						Stimess = Stimess.substring(0, Stimess.length()-1);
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

	private void showTime() {
		// The picker starts from the displayed text, so tv_time must always hold "H:m" digits
		// separated by a colon.
		TimePickerDialog timePicDia = new TimePickerDialog(this, timeListener,
				Integer.parseInt(tv_time.getText().toString().split(":")[0]),
				Integer.parseInt(tv_time.getText().toString().split(":")[1]),
				true);
		timePicDia.show();
	}

	TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			String time = hourOfDay + ":" + minute;
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			try {
				// Parsing and formatting again pads both parts, e.g. hour 7 and minute 5 give
				// "7:5" and then "07:05".
				Date d = sdf.parse(time);
				tv_time.setText(sdf.format(d));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			mHour = hourOfDay;
			mMinutes = minute;
		}
	};
	private long saveAlarm()
	{
		long rowId = 0;
		NewAlarm alarm = new NewAlarm();
		alarm.enabled = true;
		alarm.id = mId;
		alarm.cfrom=1;
		String title = pb_tv_title.getText().toString();
		if("".equals(title)) {
			title = "跑步";
		}
		alarm.lable = title;
		alarm.beizu = et_beizhu.getText().toString().equals("")?"":et_beizhu.getText().toString();
		alarm.alerturl = RingManageActivity.localMp3Path;
		alarm.alarmname = RingManageActivity.localMp3Name;
		alarm.type = 7;
		alarm.timetype=3;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		// Comparing strings works because both sides are zero-padded "HH:mm"; a chosen "06:30"
		// against a current "08:15" sorts lower, so the date moves one day ahead.
		if (tv_time.getText().toString().compareTo(new SimpleDateFormat("HH:mm").format(curDate)) < 0) curDate = new Date(curDate.getTime() + 24 * 3600000L);// 时间已过则定在明天
		String str = formatter.format(curDate);
		if(Stimess!="")
		{
			String times="";
			String[] linshi = Stimess.split("\\|");
			String szTemp = "";
			for (int i = 0 ; i < linshi.length  ; i++ ) {
				szTemp = linshi[i].toString();
				// Each chosen day becomes "day,HH:mm:00|"; Stimess "1|5" at 07:30 gives
				// "1,07:30:00|5,07:30:00|".
				times=times+szTemp+","+tv_time.getText().toString()+":00"+"|";
			}
			if(times!="")
			{
				times = times.substring(0,times.length());
			}
			alarm.alarmtime = times;
			alarm.timetype = 3;
		}
		else
		{
			// A one-time alarm is stored as today's date, or tomorrow's when the time has passed, plus
			// the chosen time, shaped "yyyy/MM/dd HH:mm:00". The timetype of 3 set above is replaced in either branch.
			alarm.alarmtime = str.replace('-', '/')+ " "+tv_time.getText().toString()+":00";
			alarm.timetype = 1;
		}
		if(alarm.id == -1)
		{
			// The returned row id becomes the alarm id and mId, so a later save on this screen
			// updates the row rather than adding another.
			rowId = NewAlarms.addAlarm_date(this,alarm);
			alarm.id = (int)rowId;
			System.out.println("-----------------"+alarm.id);
			// GetTimesDate gets the final timetype and alarmtime, with 0 after an insert and 1
			// after an update.
			NewAlarms.GetTimesDate(this, alarm, alarm.timetype+"", alarm.alarmtime,0);
			mId = alarm.id;
		}
		else
		{
			NewAlarms.Update(this,alarm);
			NewAlarms.GetTimesDate(this, alarm, alarm.timetype+"", alarm.alarmtime,1);
		}
		// An update leaves rowId at 0, so only an insert returns the new row id.
		return rowId;
	}

}
