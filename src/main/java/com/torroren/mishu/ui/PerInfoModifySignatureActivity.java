/*
 * Lets the user edit their profile signature and send it to the server. onCreate takes the current
 * text from the "signature" extra and the user id from the "userInfo" preferences. Save posts the
 * trimmed text in a background task. Only Recode 1 returns the new text and closes the screen; any
 * other reply leaves it open without a message.
 */
package com.torroren.mishu.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.torroren.mishu.BaseActivity;
import com.torroren.mishu.R;
import com.torroren.mishu.domain.MyAppData;
import com.torroren.mishu.utils.ConnectUtils;
import com.torroren.mishu.utils.SharedPreferenceUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class PerInfoModifySignatureActivity extends BaseActivity implements View.OnClickListener{
	private ImageView btn_modify_signature_back;
	private Button btn_modify_signature_save;
	private EditText modify_signature_et;
	String signature;
	SharedPreferenceUtil mPreferenceUtil;
	String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.perinfo_modify_signature);
		// Text passed by the caller; it becomes the initial content of the edit field.
		signature = getIntent().getStringExtra("signature");
		mPreferenceUtil = new SharedPreferenceUtil(this, "userInfo");
		userId = mPreferenceUtil.getId();
		initViews();
		initEvent();
		modify_signature_et.setText(signature);
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	};
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	private void initViews() {
		btn_modify_signature_back = (ImageView) findViewById(R.id.btn_modify_signature_back);
		btn_modify_signature_save = (Button) findViewById(R.id.btn_modify_signature_save);
		modify_signature_et = (EditText) findViewById(R.id.modify_signature_et);

	}
	private void initEvent() {
		btn_modify_signature_back.setOnClickListener(this);
		btn_modify_signature_save.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_modify_signature_back:
			finish();
			break;
		case R.id.btn_modify_signature_save:
			sendModifyMsg();
			break;
		default:
			break;
		}
	}
	private void sendModifyMsg() {
		// The task does all of its work in doInBackground and returns null, so success is handled
		// there by setting the result and finishing.
		putAsyncTask(new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				JSONObject mJsonObject = new JSONObject();
				// The trimmed text replaces signature and is the value returned to the caller on
				// success.
				signature = modify_signature_et.getText().toString().trim();
				try {
					mJsonObject.put("USERID", userId);
					mJsonObject.put("USERIMEI", MyAppData.PhoneIMEI);
					// The signature goes in "USERDESC", along with the stored id, the IMEI from
					// MyAppData and the stored gender.
					mJsonObject.put("USERDESC", signature);
					mJsonObject.put("USERSEX", mPreferenceUtil.getGender());
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				String data_params = mJsonObject.toString();
				String code_params = "006";
				String myData;
				// A null reply skips result handling, so the screen stays open.
				myData = ConnectUtils.Post_Myparams(data_params, code_params);
				if (myData != null) {
					try {
						JSONObject mJsonObjResult = new JSONObject(myData);
						int reco = mJsonObjResult.getInt("Recode");
						switch (reco) {
						case 1:
							Intent intent = new Intent();  
						    intent.putExtra("signature", signature);  
						    // Result code 2 with a "signature" extra is sent only when Recode is
						    // 1.
						    setResult(2, intent);
							finish();
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				return null;
			}
		});
	}
}
