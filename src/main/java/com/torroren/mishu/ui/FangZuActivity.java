/*
 * Creates or edits a dated one-off reminder. onCreate calls initView, which prefills the date and
 * time ten minutes ahead; when an alarm_id extra is given, it then loads that row through
 * NewAlarms and overwrites the fields with updatePrefs. The date and time rows open pickers, and
 * the ring row opens RingManageActivity, whose choice comes back through its static localMp3Path
 * and localMp3Name fields. Save builds a NewAlarm from the displayed text, inserts or updates it,
 * schedules it with GetTimesDate and closes the screen.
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

public class FangZuActivity extends BaseActivity{
	private LinearLayout ll_fz_titlebar_back;
	private EditText tv_title;
	private EditText ed_fz_beizhu;
	private TextView tv_data;
	private TextView tv_time;
	private TextView tv_ring;
	private TextView fz_save;
	private int myear;//设置
	private int mmonth;//的年月日
	private int mday;
	private int mHour;//设置的时分
	private int mMinutes;
	Calendar calendar=Calendar.getInstance() ;
	/**
	 * -1 marks a new alarm: saveAlarm inserts while it is -1 and updates the existing row
	 * otherwise.
	 */
	private int mId = -1;
	private NewAlarm mOriginalAlarm;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fangzu_activity);
		// Clears the shared ring choice before anything else so a ring picked on an earlier screen
		// is not saved here; updatePrefs refills it for an existing alarm.
		RingManageActivity.localMp3Path= null;
		RingManageActivity.localMp3Name = "";
		initView();
		
		mId = getIntent().getIntExtra("alarm_id", -1);
		NewAlarm alarm = null;
		if (mId != -1) {
			// The id is concatenated into the where clause; if several rows come back the last one
			// wins, and if none do the screen closes.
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
	
	//UI数据更新
	private void updatePrefs(NewAlarm alarm) {
		  
		mId = alarm.id;
 
		tv_title.setText(alarm.lable);
		String alarmtime = alarm.alarmtime;

		NewAlarm zhi = new NewAlarm();
		// Shows the next occurrence computed from timetype and the stored alarmtime rather than
		// the stored string itself.
		Date timess = zhi.getNextAlarm(alarm.timetype, alarm.alarmtime);
		SimpleDateFormat sdf1 = new SimpleDateFormat(
				 "yyyy-MM-dd");

		SimpleDateFormat sdf2 = new SimpleDateFormat(
				 "HH:mm");
		 
		
		tv_data.setText(sdf1.format(timess));
		tv_time.setText(sdf2.format(timess));
		
		// Copying the stored ring into the shared fields lets a save without opening the ring
		// screen keep the alarm's current ring.
		RingManageActivity.localMp3Path=alarm.alerturl;
		RingManageActivity.localMp3Name=alarm.alarmname;
		if(alarm.alarmname!=null&&!alarm.alarmname.equals(""))tv_ring.setText(alarm.alarmname);
		else tv_ring.setText("默认铃声");
		if(alarm.beizu!=null&&!alarm.beizu.equals(""))ed_fz_beizhu.setText(alarm.beizu);
		else ed_fz_beizhu.setText("");
	}
	void initView(){
		ll_fz_titlebar_back=(LinearLayout)findViewById(R.id.ll_fz_titlebar_back);
		tv_title=(EditText)findViewById(R.id.fz_tv_title);
		ed_fz_beizhu=(EditText)findViewById(R.id.ed_fz_beizhu);
		tv_data=(TextView)findViewById(R.id.fz_tv_data);
		tv_time=(TextView)findViewById(R.id.fz_tv_time);
		tv_ring=(TextView)findViewById(R.id.fz_tv_ring);
		fz_save=(TextView)findViewById(R.id.fz_save);
	//初始化
		calendar.add(Calendar.MINUTE, 10);
		 int year = calendar.get(Calendar.YEAR);
		 int month = calendar.get(Calendar.MONTH);
		 int day = calendar.get(Calendar.DAY_OF_MONTH);
		 int hour = calendar.get(Calendar.HOUR_OF_DAY);
		 int minute = calendar.get(Calendar.MINUTE);   
		// The date is built without zero padding (month 3, day 7 gives "-3-7"); showData only
		// needs the three dash-separated parts.
		String data=new StringBuilder().append(year).append("-").append((month + 1))
		 .append("-").append(day).toString();
		String time=new StringBuilder().append(hour).append(":").append((minute)).toString();
		 tv_data.setText(data);
		 SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");

		// HH:mm pads the time, so showTime can split it on ":" into hour and minute.
		tv_time.setText(sdf2.format(calendar.getTime()));
		 
		
		ll_fz_titlebar_back.setOnClickListener(listener);
		tv_data.setOnClickListener(listener);
		tv_time.setOnClickListener(listener);
		tv_ring.setOnClickListener(listener);
		fz_save.setOnClickListener(listener);
	}
	//点击事件
	View.OnClickListener listener =new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			
			case R.id.ll_fz_titlebar_back:
			finish();
				break;
			case R.id.fz_tv_data:
				showData();
 				break;
			case R.id.fz_tv_time:
				showTime();
				break;
			case R.id.fz_tv_ring:
				
		         Intent intent=new Intent(FangZuActivity.this,RingManageActivity.class);
		         intent.putExtra("classes", 1);
		         // Request code 16 is the one onActivityResult handles.
		         startActivityForResult(intent, 16);
				break;
			case R.id.fz_save:
				  // The row id that saveAlarm returns is not used; the screen closes right after
				  // saving.
				  saveAlarm();
				finish();
				break;
			default:
				break;
			}
		}
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 16:
			if (resultCode == RESULT_OK) {
				String localMp3Name = data.getExtras().getString("localMp3Name");
				// The label is read from the shared static field, not from the result extra; an
				// empty name shows the default ringtone text.
				if(RingManageActivity.localMp3Name!=null&&!RingManageActivity.localMp3Name.equals(""))tv_ring.setText(RingManageActivity.localMp3Name);
				else tv_ring.setText("默认铃声");
				
			}

			break;
		default:
			break;
		} 
	}

	// 时间选择器的监听
	TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener() {

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay,
				int minute) {
			// Building "H:m" and then parsing and reformatting it with HH:mm zero-pads the
			// display, e.g. 7 and 5 become 07:05.
			String data = new StringBuilder().append(hourOfDay).append(":")
					 .append((minute)).toString();

			SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
			try {
				Date d = sdf2.parse(data);
				tv_time.setText(sdf2.format(d));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			mHour=hourOfDay;
			mMinutes=minute;
		}
	};
	// 时间选择器
	void showTime() {
 		TimePickerDialog timePicDia = new TimePickerDialog(FangZuActivity.this,
				timeListener,                         // 时间设置监听者
				Integer.parseInt(tv_time.getText().toString().split(":")[0]),    // 设置默认时
				Integer.parseInt(tv_time.getText().toString().split(":")[1]),    // 设置默认分
 				true);
		
		timePicDia.show();
	}

	// 日期选择器的监听
	DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			myear=year;
			// Stores a 1-based month, while the picker reports it 0-based.
			mmonth=monthOfYear+1;
			mday=dayOfMonth;
			String data = new StringBuilder().append(year).append("-")
					.append((monthOfYear + 1)).append("-").append(dayOfMonth).toString();

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			try {
				// Parsing and reformatting pads the unpadded text, e.g. month 3 day 7 becomes
				// -03-07.
				Date d = sdf.parse(data);
				tv_data.setText(sdf.format(d));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	};

	// 日期选择器
	void showData() {

 		DatePickerDialog dialog = new DatePickerDialog(FangZuActivity.this,
				dateListener,
				Integer.parseInt(tv_data.getText().toString().split("-")[0]),     // 设置初始日期  
				Integer.parseInt(tv_data.getText().toString().split("-")[1]) - 1,  // 月份从0开始
				Integer.parseInt(tv_data.getText().toString().split("-")[2]));
	
		dialog.show();

	}
	private long saveAlarm() {
		//设置时间的合成后的值
		NewAlarm alarm = new NewAlarm();
		// Dashes become slashes and seconds are appended, so the time 09:30 gives "<date with
		// slashes> 09:30:00".
		String times = tv_data.getText().toString().replace('-', '/')+" "+tv_time.getText()+":00";
		 
		 
 		alarm.enabled = true;
		alarm.alarmtime = times;
		alarm.timetype = 1;
 		
		
		alarm.id = mId;

		alarm.cfrom = 1;
		
		if(tv_title.getText().toString().equals(""))alarm.lable="房租";
		else	alarm.lable=tv_title.getText().toString();
		
		
		if(ed_fz_beizhu.getText().toString().equals(""))alarm.beizu="";
		else alarm.beizu=ed_fz_beizhu.getText().toString();
		alarm.alerturl=RingManageActivity.localMp3Path;
		alarm.alarmname=RingManageActivity.localMp3Name;
		alarm.type=3;
		long rowId=0;
		// For a new alarm, the inserted row id becomes the alarm id before scheduling; the final
		// GetTimesDate argument is 0 here and 1 in the update branch.
		if (alarm.id == -1) {
			 rowId = NewAlarms.addAlarm_date(FangZuActivity.this, alarm);
			
 			alarm.id = (int) rowId;
			System.out.println("-----------------" + alarm.id);
			NewAlarms.GetTimesDate(this, alarm,
					new StringBuilder().append(alarm.timetype).toString(),
					times, 0);
			// Keeping the new id means a later save from this instance updates the same row
			// instead of inserting another.
			mId=alarm.id;
		} else {

			NewAlarms.Update(this, alarm);
			NewAlarms.GetTimesDate(this, alarm,
					new StringBuilder().append(alarm.timetype).toString(),
					times, 1);
		}
		// Returns 0 on the update path, since only the insert sets rowId.
		return rowId;
	}
	
	
	
}
