/*
 * Lets a logged-in user change their password. onCreate opens the "userInfo" preferences, prompts
 * for network settings when none is available, and wires the back and submit buttons. On submit,
 * validate() reads the three fields into pwdOld, pwdNew and pwdNewTwo, which the background task
 * reads later. The task posts the user id and both passwords under code "009", and onPostExecute
 * maps the returned "Recode" to a toast. Only on success does it save the new password and close
 * the screen.
 */
package com.torroren.mishu.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.torroren.mishu.BaseActivity;
import com.torroren.mishu.MyApplication;
import com.torroren.mishu.R;
import com.torroren.mishu.utils.ConnectUtils;
import com.torroren.mishu.utils.SharedPreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPwdactivity extends BaseActivity implements View.OnClickListener{

	MyApplication myApplication = MyApplication.getInstance();
	private EditText oldPwd;
	private EditText newPwd;
	private EditText resetpwd_et_newpwd_two;
	private Button sendToServer;
	String pwdOld;
	String pwdNew;
	String pwdNewTwo;
	private ImageView btn_resetpwd_back;
	SharedPreferenceUtil mSharedPreferenceUtil;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.resetpwd_activity);
		myApplication.addActivity(this);
		// These preferences supply the user id sent to the server and receive the new password
		// after a successful change.
		mSharedPreferenceUtil = new SharedPreferenceUtil(this, "userInfo");
		
		// The views are still set up when no network is reported, so the form stays usable once
		// the user returns from setNetwork.
		if (!isNetWorkAvaliable()) {
			setNetwork();
		}
		initViews();
		initEvents();
	}
	private void initViews() {
		btn_resetpwd_back=(ImageView) findViewById(R.id.btn_resetpwd_back);
		oldPwd=(EditText) findViewById(R.id.resetpwd_et_oldpwd);
		newPwd=(EditText) findViewById(R.id.resetpwd_et_newpwd);
		resetpwd_et_newpwd_two=(EditText) findViewById(R.id.resetpwd_et_newpwd_two);
		sendToServer=(Button) findViewById(R.id.resetpwd_btn_newpwd);
		
	}
	
	private void initEvents() {
		sendToServer.setOnClickListener(this);
		btn_resetpwd_back.setOnClickListener(this);
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_resetpwd_back://返回键
			finish();
			break;
		case R.id.resetpwd_btn_newpwd://提交新密码
			sendToServer();
			break;

		default:
			break;
		}
	}
	/**
	 * 验证是否为空
	 */
	private boolean isNull(EditText et){
		// The text is trimmed first, so a field holding only spaces counts as empty.
		String input = et.getText().toString().trim();
		if (input != null && input.length() > 0) {
			return false;
		}else {
			return true;
		}
	}
	
	/**
	 * 验证输入是否正确
	 */
	private boolean validate() {
		// The checks run in order and only the first failure is shown. For example, old "abc", new
		// "abc" and confirmation "xyz" gives the "same password" toast, not the mismatch toast.
		boolean isValid = false;
		pwdOld=oldPwd.getText().toString().trim();
		pwdNew=newPwd.getText().toString().trim();
		pwdNewTwo=resetpwd_et_newpwd_two.getText().toString().trim();
		if (isNull(oldPwd)) {
			Toast.makeText(this, "旧密码不能为空！", Toast.LENGTH_SHORT).show();
			oldPwd.requestFocus();
		} else if (isNull(newPwd)) {
			Toast.makeText(this, "新密码不能为空！", Toast.LENGTH_SHORT).show();
			newPwd.requestFocus();
		} 
		
		else if(pwdNew.equals(pwdOld)){
			Toast.makeText(this, "新旧密码不能相同！", Toast.LENGTH_SHORT).show();
		}
		else if(!pwdNewTwo.equals(pwdNew)){
			Toast.makeText(this, "两次输入的新密码不相同！", Toast.LENGTH_SHORT).show();
		}
		else {
			isValid = true;
		}
		return isValid;
	}
	
	/**
	 * 给服务器传数据
	 */
	private void sendToServer(){
		if (validate()) {
			// validate() runs on the UI thread before the task is created. The task therefore uses
			// the trimmed values it stored, even if the fields are edited afterwards.
			putAsyncTask(new AsyncTask<Void, Void, String>() {

				@Override
				protected String doInBackground(Void... params) {
					String userId = mSharedPreferenceUtil.getId();
					
					JSONObject json = new JSONObject();
					try {
						// The key names must match what the server expects for request code "009".
						json.put("USERID", userId);
						json.put("userpassword", pwdNew);
						json.put("userpassword0", pwdOld);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					String data_params = json.toString();
					String code_params = "009";
					String myData = ConnectUtils.Post_Myparams(data_params, code_params);
					System.out.println("====="+myData);
					return myData;
				}
				@Override
				protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// A null reply shows no message, and the screen stays open.
				if (result!=null) {
					try {
						JSONObject json = new JSONObject(result);
						// A reply with no "Recode" key throws, and the catch below absorbs it. Any
						// code other than 1, 2 or 3 shows nothing.
						int reco =json.getInt("Recode");//状态   1成功  2失败  3原密码错误
						
						if (reco==1) {//成功
							mSharedPreferenceUtil.setPasswd(pwdNew);
							Toast.makeText(ResetPwdactivity.this, "新密码设置成功", Toast.LENGTH_SHORT).show();
							finish();
						}
						if (reco==2) {//失败
							Toast.makeText(ResetPwdactivity.this, "密码设置失败", Toast.LENGTH_SHORT).show();
						}
						if (reco==3) {//失败
							Toast.makeText(ResetPwdactivity.this, "密码修改失败，原密码输入错误！", Toast.LENGTH_SHORT).show();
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
