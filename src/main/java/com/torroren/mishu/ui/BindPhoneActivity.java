/*
 * Collects a phone number, checks its format and asks the server to bind it to the current user,
 * then moves on to the validation screen. The back button asks for confirmation before closing.
 * The next button runs validatePhone, which stores an accepted number in mPhone. next() then posts
 * that number with the stored user id on a background task, and the reply code picks the next
 * screen or a toast.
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
import com.torroren.mishu.R;
import com.torroren.mishu.utils.ConnectUtils;
import com.torroren.mishu.utils.DialogUtils;
import com.torroren.mishu.utils.SharedPreferenceUtil;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class BindPhoneActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout btn_back;
	private Button btn_next;
	private EditText et_phoneNum;
	String mPhone;
	String userId;
	SharedPreferenceUtil mSharedPreferenceUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_activity);
		
		mSharedPreferenceUtil = new SharedPreferenceUtil(this, "userInfo");
		initViews();
		initEvents();
	}


	private void initViews() {
		btn_back = (LinearLayout) findViewById(R.id.bindphone_btn_back);
		btn_next = (Button) findViewById(R.id.bindphone_btn_next);
		et_phoneNum = (EditText) findViewById(R.id.bindphone_et_phone);
	}

	private void initEvents() {
		btn_back.setOnClickListener(this);
		btn_next.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bindphone_btn_back:
			DialogUtils.dialogMsgAndTwoBtn(this, "确定要退出绑定手机吗？", new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			break;
		case R.id.bindphone_btn_next:
			next();
			break;
		}
	}

	/**
	 * Accepts exactly 11 digits, or '+' followed by at least 3 digits: "12345678901" and "+123"
	 * match, while "12345" and "+12" do not.
	 */
	private boolean matchPhone(String str) {
		String pattern = "(\\d{11})|(\\+\\d{3,})";
		return Pattern.compile(pattern).matcher(str).matches();
	}

	private boolean isNull(EditText editText) {
		String temp = editText.getText().toString().trim();
		if (temp == null || temp.length() <= 0) {
			return true;
		}

		return false;
	}

	/**
	 * Clears mPhone first so a failed check leaves no earlier number behind; mPhone is set only on
	 * the path that returns true.
	 */
	private boolean validatePhone() {
		mPhone = null;
		if (isNull(et_phoneNum)) {
			Toast.makeText(BindPhoneActivity.this, "请输入电话号码",
					Toast.LENGTH_SHORT).show();
			et_phoneNum.requestFocus();
			return false;
		} else {
			String str = et_phoneNum.getText().toString().trim();
			if (matchPhone(str)) {
				if (str.length() < 3) {
					Toast.makeText(BindPhoneActivity.this, "电话格式不正确",
							Toast.LENGTH_SHORT).show();
					et_phoneNum.requestFocus();
					return false;
				}
				// Every string matchPhone accepts also matches this wider pattern, so each
				// accepted number reaches this branch and is stored.
				if (Pattern.compile("(\\d{3,})|(\\+\\d{3,})").matcher(str)
						.matches()) {
					mPhone = str;
					return true;
				}
			}
			Toast.makeText(BindPhoneActivity.this, "电话格式不正确",
					Toast.LENGTH_SHORT).show();
			et_phoneNum.requestFocus();

		}

		return false;
	}

	private void next() {
		if (validatePhone()) {
			// Runs only after validation passes, so mPhone holds the checked number when
			// doInBackground reads it.
			putAsyncTask(new AsyncTask<Void, Void, String>() {
				protected String doInBackground(Void... arg0) {

					JSONObject json = new JSONObject();

					try {
						// The user id is read at send time from the "userInfo" preferences;
						// USERTELCODE is sent empty at this step.
						userId = mSharedPreferenceUtil.getId();
						json.put("USERID", userId);
						json.put("USERTEL", mPhone);
						json.put("USERTELCODE", "");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					String data_params = json.toString();// 需要上传的数据
					String code_params = "003"; // 参数编码----认证码

					String myData = ConnectUtils.Post_Myparams(data_params,
							code_params);

					return myData;
				}

				// A null result shows nothing. Recode 1 opens ValidateActivity with the number as
				// the "phone" extra and closes this screen. Codes 2, 3 and 4 show user not found,
				// number already bound and user already bound. Any other code shows a generic
				// failure, and a reply that fails to parse is only logged.
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					if (result != null) {
						try {
							JSONObject myDataObj = new JSONObject(result);
							int reco = myDataObj.getInt("Recode");
							myDataObj.getString("Remsg");
							if (reco == 1) {
								Intent intent = new Intent(
										BindPhoneActivity.this,
										ValidateActivity.class);
								intent.putExtra("phone", mPhone);
								startActivity(intent);
								finish();
							} else if (reco == 2) {
								Toast.makeText(BindPhoneActivity.this,
										"该用户不存在！", Toast.LENGTH_SHORT).show();
							} else if (reco == 3) {
								Toast.makeText(BindPhoneActivity.this,
										"该号码已绑定！", Toast.LENGTH_SHORT).show();
							} else if (reco == 4) {
								Toast.makeText(BindPhoneActivity.this,
										"该用户已绑定手机!", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(BindPhoneActivity.this, "绑定失败!",
										Toast.LENGTH_SHORT).show();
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
