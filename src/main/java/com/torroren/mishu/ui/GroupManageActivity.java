/*
 * Shows one chat group's name and member avatars, and lets the user leave the group. onCreate
 * reads userId, groupid and groupcode from the launching intent's extras, wires the buttons and
 * starts MyTask. MyTask calls getGroupDet off the main thread to fill personPhotoInfos and
 * mgroupname, then on the main thread renders them through addImage and the title. The exit button
 * runs MTask, which posts a leave request with exit_group, then leaves the messaging group
 * identified by groupcode and opens QunZuActivity. These fields are written on the background
 * thread and read in onPostExecute, so the tasks must be started only after the views are bound.
 */
package com.torroren.mishu.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torroren.mishu.BaseActivity;
import com.torroren.mishu.R;
import com.torroren.mishu.utils.ConnectUtils;
import com.torroren.mishu.views.RoundImageView;
import com.torroren.mishu.vo.PersonPhotoInfo;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupManageActivity extends BaseActivity {
	LinearLayout ll_groupmanage_titlebar_back;// back
	TextView gm_title;
	ImageView add_to_group;
	Button gm_exit_group;
	LinearLayout group_ll;
	HorizontalScrollView group_each_photo;
	LinearLayout group_sortliner;
	Bundle bundle;
	PersonPhotoInfo personPhotoInfo;
	List<PersonPhotoInfo> personPhotoInfos;
	private String picId;
	String mgroupname;
	String groupid;
	String userId;
	String groupcode;
	String imguri;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.groupmanage);
		// Each avatar is drawn with corners rounded to a 20-pixel radius.
		options = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(20)).build();

		// The same bundle is forwarded unchanged to QunZuAddActivity and ChatActivity, so those
		// screens receive the same user and group ids.
		bundle = getIntent().getExtras();
		userId = bundle.getString("userId");
		groupid = bundle.getString("groupid");
		groupcode = bundle.getString("groupcode");
		System.out.println("22222222222---" + groupid);
		ll_groupmanage_titlebar_back = (LinearLayout) this.findViewById(R.id.ll_groupmanage_titlebar_back);
		ll_groupmanage_titlebar_back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				GroupManageActivity.this.finish();
			}
		});
		gm_title = (TextView) findViewById(R.id.gm_title);
		add_to_group = (ImageView) findViewById(R.id.add_to_group);
		add_to_group.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.putExtras(bundle);
				intent.setClass(GroupManageActivity.this, QunZuAddActivity.class);
				startActivity(intent);
				finish();
			}
		});
		gm_exit_group = (Button) findViewById(R.id.gm_exit_group);
		gm_exit_group.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The leave request involves network calls, so it runs on an AsyncTask rather than
				// on the click thread.
				new MTask().execute();

			}
		});

		group_ll = (LinearLayout) findViewById(R.id.group_ll);
		group_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GroupManageActivity.this, ChatActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			}
		});
		// Loading starts once per onCreate; the avatar row and title are filled only when the task
		// finishes.
		new MyTask().execute();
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

	/**
	 * 退出群组
	 */
	class MTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// The server request runs first; a failure of exitFromGroup is only printed, and
			// onPostExecute still navigates away.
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
			// This screen is not finished here, unlike the other two navigation handlers.
			startActivity(new Intent(GroupManageActivity.this, QunZuActivity.class));
		}
	}

	/**
	 * 添加图片等items
	 */
	class MyTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... arg0) {
			getGroupDet();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// personPhotoInfos stays null only when the server returned null; a parsed but
			// unsuccessful response leaves it an empty list, so no avatars are added.
			if (personPhotoInfos != null) {
				addImage();
			}
			gm_title.setText(mgroupname);
		}
	}

	@SuppressWarnings("deprecation")
	private void addImage() {
		group_each_photo = (HorizontalScrollView) this.findViewById(R.id.group_each_photo);
		group_sortliner = (LinearLayout) findViewById(R.id.group_sortliner);
		// Every avatar is 170×170 pixels with 10 pixels of horizontal padding.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(170, 170);
		// Old avatars are cleared first so that a repeated render does not append duplicates.
		group_sortliner.removeAllViews();
		personPhotoInfo = new PersonPhotoInfo();
		for (int i = 0; i < personPhotoInfos.size(); i++) {
			RoundImageView imageView = new RoundImageView(this);
			picId = personPhotoInfos.get(i).getId();
			imageView.setPadding(10, 0, 10, 0);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imguri = personPhotoInfos.get(i).getPath();
			// An empty path shows the bundled default avatar; any other path is loaded
			// asynchronously with the rounded-corner options.
			if (imguri.equals("")) {
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.default_avatar));
			} else {
				ImageLoader.getInstance().displayImage(
					imguri, imageView, options);
			}
			// Inserting at index i keeps the server's member order from left to right.
			group_sortliner.addView(imageView, i, params);
		}

	}

	/**
	 * Sends the user id as both GROUPUSERIDS and USERID along with GROUPID, using request code
	 * "030"; the response is not read.
	 */
	void exit_group() {
		JSONObject json = new JSONObject();
		try {
			json.put("GROUPUSERIDS", userId);
			json.put("GROUPID", groupid);
			json.put("USERID", userId);
		} catch (JSONException e1) {

			e1.printStackTrace();
		}
		String data_params = json.toString();
		String code_params = "030";
		ConnectUtils.Post_Myparams(data_params, code_params);

	}

	/**
	 * Posts GROUPUSERIDS 0 with the group and user ids under request code "031" and parses a reply
	 * shaped like
	 * {"Recode":1,"GROUPID":…,"GROUPNAME":…,"MemberList":[{"USERPIC","USERID","USERNICK"}]}.
	 */
	void getGroupDet() {
		JSONObject json = new JSONObject();
		try {
			json.put("GROUPUSERIDS", 0);
			json.put("GROUPID", groupid);
			json.put("USERID", userId);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String data_params = json.toString();
		String code_params = "031";
		String myData = ConnectUtils.Post_Myparams(data_params, code_params);
		Log.i("LYON", String.valueOf(myData));
		if (myData != null) {
			// The list is created before parsing, so it is non-null even if the reply is
			// malformed.
			personPhotoInfos = new ArrayList<PersonPhotoInfo>();
			JSONObject js;
			try {
				js = new JSONObject(myData);
				int reco = js.getInt("Recode");
				if (reco == 1) {
					// The value is discarded, but getString throws when GROUPID is absent, which
					// skips reading the name and members.
					js.getString("GROUPID");
					mgroupname = js.getString("GROUPNAME");

					JSONArray array = js.optJSONArray("MemberList");
					if (array != null) {
						for (int i = 0; i < array.length(); ++i) {
							PersonPhotoInfo personPhotoInfo = new PersonPhotoInfo();
							JSONObject detail = array.getJSONObject(i);
							// A member missing any of the three keys throws and ends the loop;
							// members already added are kept.
							String muserpic = detail.getString("USERPIC");
							String muserid = detail.getString("USERID");
							String musernick = detail.getString("USERNICK");
							personPhotoInfo.setId(muserid);
							personPhotoInfo.setName(musernick);
							personPhotoInfo.setPath(muserpic);
							personPhotoInfos.add(personPhotoInfo);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}
}
