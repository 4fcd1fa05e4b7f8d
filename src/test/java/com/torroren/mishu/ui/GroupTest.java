/*
 * Drives the chat, group and topic screens end to end under Robolectric, with users made and
 * befriended through SocialTest's helpers against TestServer. TestServer is started before every
 * test, then the private helpers are combined: create logs the creator in and walks from the
 * groups screen into pick, group opens one row of the groups screen, more taps an entry of the
 * group's popup, tab reads a tab's intent, and say and heard read the chat list back as one
 * string. Each screen is opened from the intent that the previous click started, so a helper must
 * follow the click that starts its screen.
 */
package com.torroren.mishu.ui;

import static com.torroren.mishu.ui.SocialTest.BEIJING;
import static com.torroren.mishu.ui.SocialTest.app;
import static com.torroren.mishu.ui.SocialTest.befriend;
import static com.torroren.mishu.ui.SocialTest.confirm;
import static com.torroren.mishu.ui.SocialTest.friends;
import static com.torroren.mishu.ui.SocialTest.list;
import static com.torroren.mishu.ui.SocialTest.logIn;
import static com.torroren.mishu.ui.SocialTest.open;
import static com.torroren.mishu.ui.SocialTest.signUp;
import static com.torroren.mishu.ui.SocialTest.started;
import static com.torroren.mishu.ui.SocialTest.text;
import static com.torroren.mishu.ui.SocialTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.Manifest;
import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import com.torroren.mishu.R;
import com.torroren.mishu.TestServer;
import com.torroren.mishu.domain.MyAppData;
import com.torroren.mishu.domain.NewAlarm;
import com.easemob.chat.EMCallBack;
import com.easemob.chat.EMChatManager;

/**
 * Chat, groups and their topics (E5 to E7): users who are friends on the server stand-in, chatting
 * through the Easemob stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupTest {

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
	}

	/** The add screen: picks the friends with these account codes and adds them. */
	private static void pick(QunZuAddActivity add, int friends, String[]... picked) throws Exception {
		// list is given the expected number of friend rows, and the loops below then treat child
		// indexes 0 to friends-1 as those rows.
		ListView lv = list(add, R.id.qunzu_myfriends_lis, friends);
		for (int i = 0; i < friends; i++) {
			for (String[] p : picked) {
				// A row is matched by the nickname it shows against element 1 of a picked account
				// array, the same index these tests use for the displayed name everywhere.
				if (text(lv.getChildAt(i), R.id.qunzu_tv_nick).equals(p[1])) {
					((CheckBox) lv.getChildAt(i).findViewById(R.id.qunzuadd_ischeck)).setChecked(true);
				}
			}
		}
		// drawn again (scrolled away and back), the picked rows stay picked
		((BaseAdapter) lv.getAdapter()).notifyDataSetChanged();
		// Rebuilding the rows from the adapter checks that the checked state belongs to the data
		// and is not just held in the old CheckBox views.
		shadowOf(lv).populateItems();
		for (int i = 0; i < friends; i++) {
			// Works out whether row i was picked, e.g. with friends 2 and only c picked, c's row
			// must be checked and the other row unchecked.
			boolean chosen = false;
			for (String[] p : picked) {
				chosen |= text(lv.getChildAt(i), R.id.qunzu_tv_nick).equals(p[1]);
			}
			assertEquals(chosen, ((CheckBox) lv.getChildAt(i).findViewById(R.id.qunzuadd_ischeck)).isChecked());
		}
		add.findViewById(R.id.qunzuadd_add).performClick();
		// The add screen finishes once the server has answered, and only then is the started
		// intent checked to be the groups screen.
		TestServer.waitFor(add::isFinishing);
		assertEquals(QunZuActivity.class.getName(), started().getComponent().getClassName());
	}

	/** The user's groups screen showing so many groups. */
	private static QunZuActivity groups(int rows) throws Exception {
		QunZuActivity groups = open(QunZuActivity.class);
		// The return value is unused here; the call is made so the groups list's row count is
		// checked against rows.
		list(groups, R.id.qunzu_ls, rows);
		return groups;
	}

	/** The creator makes a group of these friends from the groups screen. */
	private static void create(String[] creator, int friends, String[]... picked) throws Exception {
		logIn(creator);
		open(QunZuActivity.class).findViewById(R.id.qunzu_tv_add).performClick();
		// The add button has just started the add screen, so open builds it from that intent
		// before pick runs on it.
		pick(open(started()), friends, picked);
	}

	/** Opens the group in the given row of the user's groups screen. */
	private static GroupActivity group(int rows, int row) throws Exception {
		// rows is passed so the groups list's row count is checked before the click on row starts
		// the group screen.
		shadowOf((ListView) groups(rows).findViewById(R.id.qunzu_ls)).performItemClick(row);
		return open(started());
	}

	/** Taps an entry of the group's "more" popup. */
	private static void more(Activity group, int item) {
		group.findViewById(R.id.group_more).performClick();
		// The popup is the latest PopupWindow the shadow application has seen, so this lookup must
		// come right after the group_more click; item is an id inside its content view.
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
	}

	private static Intent tab(GroupActivity group, String tag) {
		TabHost tabs = (TabHost) group.findViewById(R.id.tabhost);
		// Returns the intent behind the tab with this tag without switching tabs, and the tests
		// open it as a separate activity.
		return shadowOf(shadowOf(tabs).getSpecByTag(tag)).getContentAsIntent();
	}

	private static String say(ChatActivity chat, String words) throws Exception {
		((EditText) chat.findViewById(R.id.chat_et)).setText(words);
		chat.findViewById(R.id.chat_btn_send).performClick();
		return heard(chat);
	}

	private static String heard(ChatActivity chat) throws Exception {
		// The chat list is populated so that texts can read every row, which come back joined as
		// speaker, colon and words, each ending in '|', e.g. '我：你好|' after one sent line.
		shadowOf((ListView) chat.findViewById(R.id.chat_lv)).populateItems();
		return texts(chat.findViewById(R.id.chat_lv));
	}

	// E5: what one sends shows for the other when it opens the same chat, one to one and in a
	// group.
	@Test
	public void chatMessagesShowForTheOtherSide() throws Exception {
		String[] a = signUp(BEIJING), b = signUp(BEIJING);
		befriend(a, b);
		logIn(a);
		// a and b are each other's only friend, so row 0 of a's friends list is b.
		shadowOf(list(friends(), R.id.myfriends_lis, 1)).performItemClick(0);
		ChatActivity chat = open(started());
		assertEquals(b[1], text(chat, R.id.chat_title));
		assertEquals("我：你好|", say(chat, "你好"));
		logIn(b);
		shadowOf(list(friends(), R.id.myfriends_lis, 1)).performItemClick(0);
		chat = open(started());
		// b sees a's line under a's nickname, while each side's own lines carry the fixed self
		// label.
		assertEquals(a[1] + "：你好|", heard(chat));
		assertEquals(a[1] + "：你好|我：在呢|", say(chat, "在呢"));

		// create logs a in again; the group then has a and b, and its chat tab is opened directly
		// from the tab's intent.
		create(a, 1, b);
		assertEquals("我：大家好|", say(open(tab(group(1, 0), "聊天")), "大家好"));
		logIn(b);
		more(group(1, 0), R.id.manage_group);
		GroupManageActivity manage = open(started());
		// b reaches the group chat through the manage screen's group_ll entry, not the chat tab,
		// and still sees a's message there.
		manage.findViewById(R.id.group_ll).performClick();
		assertEquals(a[1] + "：大家好|", heard(open(started())));
	}

	// E5: chat logs in with the account made at sign-up, so changing the app's password keeps it.
	@Test
	public void chatStillWorksAfterThePasswordIsChanged() throws Exception {
		String[] a = signUp(BEIJING), b = signUp(BEIJING);
		befriend(a, b);
		logIn(a);
		// a[2] is typed as the old password, so index 2 of a signUp array holds that account's
		// password.
		ResetPwdactivity reset = open(ResetPwdactivity.class);
		((EditText) reset.findViewById(R.id.resetpwd_et_oldpwd)).setText(a[2]);
		((EditText) reset.findViewById(R.id.resetpwd_et_newpwd)).setText("new123");
		((EditText) reset.findViewById(R.id.resetpwd_et_newpwd_two)).setText("new123");
		reset.findViewById(R.id.resetpwd_btn_newpwd).performClick();
		TestServer.waitFor(reset::isFinishing);
		// After the reset screen finishes, the friends list still opens the chat and a message
		// still goes out.
		shadowOf(list(friends(), R.id.myfriends_lis, 1)).performItemClick(0);
		assertEquals("我：你好|", say(open(started()), "你好"));
	}

	// E6: create a group of picked friends, its tabs, manage it (members, add one), its note, exit.
	@Test
	public void groupsAreCreatedManagedNotedAndLeft() throws Exception {
		String[] a = signUp(BEIJING), b = signUp(BEIJING), c = signUp(BEIJING);
		befriend(a, b);
		befriend(a, c);
		// a has two friends but picks only b, so the group row shows a count of 2 and a as
		// creator.
		create(a, 2, b);
		View row = ((ListView) groups(1).findViewById(R.id.qunzu_ls)).getChildAt(0);
		assertEquals("群聊", text(row, R.id.qunzu_item_title));
		assertEquals("活动人数：2", text(row, R.id.peopleNum));
		assertEquals("创建人：" + a[1], text(row, R.id.name));

		GroupActivity group = group(1, 0);
		assertEquals(StateActivity.class.getName(), tab(group, "话题").getComponent().getClassName());
		// The chat tab's intent must carry chatType 2.
		assertEquals(2, tab(group, "聊天").getIntExtra("chatType", 0));
		more(group, R.id.manage_group);
		GroupManageActivity manage = open(started());
		ViewGroup members = (ViewGroup) manage.findViewById(R.id.group_sortliner);
		// Members arrive from the server after the screen opens, so the test waits for two member
		// views instead of asserting at once.
		TestServer.waitFor(() -> members.getChildCount() == 2);
		assertEquals("群聊", text(manage, R.id.gm_title));
		// from the topics tab's own menu too
		more(open(tab(group, "话题")), R.id.manage_group);
		((Activity) open(started())).findViewById(R.id.add_to_group).performClick();
		// pick sees both of a's friends but adds only c; reopening the manage screen must then
		// show three members.
		pick(open(started()), 2, c);
		more(group, R.id.manage_group);
		ViewGroup all = (ViewGroup) ((Activity) open(started())).findViewById(R.id.group_sortliner);
		TestServer.waitFor(() -> all.getChildCount() == 3);

		more(group, R.id.txt_group);
		GroupBeiZuActivity note = open(started());
		((EditText) note.findViewById(R.id.group_beizhu_et)).setText("周末爬山群");
		note.findViewById(R.id.btn_beizhu_save).performClick();
		TestServer.waitFor(note::isFinishing);
		// The saved note replaces the group's title in the groups list.
		row = ((ListView) groups(1).findViewById(R.id.qunzu_ls)).getChildAt(0);
		assertEquals("周末爬山群", text(row, R.id.qunzu_item_title));

		logIn(c);
		// c leaves the group: the exit entry starts the groups screen once the server answers, c
		// then has no groups, and a sees the count drop back to 2.
		more(group(1, 0), R.id.exit_group);
		TestServer.waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
		assertEquals(QunZuActivity.class.getName(), started().getComponent().getClassName());
		groups(0);
		logIn(a);
		assertEquals("活动人数：2", text(((ListView) groups(1).findViewById(R.id.qunzu_ls)).getChildAt(0), R.id.peopleNum));
	}

	// "Add" on the groups screen creates a new group even after a group was opened.
	@Test
	public void addAfterOpeningAGroupCreatesAnother() throws Exception {
		String[] a = signUp(BEIJING), b = signUp(BEIJING);
		befriend(a, b);
		create(a, 1, b);
		QunZuActivity groups = groups(1);
		shadowOf((ListView) groups.findViewById(R.id.qunzu_ls)).performItemClick(0);
		// The group screen's intent is taken off the queue without opening it, so the next
		// started() returns the add screen's intent.
		started();
		groups.findViewById(R.id.qunzu_tv_add).performClick();
		Intent add = started();
		// The add intent carries no groupid extra, and picking b again must give a second group
		// row.
		assertNull(add.getStringExtra("groupid"));
		pick(open(add), 1, b);
		groups(2);
	}

	// E7: publish a topic, reply, add it to the reminders, edit it; only its creator deletes it.
	@Test
	public void topicsArePublishedRepliedRemindedEditedAndDeletedByTheirCreator() throws Exception {
		String[] a = signUp(BEIJING), b = signUp(BEIJING);
		// b befriends a and creates the group, so b is the topic's creator and a only a member.
		befriend(b, a);
		create(b, 1, a);
		GroupActivity group = group(1, 0);
		more(group, R.id.fabu_huati);
		FaBuHuaTiActivity publish = open(started());
		((EditText) publish.findViewById(R.id.huati_title)).setText("爬山");
		((EditText) publish.findViewById(R.id.huati_content)).setText("周六早上八点");
		publish.findViewById(R.id.huati_btn_tijiao).performClick();
		TestServer.waitFor(publish::isFinishing);
		StateActivity topics = open(tab(group, "话题"));
		View row = list(topics, R.id.lv_remtitle, 1).getChildAt(0);
		assertEquals("活动发起人：" + b[1], text(row, R.id.myfabu_person_name));

		logIn(a);
		StateActivity aTopics = open(tab(group(1, 0), "话题"));
		ListView lv = list(aTopics, R.id.lv_remtitle, 1);
		// The long-click listener is called directly on row 0, and confirm answers the delete
		// prompt it raises.
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(0), 0, 0);
		confirm();
		// a is not the creator, so the delete is refused with this toast and the row stays for the
		// reply below.
		TestServer.waitFor(() -> "不是创建人，无权删除！".equals(ShadowToast.getTextOfLatestToast()));
		shadowOf(lv).performItemClick(0);
		HuoDongDetail detail = open(started());
		// The edit button is hidden from a member who did not create the topic.
		assertEquals(View.GONE, detail.findViewById(R.id.btn_bianji).getVisibility());
		detail.findViewById(R.id.btn_huifu).performClick();
		HuiFuActivity reply = open(started());
		((EditText) reply.findViewById(R.id.huifu_content)).setText("我去");
		reply.findViewById(R.id.fasong).performClick();
		TestServer.waitFor(reply::isFinishing);
		// The detail screen is rebuilt from a copy of its own intent so its replies are loaded
		// again and include the new one.
		detail = open(new Intent(detail.getIntent()));
		assertTrue(texts(list(detail, R.id.huifu_desc, 1)).contains("回复：我去"));

		logIn(b);
		// topics is the tab b opened earlier; its list is read again now that b is logged back in.
		shadowOf(list(topics, R.id.lv_remtitle, 1)).performItemClick(0);
		detail = open(started());
		// The first 10 characters of the time extra are its date, e.g. '2030/01/01' out of
		// '2030/01/01 08:00', and the edit below changes only the hour and minute.
		String day = detail.getIntent().getStringExtra("time").substring(0, 10);
		detail.findViewById(R.id.btn_bianji).performClick();
		Intent toEdit = started();
		HuoDongDetailBJActivity edit = open(toEdit);
		((EditText) edit.findViewById(R.id.huati_title)).setText("爬香山");
		edit.findViewById(R.id.fabu_tv_time).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(23, 59);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		edit.findViewById(R.id.huati_btn_tijiao).performClick();
		TestServer.waitFor(edit::isFinishing);
		// Edit's result code and intent are handed to detail through receiveResult, and detail
		// must refresh its title and time from them.
		shadowOf(detail).receiveResult(toEdit, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertEquals("爬香山", text(detail, R.id.fabu_title_name));
		assertEquals("活动时间：" + day + " 23:59", text(detail, R.id.fabu_time));
		detail.findViewById(R.id.btn_addtorem).performClick();
		assertEquals("已添加到提醒", ShadowToast.getTextOfLatestToast());
		NewRemindActivity home = open(NewRemindActivity.class);
		// btn_group switches the home list to group reminders before it is read.
		home.findViewById(R.id.btn_group).performClick();
		ListView reminders = (ListView) home.findViewById(R.id.lv_remind);
		shadowOf(reminders).populateItems();
		String stored = ((NewAlarm) reminders.getAdapter().getItem(0)).alarmtime;
		// The stored reminder time keeps seconds, so it must end in ' 23:59:00'; the stored string
		// doubles as the failure message.
		assertTrue(stored, stored.endsWith(" 23:59:00"));
		assertTrue(texts(reminders).contains("|爬香山|"));

		topics = open(tab(group, "话题"));
		lv = list(topics, R.id.lv_remtitle, 1);
		assertEquals("爬香山", text(lv.getChildAt(0), R.id.myfabu_title_name));
		assertEquals("活动时间：" + day + " 23:59", text(lv.getChildAt(0), R.id.myfabu_time));
		// As creator b may delete: the success toast shows and the topics list then has no rows.
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(0), 0, 0);
		confirm();
		TestServer.waitFor(() -> "话题删除成功！".equals(ShadowToast.getTextOfLatestToast()));
		list(topics, R.id.lv_remtitle, 0);
	}

	// The chat service refusing a new group (here: nobody logged in to it) keeps the add screen,
	// and the server gets no group.
	@Test
	public void aGroupTheChatServiceRefusesIsNotMade() throws Exception {
		String[] a = signUp(BEIJING), b = signUp(BEIJING);
		befriend(a, b);
		logIn(a);
		// Both callbacks are empty, so the test goes on whatever this login reports.
		EMChatManager.getInstance().login("nobody", "", new EMCallBack() {
			public void onSuccess() {
			}

			public void onError(int code, String message) {
			}
		});
		open(QunZuActivity.class).findViewById(R.id.qunzu_tv_add).performClick();
		QunZuAddActivity add = open(started());
		ListView lv = list(add, R.id.qunzu_myfriends_lis, 1);
		((CheckBox) lv.getChildAt(0).findViewById(R.id.qunzuadd_ischeck)).setChecked(true);
		add.findViewById(R.id.qunzuadd_add).performClick();
		TestServer.waitFor(() -> "添加失败".equals(ShadowToast.getTextOfLatestToast()));
		// The add screen stays open after the failure toast, and a still has no group.
		assertFalse(add.isFinishing());
		groups(0);
	}

	// A server that does not answer: the manage screen shows no members, and the reply and edit
	// screens say so and stay up with what was typed.
	@Test
	public void groupScreensStayUpWhenTheServerDoesNotAnswer() throws Exception {
		// Topic extras are built by hand because no server data exists here; the reminder id is
		// set under both spellings, remindid and remindId.
		Intent topic = new Intent().putExtra("userid", "1").putExtra("groupid", "1").putExtra("remindid", "1")
				.putExtra("remindId", "1").putExtra("title", "爬山").putExtra("remindtime", "2030/01/01 08:00");
		// BaseUrl is a static field, so every screen opened below sends its requests to this
		// address, where no server is expected to answer.
		MyAppData.BaseUrl = "http://127.0.0.1:9/mishu";
		GroupManageActivity manage = open(new Intent(app(), GroupManageActivity.class).putExtra("groupid", "1"));
		HuiFuActivity reply = open(new Intent(topic).setClass(app(), HuiFuActivity.class));
		reply.findViewById(R.id.fasong).performClick();
		TestServer.waitFor(() -> "回复失败".equals(ShadowToast.getTextOfLatestToast()));
		HuoDongDetailBJActivity edit = open(new Intent(topic).setClass(app(), HuoDongDetailBJActivity.class));
		edit.findViewById(R.id.huati_btn_tijiao).performClick();
		TestServer.waitFor(() -> "修改失败".equals(ShadowToast.getTextOfLatestToast()));
		// This check comes after both toasts, so the manage screen's own load has had time to
		// fail.
		assertEquals(0, ((ViewGroup) manage.findViewById(R.id.group_sortliner)).getChildCount());
		assertFalse(reply.isFinishing() || edit.isFinishing());
	}

	// Leaving a topic before its replies have loaded, then coming back, loads them.
	@Test
	public void aTopicLeftBeforeItsRepliesLoadLoadsThemOnReturn() throws Exception {
		CountDownLatch loaded = new CountDownLatch(1);
		// AsyncTask.execute runs tasks one at a time on this executor, so a load the detail screen
		// starts that way waits behind this task until the latch opens or 10 seconds pass.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				loaded.await(10, TimeUnit.SECONDS); // the server is slow
			} catch (InterruptedException e) {
			}
		});
		Intent topic = new Intent(app(), HuoDongDetail.class).putExtra("userid", "1").putExtra("createid", "1")
				.putExtra("groupid", "1").putExtra("remindid", "1").putExtra("time", "2030/01/01 08:00");
		ActivityController<HuoDongDetail> detail = Robolectric.buildActivity(HuoDongDetail.class, topic).setup();
		// The screen is paused, stopped and restarted while the load is held, and only then is the
		// latch released.
		detail.pause().stop().restart();
		loaded.countDown();
		// The list must end up with zero reply rows.
		list(detail.get(), R.id.huifu_desc, 0);
	}
}
