/*
 * Lets a user set a new password after account recovery. The button runs validate, which requires
 * both fields to be non-empty after trimming, equal, and at least six characters long. sendPwd
 * then posts a JSON body with the userId extra, the password and type 3 under code 008 through
 * ConnectUtils in a background task. On a Recode of 1, the mPhone extra and the new password are
 * written to the userInfo preferences, the login screen opens and this screen finishes. A null
 * result or any other code leaves the screen unchanged.
 */
package com.torroren.mishu.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码，重置密码界面
 */
public class FindPwdSetNewActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText findpwdphone_et_setpwd, findpwdphone_et_resetpwd;
	private TextView findpwd_resetpwd_tv;
	private Button findpwdphone_btn_resetpwd;

	/**
	 * The shared application instance; onCreate registers this screen with it.
	 */
	MyApplication appInstance = MyApplication.getInstance();

	/**
	 * Set by validate and later read by the background request and by onPostExecute, so validate
	 * must succeed before sendPwd posts.
	 */
	String pwd, repwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findpwd_resetnewpwd_activity);
		appInstance.addActivity(this);// 加入APPInstance
		initViews();
		initEvent();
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
		findpwd_resetpwd_tv = (TextView) findViewById(R.id.findpwd_resetpwd_tv);
		findpwd_resetpwd_tv.setText("请输入您的密码，新密码长度必须大于6位");
		findpwdphone_et_setpwd = (EditText) findViewById(R.id.findpwdphone_et_setpwd);
		findpwdphone_et_resetpwd = (EditText) findViewById(R.id.findpwdphone_et_resetpwd);
		findpwdphone_btn_resetpwd = (Button) findViewById(R.id.findpwdphone_btn_resetpwd);
	}

	private void initEvent() {
		
		findpwdphone_btn_resetpwd.setOnClickListener(this);
	}
	
	/*判断输入是否为空*/
	private boolean isNull(EditText editText) {
		String s = editText.getText().toString().trim();
		// Because of the trim, input made only of spaces counts as empty.
		if (s == null || s.length() <= 0) {
			return true;
		} else {
			return false;
		}

	}


	/*校验密码界面输入信息*/
	private boolean validate() {
		// Checks run in order and stop at the first failure, each with its own toast; only the
		// final else returns true.
		boolean flag = false;

		if (isNull(findpwdphone_et_setpwd)) {
			Toast.makeText(FindPwdSetNewActivity.this, "请输入密码！",
					Toast.LENGTH_SHORT).show();
			findpwdphone_et_setpwd.requestFocus();

		} else if (isNull(findpwdphone_et_resetpwd)) {
			Toast.makeText(FindPwdSetNewActivity.this, "请再次输入密码！",
					Toast.LENGTH_SHORT).show();
			findpwdphone_et_resetpwd.requestFocus();

		} else {
			pwd = findpwdphone_et_setpwd.getText().toString().trim();
			repwd = findpwdphone_et_resetpwd.getText().toString().trim();

			// 判断两次输入密码的是否一致
			if (!pwd.equals(repwd)) {
				Toast.makeText(FindPwdSetNewActivity.this, "您两次输入的密码不一致！",
						Toast.LENGTH_SHORT).show();
			} else if (pwd.length() < 6) {
				Toast.makeText(this, "密码位数必须大于6", Toast.LENGTH_SHORT).show();
			} else {
				flag = true;
			}
		}

		return flag;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.findpwdphone_btn_resetpwd:
			sendPwd();
			break;
		}
	}

	/**
	 * 设置新密码，发送到服务器
	 */
	private void sendPwd() {
		if (validate()) {
			putAsyncTask(new AsyncTask<Void, Void, String>() {

				@Override
				protected String doInBackground(Void... params) {
					JSONObject json = new JSONObject();
					// The user id comes from the launching intent; the phone and code fields are
					// sent as empty strings.
					String userId = getIntent().getStringExtra("userId");
					try {
						json.put("USERTELCODE", "");
						json.put("USERID", userId);
						json.put("USERTEL", "");
						json.put("userpassword", pwd);
						json.put("type", 3);

					} catch (JSONException e) {
						e.printStackTrace();
					}
					String data_params = json.toString();

					String code_params = "008";

					String myData = ConnectUtils.Post_Myparams(data_params,
							code_params);

					return myData;
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					if (result != null) {
						try {
							JSONObject json = new JSONObject(result);
							// A reply without "Recode", or one that is not JSON, throws and is
							// caught below, so the screen stays as it is.
							int success = json.getInt("Recode");
							if (success == 1) {//返回登录界面，填好找回的帐号（手机）和新密码
								// The recovered phone number is stored as the user name, alongside
								// the new password, before LoginActivity starts.
								new SharedPreferenceUtil(FindPwdSetNewActivity.this, "userInfo").setUserName(getIntent().getStringExtra("mPhone"));
								new SharedPreferenceUtil(FindPwdSetNewActivity.this, "userInfo").setPasswd(pwd);
								Intent intent = new Intent(
										FindPwdSetNewActivity.this,
										LoginActivity.class);
								startActivity(intent);
								Toast.makeText(FindPwdSetNewActivity.this,
										"新密码设置成功", Toast.LENGTH_SHORT).show();
								finish();
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}
			});
		}
	}
}
