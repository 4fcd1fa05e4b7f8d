/*
 * Shows one chat conversation and sends text messages through the EaseMob chat SDK. onCreate reads
 * the chat target from the intent extras, wires the views, and then logs in to the chat server.
 * Only after login succeeds does showConversation fill the list. sendText sends a text message to
 * the same target and then calls showConversation again, so the screen is always rebuilt from the
 * SDK's stored conversation rather than appended to. toChatUsername is the one key used for both
 * sending and loading, so it must be set before either runs.
 */
package com.torroren.mishu.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torroren.mishu.BaseActivity;
import com.torroren.mishu.MyApplication;
import com.torroren.mishu.R;
import com.torroren.mishu.utils.SharedPreferenceUtil;
import com.easemob.chat.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天（环信）：单聊时 extras 为 userId（好友的 USERCODE）和 userName（好友昵称）；群聊时 chatType 为 2，
 * 群组的环信 id 在 groupId（群组管理转来时在 groupcode）。显示会话并发送文字消息。
 */
public class ChatActivity extends BaseActivity {
	/**
	 * Values of the chatType extra; a missing extra is read as CHATTYPE_SINGLE.
	 */
	public static final int CHATTYPE_SINGLE = 1;
	public static final int CHATTYPE_GROUP = 2;

	private LinearLayout chat_back_ll;
	private TextView chat_title;
	private ListView chat_lv;
	private EditText chat_et;
	private Button chat_btn_send;

	private int chatType;
	private String toChatUsername; // 对方的环信用户名，或群组id
	private String toChatNick;
	private String myName; // 自己的环信用户名（USERCODE）
	/**
	 * Display lines behind the adapter; showConversation clears and refills this same list object,
	 * which is why the adapter only needs notifyDataSetChanged.
	 */
	private List<String> messages = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chatactivity);
		Bundle bundle = getIntent().getExtras();
		chatType = bundle.getInt("chatType", CHATTYPE_SINGLE);
		if (chatType == CHATTYPE_GROUP) {
			// The groupId extra wins, and groupcode is used only when groupId is absent.
			toChatUsername = bundle.getString("groupId", bundle.getString("groupcode"));
			toChatNick = "群聊";
		} else {
			toChatUsername = bundle.getString("userId");
			toChatNick = bundle.getString("userName");
		}
		chat_back_ll = (LinearLayout) findViewById(R.id.chat_back_ll);
		chat_title = (TextView) findViewById(R.id.chat_title);
		chat_lv = (ListView) findViewById(R.id.chat_lv);
		chat_et = (EditText) findViewById(R.id.chat_et);
		chat_btn_send = (Button) findViewById(R.id.chat_btn_send);
		chat_title.setText(toChatNick);
		adapter = new ArrayAdapter<String>(this, R.layout.chat_item, R.id.chat_item_tv, messages);
		chat_lv.setAdapter(adapter);
		chat_back_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		chat_btn_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendText(chat_et.getText().toString().trim());
			}
		});

		// 用 USERCODE 和注册环信时的密码登录环信
		SharedPreferenceUtil mPreferenceUtil = new SharedPreferenceUtil(this, "userInfo");
		// myName must be set before showConversation runs, because it decides which messages are
		// labelled as the user's own.
		myName = mPreferenceUtil.getUserName();
		MyApplication.getInstance().loginHx(new EMCallBack() {
			@Override
			public void onSuccess() {
				// The login callbacks may arrive off the main thread, so all view work is posted
				// with runOnUiThread.
				runOnUiThread(new Runnable() {
					public void run() {
						showConversation();
					}
				});
			}

			@Override
			public void onError(int code, final String message) {
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(ChatActivity.this, "登录聊天服务器失败：" + message, Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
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

	// 发送文字消息
	private void sendText(String content) {
		// The caller passes trimmed text, so input made only of spaces is dropped here without
		// sending.
		if (content.length() == 0) {
			return;
		}
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		// Messages default to single chat; only group chats need the chat type set, and the
		// receipt is then the group id.
		if (chatType == CHATTYPE_GROUP) {
			message.setChatType(EMMessage.ChatType.GroupChat);
		}
		message.addBody(new TextMessageBody(content));
		message.setReceipt(toChatUsername);
		try {
			EMChatManager.getInstance().sendMessage(message);
			chat_et.setText("");
			// The input is cleared and the list rebuilt only when sendMessage returns without
			// throwing; on failure the typed text stays for another try.
			showConversation();
		} catch (EaseMobException e) {
			Toast.makeText(this, "发送失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	// 显示会话中的全部消息
	private void showConversation() {
		// Every line is rebuilt from the full conversation on each call.
		messages.clear();
		for (EMMessage message : EMChatManager.getInstance().getConversation(toChatUsername).getAllMessages()) {
			String from = message.getFrom();
			// Own messages show as 我. In single chat the other side shows as the friend's
			// nickname. In group chat the raw sender name is kept so members can be told apart.
			// E.g. a single-chat message hi from the friend becomes nickname：hi.
			if (from.equals(myName)) {
				from = "我";
			} else if (chatType != CHATTYPE_GROUP) {
				from = toChatNick;
			}
			messages.add(from + "：" + ((TextMessageBody) message.getBody()).getMessage());
		}
		adapter.notifyDataSetChanged();
		// Scrolls to the newest line, which is the last index.
		chat_lv.setSelection(messages.size() - 1);
	}
}
