/*
 * Second step of password recovery. It shows the phone the code was sent to, takes the code either
 * typed or filled in from an incoming SMS, and submits it. A queued handler message drives a
 * once-a-second countdown that keeps the resend button disabled, and a click on resend asks the
 * server for a new code and restarts the countdown. A broadcast receiver is registered in
 * onCreate, and again after a successful resend. It takes a six-digit code from messages sent by
 * one fixed sender, stores it in strContent and posts message 1, so the handler writes the code
 * into the input field. The receiver registered last is unregistered in onDestroy.
 */
package com.torroren.mishu.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.torroren.mishu.BaseActivity;
import com.torroren.mishu.MyApplication;
import com.torroren.mishu.R;
import com.torroren.mishu.utils.ConnectUtils;
import com.torroren.mishu.utils.SharedPreferenceUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPwdValidate extends BaseActivity implements View.OnClickListener{
	private static final String PROMPT = "验证码已经发送到* ";
	public final static String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";
	private TextView findpwd_verify_tv_phonenumber;
	private EditText findpwd_verify_et_verifycode;
	private Button findpwd_verify_btn_resend;
	MyApplication app = MyApplication.getInstance();
	private Button findpwd_send_to_server;
	/**
	 * Seconds left in the resend countdown. The handler counts it down from 60 and sets it back to
	 * 60 when the countdown ends.
	 */
	private int mReSendTime = 60;
	String userId; 
	SharedPreferenceUtil mSharedPreferenceUtil;
	
	// what 0: resend countdown tick, what 1: fill in the code read from the SMS
	Handler handler  = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Countdown step: while more than one second remains, it decrements, shows the number
			// and posts itself again one second later. Starting from 60, the first tick shows 59,
			// and the tick that finds 1 re-enables the button, so the button stays disabled for
			// about 59 seconds after the first tick.
			if(msg.what == 0){
				if (mReSendTime > 1) {
					mReSendTime--;
					findpwd_verify_btn_resend.setEnabled(false);
					findpwd_verify_btn_resend.setText("重发(" + mReSendTime + ")");
					handler.sendEmptyMessageDelayed(0, 1000);
				} else {
					mReSendTime = 60;
					findpwd_verify_btn_resend.setEnabled(true);
					findpwd_verify_btn_resend.setText("重    发");
				}
			
			}
			if(msg.what == 1){
				// SMSReceiver sets strContent just before it posts message 1. If several messages
				// match before this runs, the field gets the latest code.
				findpwd_verify_et_verifycode.setText(strContent);
			}
		}
		
	};
	String phoneNum = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findpwd_verify_activity);
		app.addActivity(this);
		mSharedPreferenceUtil = new SharedPreferenceUtil(this, "userInfo");
		Intent intent = getIntent();
		phoneNum = intent.getStringExtra("mPhone");
		// The message is only queued here and is handled after onCreate returns, so initViews has
		// already found the resend button before the first tick touches it.
		handler.sendEmptyMessage(0);
		
		initViews();
		initEvent();
		// Listening starts at once, so a code that arrives while this screen is open fills the
		// field without typing.
		addReceiver();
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
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver that addReceiver registered last. addReceiver always runs in
		// onCreate, so mySMSReceiver is set by this point.
		unregisterReceiver(mySMSReceiver);
	}

	private void initViews() {
		findpwd_verify_btn_resend = (Button) findViewById(R.id.findpwd_verify_btn_resend);
		// Starts disabled with the full 60 shown, matching the countdown started in onCreate.
		findpwd_verify_btn_resend.setEnabled(false);
		findpwd_verify_btn_resend.setText("重发(" + 60 + ")");
		findpwd_verify_tv_phonenumber = (TextView) findViewById(R.id.findpwd_verify_tv_phonenumber);
		findpwd_verify_tv_phonenumber.setText(PROMPT + phoneNum);
		findpwd_verify_et_verifycode = (EditText) findViewById(R.id.findpwd_verify_et_verifycode);
		findpwd_send_to_server = (Button) findViewById(R.id.findpwd_sendverify_to_server);
	}
	private void initEvent(){
		findpwd_verify_btn_resend.setOnClickListener(this);
		findpwd_send_to_server.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.findpwd_verify_btn_resend:
			reGetVerifyCode();
			// Restarts the countdown. The button is enabled only by the countdown's final tick,
			// which posts nothing more, so only one chain of tick messages runs at a time.
			handler.sendEmptyMessage(0);
			
			break;
		case R.id.findpwd_sendverify_to_server:
			setMsgToServer();
			break;
		default:
			break;
		}
	};
	private boolean isNull(EditText editView) {
		String text = editView.getText().toString().trim();
		// Input made only of whitespace counts as empty after trim.
		return (text == null || text.length() <= 0);
	}
	private boolean validate(){
		// On empty input the toast is shown, focus moves to the field, and no request is sent.
		if(isNull(findpwd_verify_et_verifycode)){
			Toast.makeText(this, "验证码不能为空！", Toast.LENGTH_SHORT).show();
			findpwd_verify_et_verifycode.requestFocus();
			return false;
		}
		return true;
		
	}
	/**
	 * Submits the entered code with USERID 0, an empty password and type 2. Recode 1 opens the
	 * new-password screen with the returned user id and the phone, and closes this one. Recode 2 or 3 means the
	 * phone is not registered, 4 a wrong code and 6 an expired code. Any other Recode shows
	 * nothing.
	 */
	private void setMsgToServer(){
		if(validate()){
			putAsyncTask(new AsyncTask<Void, Void, String>(){

				@Override
				protected String doInBackground(Void... params) {
					String validate = findpwd_verify_et_verifycode.getText().toString().trim();
					JSONObject json = new JSONObject();
					try {
						json.put("USERTELCODE", validate);
						json.put("USERID", 0);
						json.put("USERTEL", phoneNum);
						json.put("userpassword", "");
						json.put("type", 2);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					String data_params = json.toString();
					// Request code 008 also serves the resend call. The two calls differ in the
					// type field and in which of USERID and USERTELCODE they fill.
					String code_params = "008";
					String myData = ConnectUtils.Post_Myparams(data_params, code_params);

					return myData;
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
	
					// A null response shows nothing and leaves the screen as it is.
					if (result != null) {

						try {
							JSONObject myDataObj = new JSONObject(result);
							// getInt throws if Recode is missing or cannot be read as a number,
							// and the catch below swallows it, so no message is shown. Userid is
							// read with optString, so a missing value becomes an empty string, not
							// an error.
							int reco = myDataObj.getInt("Recode");
							
							String userId = myDataObj.optString("Userid");
							if (reco == 1) {
								Intent intent = new Intent(FindPwdValidate.this, FindPwdSetNewActivity.class);
								intent.putExtra("userId", userId);
								intent.putExtra("mPhone", phoneNum);
								startActivity(intent);
								// finish removes this screen, so Back from the new-password screen
								// does not return to code entry.
								finish();
							}
							if (reco == 2) {
								Toast.makeText(FindPwdValidate.this, "该手机尚未注册！", Toast.LENGTH_SHORT).show();
							}
							if (reco == 3) {
								Toast.makeText(FindPwdValidate.this, "该手机尚未注册！", Toast.LENGTH_SHORT).show();
							} 
							if (reco == 4) {
								Toast.makeText(FindPwdValidate.this, "请输入正确的验证码！", Toast.LENGTH_SHORT).show();
							} 
							if (reco == 6) {
								Toast.makeText(FindPwdValidate.this, "验证码已超时，请重新获取验证码！", Toast.LENGTH_SHORT).show();
							} 
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				
			});
			
		}
	}

	/**
	 * Asks the server (request "008", type 1) to send a new code to phoneNum for the stored user id. On
	 * Recode 1 it listens for the SMS again.
	 */
	private void reGetVerifyCode(){
		putAsyncTask(new AsyncTask<Void, Void, String>(){

			@Override
			protected String doInBackground(Void... params) {
				JSONObject json = new JSONObject();
				String myData = null;
				try {
					try {
						// The user id comes from stored preferences, not from the intent, and is
						// also kept in the userId field.
						userId = mSharedPreferenceUtil.getId();
						json.put("USERID", userId);
						json.put("USERTEL", phoneNum);
						json.put("USERTELCODE", "");
						json.put("type", 1);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					String data_params = json.toString();
					String code_params = "008";
					// Any exception while building or posting leaves myData null, and
					// onPostExecute then does nothing.
					myData = ConnectUtils.Post_Myparams(data_params, code_params);

				} catch (Exception e) {
				}

				return myData;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);

				if (result != null) {

					try {
						JSONObject myDataObj = new JSONObject(result);
						int reco = myDataObj.getInt("Recode");
						System.out.println("=======" + reco);
						// Remsg is read with getString before the Recode branches. A response
						// without it throws into the catch and shows no toast, even for a known
						// Recode.
						String msg = myDataObj.getString("Remsg");
						System.out.println("msg = " + msg);
						if (reco == 1) {
							// Listens for the new SMS. addReceiver drops the old receiver first,
							// so only one is registered.
							addReceiver();
						} else if (reco == 2) {
							Toast.makeText(FindPwdValidate.this, "该用户不存在", Toast.LENGTH_SHORT).show();
						} else if (reco == 3) {
							Toast.makeText(FindPwdValidate.this, "该号码已绑定", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(FindPwdValidate.this, "绑定失败！", Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	private SMSReceiver mySMSReceiver = null;
	
	
	private void addReceiver(){
		// Unregistering the previous instance first keeps a single registration, which is the one
		// onDestroy unregisters.
		if (mySMSReceiver != null) unregisterReceiver(mySMSReceiver);
		mySMSReceiver = new SMSReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(SMS_RECEIVED_ACTION);
		// Highest priority, so this receiver is among the first when the SMS broadcast is
		// delivered in order.
		filter.setPriority(Integer.MAX_VALUE);
		registerReceiver(mySMSReceiver, filter);
	}
	/**
	 * Matches exactly six digits that are not part of a longer run of digits. In "code 123456, 5
	 * min" it finds 123456, while "1234567" gives no match.
	 */
	private String patternCoder = "(?<!\\d)\\d{6}(?!\\d)";
	private String strContent;

	public class SMSReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (SMS_RECEIVED_ACTION.equals(intent.getAction())) {

				// Each PDU is one part of the incoming message and is decoded on its own.
				Object[] objs = (Object[]) intent.getExtras().get("pdus");
				for (Object obj : objs) {
					byte[] pdu = (byte[]) obj;
					SmsMessage sms = SmsMessage.createFromPdu(pdu);
					String from = sms.getOriginatingAddress();
					
					// Only messages from this single sender address are parsed; all others are
					// ignored.
					if ("106903368182676".equals(from)) {
						String message = sms.getMessageBody();
						Log.d("logo", "message     " + message);
						Log.d("logo", "from =     " + from);
						if (!TextUtils.isEmpty(from)) {
							String code = patternCode(message);
							if (!TextUtils.isEmpty(code)) {
								strContent = code;
								// The code is handed over through strContent and written into the
								// field by the handler.
								handler.sendEmptyMessage(1);
							}
						}
					}
				}

			}
		}
	

		/**
		 * 匹配短信中间的6个数字（验证码等）
		 */

		private String patternCode(String patternContent) {
			// Returns null when the text is empty or has no match. When there are several matches,
			// only the first one is returned.
			String patternCode = null;
			if (!TextUtils.isEmpty(patternContent)) {
				Pattern p = Pattern.compile(patternCoder);
				Matcher m = p.matcher(patternContent);

				if (m.find()) {
					patternCode = m.group();

				}
			}
			return patternCode;
		}

	}

}
