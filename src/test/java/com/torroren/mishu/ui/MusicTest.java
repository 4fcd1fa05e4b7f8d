/*
 * Drives the ring library, its online lists, the play history and the voice lists under
 * Robolectric against TestServer, a local HTTP server started before each test. Each test checks
 * what the screens show, play, download and hand back. Every MediaPlayer the app creates is
 * recorded in players through the ShadowMediaPlayer create listener, so playing() can inspect the
 * newest one. Helpers build an activity, then wait until its adapter exists. They find rows by
 * adapter position after idling the main looper and tap or swipe them with synthetic events. The
 * account and voice helpers post straight to the server to set up data before a screen is built.
 */
package com.torroren.mishu.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.torroren.mishu.R;
import com.torroren.mishu.TestServer;
import com.torroren.mishu.adapter.MusicOnlineClickListener;
import com.torroren.mishu.adapter.PersonVoicePlayClickListener;
import com.torroren.mishu.domain.MyAppData;
import com.torroren.mishu.utils.ConnectUtils;
import com.torroren.mishu.utils.SharedPreferenceUtil;
import com.torroren.mishu.utils.UploadVoice;
import com.torroren.mishu.vo.MusicClassesDetailVo;

/**
 * Issue 10 (G1 to G3, B6's online list) and the own voices of D8: the ring library, its online
 * lists, the play history and the voice lists, through the server stand-in. Category 11 (起床, the
 * stand-in's TypeID 12) holds twelve rings.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicTest {
	/**
	 * Used both as the grid position of a category cell and as the "classes" extra sent to the
	 * list; the home test shows the cell at this position is labelled 起床.
	 */
	private static final int GETUP = 11;
	/**
	 * Filled by the create listener in setUp; JUnit makes a fresh instance per test, so the last
	 * element is always the newest player of the current test.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		// Every data source reports a 60000 ms length and no preparation delay, so any URL the
		// screens hand a player has media info and can be prepared and started at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// Both flags are static and outlive an activity, so they are cleared here to keep an
		// earlier test's playback state from carrying into this one.
		MusicOnlineClickListener.isPlaying = false;
		PersonVoicePlayClickListener.isPlaying = false;
	}

	// ---- G1 ----

	@Test
	public void musicHomeShowsTheThreeAdvertsAndOpensACategory() throws Exception {
		MusicActivity home = Robolectric.buildActivity(MusicActivity.class).setup().get();
		ImageView[] banners = { home.findViewById(R.id.banner01), home.findViewById(R.id.banner02),
				home.findViewById(R.id.banner03) };
		// The banners load off the main thread after setup(), so the test polls until all three
		// images have been set.
		TestServer.waitFor(() -> banners[0].getDrawable() != null && banners[1].getDrawable() != null
				&& banners[2].getDrawable() != null);
		GridView grid = home.findViewById(R.id.music_display);
		assertEquals(20, grid.getAdapter().getCount());
		// A null convertView makes the adapter build a fresh cell for position GETUP, independent
		// of which cells are laid out on screen.
		View cell = grid.getAdapter().getView(GETUP, null, grid);
		assertEquals("起床", ((TextView) cell.findViewById(R.id.music_classes_name)).getText().toString());
		grid.performItemClick(cell, GETUP, GETUP);
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(MusicOnLineClassesDetailActivity.class.getName(), next.getComponent().getClassName());
		// The tapped grid position is forwarded unchanged as the category; "type" 1 marks browsing
		// from the home screen, while the ring screen's pick intent in the later tests carries no
		// "type".
		assertEquals(GETUP, next.getIntExtra("classes", -1));
		assertEquals(1, next.getIntExtra("type", 0));
	}

	@Test
	public void oneAdvertFillsOneBannerWithoutCrashing() throws Exception {
		// Only the API base moves to the one-advert server below; the image URL still points at
		// MyAppData.Server.
		String pic = MyAppData.Server + "/files/ad1.png";
		// Port 0 lets the system choose a free port, which is read back when BaseUrl is built.
		HttpServer one = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Every request under /mishu gets the same reply, whatever its code: Recode 1 and a single
		// advert whose ADVERTNOTE is the image URL.
		one.createContext("/mishu", ex -> {
			byte[] b = ("{\"Recode\":1,\"AdvertList\":[{\"ADVERTID\":\"1\",\"ADVERTNAME\":\"a\",\"ADVERTNOTE\":\""
					+ pic + "\"}]}").getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, b.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(b);
			}
		});
		one.start();
		// From here on the app's API calls reach this server; the finally block stops it and calls
		// TestServer.start again so later tests start as usual.
		MyAppData.BaseUrl = "http://127.0.0.1:" + one.getAddress().getPort() + "/mishu";
		try {
			MusicActivity home = Robolectric.buildActivity(MusicActivity.class).setup().get();
			ImageView first = home.findViewById(R.id.banner01);
			TestServer.waitFor(() -> first.getDrawable() != null);
			// With one advert in the reply only the first banner gets an image, and the screen
			// must still have built without throwing.
			assertNull(((ImageView) home.findViewById(R.id.banner02)).getDrawable());
		} finally {
			one.stop(0);
			TestServer.start();
		}
	}

	@Test
	public void ringListPagesOnScrollAndATapPlaysDownloadsAndCountsTheListen() throws Exception {
		Intent browse = new Intent().putExtra("classes", GETUP).putExtra("type", 1);
		MusicOnLineClassesDetailActivity list = open(browse).get();
		ListView lv = list.findViewById(R.id.listView1);
		assertEquals("起床", ((TextView) list.findViewById(R.id.tv_music_classes_title)).getText().toString());
		// The first page holds 10 of the category's 12 rings.
		assertEquals(10, list.mClassesDetailVos.size());
		// Scrolling to the last row is what asks for the next page; the two-second idle lets the
		// smooth scroll and its scroll callbacks run.
		lv.smoothScrollToPosition(lv.getCount() - 1);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		// Done once both pages are in (10 + 2 = 12) and the footer has been removed because
		// nothing more is left to load.
		TestServer.waitFor(() -> list.mClassesDetailVos.size() == 12 && lv.getFooterViewsCount() == 0);

		// row() maps a position to a child by subtracting the first visible position, so the list
		// is scrolled back to the top to make row 0 a child again.
		lv.setSelection(0);
		MusicClassesDetailVo ring = list.mClassesDetailVos.get(0);
		// MusicSacn holds the listen count as a decimal string, read before the tap so the reload
		// below can be compared with it.
		int heat = Integer.parseInt(ring.getMusicSacn());
		tap(lv, 0);
		assertTrue(playing(ring.getMusicUrl()));
		assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.bottom_btns).getVisibility());
		// In this browse mode (type 1) the expanded row keeps its pick button hidden.
		assertEquals(View.GONE, row(lv, 0).findViewById(R.id.music_setting_item_btn).getVisibility());
		File file = ringFile(ring);
		byte[] served = read(ring.getMusicUrl());
		// The download runs in the background; the test waits until the file has the served
		// length, then compares the bytes.
		TestServer.waitFor(() -> file.length() == served.length);
		assertArrayEquals(served, Files.readAllBytes(file.toPath()));
		// The listen (043) is counted in the heat the next load shows.
		MusicOnLineClassesDetailActivity again = open(browse).get();
		// Reopening loads the list from the server again, so a heat of 5 before the tap must now
		// read "6".
		assertEquals(String.valueOf(heat + 1), again.mClassesDetailVos.get(0).getMusicSacn());
	}

	@Test
	public void aRingPickedOnTheRingScreenGoesBackAsItsDownloadedFile() throws Exception {
		ActivityController<RingManageActivity> ringScreen = Robolectric.buildActivity(RingManageActivity.class,
				new Intent().putExtra("classes", GETUP)).setup();
		RingManageActivity ring = ringScreen.get();
		ring.findViewById(R.id.rl_broadcast).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ringcloud_btn).performClick();
		ShadowActivity.IntentForResult cloud = shadowOf(ring).getNextStartedActivityForResult();
		// The ring screen must start the online list for a result with request code 15.
		assertEquals(15, cloud.requestCode);
		// The list is opened with the very intent the ring screen sent, so it runs in pick mode,
		// without a "type" extra.
		MusicOnLineClassesDetailActivity list = open(cloud.intent).get();
		ListView lv = list.findViewById(R.id.listView1);
		MusicClassesDetailVo picked = list.mClassesDetailVos.get(2);
		tap(lv, 2);
		File file = ringFile(picked);
		int size = read(picked.getMusicUrl()).length;
		// The pick button only hands back a ring whose file exists, so the download has to finish
		// before the button is pressed.
		TestServer.waitFor(() -> file.length() == size);
		row(lv, 2).findViewById(R.id.music_setting_item_btn).performClick();
		assertTrue(list.isFinishing());
		ShadowActivity result = shadowOf(list);
		assertEquals(Activity.RESULT_OK, result.getResultCode());
		assertEquals(file.getPath(), result.getResultIntent().getStringExtra("localMp3Path"));
		// Robolectric does not pass the result back by itself; receiveResult feeds it to the ring
		// screen's onActivityResult.
		shadowOf(ring).receiveResult(cloud.intent, result.getResultCode(), result.getResultIntent());
		assertEquals(picked.getMusicName(), ((TextView) ring.findViewById(R.id.tv_broadcast)).getText().toString());
		assertEquals(Uri.parse(file.getPath()), RingManageActivity.localMp3Path);
		assertEquals(picked.getMusicName(), RingManageActivity.localMp3Name);
	}

	// ---- G2 ----

	@Test
	public void historyListsPlayedRingsLatestFirstOnceEachAndPlaysOne() throws Exception {
		ActivityController<MusicOnLineClassesDetailActivity> controller = open(
				new Intent().putExtra("classes", GETUP).putExtra("type", 1));
		MusicOnLineClassesDetailActivity list = controller.get();
		ListView lv = list.findViewById(R.id.listView1);
		MusicClassesDetailVo first = list.mClassesDetailVos.get(0);
		MusicClassesDetailVo second = list.mClassesDetailVos.get(1);
		// Three taps on two rings: history must keep each ring once and put the most recently
		// played one, row 0, on top.
		tap(lv, 0);
		tap(lv, 1);
		tap(lv, 0);
		TestServer.waitFor(() -> ringFile(first).exists() && ringFile(second).exists());
		controller.pause().stop();

		HistoryMusicActivity history = Robolectric.buildActivity(HistoryMusicActivity.class).setup().get();
		ListView hl = history.findViewById(R.id.history_music_lv);
		// Two rows for three plays, because the repeated ring is listed only once.
		assertEquals(2, hl.getAdapter().getCount());
		assertEquals(first.getMusicName(), text(row(hl, 0), R.id.music_name));
		assertEquals(second.getMusicName(), text(row(hl, 1), R.id.music_name));
		assertEquals(second.getAddUserNick(), text(row(hl, 1), R.id.music_user_name));
		// Only the tapped history row shows its listen button; the other row keeps it hidden.
		tap(hl, 1);
		assertEquals(View.GONE, row(hl, 0).findViewById(R.id.music_audition_item_btn).getVisibility());
		View listen = row(hl, 1).findViewById(R.id.music_audition_item_btn);
		assertEquals(View.VISIBLE, listen.getVisibility());
		listen.performClick();
		assertTrue(playing(second.getMusicUrl()));
	}

	// ---- rules of the online list ----

	@Test
	public void aDownloadedRingIsKeptAndALaterTapPlaysTheTappedRingNotThePick() throws Exception {
		Intent pick = new Intent().putExtra("classes", GETUP);
		// The pick intent has no "type", so this list can hand a ring back.
		ActivityController<MusicOnLineClassesDetailActivity> controller = open(pick);
		MusicOnLineClassesDetailActivity list = controller.get();
		ListView lv = list.findViewById(R.id.listView1);
		MusicClassesDetailVo ring = list.mClassesDetailVos.get(3);
		File file = ringFile(ring);
		// Offline a tap downloads nothing, and the ring can't be picked.
		ConnectivityManager network = (ConnectivityManager) list.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = network.getActiveNetworkInfo();
		shadowOf(network).setActiveNetworkInfo(null);
		// Offline, the tap starts no download, so picking the same row only toasts that the ring
		// has not been downloaded and the list stays open.
		tap(lv, 0);
		row(lv, 0).findViewById(R.id.music_setting_item_btn).performClick();
		assertEquals("您还没下载该铃声！", ShadowToast.getTextOfLatestToast());
		assertFalse(list.isFinishing());
		shadowOf(network).setActiveNetworkInfo(online);
		// A file already at the ring's path makes the screen treat the ring as downloaded.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), "OLD".getBytes());
		tap(lv, 3);
		row(lv, 3).findViewById(R.id.music_setting_item_btn).performClick();
		assertEquals(file.getPath(), shadowOf(list).getResultIntent().getStringExtra("localMp3Path"));
		// Gives any background download time to overwrite the file; the file still reading "OLD"
		// shows the existing copy is kept and is what the pick returns.
		Thread.sleep(300);
		assertEquals("OLD", new String(Files.readAllBytes(file.toPath())));
		// The first list is torn down completely before a second one is opened.
		controller.pause().stop().destroy();

		MusicOnLineClassesDetailActivity later = open(pick).get();
		ListView lv2 = later.findViewById(R.id.listView1);
		tap(lv2, 1);
		// The newest player must use the URL of the ring tapped in the new list, not that of the
		// ring picked earlier.
		assertTrue(playing(later.mClassesDetailVos.get(1).getMusicUrl()));
	}

	// ---- G3 and D8: voice lists ----

	@Test
	public void ownVoicesArePickedPlayedStoppedAndSwipedAway() throws Exception {
		// A fresh account is stored as the current user in "userInfo", so the voice screens load
		// this account's voices.
		String me = register();
		new SharedPreferenceUtil(RuntimeEnvironment.getApplication(), "userInfo").setId(me);
		// SPEECHFILE is the server URL of the uploaded file, which playing() compares with a
		// player's data source.
		String morning = upload(me, "morning").getString("SPEECHFILE");
		String night = upload(me, "night").getString("SPEECHFILE");

		MySelfVoiceActivity mine = ownVoices();
		ListView ml = mine.findViewById(R.id.myvoicelv);
		assertEquals(2, ml.getAdapter().getCount());
		// On this screen a tap picks instead of playing: it sets RESULT_OK with the voice's path
		// and name; row 1 is the later upload, "night".
		tap(ml, 1);
		assertEquals(Activity.RESULT_OK, shadowOf(mine).getResultCode());
		assertEquals(night, shadowOf(mine).getResultIntent().getStringExtra("localMp3Path"));
		assertEquals("night", shadowOf(mine).getResultIntent().getStringExtra("localMp3Name"));

		PersonInfoActivity info = Robolectric.buildActivity(PersonInfoActivity.class).setup().get();
		// The profile's voice list fills in the background.
		TestServer.waitFor(() -> info.list.size() == 2);
		info.findViewById(R.id.personinfo_morevoice_rl).performClick();
		VoiceMoreActivity more = Robolectric
				.buildActivity(VoiceMoreActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
		ListView lv = more.findViewById(R.id.person_info_voice_more_lv);
		// The download button stays hidden on one's own voices.
		assertEquals(View.GONE, row(lv, 0).findViewById(R.id.download_music).getVisibility());
		row(lv, 0).findViewById(R.id.listenvoice).performClick();
		assertTrue(playing(morning));
		// A second press on the playing row stops it: the flag goes false and the newest player
		// ends in the END state.
		row(lv, 0).findViewById(R.id.listenvoice).performClick();
		assertFalse(PersonVoicePlayClickListener.isPlaying);
		assertEquals(ShadowMediaPlayer.State.END, players.get(players.size() - 1).getState());

		swipe(lv, 0);
		// The swipe asks the server to delete the voice; only the success toast shows the reply
		// has arrived.
		TestServer.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, lv.getAdapter().getCount());
		// A freshly built own-voice screen shows that the server itself lost the voice, not just
		// this list.
		ListView left = ownVoices().findViewById(R.id.myvoicelv);
		assertEquals(1, left.getAdapter().getCount());
		assertEquals("night", text(row(left, 0), R.id.voice_name));
	}

	@Test
	public void friendVoicesPlayAndDownloadOnceAndFailuresAreTold() throws Exception {
		String friend = register();
		String morning = upload(friend, "morning").getString("SPEECHFILE");
		// The SPEECHID of "night" is kept so the voice can be deleted on the server later; the
		// current user is then switched to a second new account.
		String night = upload(friend, "night").getString("SPEECHID");
		new SharedPreferenceUtil(RuntimeEnvironment.getApplication(), "userInfo").setId(register());

		MyFriendInfoActivity profile = Robolectric.buildActivity(MyFriendInfoActivity.class,
				new Intent().putExtra("friendId", friend)).setup().get();
		ListView voices = profile.findViewById(R.id.myfriend_voice_lv);
		// Three rows: the friend's two voices plus the row at position 2 that opens the full list.
		TestServer.waitFor(() -> voices.getAdapter() != null && voices.getAdapter().getCount() == 3);
		row(voices, 0).findViewById(R.id.listenvoice).performClick();
		assertTrue(playing(morning));
		row(voices, 2).performClick(); // 全部声音
		VoiceMoreActivity more = Robolectric
				.buildActivity(VoiceMoreActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
		ListView lv = more.findViewById(R.id.person_info_voice_more_lv);

		// On another account's voice the download button is shown.
		View download = row(lv, 0).findViewById(R.id.download_music);
		assertEquals(View.VISIBLE, download.getVisibility());
		download.performClick();
		TestServer.waitFor(() -> "声音已下载至/upi/voice/中！".equals(ShadowToast.getTextOfLatestToast()));
		// The file is saved under external storage at upi/voice/ under the voice's name, with the
		// bytes the server serves.
		File file = new File(Environment.getExternalStorageDirectory(), "upi/voice/morning.mp3");
		assertArrayEquals(read(morning), Files.readAllBytes(file.toPath()));
		// A second download of the same voice only reports that the file already exists.
		download.performClick();
		TestServer.waitFor(() -> "声音已存在于/upi/voice/！".equals(ShadowToast.getTextOfLatestToast()));

		// The friend deletes "night" meanwhile: its file is gone from the server.
		post("017", new JSONObject().put("UserID", friend).put("SpeechID", night));
		row(lv, 1).findViewById(R.id.download_music).performClick();
		TestServer.waitFor(() -> "下载失败！".equals(ShadowToast.getTextOfLatestToast()));

		// Not one's own voice: the server refuses, the screen says so and keeps the row.
		swipe(lv, 0);
		TestServer.waitFor(() -> "删除失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, lv.getAdapter().getCount());
	}

	// ---- helpers ----

	private static ActivityController<MusicOnLineClassesDetailActivity> open(Intent intent) throws Exception {
		ActivityController<MusicOnLineClassesDetailActivity> controller = Robolectric
				.buildActivity(MusicOnLineClassesDetailActivity.class, intent).setup();
		ListView lv = controller.get().findViewById(R.id.listView1);
		// The screen sets its adapter only once its first page has arrived, so a non-null adapter
		// means the rows are ready.
		TestServer.waitFor(() -> lv.getAdapter() != null);
		return controller;
	}

	private static MySelfVoiceActivity ownVoices() throws Exception {
		MySelfVoiceActivity mine = Robolectric.buildActivity(MySelfVoiceActivity.class).setup().get();
		ListView ml = mine.findViewById(R.id.myvoicelv);
		TestServer.waitFor(() -> ml.getAdapter() != null);
		return mine;
	}

	/**
	 * Idles the main looper so pending layout runs, then turns an adapter position into a child
	 * index; a position that is not laid out gives null.
	 */
	private static View row(ListView lv, int position) {
		ShadowLooper.idleMainLooper();
		return lv.getChildAt(position - lv.getFirstVisiblePosition());
	}

	private static void tap(ListView lv, int position) {
		// The position is passed as both position and id.
		lv.performItemClick(row(lv, position), position, position);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Drags a row across most of the list's width. */
	private static void swipe(ListView lv, int position) {
		View row = row(lv, position);
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		for (int x = 40; x < lv.getWidth(); x += 40) {
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, lv.getWidth() - 10, y, 0));
	}

	/** True when the last player made was started on this source. */
	private boolean playing(String url) {
		// Throws if no player was made yet; true only when that player has the given source and is
		// in the STARTED state.
		ShadowMediaPlayer last = players.get(players.size() - 1);
		return last.getDataSource().equals(DataSource.toDataSource(url))
				&& last.getState() == ShadowMediaPlayer.State.STARTED;
	}

	private static File ringFile(MusicClassesDetailVo ring) {
		// The same path the screens download rings to: external storage, upi/music/, the ring's
		// name plus ".mp3".
		return new File(Environment.getExternalStorageDirectory(), "upi/music/" + ring.getMusicName() + ".mp3");
	}

	private static byte[] read(String url) throws Exception {
		// Fetches the file straight from the server so a download can be compared byte for byte.
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	private static JSONObject post(String code, JSONObject data) throws Exception {
		// Sends the JSON under the given request code and parses the reply text as JSON.
		return new JSONObject(ConnectUtils.Post_Myparams(data.toString(), code));
	}

	/** A new account on the stand-in (001); its id. */
	private static String register() throws Exception {
		return post("001", new JSONObject().put("USERIMEI", MyAppData.PhoneIMEI)).getString("USERID");
	}

	/** Uploads a voice as the user's own (014); the reply with its SPEECHID and SPEECHFILE. */
	private static JSONObject upload(String userId, String name) throws Exception {
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		// The upload reads this file from the cache directory, so it is written first with the
		// content "voice " plus the name.
		Files.write(new File(dir, name + ".amr").toPath(), ("voice " + name).getBytes());
		String reply = UploadVoice.SocketMyVoice(dir.getPath(), name + ".amr", userId, "014", name, 0);
		return new JSONObject(reply);
	}
}
