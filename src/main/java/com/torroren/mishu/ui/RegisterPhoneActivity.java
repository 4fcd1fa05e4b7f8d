/*
 * Lets a user bind a phone number by asking for an SMS verification code and then submitting it.
 * Both steps post JSON through ConnectUtils.Post_Myparams in AsyncTasks handed to putAsyncTask.
 * The get-code button checks the number into mPhone and reads the stored user id into userId. On a
 * Recode of 1 it starts the handler countdown, which locks the button for about a minute. The
 * register button then sends the code, userId and the typed number, and a Recode of 1 saves the
 * number as the user name and moves to LoginActivity. register() is a separate call that posts
 * device and location data and stores the returned id and password.
 */
package com.torroren.mishu.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.torroren.mishu.BaseActivity;
import com.torroren.mishu.MyApplication;
import com.torroren.mishu.R;
import com.torroren.mishu.utils.ConnectUtils;
import com.torroren.mishu.utils.DialogUtils;
import com.torroren.mishu.utils.SharedPreferenceUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 注册绑定手机
 * 
 * 
 */

public class RegisterPhoneActivity extends BaseActivity implements
		View.OnClickListener {

	private LinearLayout btn_back;// 返回按钮
	private EditText et_phoneNum, et_verifycode;// 手机号码 验证码编辑框
	private Button btn_register;// 注册登录
	private TextView btn_get_verifycode;
	/**
	 * Set only by validatePhone, and only when the typed number passes both patterns; otherwise it
	 * is reset to null, so the code request never sends an earlier number.
	 */
	String mPhone;// 可以接收的电话号码

	/**
	 * Seconds left on the resend lock; the handler lowers it and sets it back to 60 when the lock
	 * ends.
	 */
	private int mReSendTime = 60;// 重发时间

	/**
	 * Filled from preferences inside the code request's background step and reused by
	 * setMsgToServer, so USERID is only set once a code has been requested on this screen.
	 */
	String userId;// 用户ID

	/**
	 * Written in setMsgToServer's background step and read in its onPostExecute to save the bound
	 * number.
	 */
	String phoneNum;// 手机号码

	SharedPreferenceUtil mSharedPreferenceUtil;

	private LocationClient mLocationClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_activity);
		// The "userInfo" preference file receives the user id, password and bound number through
		// the setters called below.
		mSharedPreferenceUtil = new SharedPreferenceUtil(this, "userInfo");
		initViews();// 初始化
		initEvents();// 初始化事件

	}

	private void initViews() {
		btn_back = (LinearLayout) findViewById(R.id.bindphone_btn_back);
		et_phoneNum = (EditText) findViewById(R.id.bindphone_et_phone);
		btn_register = (Button) findViewById(R.id.btn_register_phone);
		et_verifycode = (EditText) findViewById(R.id.et_verifycode);
		btn_get_verifycode = (TextView) findViewById(R.id.btn_get_verifycode);
	}

	private void initEvents() {
		btn_back.setOnClickListener(this);
		btn_get_verifycode.setOnClickListener(this);
		btn_register.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bindphone_btn_back:// 返回
			finish();
			break;
		case R.id.btn_get_verifycode:// 获取验证码
			getverifycode();
			break;
		case R.id.btn_register_phone:// 注册登录
			setMsgToServer();
			break;

		default:
			break;
		}
	}

	// 提交验证码到服务器
	private void setMsgToServer() {
		// A blank code is stopped here, so the server is only asked to check non-blank input.
		if (isNull(et_verifycode)) {
			Toast.makeText(RegisterPhoneActivity.this, "验证码不能为空！",
					Toast.LENGTH_SHORT).show();
			et_verifycode.requestFocus();
		} else {// 验证码不为空
			AsyncTask<Void, Void, String> asyncTask = new AsyncTask<Void, Void, String>() {

				@Override
				protected String doInBackground(Void... params) {
					// The fields are read when the task runs, so the number submitted is whatever
					// is typed now, not the mPhone value used when the code was requested.
					String validate = et_verifycode.getText().toString().trim();
					phoneNum = et_phoneNum.getText().toString().trim();
					JSONObject json = new JSONObject();
					try {
						json.put("USERTELCODE", validate);
						json.put("USERID", userId);
						json.put("USERTEL", phoneNum);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					String data_params = json.toString();
					// Request code telling ConnectUtils which server operation this JSON is for;
					// the code request and register() use different ones.
					String code_params = "004";
					String myData = ConnectUtils.Post_Myparams(data_params,
							code_params);
					return myData;
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					// A null reply leaves the screen as it is; Recode values other than 1, 2 and
					// 4, and parse errors caught below, are also ignored.
					if (result != null) {
						try {
							JSONObject myDataObj = new JSONObject(result);
							int reco = myDataObj.getInt("Recode");
							if (reco == 1) {// 绑定手机成功
								// The bound number becomes the stored user name before this screen
								// is replaced by LoginActivity.
								mSharedPreferenceUtil.setUserName(phoneNum);
								Intent intent = new Intent(
										RegisterPhoneActivity.this,
										LoginActivity.class);
								startActivity(intent);
								RegisterPhoneActivity.this.finish();
								Toast.makeText(RegisterPhoneActivity.this,
										"注册成功！", Toast.LENGTH_SHORT).show();
							} else if (reco == 2) {// 验证码错误
								Toast.makeText(RegisterPhoneActivity.this,
										"验证码错误！", Toast.LENGTH_SHORT).show();
							} else if (reco == 4) {// 验证码已超时
								DialogUtils
										.showInfoDialog(RegisterPhoneActivity.this,
												"验证码已超时，请重新获取验证码！");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			};
			putAsyncTask(asyncTask);
		}
	}

	/**
	 * 验证信息输入是否为空
	 * 
	 * @param et
	 * @return
	 */
	private boolean isNull(EditText et) {
		// The text is trimmed first, so blank-only input counts as empty: "   " gives length 0 and
		// returns true.
		String text = et.getText().toString().trim();
		if (text != null && text.length() > 0) {
			return false;
		}
		return true;
	}

	// 电话号码正则表达式
	private boolean matchPhone(String s) {
		// Whole-string match of exactly 11 digits, or a plus sign followed by at least three
		// digits; for example "13800138000" passes, while "1380013800" (10 digits) and "+12" fail.
		String str = "(\\d{11})|(\\+\\d{3,})";
		Pattern p = Pattern.compile(str);
		Matcher m = p.matcher(s);
		if (m.matches()) {
			return true;
		} else {
			return false;
		}
	}

	private boolean validatePhone() {
		mPhone = null;
		// Every failing path shows a toast and moves focus back to the number field before
		// returning false.
		if (isNull(et_phoneNum)) {
			Toast.makeText(RegisterPhoneActivity.this, "请输入电话号码",
					Toast.LENGTH_SHORT).show();
			et_phoneNum.requestFocus();
		} else {
			String phone = et_phoneNum.getText().toString().trim();
			if (matchPhone(phone)) {
				if (phone.length() < 3) {
					Toast.makeText(RegisterPhoneActivity.this, "电话格式不正确",
							Toast.LENGTH_SHORT).show();
					et_phoneNum.requestFocus();
					return false;
				} else {
					String str = "(\\d{3,})|(\\+\\d{3,})";
					Pattern p = Pattern.compile(str);
					Matcher m = p.matcher(phone);
					// Only this branch returns true and fills mPhone; every other path falls
					// through to the format toast.
					if (m.matches()) {
						mPhone = phone;
						return true;
					}
				}
			}
			Toast.makeText(RegisterPhoneActivity.this, "电话格式不正确",
					Toast.LENGTH_SHORT).show();
			et_phoneNum.requestFocus();
		}
		return false;
	}

	/**
	 * Runs the resend countdown on message 0: each message lowers mReSendTime, shows it on the
	 * disabled button and posts itself again one second later. Starting from 60, the button shows
	 * 重发(59) down to 重发(1); the next message finds 1, resets the value to 60 and enables the
	 * button again, about 60 seconds in all.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				if (mReSendTime > 1) {
					mReSendTime = mReSendTime - 1;
					btn_get_verifycode.setEnabled(false);
					btn_get_verifycode.setText("重发(" + mReSendTime + ")");
					handler.sendEmptyMessageDelayed(0, 1000);
				} else {
					mReSendTime = 60;
					btn_get_verifycode.setEnabled(true);
					btn_get_verifycode.setText("重    发");
				}
			}
		}
	};

	// 定位到当前地方
	private void getLocation() {
		// Starts the shared LocationClient held by MyApplication; nothing here waits for a result.
		mLocationClient = ((MyApplication) getApplication()).mLocationClient;
		mLocationClient.start();
		System.out.println("开始定位");
	}

	// 开始定位并注册
	public void register() {
		getLocation();
		// Read right after start(), so these hold whatever MyApplication last stored, not a fix
		// from this call.
		double LASTLOGINLONGITUDE = MyApplication.lontitude;
		double LASTLOGINLATITUDE = MyApplication.latitude;
		/* 获取手机串号 */
		TelephonyManager telephonemanage = (TelephonyManager) this
				.getSystemService(this.TELEPHONY_SERVICE);
		String chuanhao = telephonemanage.getDeviceId();
		JSONObject json = new JSONObject();
		try {
			// The IMEI from getDeviceId goes out with Build.MODEL and the two coordinates in one
			// JSON body.
			json.put("USERIMEI", chuanhao);
			json.put("USERTELTYPE", Build.MODEL);// 手机型号
			json.put("LASTLOGINLONGITUDE", LASTLOGINLONGITUDE);
			json.put("LASTLOGINLATITUDE", LASTLOGINLATITUDE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String data_params = json.toString();
		String code_params = "001";// 注册平台
		// Unlike the button actions, this post runs on whichever thread calls register().
		String myData = ConnectUtils
				.Post_Myparams(data_params, code_params);
		if (myData != null) {
			try {
				JSONObject myDataObj = new JSONObject(myData);
				int reco = myDataObj.getInt("Recode");
				// USERID is read before Recode is checked, so a reply without it throws into the
				// catch and nothing is stored.
				String userId = myDataObj.getString("USERID");
				if (reco == 1) {// 注册成功
					mSharedPreferenceUtil.setId(userId);
					mSharedPreferenceUtil.setPasswd(myDataObj.getString("USERPASSWORD"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 请求发送验证码
	private void getverifycode() {
		// The request goes out only when validatePhone accepted the number and stored it in
		// mPhone.
		if (validatePhone()) {// 绑定手机
			AsyncTask<Void, Void, String> asyncTask = new AsyncTask<Void, Void, String>() {

				@Override
				protected String doInBackground(Void... params) {
					JSONObject json = new JSONObject();
					try {
						userId = mSharedPreferenceUtil.getId();
						json.put("USERID", userId);
						json.put("USERTEL", mPhone);
						// The code field is empty at this step; the real code is sent later by
						// setMsgToServer.
						json.put("USERTELCODE", "");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					String data_params = json.toString();
					String code_params = "003";// 绑定手机
					String myData = ConnectUtils.Post_Myparams(
							data_params, code_params);
					return myData;
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					if (result != null) {
						try {
							JSONObject myDataObj = new JSONObject(result);
							int reco = myDataObj.getInt("Recode");
							String Remsg = myDataObj.getString("Remsg");
							if (reco == 1) {// 绑定成功，发送验证码成功
								et_verifycode.requestFocus();
								// The countdown starts only on success, so a failed request leaves
								// the button enabled for another try.
								handler.sendEmptyMessage(0);
							} else if (reco == 2) {// 该用户不存在
								Toast.makeText(RegisterPhoneActivity.this,
										"该用户不存在！",Toast.LENGTH_SHORT)
										.show();
							} else if (reco == 3) {//该号码在别的用户已绑定
								Toast.makeText(RegisterPhoneActivity.this,
										"该号码已绑定！",Toast.LENGTH_SHORT)
										.show();
							} else if(reco==4){//该用户已绑定手机
								Toast.makeText(RegisterPhoneActivity.this,
										"该用户已绑定手机!", Toast.LENGTH_SHORT)
										.show();
							}else{
								// Any other Recode shows a general failure, unlike setMsgToServer,
								// which ignores unknown codes.
								Toast.makeText(RegisterPhoneActivity.this,
										"绑定失败!", Toast.LENGTH_SHORT)
										.show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			};
			putAsyncTask(asyncTask);
		}
	}

}
