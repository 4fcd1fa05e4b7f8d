/*
 * Lets the user edit their nickname and send it to the server. onCreate reads the user id from the
 * "userInfo" preferences and the current name from the "name" extra. Save runs a background task
 * that posts the new name, and on success returns it to the caller and closes. On a null response,
 * a different Recode or a JSON error, nothing is shown and the screen stays open.
 */
package com.torroren.mishu.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torroren.mishu.BaseActivity;
import com.torroren.mishu.R;
import com.torroren.mishu.domain.MyAppData;
import com.torroren.mishu.utils.ConnectUtils;
import com.torroren.mishu.utils.SharedPreferenceUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class PerInfoEditNickNameActivity extends BaseActivity implements View.OnClickListener{
	
	private ImageView btn_modify_nickname_back;
	private Button btn_modify_nickname_save;
	private LinearLayout ll_modify_nickname_back;
	private EditText modify_nickname_et ;
	SharedPreferenceUtil mPreferenceUtil;
	String userId,nickname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.perinfo_editnicknameactivity);
		// Gives access to the "userInfo" preferences; the stored user id and gender are both sent
		// with the request.
		mPreferenceUtil = new SharedPreferenceUtil(this, "userInfo");
		userId = mPreferenceUtil.getId();
		nickname = getIntent().getStringExtra("name");
		initViews();
		initEvent();
		// Fills the field with the name passed in, so an unchanged save sends the same value back.
		modify_nickname_et.setText(nickname);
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
		btn_modify_nickname_back = (ImageView) findViewById(R.id.btn_modify_nickname_back);
		btn_modify_nickname_save = (Button) findViewById(R.id.btn_modify_nickname_save);
		ll_modify_nickname_back=(LinearLayout) findViewById(R.id.ll_modify_nickname_back);
		modify_nickname_et = (EditText) findViewById(R.id.modify_nickname_et);
		

	}
	private void initEvent() {
		btn_modify_nickname_back.setOnClickListener(this);
		btn_modify_nickname_save.setOnClickListener(this);
		ll_modify_nickname_back.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_modify_nickname_back:
			finish();
			break;
		case R.id.btn_modify_nickname_back:
			finish();
			break;
		case R.id.btn_modify_nickname_save:
			//将EditText中的昵称提交到服务器，成功后返回结果
			sendModifyMsg();
			break;
		default:
			break;
		}
	}
	private void sendModifyMsg() {
		// putAsyncTask is inherited from BaseActivity; only doInBackground is overridden, and it
		// returns null, so every result is handled inside it.
		putAsyncTask(new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				JSONObject mJsonObject = new JSONObject();
				// The text is read and trimmed when the task runs, and stored in nickname, which
				// is also the value returned to the caller.
				nickname = modify_nickname_et.getText().toString().trim();
				try {
					mJsonObject.put("USERID", userId);
					mJsonObject.put("USERIMEI", MyAppData.PhoneIMEI);
					mJsonObject.put("USERNICK", nickname);
					// The stored gender is sent along with the nickname in the same request.
					mJsonObject.put("USERSEX", mPreferenceUtil.getGender());

				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				String data_params = mJsonObject.toString();
				// Both profile screens use request code "006"; only the field being edited
				// differs.
				String code_params = "006";
				String myData;
				myData = ConnectUtils.Post_Myparams(data_params, code_params);
				if (myData != null) {
					try {
						JSONObject mJsonObjResult = new JSONObject(myData);
						// A missing "Recode" key throws JSONException, which is caught and only
						// logged.
						int reco = mJsonObjResult.getInt("Recode");
						switch (reco) {
						case 1:
							Intent intent = new Intent();  
						    intent.putExtra("nickname", nickname);  
						    // Result code 1 with a "nickname" extra is what the calling screen
						    // receives after a successful change.
						    setResult(1, intent);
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
