/*
 * Lets the user choose a gender and saves it to the server. The starting value comes from the
 * intent extra "gender" as 0, 1 or 2, and a check mark shows beside the matching row. Tapping a
 * row changes sex and moves the mark. Save sends the APPWIDGET_UPDATE broadcast and then runs
 * sendGender on a background task. That task stores sex locally and posts it. When the server
 * answers Recode 1, it returns sex to the caller with result code 3 and closes the screen.
 */
package com.torroren.mishu.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torroren.mishu.BaseActivity;
import com.torroren.mishu.R;
import com.torroren.mishu.domain.MyAppData;
import com.torroren.mishu.utils.ConnectUtils;
import com.torroren.mishu.utils.SharedPreferenceUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置---性别设置
 *
 */
public class PerInfo_Modify_Gender_Activity extends BaseActivity implements View.OnClickListener {
	/**
	 * Gender code shared by the click handler and the background upload: 0 means neither mark is
	 * shown, 1 the boy row, 2 the girl row.
	 */
	int sex;
	private RadioGroup rg_gender;
	private RadioButton radioButton_boy;
	private RadioButton radioButton_girl;
	private RelativeLayout rl_gender_boy;
	private RelativeLayout rl_gender_girl;
	private TextView gender_is_boy;
	private TextView gender_is_gril;
	String userId;
	String gender;

	private ImageView btn_modify_gender_back; // 返回
	private LinearLayout btn_modify_gender_back_ll; // 返回

	SharedPreferenceUtil mPreferenceUtil;
	private Button btn_modify_gender_save;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.perinfo_modify_gender2);
		mPreferenceUtil = new SharedPreferenceUtil(this, "userInfo");
		// The user id is read once when the screen is created, and sendGender reuses it.
		userId = mPreferenceUtil.getId();
		initView();
		initEvent();
		Intent intent=this.getIntent();
		sex=intent.getIntExtra("gender", 0);
		// Any value outside 0 to 2 leaves both marks as the layout defines them.
		switch (sex) {
		case 0:
			gender_is_boy.setVisibility(View.INVISIBLE);
			gender_is_gril.setVisibility(View.INVISIBLE);
			break;
		case 1:
			gender_is_boy.setVisibility(View.VISIBLE);
			gender_is_gril.setVisibility(View.INVISIBLE);
			break;
		case 2:
			gender_is_boy.setVisibility(View.INVISIBLE);
			gender_is_gril.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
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

	private void initView() {
		btn_modify_gender_back = (ImageView) findViewById(R.id.btn_modify_gender_back);
		btn_modify_gender_back_ll = (LinearLayout) findViewById(R.id.btn_modify_gender_back_ll);
		btn_modify_gender_save = (Button) findViewById(R.id.btn_modify_gender_save);
		rg_gender = (RadioGroup) findViewById(R.id.perinfo_baseinfo_rg_gender);
		radioButton_boy = (RadioButton) findViewById(R.id.perinfo_baseinfo_rb_male);
		radioButton_girl = (RadioButton) findViewById(R.id.perinfo_baseinfo_rb_female);
		rl_gender_boy = (RelativeLayout) findViewById(R.id.rl_gender_boy);
		rl_gender_girl = (RelativeLayout) findViewById(R.id.rl_gender_girl);
		gender_is_boy = (TextView) findViewById(R.id.gender_is_boy);
		gender_is_gril = (TextView) findViewById(R.id.gender_is_gril);
	}

	private void initEvent() {
		btn_modify_gender_back.setOnClickListener(this);
		btn_modify_gender_save.setOnClickListener(this);
		btn_modify_gender_back_ll.setOnClickListener(this);
		rl_gender_boy.setOnClickListener(this);
		rl_gender_girl.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_modify_gender_back_ll:
			finish();
			break;
		case R.id.btn_modify_gender_back:
			finish();
			break;
		case R.id.btn_modify_gender_save: // 保存
			// The widget update broadcast goes out before the upload starts, so it fires whether
			// or not the server accepts the change.
			Intent intent = new Intent("android.appwidget.action.APPWIDGET_UPDATE");   
			getApplicationContext().sendBroadcast(intent);
			sendGender();
			break;
		case R.id.rl_gender_boy:
			gender_is_boy.setVisibility(View.VISIBLE);
			gender_is_gril.setVisibility(View.INVISIBLE);
			// Only the local field changes here; nothing is stored or sent until save is tapped.
			sex=1;
			break;
		case R.id.rl_gender_girl:
			gender_is_boy.setVisibility(View.INVISIBLE);
			gender_is_gril.setVisibility(View.VISIBLE);
			sex=2;
			break;
		default:
			break;
		}

	}

	private void sendGender() {
		putAsyncTask(new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				JSONObject mJsonObject = new JSONObject();
				try {
					// 设置用户性别，将用户userID、IMEI和性别sex上传，更新成功，字段Recode = “1”
					mJsonObject.put("USERID", userId);
					mJsonObject.put("USERIMEI", MyAppData.PhoneIMEI);
					mJsonObject.put("USERSEX", sex);
					// The preference is written before the request, so the local gender changes
					// even when the upload fails or returns another Recode.
					mPreferenceUtil.setGender(sex);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String data_params = mJsonObject.toString();
				String code_params = "006";
				// Request code "006" selects the gender update; a null reply skips parsing and
				// leaves the screen open.
				String myData = ConnectUtils.Post_Myparams(data_params, code_params);
				if (myData != null) {
					try {
						JSONObject myJsonObject = new JSONObject(myData);
						int recode = myJsonObject.getInt("Recode");
						switch (recode) {
						case 1:
							Intent intent = new Intent();
							intent.putExtra("sex", sex);
							// The caller receives result code 3 with the chosen code under the
							// extra "sex"; other Recode values return nothing and keep the screen
							// open.
							setResult(3, intent);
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
