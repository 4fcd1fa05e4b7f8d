/*
 * Lets the user save a note for a group. onCreate reads userId and groupid from the intent extras,
 * and init wires the back area and the save button. Save starts MyTask, which posts the note with
 * GROUPID and USERID through ConnectUtils on a worker thread and finishes the screen when done.
 * onResume and onPause report the session to MobclickAgent.
 */
package com.torroren.mishu.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.torroren.mishu.BaseActivity;
import com.torroren.mishu.R;
import com.torroren.mishu.utils.ConnectUtils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupBeiZuActivity extends BaseActivity {

	EditText group_beizhu_et;

	Button btn_beizhu_save;

	String userId, groupid;
	Bundle bundle;

	LinearLayout group_back_ll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.groupbeizu);

		// Extras must be present, since a missing bundle would throw on the next line.
		bundle = getIntent().getExtras();
		// 当前登录用户ID
		userId = bundle.getString("userId");

		groupid = bundle.getString("groupid");
		init();
	}

	OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.group_back_ll:
				GroupBeiZuActivity.this.finish();
				break;

			case R.id.btn_beizhu_save:

				new MyTask().execute();

				break;

			default:
				break;
			}

		}
	};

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

	void init() {

		group_back_ll = (LinearLayout) findViewById(R.id.group_back_ll);
		btn_beizhu_save = (Button) findViewById(R.id.btn_beizhu_save);
		group_beizhu_et = (EditText) findViewById(R.id.group_beizhu_et);

		group_back_ll.setOnClickListener(listener);
		btn_beizhu_save.setOnClickListener(listener);

	}

	void groupbeizhu() {
		JSONObject json = new JSONObject();

		// Empty text is not checked and is sent as an empty GROUPNOTE.
		String beizhu = group_beizhu_et.getText().toString();

		try {
			json.put("GROUPNOTE", beizhu);
			json.put("GROUPID", groupid);
			json.put("USERID", userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String data_params = json.toString();
		String code_params = "041";
		// The response is only printed; the screen finishes whatever it contains.
		String myData = ConnectUtils.Post_Myparams(data_params, code_params);

		System.out.println("---------myData----------" + myData);
	}

	class MyTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// The whole request, including building the JSON, runs inside doInBackground.
			groupbeizhu();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Closes the form once the request has returned, with no success check.
			GroupBeiZuActivity.this.finish();
		}

	}

}
