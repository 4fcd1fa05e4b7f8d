/*
 * Shows a form for creating or editing a repeating or one-time alarm with a title, time, repeat
 * days, note and ringtone, and stores it through NewAlarms. onCreate resets the ringtone fields
 * shared with RingManageActivity, fills in a default time, and, when an "alarm_id" extra is
 * present, loads that row and copies it into the views via updatePrefs. The day dialog, time
 * picker and ringtone screen each update the views or the selected/Stimess state. saveAlarm then
 * reads everything back from those views and fields, so tv_time must always hold zero-padded
 * "HH:mm" text.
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

public class PashanActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout back,zhouqi,shijian, beizhu,lingsheng; 
	private TextView tv_save,tv_zhouqi,tv_time,tv_ring;
	private int mHour, mMinutes,mmonth,myear,mday;
	private EditText ps_tv_title,et_beizhu;
	/**
	 * Chosen repeat days as 1-based day numbers joined by "|", with Monday as 1, e.g. "1|3|5";
	 * when empty, saveAlarm stores a one-time alarm instead of a weekly one.
	 */
	private String Stimess="";
	private Uri myUri=null;
	private static final int ALARM_RINGTONE_PICKED = 3 ;
	private final int MUTI_CHOICE_DIALOG = 1;// 星期对话框
	String[] weekdays = new DateFormatSymbols().getWeekdays();
	/**
	 * Locale weekday names reordered Monday to Sunday; getWeekdays is indexed by the Calendar
	 * constants, so list index i here matches day number i+1 in Stimess.
	 */
	String[] values = new String[] { weekdays[Calendar.MONDAY],weekdays[Calendar.TUESDAY], weekdays[Calendar.WEDNESDAY],
			weekdays[Calendar.THURSDAY], weekdays[Calendar.FRIDAY],weekdays[Calendar.SATURDAY], weekdays[Calendar.SUNDAY] };
	/**
	 * Checked state of the day dialog, indexed like values; the dialog and updatePrefs both write
	 * it, and the OK button rebuilds Stimess from it.
	 */
	boolean[] selected = new boolean[7];
	private NewAlarm mOriginalAlarm;
	private NewAlarm.DaysOfWeek mDaysOfWeek = new NewAlarm.DaysOfWeek(0);
	Calendar calendar = Calendar.getInstance();
	/**
	 * -1 means a new alarm; saveAlarm inserts when it sees -1 and updates otherwise.
	 */
	private int mId = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pashanactivity);
		// Clears the ringtone choice kept in RingManageActivity's static fields so that a value
		// left by an earlier screen is not saved; updatePrefs refills them when editing.
		RingManageActivity.localMp3Path =null;
		RingManageActivity.localMp3Name ="";
		initViews();
		initEvents();
		mId = getIntent().getIntExtra("alarm_id", -1);
		NewAlarm alarm=null;
		if (mId != -1) {//修改
			// If the query returns several rows, the loop keeps the last one; if it returns none,
			// the screen closes without showing the form.
			Cursor c = NewAlarms.GetList(this, "where _id="+mId);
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
	};
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	private void initViews() {
		back = (LinearLayout) findViewById(R.id.ll_panshan_titlebar_back);
		zhouqi=(LinearLayout) findViewById(R.id.zhouqi);
		ps_tv_title=(EditText) findViewById(R.id.ps_tv_title);
		shijian=(LinearLayout) findViewById(R.id.pashan_time);
		beizhu=(LinearLayout) findViewById(R.id.pashan_beizhu);
		lingsheng=(LinearLayout) findViewById(R.id.pashan_lingsheng);
		tv_save=(TextView) findViewById(R.id.pashan_save);
		tv_zhouqi=(TextView) findViewById(R.id.tv_zhouqi);
		tv_time=(TextView) findViewById(R.id.tv_time);
		et_beizhu=(EditText) findViewById(R.id.et_beizhu);
		tv_ring=(TextView) findViewById(R.id.tv_ring);
		// Uses the time ten minutes from now as the default, e.g. 09:55 when opened at 09:45.
		calendar.add(Calendar.MINUTE, 10);//获取10分钟之后时间
		final int minute = calendar.get(Calendar.MINUTE);
		final int hour = calendar.get(Calendar.HOUR_OF_DAY);
		final int year = calendar.get(Calendar.YEAR);
		final int month = calendar.get(Calendar.MONTH);
		final int day = calendar.get(Calendar.DAY_OF_MONTH);
		String work_data = year + "-" + (month + 1) + "-" + day;
		String work_minute= hour + ":" + minute;
		SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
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
	/**
	 * Copies a stored alarm into the views, the shared ringtone fields, selected and Stimess, so
	 * that saving without changes writes back the same days and ringtone.
	 */
	private void updatePrefs(NewAlarm alarm) {
		mId = alarm.id;
		ps_tv_title.setText(alarm.lable);
		String time=alarm.alarmtime;
		NewAlarm zhi=new NewAlarm();
		// The displayed time comes from NewAlarm.getNextAlarm, not from parsing alarmtime here.
		Date timess=zhi.getNextAlarm(alarm.timetype, alarm.alarmtime);
		SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
		tv_time.setText(sdf2.format(timess));
		RingManageActivity.localMp3Path = alarm.alerturl;
		RingManageActivity.localMp3Name =alarm.alarmname;
		if (alarm.alarmname != null && !alarm.alarmname.equals("")) {
			tv_ring.setText(alarm.alarmname);
		} else {
			tv_ring.setText("默认铃声");
		}
		if (alarm.beizu!=null&&!alarm.beizu.equals("")) {
			et_beizhu.setText(alarm.beizu);
		}else{
			et_beizhu.setText("");
		}
		String[] xingqi=new String[]{"星期零","星期一","星期二","星期三","星期四","星期五","星期六","星期日"};
		if(alarm.timetype==1){
			Stimess="";
			tv_zhouqi.setText("响铃一次");
		}else{
			Stimess="";
			String selectedStr="";
			// Weekly alarmtime holds "day,time" entries joined by "|"; e.g.
			// "1,07:30:00|5,07:30:00" checks selected[0] and selected[4], shows the labels for
			// days 1 and 5, and sets Stimess to "1|5".
			String[] linshi=time.split("\\|");
			for(int i=0;i<linshi.length;i++){
				int jiaobiao=Integer.parseInt(linshi[i].split(",")[0]);
				selected[jiaobiao-1]=true;
				selectedStr=selectedStr+xingqi[jiaobiao]+" ";
				Stimess+=linshi[i].split(",")[0]+"|";
				
			}
			tv_zhouqi.setText(selectedStr);
			// Drops the trailing "|" left by the loop.
			if(Stimess!=""){
				Stimess=Stimess.substring(0, Stimess.length()-1);
			}
		}
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_panshan_titlebar_back:
			PashanActivity.this.finish();
			break;
		case R.id.zhouqi:
			// Shows the managed dialog built in onCreateDialog, which binds the selected array.
			showDialog(MUTI_CHOICE_DIALOG);// 周期选择
			break;
		case R.id.pashan_time:
			showTime();//打开时间对话框
			break;
		case R.id.pashan_beizhu:
			et_beizhu.setFocusable(true);
			break;
		case R.id.pashan_lingsheng:
			//铃声
			Intent intent = new Intent(this, RingManageActivity.class);
			intent.putExtra("classes", 8);
			// Request code 16 is the one onActivityResult checks for.
			startActivityForResult(intent, 16);// 16代表本地铃声打开请求码
			break;
		case R.id.pashan_save:
			// The screen closes right after saving, whether the row was inserted or updated.
			saveAlarm();
			finish();
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode==16&&resultCode==Activity.RESULT_OK) {// 本地铃声
			Bundle bundle = data.getExtras();
			String music = bundle.getString("localMp3Name");
			// The label comes from the static name that RingManageActivity sets, not from the
			// extras in the returned intent.
			if (RingManageActivity.localMp3Name != null&&!RingManageActivity.localMp3Name.equals("")) {
				tv_ring.setText(RingManageActivity.localMp3Name);			
			} else {
				tv_ring.setText("默认铃声");
			}
		}
	}
	@Override
	protected Dialog onCreateDialog(int id) {// 周期选择提示框
		Dialog dialog = null;
		switch (id) {
		case MUTI_CHOICE_DIALOG:
			AlertDialog.Builder builder = new AlertDialog.Builder(
					PashanActivity.this);
			builder.setTitle("周期");
			// 选择事件
			DialogInterface.OnMultiChoiceClickListener mutiListener = new DialogInterface.OnMultiChoiceClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which,
						boolean isChecked) {
					// Keeps selected in step with each checkbox, so the OK handler and later
					// openings of the dialog see the same choices.
					selected[which] = isChecked;
					mDaysOfWeek.set(which, isChecked);
				}
			};
			builder.setMultiChoiceItems(values, selected, mutiListener);
			DialogInterface.OnClickListener btnListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					// Rebuilds the day text and Stimess from selected; e.g. checking Monday and
					// Wednesday gives Stimess "1|3".
					String selectedStr = "";
					Stimess="";
					for (int i = 0; i < selected.length; i++) {
						if (selected[i] == true) {
							selectedStr += " " + values[i];
							Stimess+=(i+1)+"|";
						}
					}
					if(Stimess!=""){
						Stimess=Stimess.substring(0, Stimess.length()-1);
					}
					if(selectedStr!=""){
						tv_zhouqi.setText(selectedStr);	
					}else{
						// With no day checked, Stimess is empty, and the label shows the one-time
						// text that updatePrefs also uses for timetype 1.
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

	// 时间对话框
	TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// Parsing "H:m" and formatting again as "HH:mm" turns, e.g., 7:5 into "07:05", keeping
			// the zero-padded text that showTime and saveAlarm depend on.
			String timess=hourOfDay + ":" + minute;
			SimpleDateFormat sdf=new SimpleDateFormat("HH:mm");
			try {
				Date d=sdf.parse(timess);
				tv_time.setText(sdf.format(d));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			mHour = hourOfDay;
			mMinutes = minute;
		}
	};

	private void showTime() {
		// Starts the 24-hour picker at the hour and minute parsed from the "HH:mm" text in
		// tv_time.
		TimePickerDialog timePicDia = new TimePickerDialog(this, timeListener,
				Integer.parseInt(tv_time.getText().toString().split(":")[0].toString()), 
				Integer.parseInt(tv_time.getText().toString().split(":")[1].toString()),
				true);
		timePicDia.show();
	}

	/**
	 * Builds a NewAlarm of type 6 from the current views and state, inserts it or updates the row
	 * for mId, then passes it to NewAlarms.GetTimesDate with 0 after an insert or 1 after an
	 * update.
	 */
	private long saveAlarm() {
		NewAlarm alarm = new NewAlarm();
		alarm.enabled = true;
		alarm.id=mId;
		alarm.cfrom=1;
		String title=ps_tv_title.getText().toString();
		if("".equals(title)){
			// An empty title is saved as the default label "爬山".
			title="爬山";
		}
		alarm.lable=title;//标题
		// 记录备注
		alarm.beizu = et_beizhu.getText().toString().equals("") ? ""
				: et_beizhu.getText().toString();
		// The ringtone comes from RingManageActivity's static fields, which onCreate reset and the
		// ringtone screen or updatePrefs may have set.
		alarm.alerturl = RingManageActivity.localMp3Path;//铃声地址
		alarm.alarmname = RingManageActivity.localMp3Name;//铃声名称
		alarm.type=6;//模块
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
	    Date curDate = new Date(System.currentTimeMillis());//获取当前时间
	    // Both strings are zero-padded "HH:mm", so comparing them as text orders them by time;
	    // e.g. at 22:00 a chosen "07:30" compares lower, and the date moves to tomorrow.
	    if (tv_time.getText().toString().compareTo(new SimpleDateFormat("HH:mm").format(curDate)) < 0) curDate = new Date(curDate.getTime() + 24 * 3600000L);// 时间已过则定在明天
	    String str = formatter.format(curDate);
		alarm.timetype=3;
		// Weekly form: Stimess "1|3" with tv_time "07:30" gives alarmtime "1,07:30:00|3,07:30:00|"
		// and timetype 3.
		if(Stimess!=""){
			String times="";
			String[] linshi=Stimess.split("\\|");
			for(int i=0;i<linshi.length;i++){
				times+=linshi[i].toString()+","+tv_time.getText()+":00"+"|";
			}
			if(times!=""){
				times=times.substring(0, times.length());
			}
			alarm.alarmtime=times;
			alarm.timetype=3;
		}else{//单次
			// One-time form: the date with "/" separators plus the time and seconds, e.g.
			// "2024/05/02 07:30:00", with timetype 1.
			alarm.alarmtime=str.replace('-', '/')+" "+tv_time.getText()+":00";
			alarm.timetype=1;
		}
		long rowId = 0;
		if (alarm.id == -1) {
			rowId = NewAlarms.addAlarm_date(this, alarm);
			// The returned row id is cast to int and becomes the alarm's id before GetTimesDate is
			// called.
			alarm.id=(int) rowId;
			System.out.println("-----------------"+alarm.id);
			NewAlarms.GetTimesDate(this, alarm, alarm.timetype+"", alarm.alarmtime,0);
			// Storing the new id means any later save from this instance updates that row instead
			// of inserting another one.
			mId = alarm.id;
		}else {
			NewAlarms.Update(this, alarm);
			NewAlarms.GetTimesDate(this, alarm, alarm.timetype+"", alarm.alarmtime,1);
		}

		// Returns the inserted row id, or 0 when an existing alarm was updated.
		return rowId;
	}
	
}
