/*
 * Lets a user remove the bound phone number in two steps: request a verification code, then submit
 * it. Both steps post JSON through ConnectUtils.Post_Myparams in AsyncTasks handed to
 * putAsyncTask. Each task shows a progress dialog that can't be cancelled in onPreExecute and
 * dismisses it in onPostExecute. The user id is read from the "userInfo" preferences once in
 * onCreate and sent as USERID by both requests, with the phone number left empty. A Recode of 1 on
 * submit opens PersonInfoActivity and closes this screen, and the handler runs the same 60-second
 * resend lock as the bind screen.
 */
package com.torroren.mishu.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torroren.mishu.BaseActivity;
import com.torroren.mishu.R;
import com.torroren.mishu.utils.ConnectUtils;
import com.torroren.mishu.utils.SharedPreferenceUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 解除绑定手机
 * 
 * 
 */
public class RemoveBindPhoneActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Kept so the anonymous tasks can reach the activity for dialogs, toasts and intents.
	 */
	private Context mContext = this;

	/**
	 * The resend button also serves for the first send: initViews labels it 发送, and the handler
	 * relabels it during and after the countdown.
	 */
	private Button reg_verify_btn_resend, btn_bindphone_send_verify;// 重发按钮
	// 发送按钮
	private int mReSendTime = 60;// 重发时间
	private LinearLayout validate_back_ll;// 返回
	private TextView reg_verify_et_verifycode;// 验证编辑者

	SharedPreferenceUtil mSharedPreferenceUtil;// 存贮用户信息

	String userId;// 用户ID
	String phoneNum; // 获取用户手机号码

	ProgressDialog mDialog; // 请稍等

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.validate_activity);
		mSharedPreferenceUtil = new SharedPreferenceUtil(this, "userInfo");
		// Read once here, so both requests send the id that was stored when the screen opened.
		userId = mSharedPreferenceUtil.getId();
		initViews();
		initEvent();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng session tracking; each onResume call is paired with the onPause call below.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initViews() {
		reg_verify_btn_resend = (Button) findViewById(R.id.reg_verify_btn_resend);
		validate_back_ll = (LinearLayout) findViewById(R.id.validate_back_ll);
		reg_verify_btn_resend.setText("发送");
		reg_verify_et_verifycode = (TextView) findViewById(R.id.reg_verify_et_verifycode);
		btn_bindphone_send_verify = (Button) findViewById(R.id.btn_bindphone_send_verify);
	}

	private void initEvent() {
		reg_verify_btn_resend.setOnClickListener(this);
		btn_bindphone_send_verify.setOnClickListener(this);
		validate_back_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RemoveBindPhoneActivity.this.finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reg_verify_btn_resend:
			getValidate();// 请求验证码
			// The countdown starts as soon as the request is queued, whatever the server replies,
			// so the button stays locked even when sending fails.
			handler.sendEmptyMessage(0);
			break;
		case R.id.btn_bindphone_send_verify:// 发送
			sendMsgToServer();
			break;
		default:
			break;
		}
	}

	/**
	 * 验证信息输入是否为空
	 * 
	 * @param et
	 * @return
	 */
	private boolean isNull(TextView et) {
		// Trimmed text of length 0, such as "  ", counts as empty.
		String text = et.getText().toString().trim();
		if (text != null && text.length() > 0) {
			return false;
		}
		return true;
	}

	// 请求向服务器发送验证码
	private void getValidate() {

		AsyncTask<Void, Void, String> asyncTask = new AsyncTask<Void, Void, String>() {
			protected void onPreExecute() {
				super.onPreExecute();
				// The dialog can't be cancelled, so the user waits until onPostExecute dismisses
				// it.
				mDialog = ProgressDialog.show(mContext, "", "请稍等...", true,
						false);
			}

			@Override
			protected String doInBackground(Void... params) {
				JSONObject json = new JSONObject();
				try {
					// Only USERID carries a value here; the code and number keys are sent as empty
					// strings.
					json.put("USERTELCODE", "");
					json.put("USERID", userId);
					json.put("USERTEL", "");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String data_params = json.toString();
				String code_params = "037";
				String result = ConnectUtils.Post_Myparams(data_params,
						code_params);
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// Dismissed before the null check, so the dialog closes even when no reply came
				// back.
				mDialog.dismiss();
				if (result != null) {// 服务器有返回
					try {
						JSONObject myDataObj = new JSONObject(result);
						int reco = myDataObj.getInt("Recode");
						// Success shows nothing here; the running countdown is the only sign that
						// a code was sent.
						if (reco == 1) {// 发送成功
						} else if (reco == 2) {// 该用户未绑定手机！
							Toast.makeText(mContext, "您尚未绑定手机！", Toast.LENGTH_SHORT)
									.show();
						} else if (reco == 3) {// 用户不存在
							Toast.makeText(mContext, "用户不存在!", Toast.LENGTH_SHORT)
									.show();
						} else if (reco == 4) {// 发送失败
							Toast.makeText(mContext, "发送失败!", Toast.LENGTH_SHORT)
									.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		putAsyncTask(asyncTask);
	}

	// 发送信息到服务器
	private void sendMsgToServer() {

		// A blank code is stopped before any request or dialog is made.
		if (isNull(reg_verify_et_verifycode)) {
			Toast.makeText(RemoveBindPhoneActivity.this, "验证码不能为空！",
					Toast.LENGTH_SHORT).show();
			reg_verify_et_verifycode.requestFocus();
		} else {// 验证码不为空
			AsyncTask<Void, Void, String> asyncTask = new AsyncTask<Void, Void, String>() {

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					mDialog = ProgressDialog.show(mContext, "", "请稍等...", true,
							false);
				}

				@Override
				protected String doInBackground(Void... params) {
					// Read on the worker thread when the task runs, so the code typed at that
					// moment is what gets sent.
					String validate = reg_verify_et_verifycode.getText()
							.toString().trim();
					JSONObject json = new JSONObject();
					try {
						json.put("USERTELCODE", validate);
						json.put("USERID", userId);
						json.put("USERTEL", "");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					String data_params = json.toString();
					String code_params = "038";
					String myData = ConnectUtils.Post_Myparams(
							data_params, code_params);
					return myData;
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					// Dismissed first, so the dialog closes on a null reply or a parse error as
					// well.
					mDialog.dismiss();
					if (result != null) {
						try {
							JSONObject myDataObj = new JSONObject(result);
							int reco = myDataObj.getInt("Recode");
							// Only success leaves the screen; other Recode values keep the user
							// here to retry, and unknown values show nothing.
							if (reco == 1) {// 解除绑定成功！
								Intent intent = new Intent(mContext,
										PersonInfoActivity.class);
								startActivity(intent);
								RemoveBindPhoneActivity.this.finish();
								Toast.makeText(mContext, "解绑成功!",
										Toast.LENGTH_SHORT).show();
							} else if (reco == 2) {// 验证码错误
								Toast.makeText(mContext, "验证码错误！",
										Toast.LENGTH_SHORT).show();
							} else if (reco == 3) {// 用户不存在
								Toast.makeText(mContext, "用户不存在!",
										Toast.LENGTH_SHORT).show();
							} else if (reco == 4) {// 验证码已超时
								Toast.makeText(mContext, "验证码已超时，请重新获取验证码！",
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			};
			putAsyncTask(asyncTask);
		}
	}

	/**
	 * Same countdown as the bind screen: the first message turns 60 into 59, the button shows
	 * 重发(59) down to 重发(1) at one-second steps, then the value resets to 60 and the button is
	 * enabled again as 重    发.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				if (mReSendTime > 1) {
					mReSendTime = mReSendTime - 1;
					reg_verify_btn_resend.setEnabled(false);
					reg_verify_btn_resend.setText("重发(" + mReSendTime + ")");
					handler.sendEmptyMessageDelayed(0, 1000);
				} else {
					mReSendTime = 60;
					reg_verify_btn_resend.setEnabled(true);
					reg_verify_btn_resend.setText("重    发");
				}
			}
		}
	};

}
