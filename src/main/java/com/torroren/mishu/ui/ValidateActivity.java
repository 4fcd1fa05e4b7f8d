/*
 * Lets the user confirm a phone number with a code sent by text message, and lets them ask for the
 * code again after a countdown. The phone comes from the "phone" intent extra and the user id from
 * the "userInfo" preferences. Both are posted with the typed code through
 * ConnectUtils.Post_Myparams on an AsyncTask. Each reply's "Recode" field picks a toast, a dialog
 * or the move to PersonInfoActivity. The handler field drives a once-a-second countdown on the
 * resend button through mReSendTime, which is shared state only touched on the main thread.
 */
package com.torroren.mishu.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torroren.mishu.BaseActivity;
import com.torroren.mishu.MyApplication;
import com.torroren.mishu.R;
import com.torroren.mishu.utils.ConnectUtils;
import com.torroren.mishu.utils.DialogUtils;
import com.torroren.mishu.utils.SharedPreferenceUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

// 显示验证码
public class ValidateActivity extends BaseActivity implements View.OnClickListener {
	MyApplication app = MyApplication.getInstance();
	SharedPreferenceUtil mSharedPreferenceUtil;
	String phoneNum, userId;
	private Button reg_verify_btn_resend;
	private TextView reg_verify_et_verifycode; // 手机验证码编辑框
	private LinearLayout validate_back_ll;
	/**
	 * Seconds left before resending is allowed; the countdown runs it from 60 down to 1, then it
	 * is reset to 60.
	 */
	private int mReSendTime = 60; // 重新发送时间
	private Button btn_bindphone_send_verify;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.validate_activity);
		app.addActivity(this);
		// The message is only handled after onCreate returns, so initViews has set
		// reg_verify_btn_resend by the first tick; the countdown therefore starts as soon as the
		// screen opens.
		handler.sendEmptyMessage(0);
		mSharedPreferenceUtil = new SharedPreferenceUtil(ValidateActivity.this, "userInfo");
		// Read once here for the bind request; reGetVerifyCode reads the id again before each
		// resend.
		userId = mSharedPreferenceUtil.getId();
		phoneNum = getIntent().getStringExtra("phone");
		initViews();
		initEvent();
		// Message 1 falls to the default branch of handler and changes nothing.
		handler.sendEmptyMessage(1);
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

	/**
	 * Each message 0 lowers mReSendTime and reposts itself one second later. Starting from 60, the
	 * button shows 59 down to 1; on the tick that finds 1 it resets to 60 and enables the button.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0: {
				if (mReSendTime > 1) {
					mReSendTime--;
					reg_verify_btn_resend.setEnabled(false);
					reg_verify_btn_resend.setText("重发(" + mReSendTime + ")");
					handler.sendEmptyMessageDelayed(0, 1000);
				} else {
					mReSendTime = 60;
					reg_verify_btn_resend.setEnabled(true);
					reg_verify_btn_resend.setText("重    发");
				}
				break;
			}
			default:
				break;
			}
		}
	};

	private void initViews() {
		reg_verify_btn_resend = (Button) findViewById(R.id.reg_verify_btn_resend);
		validate_back_ll = (LinearLayout) findViewById(R.id.validate_back_ll);
		// Starts disabled showing 60, so the button reads as counting down before the first tick
		// replaces it with 59.
		reg_verify_btn_resend.setEnabled(false);
		reg_verify_btn_resend.setText("重发(" + 60 + ")");
		reg_verify_et_verifycode = (TextView) findViewById(R.id.reg_verify_et_verifycode);
		btn_bindphone_send_verify = (Button) findViewById(R.id.btn_bindphone_send_verify);
		
	}

	private void initEvent() {
		reg_verify_btn_resend.setOnClickListener(this);
		btn_bindphone_send_verify.setOnClickListener(this);
		validate_back_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_bindphone_send_verify:
			setMsgToServer();
			break;
		case R.id.reg_verify_btn_resend:// 重新获取验证码
			// The resend button is only enabled once the countdown has reset mReSendTime to 60, so
			// this click restarts it from 60.
			reGetVerifyCode();
			handler.sendEmptyMessage(0);
			break;
		default:
			break;
		}
	}

	/**
	 * True when the text is blank after trimming, so a code of only spaces counts as empty.
	 */
	private boolean isNull(TextView et) {
		String text = et.getText().toString().trim();
		return (text == null || text.length() <= 0);
	}

	private void setMsgToServer() {
		// A blank code stops here with a toast and focus on the field; no request is sent.
		if (isNull(reg_verify_et_verifycode)) {
			Toast.makeText(ValidateActivity.this, "验证码不能为空！", Toast.LENGTH_SHORT).show();
			reg_verify_et_verifycode.requestFocus();
		} else {
			putAsyncTask(new AsyncTask<Void, Void, String>() {

				@Override
				protected String doInBackground(Void... params) {
					String validate = reg_verify_et_verifycode.getText().toString().trim();
					JSONObject json = new JSONObject();
					try {
						json.put("USERTELCODE", validate);
						json.put("USERID", userId);
						json.put("USERTEL", phoneNum);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					String data_params = json.toString();
					String code_params = "004";
					// Sent with request code "004"; the reply string is checked for null in
					// onPostExecute.
					String myData = ConnectUtils.Post_Myparams(data_params, code_params);
					return myData;
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					if (result != null) {
						try {
							JSONObject obj = new JSONObject(result);
							// Recode 1 opens PersonInfoActivity and closes this screen, 2 reports
							// a wrong code, 4 shows a dialog that the code has expired; any other
							// value shows nothing, and a reply that fails to parse is only logged.
							int reco = obj.getInt("Recode");
							if (reco == 1) {
								Intent intent = new Intent(ValidateActivity.this, PersonInfoActivity.class);
								startActivity(intent);
								finish();
								Toast.makeText(ValidateActivity.this, "绑定成功！", Toast.LENGTH_SHORT).show();
							} else if (reco == 2) {
								Toast.makeText(ValidateActivity.this, "验证码错误！", Toast.LENGTH_SHORT).show();
							} else if (reco == 4) {
								DialogUtils.showInfoDialog(ValidateActivity.this, "验证码已超时，请重新获取验证码！");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}

			});

		}

	}

	private void reGetVerifyCode() {
		// 提交服务器
		putAsyncTask(new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String myData = null;
				try {
					JSONObject json = new JSONObject();
					try {
						// Read from preferences again so the request uses the id saved at the time
						// of the resend.
						userId = mSharedPreferenceUtil.getId();
						json.put("USERID", userId);
						json.put("USERTEL", phoneNum);
						json.put("USERTELCODE", "");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					String data_params = json.toString();
					String code_params = "003";
					// Request code "003" with an empty USERTELCODE; the outer catch swallows any
					// failure and leaves myData null, which onPostExecute ignores.
					myData = ConnectUtils.Post_Myparams(data_params, code_params);
				} catch (Exception e2) {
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
						String msg = myDataObj.getString("Remsg");
						System.out.println("msg = " + msg);
						// Recode 1 needs no message; 2, 3 and 4 each get their own toast, and
						// every other value reports that binding failed.
						if (reco == 1) {
							// 获取成功，无需提示
						} else if (reco == 2) {
							Toast.makeText(ValidateActivity.this, "该用户不存在", Toast.LENGTH_SHORT).show();

						} else if (reco == 3) {
							Toast.makeText(ValidateActivity.this, "该号码已绑定", Toast.LENGTH_SHORT).show();

						} else if (reco == 4) {
							Toast.makeText(ValidateActivity.this, "该用户已绑定手机", Toast.LENGTH_SHORT).show();

						} else {
							Toast.makeText(ValidateActivity.this, "绑定失败！", Toast.LENGTH_SHORT).show();

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	/*
	 * 实体键对应监听实现
	 */
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	};
}
