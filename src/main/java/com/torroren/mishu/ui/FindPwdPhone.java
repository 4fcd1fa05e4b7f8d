/*
 * First step of password recovery: checks the phone number the user typed and asks the server,
 * with request code 008, to send a verification code to it. The next button leads to
 * getverifycode, which runs validatePhone first. validatePhone stores the accepted number in
 * mPhone. The background task then both sends mPhone and passes it on to FindPwdValidate. Only a
 * Recode of 1 moves on to the next screen and closes this one.
 */
package com.torroren.mishu.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.torroren.mishu.BaseActivity;
import com.torroren.mishu.MyApplication;
import com.torroren.mishu.R;
import com.torroren.mishu.utils.ConnectUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码，输入绑定的手机号码
 */
public class FindPwdPhone extends BaseActivity implements View.OnClickListener {
	private LinearLayout findpwdphone_back_ll;// 返回
	private EditText findpwdphone_et_phone;// 手机号码
	private Button findpwdphone_btn_next;// 获取验证码
	MyApplication app = MyApplication.getInstance();
	String mPhone;// 可以接收的电话号码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findpwd_phone_activity);
		app.addActivity(this);
		findpwdphone_back_ll = (LinearLayout) findViewById(R.id.findpwdphone_back_ll);
		findpwdphone_et_phone = (EditText) findViewById(R.id.findpwdphone_et_phone);
		findpwdphone_btn_next = (Button) findViewById(R.id.findpwdphone_btn_next);
		findpwdphone_back_ll.setOnClickListener(this);
		findpwdphone_btn_next.setOnClickListener(this);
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.findpwdphone_back_ll:
			finish();
			break;
		case R.id.findpwdphone_btn_next:
			getverifycode();
			break;
		default:
			break;
		}
	}

	/**
	 * True when the field is empty or holds only whitespace.
	 */
	private boolean isNull(EditText et) {
		String text = et.getText().toString().trim();
		return (text == null || text.length() <= 0);
	}

	// 电话号码正则表达式
	private boolean matchPhone(String s) {
		// Accepts exactly 11 digits, or a plus sign followed by at least three digits. E.g.
		// 13800000000 and +861 pass, while 12345 and the ten-digit 1380000000 fail.
		String str = "(\\d{11})|(\\+\\d{3,})";
		Pattern p = Pattern.compile(str);
		Matcher m = p.matcher(s);
		return m.matches();
	}

	private boolean validatePhone() {
		// Reset first so that a failed check never leaves a number from an earlier attempt in
		// mPhone.
		mPhone = null;
		if (isNull(findpwdphone_et_phone)) {
			Toast.makeText(FindPwdPhone.this, "请输入电话号码", Toast.LENGTH_SHORT).show();
			findpwdphone_et_phone.requestFocus();
		} else {
			String phone = findpwdphone_et_phone.getText().toString().trim();
			// Trace for 13800000000: it matches the 11-digit pattern, its length is 11, and it
			// matches the second pattern, so mPhone is set and true is returned.
			if (matchPhone(phone)) {
				if (phone.length() < 3) {
					Toast.makeText(FindPwdPhone.this, "电话格式不正确", Toast.LENGTH_SHORT).show();
					findpwdphone_et_phone.requestFocus();
					return false;
				} else {
					String str = "(\\d{3,})|(\\+\\d{3,})";
					Pattern p = Pattern.compile(str);
					Matcher m = p.matcher(phone);
					if (m.matches()) {
						mPhone = phone;
						return true;
					}
				}
			}
			// Reached when the number fails a pattern; the field takes focus again so the user can
			// correct it.
			Toast.makeText(FindPwdPhone.this, "电话格式不正确", Toast.LENGTH_SHORT).show();
			findpwdphone_et_phone.requestFocus();
		}
		return false;
	}

	/**
	 * 请求向手机发送验证码：008，type 1
	 */
	private void getverifycode() {
		if (validatePhone()) {
			// The request is built and posted off the main thread; onPostExecute runs back on the
			// main thread to show toasts or start the next screen.
			putAsyncTask(new AsyncTask<Void, Void, String>() {

				@Override
				protected String doInBackground(Void... params) {
					JSONObject json = new JSONObject();
					try {
						json.put("USERTELCODE", "");
						json.put("USERID", 0);
						json.put("USERTEL", mPhone);
						json.put("userpassword", "");
						// Only USERTEL carries input from the user; the other fields are fixed
						// values.
						json.put("type", 1);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					String data_params = json.toString();
					String code_params = "008";
					return ConnectUtils.Post_Myparams(data_params, code_params);
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					// A null result shows nothing, and a reply that fails to parse is only
					// printed.
					if (result != null) {
						try {
							JSONObject myDataObj = new JSONObject(result);
							int reco = myDataObj.getInt("Recode");
							if (reco == 1) {// 验证码已发送
								Intent intent = new Intent(FindPwdPhone.this, FindPwdValidate.class);
								intent.putExtra("mPhone", mPhone);
								startActivity(intent);
								finish();
							} else if (reco == 2 || reco == 3) {
								Toast.makeText(FindPwdPhone.this, "该手机尚未注册！", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(FindPwdPhone.this, "发送失败!", Toast.LENGTH_SHORT).show();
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
