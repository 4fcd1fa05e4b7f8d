/*
 * Records a voice clip from the microphone, lets the user name it, and uploads it with request
 * code 014, closing the screen once the server reports success. The record button toggles on
 * whether mRecorder is null: the first press runs startRecord and the second runs stopRecord,
 * which releases the recorder and enables the upload button. startRecord picks the output
 * directory and file name and stores them in Constants.mUploadVoicePath and mUploadVoiceName.
 * upLoadVoice later reads those same static fields, so it always sends the most recently started
 * recording. The upload runs in an AsyncTask handed to putAsyncTask, and its JSON reply is checked
 * in onPostExecute on the UI thread.
 */
package com.torroren.mishu.ui;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.torroren.mishu.BaseActivity;
import com.torroren.mishu.R;
import com.torroren.mishu.adapter.ListenVoiceClickListener;
import com.torroren.mishu.utils.Constants;
import com.torroren.mishu.utils.SharedPreferenceUtil;
import com.torroren.mishu.utils.UploadVoice;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 录制自己的声音：录音、试听、命名后上传 (014)，上传后在“我的声音”中列出
 */
public class RecordVoiceActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request code sent with every upload from this screen.
	 */
	private static final String CODE_UPLOAD = "014";// 上传声音

	Context mContext = this;
	SharedPreferenceUtil mPreferenceUtil;

	private LinearLayout ll_recordvoice_back;// 返回
	private Button recordvoice_record_btn;// 开始/停止录音
	private Button recordvoice_listen_btn;// 试听
	private EditText recordvoice_name_et;// 声音名称
	private Button recordvoice_upload_btn;// 上传

	private MediaRecorder mRecorder;
	String voiceName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recordvoiceactivity);
		// Opens the "userInfo" preferences; the id stored there is sent as the uploader in
		// upLoadVoice.
		mPreferenceUtil = new SharedPreferenceUtil(this, "userInfo");
		initViews();
		initEvent();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the MobclickAgent.onPause call in onPause, so the agent receives both the
		// resume and the pause of this activity.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initViews() {
		ll_recordvoice_back = (LinearLayout) findViewById(R.id.ll_recordvoice_back);
		recordvoice_record_btn = (Button) findViewById(R.id.recordvoice_record_btn);
		recordvoice_listen_btn = (Button) findViewById(R.id.recordvoice_listen_btn);
		recordvoice_name_et = (EditText) findViewById(R.id.recordvoice_name_et);
		recordvoice_upload_btn = (Button) findViewById(R.id.recordvoice_upload_btn);
	}

	private void initEvent() {
		ll_recordvoice_back.setOnClickListener(this);
		recordvoice_record_btn.setOnClickListener(this);
		recordvoice_listen_btn.setOnClickListener(this);
		recordvoice_upload_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_recordvoice_back:
			finish();
			break;
		case R.id.recordvoice_record_btn:
			// A non-null mRecorder means a recording is in progress, because stopRecord sets it
			// back to null after releasing it.
			if (mRecorder == null) {
				startRecord();
			} else {
				stopRecord();
			}
			break;
		case R.id.recordvoice_listen_btn:// 正在播放则停止，否则播放刚录的声音
			new ListenVoiceClickListener(mContext);
			break;
		case R.id.recordvoice_upload_btn:
			upLoadVoice();
			break;
		default:
			break;
		}
	}

	/**
	 * 录音到 /upv/ 下的新文件
	 */
	private void startRecord() {
		Constants.mUploadVoicePath = Environment.getExternalStorageDirectory() + "/upv/";
		// The current time in milliseconds gives each recording a new .amr file name instead of
		// overwriting the previous one.
		Constants.mUploadVoiceName = System.currentTimeMillis() + ".amr";
		// mkdirs creates the upv directory when it is missing and leaves an existing one as it is.
		new File(Constants.mUploadVoicePath).mkdirs();
		mRecorder = new MediaRecorder();
		// MediaRecorder needs this order: audio source, then output format, then encoder, then
		// output file, all before prepare and start.
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mRecorder.setOutputFile(Constants.mUploadVoicePath + Constants.mUploadVoiceName);
		try {
			mRecorder.prepare();
			mRecorder.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
		recordvoice_record_btn.setText("停止录音");
	}

	private void stopRecord() {
		// stop must come before release; setting mRecorder to null afterwards returns the record
		// button to its start state.
		mRecorder.stop();
		mRecorder.release();
		mRecorder = null;
		recordvoice_record_btn.setText("录音");
		// Upload is enabled here, once a recording has been finished.
		recordvoice_upload_btn.setEnabled(true);
	}

	/**
	 * 上传刚录的声音，成功后关闭
	 */
	private void upLoadVoice() {
		voiceName = recordvoice_name_et.getText().toString().trim();
		// Because the text is trimmed, a name of only spaces counts as empty: the user sees a
		// toast, focus moves to the name field, and nothing is sent.
		if (voiceName.length() <= 0) {
			Toast.makeText(this, "声音名称不能为空！", Toast.LENGTH_SHORT).show();
			recordvoice_name_et.requestFocus();
			return;
		}
		putAsyncTask(new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				// Runs on a background thread and sends the file named by the shared Constants
				// fields, the stored user id, code 014 and the entered name; the returned text is
				// parsed as JSON afterwards.
				return UploadVoice.SocketMyVoice(Constants.mUploadVoicePath, Constants.mUploadVoiceName,
						mPreferenceUtil.getId(), CODE_UPLOAD, voiceName, 0);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					// Only a Recode of 1 counts as success. Any other value, or a JSONException
					// while parsing, falls through to the failure toast below.
					if (new JSONObject(result).getInt("Recode") == 1) {
						Toast.makeText(mContext, "上传成功", Toast.LENGTH_SHORT).show();
						finish();
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Toast.makeText(mContext, "上传失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
