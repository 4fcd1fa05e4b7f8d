/*
 * Robolectric tests that drive the app's screens as users would, checking toasts, list rows,
 * badges and started intents. Each test signs up fresh users, each on a phone with its own IMEI
 * and place, and logs them in through the login screen. From there it walks the friend search,
 * request, friend list, space and push inbox screens. The helpers chain: signUp uses onPhoneOf and
 * then logIn, and ask and answer each log in first, so whoever acted last is the user stored in
 * prefs. started() empties the queue of started intents, so a test calls it before a click whose
 * intent it then reads.
 */
package com.torroren.mishu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.torroren.mishu.MyApplication;
import com.torroren.mishu.R;
import com.torroren.mishu.TestServer;
import com.torroren.mishu.broadcast.MyReceiver;
import com.torroren.mishu.domain.MyAppData;
import com.torroren.mishu.utils.SharedPreferenceUtil;
import com.torroren.mishu.utils.UpLoadImg;
import com.torroren.mishu.utils.UploadVoice;

/**
 * Friends, requests, profiles and the push inbox (E1 to E4, E8), with users who sign up and log in
 * on phones of their own, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {
	/**
	 * Places as "latitude,longitude" strings, handed to the app through onPhoneOf.
	 */
	static final String BEIJING = "39.9042,116.4074", SHANGHAI = "31.23,121.473";
	/**
	 * Static counter for the IMEI suffix: the first user gets 860000000001, the tenth
	 * 8600000000010, so no two users in a run share a phone.
	 */
	private static int phones;

	@Before
	public void setUp() throws Exception {
		// Started before every test, since every test talks to the server through the app.
		TestServer.start();
		// Granted so the app can read the device id that onPhoneOf sets on the shadow
		// TelephonyManager.
		shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferenceUtil prefs() {
		// A new wrapper over the "userInfo" preferences on each call, so reads see whatever the
		// app wrote last.
		return new SharedPreferenceUtil(app(), "userInfo");
	}

	/** Starts the screen the intent names, as the system would. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Intent intent) throws Exception {
		// The class comes from the intent's component and the cast is unchecked, so a wrong T only
		// fails as a ClassCastException where the caller assigns the result.
		Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	static <T extends Activity> T open(Class<T> c) {
		// Same as above, but with a bare intent that carries no extras.
		return Robolectric.buildActivity(c, new Intent(app(), c)).setup().get();
	}

	/** The screen the app started last (and forgets the ones before). */
	static Intent started() {
		// getNextStartedActivity removes each intent it returns, so the loop drains the queue and
		// keeps the last one, or null if nothing was started.
		Intent last = null;
		for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null;) {
			last = i;
		}
		return last;
	}

	static ListView list(Activity a, int id, int rows) throws Exception {
		// Waits until the adapter exists and holds exactly rows rows, so passing 0 asserts an
		// empty list once it has loaded.
		ListView lv = (ListView) a.findViewById(id);
		TestServer.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == rows);
		// Lays the rows out so that getChildAt and performItemClick find real row views.
		shadowOf(lv).populateItems();
		return lv;
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** The shown texts of a view tree, joined by "|". */
	static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		// Pre-order walk: a shown TextView's text comes before its children's, and hidden views
		// add nothing. For example, shown texts "a" then "b" give "a|b|".
		if (v instanceof TextView && v.isShown()) {
			sb.append(((TextView) v).getText()).append('|');
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			sb.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}

	/** Waits until the AsyncTasks started so far (they run one after another) are done. */
	static void settle() throws Exception {
		// SERIAL_EXECUTOR runs tasks in queue order, so this latch counts down only after every
		// task queued before it has finished.
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		// The wait gives up after 10 seconds without failing, and the assertions that follow catch
		// that case.
		done.await(10, TimeUnit.SECONDS);
		// Runs what the finished tasks posted to the main thread, such as onPostExecute.
		ShadowLooper.idleMainLooper();
	}

	static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
				.performClick();
	}

	/**
	 * A new user signs up with one tap on the login screen (001 and the Easemob account) on a phone
	 * of its own at the given place, then logs in: {USERID, USERCODE, password, IMEI, place}.
	 */
	static String[] signUp(String place) throws Exception {
		// USERID, USERCODE and the password stay null until registration has stored them in prefs.
		String[] user = { null, null, null, "86000000000" + (++phones), place };
		onPhoneOf(user);
		LoginActivity login = open(LoginActivity.class);
		// The old name is kept so the wait below ends only once registration has written a
		// different one.
		String before = prefs().getUserName();
		login.findViewById(R.id.btn_register).performClick();
		TestServer.waitFor(() -> !prefs().getUserName().equals(before));
		user[0] = prefs().getId();
		user[1] = prefs().getUserName();
		user[2] = prefs().getPasswd();
		// Logs in through the screen as well, so the app's session state comes from a real login.
		logIn(user);
		return user;
	}

	private static void onPhoneOf(String[] user) {
		// The phone's identity goes to three places: the static IMEI, the shadow device id and the
		// location property. This must happen before the login screen opens.
		MyAppData.PhoneIMEI = user[3];
		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(user[3]);
		System.setProperty("mishu.location", user[4]);
	}

	/** The user logs in on the login screen of its own phone. */
	static void logIn(String[] user) throws Exception {
		onPhoneOf(user);
		LoginActivity login = open(LoginActivity.class);
		((EditText) login.findViewById(R.id.et_username)).setText(user[1]);
		((EditText) login.findViewById(R.id.et_userpwd)).setText(user[2]);
		// Clears older intents, so the wait below only sees what the login tap starts.
		started();
		login.findViewById(R.id.btn_login).performClick();
		// peek leaves the intent queued, and started() after the assertion consumes it.
		TestServer.waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
		// Proves this user, not the one before, is the one logged in now.
		assertEquals(user[0], prefs().getId());
		started();
	}

	/** The friends screen, reached from the home the app starts on. */
	static MyFriendActivity friends() {
		open(NewRemindActivity.class);
		return open(MyFriendActivity.class);
	}

	/** From's user finds the other by account code and asks; the card's toast. */
	static String ask(String[] from, String[] to) throws Exception {
		logIn(from);
		// Search by account code must give exactly one row, and tapping it opens the profile card
		// through the queued intent.
		SerFriendActivity search = open(SerFriendActivity.class);
		((EditText) search.findViewById(R.id.ser_content)).setText(to[1]);
		search.findViewById(R.id.search).performClick();
		shadowOf(list(search, R.id.lv_seafriend, 1)).performItemClick(0);
		AddFriInfoActivity card = open(started());
		assertEquals(to[1], text(card, R.id.user_code));
		card.findViewById(R.id.add_fri).performClick();
		// The card closes once the server has answered, and the toast shown by then is returned.
		TestServer.waitFor(card::isFinishing);
		return ShadowToast.getTextOfLatestToast();
	}

	/** The user answers the first request waiting (agree or not) on the requests screen. */
	static void answer(String[] user, boolean agree) throws Exception {
		logIn(user);
		GetFriAddReqActivity requests = open(GetFriAddReqActivity.class);
		// Expects exactly one pending request, and presses the agree or refuse button of that row.
		View row = list(requests, R.id.myfriends_lis, 1).getChildAt(0);
		row.findViewById(agree ? R.id.get_btn_agr : R.id.get_btn_disagr).performClick();
		TestServer.waitFor(requests::isFinishing);
	}

	static void befriend(String[] a, String[] b) throws Exception {
		// b acts last, so b is the logged-in user afterwards.
		ask(a, b);
		answer(b, true);
	}

	// E2 and the request states: a request is sent once; once friends, asking again says so.
	@Test
	public void searchFindsAUserAndAsksToBeFriends() throws Exception {
		String[] a = signUp(BEIJING), b = signUp(BEIJING);
		// First request, while a and b are not yet friends.
		assertEquals("已发送请求，请等待对方确认。", ask(a, b));
		answer(b, true);
		// After b accepted, the same request gets a different toast.
		assertEquals("你们已经是好友了哦", ask(a, b));

		// a is still logged in from ask.
		SerFriendActivity search = open(SerFriendActivity.class);
		search.findViewById(R.id.search).performClick();
		// An empty query is rejected at once with a toast, so no wait is needed.
		assertEquals("查找内容不能为空，请重新输入。", ShadowToast.getTextOfLatestToast());
		((EditText) search.findViewById(R.id.ser_content)).setText("没有这个人");
		search.findViewById(R.id.search).performClick();
		// An unknown code needs the server's answer, hence the wait.
		TestServer.waitFor(() -> "该用户不存在，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
	}

	// E3: accepting makes both friends; a refused request is gone and makes none.
	@Test
	public void anAcceptedRequestMakesBothFriendsARefusedOneNone() throws Exception {
		String[] a = signUp(BEIJING), b = signUp(BEIJING), c = signUp(BEIJING);
		ask(a, b);
		logIn(b);
		MyFriendActivity bFriends = friends();
		// The request badge on b's friends screen shows the one pending request.
		TestServer.waitFor(() -> "1".equals(text(bFriends, R.id.huodong_qipao)));
		bFriends.findViewById(R.id.my_fri_dongtai).performClick();
		// Tapping the requests entry must open the requests screen.
		assertEquals(GetFriAddReqActivity.class.getName(), started().getComponent().getClassName());
		answer(b, true);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		// Both sides now list each other as the one friend.
		assertTrue(texts(list(friends(), R.id.myfriends_lis, 1)).contains(a[1]));
		logIn(a);
		assertTrue(texts(list(friends(), R.id.myfriends_lis, 1)).contains(b[1]));

		ask(c, b);
		answer(b, false);
		assertEquals("拒绝添加对方为好友", ShadowToast.getTextOfLatestToast());
		// After refusing, b, still logged in, has no requests left and still only a as friend.
		list(open(GetFriAddReqActivity.class), R.id.myfriends_lis, 0);
		list(friends(), R.id.myfriends_lis, 1);
	}

	// E1: the list with each friend's distance from the user, delete, share.
	@Test
	public void friendsListShowsDistancesAndDeletesAFriend() throws Exception {
		String[] a = signUp(BEIJING), b = signUp(SHANGHAI);
		befriend(a, b);
		logIn(a);
		MyFriendActivity friends = friends();
		View row = list(friends, R.id.myfriends_lis, 1).getChildAt(0);
		assertEquals(b[1], text(row, R.id.tv_nick));
		// b logged in moments ago, so the time shown since its login is zero minutes.
		assertEquals("0分前", text(row, R.id.tv_timelogin));
		// Beijing to Shanghai, about 1068 km
		int metres = Integer.parseInt(text(row, R.id.tv_distance).replace("米", ""));
		// The message is the measured number, so a failure shows it.
		assertTrue(String.valueOf(metres), metres > 1060000 && metres < 1075000);

		friends.findViewById(R.id.share).performClick();
		Intent share = started();
		assertEquals(Intent.ACTION_VIEW, share.getAction());
		// Sharing starts an SMS view intent whose body carries a link.
		assertTrue(share.getStringExtra("sms_body").contains("http://"));

		ListView lv = (ListView) friends.findViewById(R.id.myfriends_lis);
		// The long click goes straight to the listener, for row 0.
		lv.getOnItemLongClickListener().onItemLongClick(lv, row, 0, 0);
		confirm();
		// The friends screen finishes after the confirmed delete and starts itself again, which is
		// what started() returns next.
		TestServer.waitFor(friends::isFinishing);
		list(open(started()), R.id.myfriends_lis, 0);
		// The deletion holds for b as well.
		logIn(b);
		list(friends(), R.id.myfriends_lis, 0);
	}

	// The distance rule: from the user's own last position, in the search results too.
	@Test
	public void searchResultsMeasureFromTheUsersPosition() throws Exception {
		String[] a = signUp("39.984,116.307");
		// The second user logs in last, so the search is made from BEIJING, and the distance runs
		// from there to a's place.
		signUp(BEIJING);
		SerFriendActivity search = open(SerFriendActivity.class);
		((EditText) search.findViewById(R.id.ser_content)).setText(a[1]);
		search.findViewById(R.id.search).performClick();
		View row = list(search, R.id.lv_seafriend, 1).getChildAt(0);
		// Zhongguancun to the centre of Beijing, about 12 km
		int metres = Integer.parseInt(text(row, R.id.tv_distance).replace("米", ""));
		assertTrue(String.valueOf(metres), metres > 11000 && metres < 14000);
	}

	// After a restart with the user still logged in, distances are measured from the phone's position.
	@Test
	public void afterARestartDistancesAreMeasuredFromThePhone() throws Exception {
		String[] a = signUp(BEIJING), b = signUp(SHANGHAI);
		befriend(a, b);
		logIn(a);
		// Zeroing the static coordinates and rerunning onCreate mimics a new process, while the
		// location property still holds a's Beijing place from logIn.
		MyApplication.latitude = MyApplication.lontitude = 0; // the process starts again
		app().onCreate();
		View row = list(friends(), R.id.myfriends_lis, 1).getChildAt(0);
		int metres = Integer.parseInt(text(row, R.id.tv_distance).replace("米", ""));
		assertTrue(String.valueOf(metres), metres > 1060000 && metres < 1075000);
	}

	/**
	 * Returns the same array so it can wrap signUp. It uploads a 4x4 PNG and 64 zero bytes of
	 * voice for that user id.
	 */
	private static String[] withPhotoAndVoice(String[] user) throws Exception {
		File dir = app().getCacheDir();
		try (FileOutputStream out = new FileOutputStream(new File(dir, "me.png"))) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		UpLoadImg.SocketMyPic(new File(dir, "me.png").getPath(), user[0], "011");
		try (FileOutputStream out = new FileOutputStream(new File(dir, "v.amr"))) {
			out.write(new byte[64]);
		}
		UploadVoice.SocketMyVoice(dir.getPath(), "v.amr", user[0], "014", "早安", 0);
		return user;
	}

	// E4: a friend's space with details, photos, voices, the address, follow and unfollow.
	@Test
	public void aFriendsSpaceShowsItAndFollowsAndUnfollows() throws Exception {
		String[] a = signUp(BEIJING), b = withPhotoAndVoice(signUp(SHANGHAI));
		befriend(a, b);
		logIn(a);
		View row = list(friends(), R.id.myfriends_lis, 1).getChildAt(0);
		row.findViewById(R.id.img_header).performClick();
		MyFriendInfoActivity space = open(started());
		TextView where = (TextView) space.findViewById(R.id.myfriend_avayat_location);
		// Waiting on the address text proves the space has loaded b's data, since b signed up in
		// Shanghai.
		TestServer.waitFor(() -> "上海市黄浦区人民大道".equals(where.getText().toString()));
		assertEquals(b[1] + "的空间", text(space, R.id.tv_myfriend_title));
		ViewGroup photos = (ViewGroup) space.findViewById(R.id.myfriend_photos_ll);
		// One photo, the one uploaded; tapping it must open a viewer with a URL under the server's
		// files.
		assertEquals(1, photos.getChildCount());
		photos.getChildAt(0).performClick();
		assertTrue(started().getStringExtra("photoUrl").startsWith(MyAppData.Server + "/files/"));
		ListView voices = (ListView) space.findViewById(R.id.myfriend_voice_lv);
		assertEquals(1 + 1, voices.getAdapter().getCount()); // the voice and the footer
		// No followers before a follows.
		assertEquals(0, ((ViewGroup) space.findViewById(R.id.friend_attentioned_ll)).getChildCount());

		space.findViewById(R.id.attention).performClick();
		TestServer.waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
		// Reopened by friendId so the follower list is loaded again from the server.
		space = open(new Intent(app(), MyFriendInfoActivity.class).putExtra("friendId", b[0]));
		ViewGroup followers = (ViewGroup) space.findViewById(R.id.friend_attentioned_ll);
		TestServer.waitFor(() -> followers.getChildCount() == 1);
		// The same button now unfollows.
		space.findViewById(R.id.attention).performClick();
		TestServer.waitFor(() -> "取消关注成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	// The follow flag changes with the server's answer only: a tap the server never answers
	// leaves it, so the next tap follows again.
	@Test
	public void anUnansweredFollowLeavesTheFlag() throws Exception {
		// a and b are not friends; the space opens by id alone.
		String[] a = signUp(BEIJING), b = signUp(BEIJING);
		logIn(a);
		MyFriendInfoActivity space = open(new Intent(app(), MyFriendInfoActivity.class).putExtra("friendId", b[0]));
		TestServer.waitFor(() -> (b[1] + "的空间").equals(text(space, R.id.tv_myfriend_title)));
		String base = MyAppData.BaseUrl;
		// The base URL is pointed at a local address that gives no answer, so the first follow tap
		// fails.
		MyAppData.BaseUrl = "http://127.0.0.1:9/mishu";
		space.findViewById(R.id.attention).performClick();
		// Waits for the failed request's task, then restores the real base URL.
		settle();
		MyAppData.BaseUrl = base;
		// This tap must follow again, which shows the flag did not change on the failed tap.
		space.findViewById(R.id.attention).performClick();
		TestServer.waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	private static void push(String action, int id, String title, String text, String url) {
		// The category is the app's package name. Messages carry a title and message,
		// notifications an id, title and alert.
		Intent push = new Intent(action).addCategory(app().getPackageName());
		if (action.equals(JPushInterface.ACTION_MESSAGE_RECEIVED)) {
			push.putExtra(JPushInterface.EXTRA_TITLE, title).putExtra(JPushInterface.EXTRA_MESSAGE, text);
		} else {
			push.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, id)
					.putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, title).putExtra(JPushInterface.EXTRA_ALERT, text);
		}
		if (url != null) {
			// The url is put into the JSON without escaping, so it must contain no quote.
			push.putExtra(JPushInterface.EXTRA_EXTRA, "{\"url\":\"" + url + "\"}");
		}
		app().sendBroadcast(push);
		// Lets the receiver and anything it posts run before the test reads the badges.
		ShadowLooper.idleMainLooper();
	}

	// E8: pushes as JPush delivers them are stored, counted on both badges, listed, opened (the
	// page or the text) and marked read; deleting one; opening a notification opens the inbox.
	@Test
	public void pushesAreCountedListedOpenedAndMarkedRead() throws Exception {
		signUp(BEIJING);
		open(NewRemindActivity.class);
		// The controller is kept so the friends screen can be taken through pause and resume
		// later.
		ActivityController<MyFriendActivity> controller = Robolectric.buildActivity(MyFriendActivity.class).setup();
		MyFriendActivity friends = controller.get();
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, 7, "新活动", "周末爬山", MyAppData.Server + "/order/1");
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, 0, "通知", "<b>版本更新</b>", null);
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, 0, "旧闻", "删掉我", null);
		// Three unread pushes, counted alike on the friends badge and the home's static badge.
		assertEquals("3", text(friends, R.id.push_qipao));
		assertEquals("3", NewRemindActivity.left_push_qipao.getText().toString());

		friends.findViewById(R.id.ll_servicedialog).performClick();
		PushChatActivity inbox = open(started());
		ListView lv = list(inbox, R.id.pushlistView, 3);
		// Deletes the third row, the last push; the rows come in arrival order, as the next
		// assertion shows.
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(2), 2, 2);
		confirm();
		lv = list(inbox, R.id.pushlistView, 2);
		assertEquals("周末爬山", text(lv.getChildAt(0), R.id.tv_pushcontent));
		shadowOf(lv).performItemClick(0);
		PushDetailsActivity page = open(started());
		// The notification had a url, so opening it loads that page.
		assertEquals(MyAppData.Server + "/order/1",
				shadowOf((WebView) page.findViewById(R.id.pushdetailswebView)).getLastLoadedUrl());
		// Going through the lifecycle makes the screen count again: one unread left, the last
		// message's title shown.
		controller.pause().stop().restart().start().resume();
		ShadowLooper.idleMainLooper();
		assertEquals("1", text(friends, R.id.push_qipao));
		assertEquals("通知", text(friends, R.id.tv_pushtitle));

		shadowOf(lv).performItemClick(1);
		page = open(started());
		assertEquals("<b>版本更新</b>",
				shadowOf((WebView) page.findViewById(R.id.pushdetailswebView)).getLastLoadData().data);
		controller.pause().stop().restart().start().resume();
		ShadowLooper.idleMainLooper();
		// All read, so both badges are hidden; a new push shows the home badge again with 1.
		assertEquals(View.GONE, friends.findViewById(R.id.push_qipao).getVisibility());
		assertEquals(View.GONE, NewRemindActivity.left_push_qipao.getVisibility());
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, 0, "通知", "又一条", null);
		assertEquals(View.VISIBLE, NewRemindActivity.left_push_qipao.getVisibility());
		assertEquals("1", NewRemindActivity.left_push_qipao.getText().toString());

		push(JPushInterface.ACTION_NOTIFICATION_OPENED, 7, "新活动", "周末爬山", null);
		// Opening a notification starts the inbox.
		assertEquals(PushChatActivity.class.getName(), started().getComponent().getClassName());
	}

	// A2: the home's badge shows the unread count whenever the home shows and when a push arrives
	// while it is open, without the friends screen; 0 hides it.
	@Test
	public void theHomesBadgeCountsUnreadPushes() throws Exception {
		// With no handler set, only the home can update the badge; no user signs up here.
		MyReceiver.pushqipaoHandler = null; // the friends screen not opened since the start
		open(NewRemindActivity.class);
		assertEquals(View.GONE, NewRemindActivity.left_push_qipao.getVisibility());
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, 0, "通知", "版本更新", null);
		assertEquals(View.VISIBLE, NewRemindActivity.left_push_qipao.getVisibility());
		assertEquals("1", NewRemindActivity.left_push_qipao.getText().toString());
		// A reopened home counts the stored unread push again.
		open(NewRemindActivity.class);
		assertEquals("1", NewRemindActivity.left_push_qipao.getText().toString());
	}
}
