/*
 * Shows a group screen with two tabs that host embedded activities, plus a dropdown popup of group
 * actions. onCreate reads userId, groupid, groupcode and chatType from the launching intent's
 * extras, builds the popup and its listeners, then calls initTabs, which must come after
 * setContentView because it looks up the tab host in that layout. The shared listener either
 * finishes the screen, forwards the received extras to another screen, or starts MyTask. MyTask
 * sends a leave request through ConnectUtils, then leaves the group on the chat service using
 * groupcode, and afterwards opens QunZuActivity and finishes.
 */
package com.torroren.mishu.ui;

import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.torroren.mishu.R;
import com.torroren.mishu.utils.ConnectUtils;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupActivity extends ActivityGroup {

	private TabHost mTabHost;
	private TabWidget mTabWidget;

	ImageView group_back;
	Button more;
	PopupWindow pop;
	TextView exit_group, fabu_huati, manage_group, txt_group;

	String userId, groupid, groupcode;
	Bundle bundle;

	private LinearLayout ll_group_back;
	int chatType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.groupactivity);

		// The activity must be launched with extras, because getExtras returns null when none were
		// added and the next line would then throw.
		bundle = getIntent().getExtras();
		userId = bundle.getString("userId");
		groupid = bundle.getString("groupid");
		// 团队对应code
		groupcode = bundle.getString("groupcode");

		// getInt yields 0 when the key is absent.
		chatType = bundle.getInt("chatType");

		// The layout is inflated with no parent because it becomes the popup's content rather than
		// part of this screen.
		View popupWindow = LayoutInflater.from(this).inflate(R.layout.groupbtn,
				null);
		exit_group = (TextView) popupWindow.findViewById(R.id.exit_group);
		fabu_huati = (TextView) popupWindow.findViewById(R.id.fabu_huati);
		manage_group = (TextView) popupWindow.findViewById(R.id.manage_group);
		txt_group = (TextView) popupWindow.findViewById(R.id.txt_group);

		group_back = (ImageView) findViewById(R.id.group_back);
		more = (Button) findViewById(R.id.group_more);
		// popuwindow
		pop = new PopupWindow(popupWindow, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, false);

		// PopupWindow needs a background for the outside-touch dismissal set below to work.
		pop.setBackgroundDrawable(new BitmapDrawable());
		// 点击其他地方消失
		pop.setOutsideTouchable(true);

		/* 按钮点击响应 */

		exit_group.setOnClickListener(listener);
		fabu_huati.setOnClickListener(listener);
		manage_group.setOnClickListener(listener);
		txt_group.setOnClickListener(listener);
		group_back.setOnClickListener(listener);

		more.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the popup below the button, offset 30 px to the right and 20 px down.
				pop.showAsDropDown(v, 30, 20);
			}
		});
		ll_group_back = (LinearLayout) findViewById(R.id.ll_group_back);

		initTabs();

	}

	OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// Every click handled here dismisses the popup first, including the back icon and the
			// items that open another screen.
			pop.dismiss();
			switch (v.getId()) {

			case R.id.ll_group_back:
				GroupActivity.this.finish();
				break;
			case R.id.group_back:
				GroupActivity.this.finish();
				break;
			case R.id.exit_group:

				new MyTask().execute();

				break;
			case R.id.fabu_huati:
				// The bundle received in onCreate is passed on unchanged, so the target screen
				// gets the same keys.
				intent.putExtras(bundle);
				intent.setClass(GroupActivity.this, FaBuHuaTiActivity.class);
				startActivity(intent);

				break;
			case R.id.manage_group:
				intent.putExtras(bundle);
				intent.setClass(GroupActivity.this, GroupManageActivity.class);
				startActivity(intent);
				break;
			case R.id.txt_group:
				intent.putExtras(bundle);
				intent.setClass(GroupActivity.this, GroupBeiZuActivity.class);
				startActivity(intent);
				break;

			default:
				break;
			}

		}
	};

	class MyTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// Runs on a worker thread. The server request goes first and the chat-service leave
			// second; a failure in the chat call is only printed, and onPostExecute still runs.
			exit_group();
			try {
				EMGroupManager.getInstance().exitFromGroup(groupcode);
			} catch (EaseMobException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The app goes to QunZuActivity and this screen closes whatever the two calls
			// returned.
			startActivity(new Intent(GroupActivity.this, QunZuActivity.class));
			GroupActivity.this.finish();
		}

	}

	void exit_group() {

		JSONObject json = new JSONObject();
		try {

			// userId is sent twice, under GROUPUSERIDS and under USERID.
			json.put("GROUPUSERIDS", userId);

			json.put("GROUPID", groupid);
			json.put("USERID", userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String data_params = json.toString();
		String code_params = "030";
		// The response is not read.
		ConnectUtils.Post_Myparams(data_params, code_params);

	}

	private void initTabs() {
		Bundle bundle = new Bundle();
		mTabHost = (TabHost) findViewById(R.id.tabhost);
		// Setup with the local activity manager must come before addTab, because the tab contents
		// are intents that this ActivityGroup hosts as embedded activities.
		mTabHost.setup(this.getLocalActivityManager());
		mTabWidget = mTabHost.getTabWidget();
		Intent intent = new Intent();
		Intent intent2 = new Intent();

		// Both tabs share this bundle. groupcode is stored under both "groupId" and "groupcode",
		// and groupid under "groupid", so the keys differ only in case.
		bundle.putString("groupid", groupid);
		bundle.putString("userId", userId);
		bundle.putString("groupId", groupcode);
		bundle.putString("groupcode", groupcode);
		bundle.putInt("chatType", chatType);

		intent2.putExtras(bundle);
		intent2.setClass(this, ChatActivity.class);
		intent.setClass(this, StateActivity.class);

		intent.putExtras(bundle);

		mTabHost.addTab(mTabHost.newTabSpec("话题")
				.setIndicator("话题",
						getResources().getDrawable(R.drawable.ic_launcher))
				.setContent(intent));
		mTabHost.addTab(mTabHost.newTabSpec("聊天")
				.setIndicator("聊天",
						getResources().getDrawable(R.drawable.ic_launcher))
				.setContent(intent2));
		// Enlarges each tab title. This works only while every indicator view contains
		// android.R.id.title, as the default indicator layout does.
		for (int i = 0; i < mTabWidget.getChildCount(); i++) {
			TextView tv = (TextView) mTabWidget.getChildAt(i).findViewById(
					android.R.id.title);
			tv.setTextSize(18);
		}
		mTabHost.setCurrentTab(0);
	}

}
