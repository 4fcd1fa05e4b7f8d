/*
 * Edits one existing reminder. onCreate reads the title, content, id and "yyyy/MM/dd HH:mm" time
 * from the intent extras. initEvents splits that time into a "yyyy-MM-dd" date label and an
 * "HH:mm" time label, and both labels open pickers that are seeded by parsing their own text. On
 * submit, an AsyncTask handed to putAsyncTask posts the edited fields as JSON through
 * ConnectUtils. When the reply's "Recode" is "1", the new values go back to the caller as the
 * activity result; any other outcome shows a toast and keeps the screen open.
 */
package com.torroren.mishu.ui;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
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

public class HuoDongDetailBJActivity extends BaseActivity implements View.OnClickListener{
	private LinearLayout ll_tjdt_titlebar_back;
	private TextView fabu_tv_date;
	private EditText huati_title;
	private EditText huati_content;
	private Button huati_btn_tijiao;
	
	private String title;
	private String content;
	private String times;
	private String remindId;
	
	
	/**
	 * Captured when the activity object is created; onCreate copies its fields into myear, mmonth,
	 * mday, mhour and mminute.
	 */
	Calendar calendar = Calendar.getInstance();
	int myear;
	int mmonth;
	int mday;
	private TextView fabu_tv_time;
	int mhour;
	int mminute;
	Bundle bundle;
	
	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.huodongdetailbjactivity);
		// The caller must supply extras: without any, getExtras returns null and the getString
		// calls below throw.
		bundle = this.getIntent().getExtras();
		title=bundle.getString("title");
		content=bundle.getString("content");
		remindId=bundle.getString("remindId");
		myear=calendar.get(Calendar.YEAR);
		// Calendar.MONTH is 0-based, so adding 1 keeps mmonth 1-based, the same as the date
		// listener stores it.
		mmonth=calendar.get(Calendar.MONTH)+1;
		mday=calendar.get(Calendar.DAY_OF_MONTH);
		mhour=calendar.get(Calendar.HOUR_OF_DAY);
		mminute=calendar.get(Calendar.MINUTE);
		// Must match "yyyy/MM/dd HH:mm" for initEvents to show it.
		times=bundle.getString("remindtime");
		initViews();
		initEvents();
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
		ll_tjdt_titlebar_back = (LinearLayout) findViewById(R.id.ll_tjdt_titlebar_back);
		huati_title = (EditText) findViewById(R.id.huati_title);
		huati_content = (EditText) findViewById(R.id.huati_content);
		fabu_tv_date = (TextView) findViewById(R.id.fabu_tv_date);
		fabu_tv_time = (TextView) findViewById(R.id.fabu_tv_time);
		huati_btn_tijiao = (Button) findViewById(R.id.huati_btn_tijiao);
	}
	private void initEvents() {
		huati_title.setText(title);
		huati_content.setText(content);
		SimpleDateFormat sdf0 = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd");
		Date da = new Date();
		// If times does not match the pattern, the ParseException is caught and da keeps the
		// current moment, so the labels show now instead.
		try {
			 da = sdf0.parse(times);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		// These two label formats are exactly what showData splits on "-" and showTime splits on
		// ":".
		String datestr = sdf.format(da);
		fabu_tv_date.setText(datestr);
		SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
		String timestr = sdf2.format(da);
		fabu_tv_time.setText(timestr);
		ll_tjdt_titlebar_back.setOnClickListener(this);
		fabu_tv_date.setOnClickListener(this);
		fabu_tv_time.setOnClickListener(this);
		huati_btn_tijiao.setOnClickListener(this);
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_tjdt_titlebar_back:
			this.finish();
			break;
		case R.id.fabu_tv_date:
			showData();
			break;
		case R.id.fabu_tv_time:
			showTime();
			break;
		case R.id.huati_btn_tijiao:
			// The request runs in the background. The result is returned and the screen closed
			// once the server took the edit.
			sendMsg();
			break;
		}
	}
	
	private void sendMsg() {
		putAsyncTask(new AsyncTask<Void, Void, String>() {
			
			@Override
			protected String doInBackground(Void... params) {
				
				JSONObject json = new JSONObject();
				try {
					json.put("REMINDID", remindId);
					json.put("REMINDTITTLE", huati_title.getText().toString().trim());
					json.put("REMINDCONTER", huati_content.getText().toString().trim());
					// Sent with the label's dashes, e.g. "...-03-05 08:30", while the result
					// intent converts the dashes to slashes.
					json.put("REMINDTIME", fabu_tv_date.getText()+" "+fabu_tv_time.getText().toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String data_params = json.toString();
				String code_params = "045";
				String myData = ConnectUtils.Post_Myparams(data_params, code_params);
				Log.i("WWWWWWWWWWWWWW", String.valueOf(myData));
				return myData;
			}

			@Override
			protected void onPostExecute(String myData) {
				try {
					// A null reply, a "Recode" other than "1", or a reply that is not JSON or
					// lacks "Recode" (getString throws) all fall through to the failure toast.
					if (myData != null && new JSONObject(myData).getString("Recode").equals("1")) {
						Intent intent = new Intent();
					    //将要返回的值存放到intent后，通过setResult()返回
					    //参数为Activity的常量RESULT_OK和含有数据的intent
					    intent.putExtra("title", huati_title.getText().toString().trim());
					    intent.putExtra("content", huati_content.getText().toString().trim());
					    // The shown date and time, as "yyyy/MM/dd HH:mm" like the time HuoDongDetail was given.
					    intent.putExtra("time",fabu_tv_date.getText().toString().replace("-", "/")+" "+fabu_tv_time.getText());
					    setResult(RESULT_OK,intent);
					    //结束当前的Activity
					    finish();
					    // Returning here skips the failure toast below.
					    return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Toast.makeText(HuoDongDetailBJActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	void showData(){
	    // Splits the label "yyyy-MM-dd" into year, 0-based month and day, e.g. "-03-05" gives
	    // month 2 and day 5; the label must keep exactly three dash-separated numbers.
	    DatePickerDialog dialog=new DatePickerDialog(this, dateListener, Integer.parseInt(fabu_tv_date.getText().toString().split("-")[0]), Integer.parseInt(fabu_tv_date.getText().toString().split("-")[1])-1, Integer.parseInt(fabu_tv_date.getText().toString().split("-")[2]));
	    dialog.show();
	}
	 
	void showTime(){
		// "08:30" gives hour 8 and minute 30; true selects the 24-hour picker.
		TimePickerDialog timePicDia = new TimePickerDialog(this, timeListener, Integer.parseInt(fabu_tv_time.getText().toString().split(":")[0]),Integer.parseInt(fabu_tv_time.getText().toString().split(":")[1]) ,true);
		timePicDia.show();
	}
	 
	DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// Builds an unpadded string: month index 2 and day 5 give "-3-5". The parse and format
			// below pad it back to "-03-05", so showData can read the label again.
			String data = new StringBuilder().append(year).append("-").append(monthOfYear+1).append("-").append(dayOfMonth).toString();
			
	        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");  
	        try {  
	            // SimpleDateFormat is lenient by default, so the unpadded text parses; if parsing
	            // fails, the label keeps its old value while the fields below still change.
	            Date d = sdf.parse(data);
	            fabu_tv_date.setText(sdf.format(d));
	        } catch (ParseException e) {  
	            e.printStackTrace();  
	        }
	        myear=year;
	        // monthOfYear is 0-based; it is stored 1-based.
	        mmonth=monthOfYear+1;
	        mday=dayOfMonth;
	    }
	};
	TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener() {
		
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// Hour 8, minute 5 give "8:5"; the parse and format turn it into "08:05".
			String data = new StringBuilder().append(hourOfDay).append(":").append(minute).toString();
			
	        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
	        try {  
	            Date d = sdf.parse(data);
	            fabu_tv_time.setText(sdf.format(d));
	        } catch (ParseException e) {  
	            e.printStackTrace();  
	        }
	        mhour=hourOfDay;
	        mminute=minute;
	    }
	};
}
