/*
 * Lets the user type a reply to a reminder in a group and post it to the server. The user, group
 * and reminder ids come from the launching intent's extras; HuoDongDetail passes its own bundle.
 * Tapping the send view starts MyTask, whose background thread calls huifu to build a JSON body
 * and post it with request code "035". huifu stores in sent whether the response's Recode was "1".
 * onPostExecute then reads that flag on the UI thread and either closes the screen or shows a
 * failure toast.
 */
package com.torroren.mishu.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.torroren.mishu.BaseActivity;
import com.torroren.mishu.R;
import com.torroren.mishu.utils.ConnectUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class HuiFuActivity extends BaseActivity {
	TextView fasong, exit;
	String userId, groupId, remindId;
	EditText huifu_content;
	String content;
	boolean sent; // the server took the last reply
	Bundle bundle;
	DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.huifuactivity);

		options = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(10)).build();
		// The launching intent must carry extras, since getString is called on this bundle
		// directly; a missing key only yields a null id.
		bundle = getIntent().getExtras();
		userId = bundle.getString("userid");
		groupId = bundle.getString("groupid");
		remindId = bundle.getString("remindid");
		init();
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

	void init() {
		fasong = (TextView) findViewById(R.id.fasong);
		exit = (TextView) findViewById(R.id.exit);
		huifu_content = (EditText) findViewById(R.id.huifu_content);
		fasong.setOnClickListener(listener);
		exit.setOnClickListener(listener);
	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.fasong:
				// Each tap starts its own task, and so sends its own request.
				new MyTask().execute();
				break;
			case R.id.exit:
				HuiFuActivity.this.finish();
				break;
			default:
				break;
			}

		}
	};

	void huifu() {
		JSONObject json = new JSONObject();
		// The text is trimmed, and an empty reply is still sent, as an empty string.
		content = huifu_content.getText().toString().trim();
		try {
			json.put("GROUPID", groupId);
			json.put("USERID", userId);
			json.put("REMINDID", remindId);
			json.put("DYMICCONTER", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String data_params = json.toString();
		String code_params = "035";
		// Runs on the AsyncTask worker thread, because network calls are not allowed on the main
		// thread; a null response counts as failure below.
		String myData = ConnectUtils.Post_Myparams(data_params, code_params);
		System.out.println("------------= mydata" + myData);
		// Reset before parsing so a previous success cannot carry over. A response such as
		// {"Recode":"1"} gives true, while {"Recode":"0"}, a non-JSON body or a missing Recode
		// (getString throws) leaves it false.
		sent = false;
		try {
			sent = myData != null && new JSONObject(myData).getString("Recode").equals("1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes no input and returns nothing; the outcome travels through the sent field. That field
	 * is written in doInBackground, and AsyncTask only calls onPostExecute after doInBackground
	 * has finished.
	 */
	class MyTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			huifu();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Closes the screen once the server took the reply; else the text stays to be sent again.
			if (sent) {
				finish();
			} else {
				Toast.makeText(HuiFuActivity.this, "回复失败", Toast.LENGTH_SHORT).show();
			}
		}

	}

}
