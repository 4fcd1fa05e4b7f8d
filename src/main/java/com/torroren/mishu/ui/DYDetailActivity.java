/*
 * Shows the details of one subscription item fetched from a server and lets the user add it as a
 * local reminder. onCreate reads orderId and typeid from the intent extras and counts local alarms
 * with that orderid to decide how the reminder button looks. It then starts MyTask, which calls
 * getDyDetail in the background to fill the string fields before onPostExecute shows them. A tap
 * on the reminder button reports the tap to the server on a separate thread; if the item was not
 * yet subscribed and details have loaded, it also downloads the icon and picture to files and
 * saves an alarm through saveAlarm. Leaving through the back view or the back key returns mId and
 * the caller's position as the "shishi" result.
 */
package com.torroren.mishu.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torroren.mishu.BaseActivity;
import com.torroren.mishu.R;
import com.torroren.mishu.domain.NewAlarm;
import com.torroren.mishu.domain.NewAlarms;
import com.torroren.mishu.utils.ConnectUtils;
import com.torroren.mishu.utils.SaveFile;
import com.torroren.mishu.utils.SharedPreferenceUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class DYDetailActivity extends BaseActivity {
	WebView dd_text;
	private LinearLayout ll_dd_back;
	ImageView btn_dd_back;
	private TextView dingyue_title;
	private TextView dingyue_miaoshu;
	TextView dd_uri;
	String orderdesc;
	private String ordertitle;
	private Uri pickedUri;
	ImageView dd_bg_img;
	DisplayImageOptions options;
	
	List<Map<String, Object>> lista;
	int typeid;
	private String desc;
	String pic;
	String d_url;
	String miaoshu;
	TextView dy_detail_tixing;
	String ordertime;
	String ordertimetype;
	String urlname;
	boolean flag;
	List<Map<String, Object>> datalist1;
	String orderId;
	String saveicon;
	String savepic;
	SaveFile savefile;
	int orderid;
	Bundle bundle;
	/**
	 * The id of the alarm saved on this screen, or -1 if none; saveAlarm inserts a row when it is
	 * -1 and updates otherwise, and both back paths report it to the caller.
	 */
	private int mId = -1;
	String saveicon1;
	String savepic1;

	Calendar calendar = Calendar.getInstance();
	private int mHour;
	private int mMinutes;
	private int mmonth;
	private int myear;
	private int mday;
	private int repeattype = 0;
	
	SharedPreferenceUtil mSharedPreferenceUtil;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dydetail);
		
		savefile=new SaveFile(this);
		
		mSharedPreferenceUtil=new SharedPreferenceUtil(this, "userInfo");
		
		// The extras must hold orderId as a numeric string, because parseInt below converts it.
		bundle = this.getIntent().getExtras();
		orderId = bundle.getString("orderId");
		typeid = bundle.getInt("typeid");
		
		// Images are cached in memory and on disc; RoundedBitmapDisplayer(0) draws them with no
		// corner rounding.
		options = new DisplayImageOptions.Builder()
		   .displayer(new RoundedBitmapDisplayer(0))
		   .cacheInMemory()
		   .cacheOnDisc()
		   .build();
		


		orderid = Integer.parseInt(orderId);
		// The orderid is joined into the where clause; a count of zero means no alarm exists yet
		// for this order.
		Cursor mycursor = NewAlarms.GetList(this, " where orderid =" + orderid);

		// 尚未订阅时才允许添加提醒
		boolean flag;
		if (mycursor.getCount() == 0) {

			flag = true;

		} else {

			flag = false;

		}
		mycursor.close();

		ll_dd_back = (LinearLayout) findViewById(R.id.ll_dd_back);
		
		btn_dd_back = (ImageView) findViewById(R.id.btn_dd_back);
		dingyue_title = (TextView) findViewById(R.id.dingyue_title);
		dingyue_miaoshu = (TextView)findViewById(R.id.dingyue_miaoshu);
		dd_text = (WebView) findViewById(R.id.dd_text);
		dd_uri = (TextView) findViewById(R.id.dd_uri);
		dy_detail_tixing = (TextView) findViewById(R.id.dy_detail_tixing);
		dd_bg_img = (ImageView)findViewById(R.id.dd_bg_img);
		
		ll_dd_back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Hands the tap to the image button, so both back views share one path that sets
				// the result.
				btn_dd_back.performClick();
				
			}
			
		});
		btn_dd_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				
				// The result joins mId and the caller's "position" extra with "|"; for example
				// "-1|3" when no alarm was saved and the item was at position 3.
				intent.putExtra("shishi", mId + "|" + bundle.getString("position"));
 
				setResult(RESULT_OK, intent);
				DYDetailActivity.this.finish();

			}

		});

		MyTask mytask = new MyTask();

		mytask.execute();

		dd_uri.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.putExtra("url", d_url);
				intent.setClass(DYDetailActivity.this, DYWebviewActivity.class);
				startActivity(intent);

			}

		});

		// The drawable shows whether a reminder already exists for this order.
		if (flag == true) {
			dy_detail_tixing.setBackground(getResources().getDrawable(R.drawable.qfs_subbtntop));

		} else {

			dy_detail_tixing.setBackground(getResources().getDrawable(R.drawable.qfs_dysuccess));

			dy_detail_tixing.setClickable(false);
		}

		dy_detail_tixing.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {

				// The server call runs on a plain thread, because network access is not allowed on
				// the main thread; nothing on screen waits for it.
				new Thread(new Runnable() {

					@Override

					public void run() {

						clickDyRecord(orderid);

					}

				}).start();
				
				// This flag is the local set in onCreate from the alarm lookup, not the field. Before
				// the detail fetch has set ordertimetype (the icons come first), or after it failed,
				// a tap has nothing to save and only records the click.
				if (flag == true && ordertimetype != null) {

					saveicon = saveicon1.replaceAll("[^\\w]", "");
					savepic = savepic1.replaceAll("[^\\w]", "");		
					NewT loadicon=new NewT();
					loadicon.execute(saveicon1);		
					NewP loadpic=new NewP();
					loadpic.execute(savepic1);	
					
					
					dy_detail_tixing.setBackground(getResources().getDrawable(R.drawable.qfs_dysuccess));

					// Resetting mId to -1 makes saveAlarm insert a new row rather than update one.
					mId = -1;

					saveAlarm(orderid);

					Log.v("ID", orderid + "");

					Toast.makeText(DYDetailActivity.this, "已添加到提醒", Toast.LENGTH_SHORT).show();

					dy_detail_tixing.setClickable(false);


				}

			}

		});

	}
	
	
	
	  	 /**
	  	  * Downloads the image with a 5-second connect timeout and, only on HTTP 200, decodes it
	  	  * and saves it through SaveFile under the path with non-word characters removed. Any
	  	  * exception, including one from a malformed URL, is printed and ignored, so no file is
	  	  * written.
	  	  */
	  	 private void downicon(String path){
		     	String rpath = path.replaceAll("[^\\w]", "");
		     	
		     	try {
		 		URL url = new URL(path);
		 		HttpURLConnection conn = (HttpURLConnection) url
		 				.openConnection();
		 		conn.setConnectTimeout(5000);
		 		conn.setRequestMethod("GET");
		 		conn.setDoInput(true);
		 		

		 		if (conn.getResponseCode() == 200) {

		 			InputStream is = conn.getInputStream();

		 			Bitmap bt = BitmapFactory.decodeStream(is);

					
		 			savefile.saveBitmap(rpath, bt);
		 			is.close();

		 		}
		 		

		 	} catch (Exception e) {

		 		e.printStackTrace();

		 	}
		  }
	

	/**
	 * NewT and NewP each run downicon on their first argument off the UI thread; they differ only
	 * in which URL the caller passes.
	 */
	class NewT extends AsyncTask<String,Void,Void>{

		@Override
		protected Void doInBackground(String... params) {
        
			downicon(params[0]);
			
			return null;
		}

	}
	
	class NewP extends AsyncTask<String,Void,Void>{

		@Override
		protected Void doInBackground(String... params) {
        
			
			downicon(params[0]);
			
			return null;
		}

	}
	
	 @Override
	    public void onResume()
	    {
	        super.onResume();
	        //友盟
	        MobclickAgent.onResume(this);
	    }
	    
	  //友盟 
	    @Override
	    public void onPause() {
	    	super.onPause();
	    	MobclickAgent.onPause(this);
	    }
	

	//新建闹钟
		private long saveAlarm(int orderid) {

			NewAlarm alarm = new NewAlarm();
			alarm.enabled = true;
			alarm.id = mId;
			alarm.cfrom = 2;
			alarm.lable = ordertitle;
			alarm.alerturl = pickedUri;
			alarm.alarmicon = saveicon;
			alarm.webicon=savepic;
			alarm.type = typeid + 20;
			alarm.order = orderid;
			alarm.timetype = Integer.parseInt(ordertimetype);
			alarm.alarmtime = ordertime;

			long rowId = 0;

			// A new alarm takes the inserted row id as its id and as mId, then GetTimesDate is
			// called with 0; an existing id updates the row and calls GetTimesDate with 1.
			if (alarm.id == -1) {
				rowId = NewAlarms.addAlarm_date(this, alarm);
				alarm.id = (int) rowId;
				System.out.println("-----------------" + alarm.id);
				NewAlarms.GetTimesDate(this, alarm, ordertimetype, ordertime, 0);
				mId = alarm.id;
			} else {
				NewAlarms.Update(this, alarm);
				//更新闹钟
				NewAlarms.GetTimesDate(this, alarm, ordertimetype, ordertime, 1);
			}

			// The update path returns 0, because rowId is assigned only when inserting.
			return rowId;

		}
	
	@Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sets the same result as the back view before the default key handling finishes the
		// activity.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			Intent intent = new Intent();
			intent.putExtra("shishi", mId + "|" + bundle.getString("position"));
			setResult(RESULT_OK, intent);
		}
		 
    return super.onKeyDown(keyCode, event);
		
}
	// 连接服务器，获取订阅详情
	public void getDyDetail() {
		String data_params;
		String code_params;
		String myData;
		JSONObject json = new JSONObject();
		try {
			json.put("OrderID", orderId);

		} catch (JSONException e) {

			e.printStackTrace();

		}

		data_params = json.toString();

		code_params = "013";
		
		myData = ConnectUtils.Post_Myparams(data_params, code_params);
		System.out.println("************51\n" + myData);
		if (myData != null) {
			try {
				JSONObject jsonObject = new JSONObject(myData);

				orderdesc = jsonObject.getString("ORDERCONTER");
				ordertitle = jsonObject.getString("ORDERTITTLE");
				urlname = jsonObject.getString("ORDERURLNAME");
				pic = jsonObject.getString("ORDERPIC");
				savepic1 = jsonObject.getString("ORDERPIC");
				saveicon1 = jsonObject.getString("ORDERICON");
				d_url = jsonObject.getString("ORDERURL");
				miaoshu = jsonObject.getString("ORDERDESC");

				ordertimetype = jsonObject.getString("ORDERTIMETYPE");

				if (ordertimetype.equals("1")) {

					ordertime = jsonObject.getString("ORDERTIME");

				} else if (ordertimetype.equals("2")) {

					ordertime = jsonObject.getString("ORDERNOTE");

				} else if (ordertimetype.equals("3")) {

					ordertime = jsonObject.getString("ORDERWEEKTIME");

				} else if (ordertimetype.equals("4")) {

					ordertime = jsonObject.getString("ORDERMONTHTIME");

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}
	/**
	 * Reports the tap to the server with the stored user name ("0" when it is empty), the device
	 * id, TYPEID 2 and the order id, then parses the "Recode" field of the reply.
	 */
	public void clickDyRecord(int orderid){
		TelephonyManager telephonemanage=(TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		String chuanhao=telephonemanage.getDeviceId();
		String userid=mSharedPreferenceUtil.getUserName();
		if(userid.equals("")){
			userid="0";
		}
	    Log.v("json数据",userid);
		Log.v("json数据",chuanhao);
		Log.v("json数据",orderid+"");
		
		
		JSONObject json = new JSONObject();
		try {
			json.put("USERID",userid);
			json.put("USERIMEI",chuanhao);
			json.put("TYPEID",2);
			json.put("CHLIDID",orderid);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		String data_params = json.toString();

		String code_params = "054";

		String myData = ConnectUtils.Post_Myparams(data_params, code_params);
		if(myData!=null){
			try {
				JSONObject jo = new JSONObject(myData);
				String reinfo=jo.getString("Recode");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	//异步获取订阅详情
	class MyTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			getDyDetail();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);

			// The description is wrapped in a minimal HTML page; string concatenation turns a null
			// orderdesc into the text "null".
			dd_text.loadData("<html><body>"+orderdesc+"</body></html>", "text/html; charset=UTF-8", null);
			dd_uri.setText(urlname);
			dingyue_miaoshu.setText(miaoshu);
			
			dingyue_title.setText(ordertitle);
			
			ImageLoader.getInstance().displayImage(pic, dd_bg_img, options);
			

		}

	}
}
