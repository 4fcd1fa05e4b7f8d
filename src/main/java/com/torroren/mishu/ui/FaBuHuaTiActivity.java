/*
 * A form for posting a reminder to a group, with a title, content, date and time. The date and
 * time default to ten minutes from now, and the picker dialogs update both the labels and the
 * myear to mminute fields. On submit, a time in an earlier minute than now is rejected with a
 * toast. Otherwise MyTask posts the reminder with request code "033", along with the user and
 * group ids from the intent, and closes the screen when the task ends. Umeng analytics is told of
 * each resume and pause.
 */
package com.torroren.mishu.ui;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.torroren.mishu.BaseActivity;
import com.torroren.mishu.R;
import com.torroren.mishu.utils.ConnectUtils;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class FaBuHuaTiActivity extends BaseActivity{
	LinearLayout ll_tjdt_titlebar_back ;
	EditText huati_title;
	EditText huati_content;
	TextView fabu_tv_date;
	TextView fabu_tv_time;
	Button huati_btn_tijiao;
	Bundle bundle;
	String userId;
	String groupid;
	String remindtitle;
	String remindcontent;
	String remindtime;
	Calendar calendar;
	int myear;
	int mmonth;
	int mday;
	int mhour;
	int mminute;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fabuhuati);
		
		// The intent must carry extras; userId and groupid are sent unchanged with the post.
		bundle = this.getIntent().getExtras();
		userId = bundle.getString("userId");
		groupid = bundle.getString("groupid");
		
		calendar = Calendar.getInstance();
		// Starting ten minutes ahead lets an immediate submit pass the past-time check.
		calendar.add(Calendar.MINUTE, 10);
		
		myear = calendar.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so adding 1 gives the month number used in remindtime.
		mmonth = calendar.get(Calendar.MONTH) + 1;
		mday = calendar.get(Calendar.DAY_OF_MONTH);
		
		mhour=calendar.get(Calendar.HOUR_OF_DAY);
		mminute=calendar.get(Calendar.MINUTE);
		init();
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
	
	void init(){
		//获取控件
		ll_tjdt_titlebar_back = (LinearLayout) findViewById(R.id.ll_tjdt_titlebar_back);
		huati_title = (EditText) findViewById(R.id.huati_title);
		huati_content = (EditText) findViewById(R.id.huati_content);
		fabu_tv_date = (TextView) findViewById(R.id.fabu_tv_date);
		fabu_tv_time = (TextView) findViewById(R.id.fabu_tv_time);
		huati_btn_tijiao = (Button) findViewById(R.id.huati_btn_tijiao);
		
		//添加事件
		ll_tjdt_titlebar_back.setOnClickListener(listener);
		fabu_tv_date.setOnClickListener(listener);
		fabu_tv_time.setOnClickListener(listener);
		huati_btn_tijiao.setOnClickListener(listener);
		// The labels are zero-padded, but remindtime is built from the raw integers.
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		String datestr = sdf.format(calendar.getTime());
		fabu_tv_date.setText(datestr);
		SimpleDateFormat sdf2=new SimpleDateFormat("HH:mm");
		String timestr = sdf2.format(calendar.getTime());
		fabu_tv_time.setText(timestr);
	}
	
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_tjdt_titlebar_back:
				finish();
				break;
			case R.id.fabu_tv_date:
				//选择日期
				showData();
				break;
			case R.id.fabu_tv_time:
				//选择时间
				showTime();
				break;
			case R.id.huati_btn_tijiao:
				// The fields are not zero-padded, so 9:05 becomes "9:5"; formatter still parses
				// such single-digit fields.
				remindtime = myear + "-" + mmonth + "-" + mday + " " + mhour +":"+mminute;
				SimpleDateFormat  formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm");   
				
                // Formatting and then parsing now drops the seconds, so the comparison is made at
                // minute precision.
                String nowtime = formatter. format(new Date());
                Date end=null;
                Date start=null;
                
				Log.v("***time***", "remind:"+remindtime);
				Log.v("***time***", "nowtime:"+nowtime);
				try {
					end=formatter.parse(remindtime);
					start=formatter.parse(nowtime);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				boolean timestate=false;
				// Only a strictly earlier minute is rejected; the current minute is accepted.
				if (start.getTime()>end.getTime()) {
					timestate=true;
				}
				if (timestate) {					
					Toast.makeText(getApplicationContext(), "不能设为过去时间哦~", Toast.LENGTH_LONG).show();
					break;
				}								
				//添加到提醒
				new MyTask().execute();
				break;
			default:
				break;
			}
		}
	};
	DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// Parsing and reformatting zero-pads the label, so month index 2 and day 5 show as
			// "-03-05".
			String data = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			try {
				Date d = sdf.parse(data);
				fabu_tv_date.setText(sdf.format(d));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			myear = year;
			mmonth = monthOfYear + 1;
			mday = dayOfMonth;

		}
	};
	
	void showData(){
		// The picker opens at the initial now-plus-ten-minutes value, not the last pick, because
		// calendar is never updated after onCreate.
		DatePickerDialog dialog = new DatePickerDialog(
				this,dateListener,calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}
	
	TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			String data = hourOfDay+":"+minute;
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			try {
				Date d = sdf.parse(data);
				fabu_tv_time.setText(sdf.format(d));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			mhour = hourOfDay;
			mminute = minute;
		}
	};
	void showTime(){
		TimePickerDialog timePicDia = new TimePickerDialog(
				FaBuHuaTiActivity.this, timeListener,
				calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
				true);
		timePicDia.show();
	}
	
	/**
	 * Posts off the UI thread; onPostExecute closes the screen whatever the server replied.
	 */
	class MyTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			addtorem();
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			finish();
		}
		
	}
	 void addtorem(){
		 remindtitle=huati_title.getText().toString();
		 remindcontent = huati_content.getText().toString();
		 // Rebuilt here from the current picked fields, in the same unpadded form as the check in
		 // onClick.
		 remindtime = myear + "-" + mmonth + "-" + mday+ " " + mhour +":"+mminute;
		 
		 JSONObject json=new JSONObject();
		 try {
			json.put("REMINDTITTLE", remindtitle);
			json.put("REMINDCONTER", remindcontent);
			json.put("REMINDTIME", remindtime);
			json.put("GROUPID", groupid);
			json.put("USERID", userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String data_params = json.toString();
		String code_params = "033";
		String myData = ConnectUtils.Post_Myparams(data_params, code_params);
		// The reply is only logged; String.valueOf turns a null reply into the text "null".
		Log.i("WWWWWWWWWWWWWW", String.valueOf(myData));
	}
}
