/*
 * Shows a list of past voice recordings held in the shared static Constants.list, and deletes one
 * on the server when its row is swiped away. A swipe stores the row index in position and posts
 * the voice id with request code "017". On a Recode of 1 the reply path sends message 111 to
 * mHandler, which removes that row from Constants.list and refreshes the adapter. Back navigation
 * mostly returns to PersonInfoActivity, and leaving the screen stops any voice playback.
 */
package com.torroren.mishu.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.torroren.mishu.BaseActivity;
import com.torroren.mishu.R;
import com.torroren.mishu.adapter.PersonVoiceMoreAdapter;
import com.torroren.mishu.adapter.PersonVoicePlayClickListener;
import com.torroren.mishu.domain.MyAppData;
import com.torroren.mishu.utils.ConnectUtils;
import com.torroren.mishu.utils.Constants;
import com.torroren.mishu.utils.SharedPreferenceUtil;
import com.torroren.mishu.views.SwipeDismissListView;
import com.torroren.mishu.vo.PersonVoice;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** 历史语音列表 **/
public class VoiceMoreActivity extends BaseActivity {
	// 声明控件
	private ImageView btn_voice_more_titlebar_back; // 历史语音的返回按钮
	private LinearLayout ll_voice_more_titlebar_back; // 主人语音的返回按钮
	/**
	 * Rows are deleted by swiping them away; see the dismiss callback in initEvents.
	 */
	private SwipeDismissListView voiceList; // listview
	// 声明对象
	Context mContext = this;
	PersonVoiceMoreAdapter adapter; // 语音适配器
	SharedPreferenceUtil mPreferenceUtil; // 用户信息偏好设置
	/**
	 * Index of the last swiped row, kept until the server reply tells mHandler to remove it.
	 */
	private int position;
	List<PersonVoice> list;
	int flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voicemoreactivity);
		mPreferenceUtil = new SharedPreferenceUtil(this, "userInfo");
		// Defaults to 1 when the "friend" extra is absent, and is handed to the adapter unchanged.
		flag = getIntent().getIntExtra("friend", 1);
		initViews();
		initEvents();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		btn_voice_more_titlebar_back = (ImageView) findViewById(R.id.btn_voice_more_titlebar_back);
		ll_voice_more_titlebar_back = (LinearLayout) findViewById(R.id.ll_voice_more_titlebar_back);
		voiceList = (SwipeDismissListView) findViewById(R.id.person_info_voice_more_lv);
	}

	/**
	 * 事件监听
	 */
	private void initEvents() {
		// The adapter and the dismiss callback both index Constants.list directly, so the screen
		// shows whatever that shared list holds when it opens.
		adapter = new PersonVoiceMoreAdapter(mContext, voiceList, Constants.list,flag);
		voiceList.setAdapter(adapter);
		voiceList.setOnDismissCallback(new SwipeDismissListView.OnDismissCallback() {
			@Override
			public void onDismiss(int infoPosition) {
				position = infoPosition;
				// The id is read at the swiped index while the row is still in the list.
				String speechId = Constants.list.get(infoPosition).getVoiceId();
				deleteVoice(speechId); // 删除语音
				// The row is removed only when the server replies that the delete succeeded.

			}
		});
		btn_voice_more_titlebar_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This back button only closes the screen, while ll_voice_more_titlebar_back and
				// the back key open PersonInfoActivity first.
				finish();
			}
		});
		// 返回个人信息页
		ll_voice_more_titlebar_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, PersonInfoActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(mContext, PersonInfoActivity.class);
			startActivity(intent);
			finish();
			// Returning true keeps the default back handling from also running.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 111 is sent for a Recode of 1, 0 for a failed delete.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 111:
				// For example, swiping row 2 sends the id of Constants.list[2]; a Recode of 1 then
				// removes index 2 here and redraws the list.
				Constants.list.remove(position);
				adapter.notifyDataSetChanged();
				Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show();
				break;
			default:
				Toast.makeText(mContext, "删除失败", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	/**
	 * 删除语音接口
	 * 
	 * @param speechId
	 */
	private void deleteVoice(final String speechId) {
		// 提交服务器
		putAsyncTask(new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String myData = null;
				JSONObject mJsonObject = new JSONObject();
				String userId = mPreferenceUtil.getId();
				try {
					mJsonObject.put("UserID", userId);
					mJsonObject.put("SpeechID", speechId);
					// The body carries user id, voice id and device IMEI; request code "017" is
					// passed next.
					mJsonObject.put("USERIMEI", MyAppData.PhoneIMEI);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String data_params = mJsonObject.toString();
				String code_params = "017";
				myData = ConnectUtils.Post_Myparams(data_params, code_params);
				return myData;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// A null reply, a Recode other than 1 or a bad reply says "删除失败".
				if (result != null) {
					try {
						JSONObject myDataObj = new JSONObject(result);
						int reco = myDataObj.getInt("Recode");
						if (reco == 1) {
							mHandler.sendEmptyMessage(111);
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				mHandler.sendEmptyMessage(0);
			}
		});

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// stop play voice
		if (PersonVoicePlayClickListener.isPlaying && PersonVoicePlayClickListener.currentPlayListener != null) {
			// 停止语音播放
			PersonVoicePlayClickListener.currentPlayListener.stopPlayVoice();
		}
	}

}
