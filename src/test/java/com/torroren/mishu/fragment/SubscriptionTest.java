/*
 * Robolectric tests that drive the subscription screens against the server started by TestServer:
 * the right-menu pages, channel lists, catalogue, detail pages and weather lines. Each screen
 * fills itself in the background, so every test first waits with TestServer.waitFor for the list
 * or title it needs, and only then taps. Results are read back through two shared sources: the
 * reminders stored by NewAlarms, and the alarms held by the shadow AlarmManager, matched to a
 * reminder by its "keyzhi" extra. The lookup helpers also poll ItemConstants for click counts, and
 * the detail helpers can open a page either from ids or from the intent a list started.
 */
package com.torroren.mishu.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torroren.mishu.R;
import com.torroren.mishu.TestServer;
import com.torroren.mishu.domain.MyAppData;
import com.torroren.mishu.domain.NewAlarm;
import com.torroren.mishu.domain.NewAlarms;
import com.torroren.mishu.tool.ItemConstants;
import com.torroren.mishu.ui.DYDetailActivity;
import com.torroren.mishu.ui.DYTVActivity;
import com.torroren.mishu.ui.DYWebviewActivity;
import com.torroren.mishu.ui.DingYueActivity;
import com.torroren.mishu.ui.DingyueListActivity;
import com.torroren.mishu.ui.MainActivity;
import com.torroren.mishu.ui.NewRemindActivity;
import com.torroren.mishu.ui.RemindActivity;
import com.torroren.mishu.utils.SaveFile;

/** Subscriptions: channels and items, subscribing to a reminder, the detail page, the catalogue, weather. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {
	/**
	 * The one Robolectric application all lookups go through: started activities, popup windows,
	 * system services and permissions are all read from its shadow.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// Started before any activity is built, because every screen here loads its lists, titles
		// and weather from it as soon as it is set up.
		TestServer.start();
		// Granted up front so that screens asking for READ_PHONE_STATE during setup are not
		// refused.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
	}

	/** The stored reminders of one item. */
	private List<NewAlarm> reminders(int orderid) {
		List<NewAlarm> list = new ArrayList<NewAlarm>();
		// The where clause is built by concatenation, so orderid 5001 gives " where orderid
		// =5001"; no matching row gives an empty list, never null.
		Cursor c = NewAlarms.GetList(app, " where orderid =" + orderid);
		while (c.moveToNext()) {
			list.add(new NewAlarm(c));
		}
		// Closed after the single pass so the database cursor is not left open between assertions.
		c.close();
		return list;
	}

	/** The alarms armed for a reminder. */
	private List<ShadowAlarmManager.ScheduledAlarm> armed(int alarmId) {
		List<ShadowAlarmManager.ScheduledAlarm> list = new ArrayList<ShadowAlarmManager.ScheduledAlarm>();
		ShadowAlarmManager am = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// Every scheduled alarm is scanned, not just the latest one, because one reminder can arm
		// several alarms (the 健身 item arms three).
		for (ShadowAlarmManager.ScheduledAlarm a : am.getScheduledAlarms()) {
			// The reminder's id is compared as text with the "keyzhi" extra of the PendingIntent's
			// saved intent, so id 7 matches only "7"; alarms of other reminders are skipped.
			if (String.valueOf(alarmId).equals(shadowOf(a.operation).getSavedIntent().getStringExtra("keyzhi"))) {
				list.add(a);
			}
		}
		return list;
	}

	/** The one alarm armed for a reminder, as the time it goes off. */
	private Calendar armedOnce(NewAlarm alarm, long interval) {
		List<ShadowAlarmManager.ScheduledAlarm> list = armed(alarm.id);
		// Exactly one alarm must be armed for the reminder, and its repeat interval must equal the
		// one passed in.
		assertEquals(1, list.size());
		assertEquals(interval, list.get(0).interval);
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(list.get(0).triggerAtTime);
		// The trigger must lie after the current time, meaning the next occurrence was chosen
		// rather than a time already past today.
		assertTrue(c.getTimeInMillis() > System.currentTimeMillis());
		return c;
	}

	/** The home's right menu, once its first channel page (赛事) shows its three items. */
	private static ListView firstPage(NewRemindActivity home) throws Exception {
		final ViewPager pager = (ViewPager) home.findViewById(R.id.mViewPager);
		// Pages are created by the ViewPager, so the ListView may not exist yet; the poll waits
		// until it does and its adapter holds the three rows of the first channel.
		TestServer.waitFor(() -> {
			ListView l = (ListView) pager.findViewById(R.id.mListView);
			return l != null && l.getAdapter() != null && l.getAdapter().getCount() == 3;
		});
		ListView page = (ListView) pager.findViewById(R.id.mListView);
		// Draws the rows as child views so that getChildAt and button lookups work on them.
		shadowOf(page).populateItems();
		return page;
	}

	/** A detail page, opened as the lists open it, once 013 has filled it. */
	private DYDetailActivity detail(String orderId, int typeid, final String title) throws Exception {
		// Carries the same orderId and typeid extras the lists put on their intents.
		return detail(new Intent(app, DYDetailActivity.class).putExtra("orderId", orderId).putExtra("typeid", typeid), title);
	}

	/** A detail page, opened by the intent a list started, once 013 has filled it. */
	private DYDetailActivity detail(Intent intent, final String title) throws Exception {
		// setup() runs the page through resume, which starts its background load; the title is
		// compared only after that load has filled it.
		DYDetailActivity detail = Robolectric.buildActivity(DYDetailActivity.class, intent).setup().get();
		final TextView shown = (TextView) detail.findViewById(R.id.dingyue_title);
		TestServer.waitFor(() -> title.equals(shown.getText().toString()));
		return detail;
	}

	/** A channel's list (DYTVActivity), once 012 has filled it. */
	private ListView channel(String id, int items) throws Exception {
		// An empty "title" extra is enough here; the tests find the list by its row count, not its
		// heading.
		Intent intent = new Intent(app, DYTVActivity.class).putExtra("id", id).putExtra("title", "");
		DYTVActivity list = Robolectric.buildActivity(DYTVActivity.class, intent).setup().get();
		final ListView rows = (ListView) list.findViewById(R.id.dy_lv);
		// Waits for the exact row count so that taps never land on a list that is still empty.
		TestServer.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == items);
		shadowOf(rows).populateItems();
		return rows;
	}

	/**
	 * Taps a drawn row of a screen's list, subscribes on the detail page it opens, leaves that by its
	 * 返回 control, comes back to the screen and taps the row's subscribe button.
	 */
	private void subscribeOnDetailThenInList(ActivityController<?> screen, ListView list, int row, String title)
			throws Exception {
		shadowOf(list).populateItems();
		// Row is passed as both position and id, as the list's own click handler receives them.
		list.performItemClick(list.getChildAt(row), row, row);
		// The detail page is built from the intent the tap actually started, so it sees exactly
		// the extras the list sent.
		DYDetailActivity detail = detail(shadowOf(app).getNextStartedActivity(), title);
		detail.findViewById(R.id.dy_detail_tixing).performClick();
		detail.findViewById(R.id.ll_dd_back).performClick();
		// The screen goes through pause, stop, restart and resume as it would when the user comes
		// back, so any refresh it does on resume runs before the row is tapped again.
		screen.pause().stop().restart().resume();
		tapSubscribe(list, row);
	}

	private static void tapSubscribe(ListView list, int row) {
		shadowOf(list).populateItems();
		// getChildAt counts from the first drawn row, so subtracting the first visible position
		// turns an adapter position into a child index: row 5 with row 3 first visible is child 2.
		list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(R.id.dy_btn).performClick();
	}

	/** Taps a drawn row of a list and tells whether the detail page it opens is told the item is not yet subscribed. */
	private boolean opensAsNotSubscribed(ListView list, int row) {
		list.performItemClick(list.getChildAt(row), row, row);
		// Reads the "dy" extra of the started intent, false when the extra is missing.
		return shadowOf(app).getNextStartedActivity().getBooleanExtra("dy", false);
	}

	/** Runs the background tasks held so far. */
	private static void release(List<Runnable> held) {
		// Copied and cleared first, so tasks queued while these run go back into the list for a
		// later release rather than being lost or run twice.
		List<Runnable> now = new ArrayList<Runnable>(held);
		held.clear();
		for (Runnable r : now) {
			AsyncTask.THREAD_POOL_EXECUTOR.execute(r);
		}
	}

	/** The drawable a subscribe button shows. */
	private static int shownAs(View button) {
		// The resource id the button's background was inflated from, compared with R.drawable ids
		// in the tests.
		return shadowOf(button.getBackground()).getCreatedFromResId();
	}

	/** An item's click count (ORDERNUM), which 054 raises. */
	private static int clicks(int channel, int orderid) {
		for (Map<String, Object> m : ItemConstants.getDyDetail(channel)) {
			// The stored orderid is compared with an autoboxed Integer, so it matches only if the
			// map holds an Integer, not a String.
			if (m.get("orderid").equals(orderid)) {
				return Integer.parseInt(m.get("count").toString());
			}
		}
		// -1 means the item is not in that channel's data at all.
		return -1;
	}

	/** F1: the home's right menu: channel tabs and pages, subscribe, the 订阅 tab, the more-channels popup, 054. */
	@Test
	public void theHomesRightMenuSubscribesAnItemToAnArmedReminderOnTheSubscriptionTab() throws Exception {
		NewRemindActivity home = Robolectric.buildActivity(NewRemindActivity.class).setup().get();
		ListView page = firstPage(home);
		ViewGroup tabs = (ViewGroup) home.findViewById(R.id.mRadioGroup_content);
		// Four channel tabs, with 赛事 first and 综艺 last.
		assertEquals(4, tabs.getChildCount());
		assertEquals("赛事", ((TextView) tabs.getChildAt(0)).getText().toString());
		assertEquals("综艺", ((TextView) tabs.getChildAt(3)).getText().toString());
		// Subscribing straight from the first row of the page, without opening the detail page.
		tapSubscribe(page, 0);
		List<NewAlarm> r = reminders(5001);
		assertEquals(1, r.size());
		NewAlarm a = r.get(0);
		// cfrom 2 is the value expected for a reminder made from the right menu.
		assertEquals(2, a.cfrom);
		assertEquals("欧洲杯决赛直播", a.lable);
		assertEquals("2030/07/14 21:00", a.alarmtime);
		// The reminder fires once at the stored local time: "2030/07/14 21:00" parsed in the
		// default time zone must equal the armed trigger in milliseconds.
		assertEquals(new SimpleDateFormat("yyyy/MM/dd HH:mm").parse("2030/07/14 21:00").getTime(),
				armed(a.id).get(0).triggerAtTime);
		final SaveFile files = new SaveFile(app);
		final String icon = a.alarmicon, pic = a.webicon;
		// The reminder's icon and picture are fetched in the background; the test waits until both
		// are cached through SaveFile.
		TestServer.waitFor(() -> files.getBitmap(icon) != null && files.getBitmap(pic) != null);

		home.findViewById(R.id.btn_diyue).performClick();
		AdapterView<?> timeline = (AdapterView<?>) home.findViewById(R.id.lv_remind);
		// The 订阅 tab's timeline now holds exactly the one reminder just made.
		assertEquals(1, timeline.getAdapter().getCount());
		assertEquals(a.id, ((NewAlarm) timeline.getAdapter().getItem(0)).id);

		// Read before the tap so the poll below can check for a rise of exactly one.
		int before = clicks(10, 5008);
		home.findViewById(R.id.button_more_columns).performClick();
		PopupWindow pop = shadowOf(app).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		AdapterView<?> grid = (AdapterView<?>) pop.getContentView().findViewById(R.id.otherGridView);
		assertEquals(16, grid.getAdapter().getCount());
		// Grid position 5 is the channel whose list holds item 5008.
		grid.performItemClick(null, 5, 5);
		final ListView chosen = (ListView) home.findViewById(R.id.poplistView);
		TestServer.waitFor(() -> chosen.getAdapter() != null && chosen.getAdapter().getCount() == 2);
		tapSubscribe(chosen, 0);
		assertEquals(1, reminders(5008).size());
		final NewAlarm b = reminders(5008).get(0);
		TestServer.waitFor(() -> files.getBitmap(b.alarmicon) != null && files.getBitmap(b.webicon) != null);
		// The click record is sent in the background, so the count is polled until it rises by
		// one.
		TestServer.waitFor(() -> clicks(10, 5008) == before + 1);
	}

	/** F2: the old home's channel circle, the channel's list, the detail page with its link, the result back. */
	@Test
	public void theChannelCircleOpensAListWhoseDetailPageSubscribesAndOpensItsLink() throws Exception {
		RemindActivity old = Robolectric.buildActivity(RemindActivity.class).setup().get();
		old.findViewById(R.id.dy_jianshen).performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(DYTVActivity.class.getName(), intent.getComponent().getClassName());
		DYTVActivity list = Robolectric.buildActivity(DYTVActivity.class, intent).setup().get();
		assertEquals("健身", ((TextView) list.findViewById(R.id.tv_dy_title)).getText().toString());
		final ListView rows = (ListView) list.findViewById(R.id.dy_lv);
		TestServer.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
		shadowOf(rows).populateItems();
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		// The list starts the detail page for a result, which is what lets the row be marked
		// afterwards.
		Intent toDetail = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals(DYDetailActivity.class.getName(), toDetail.getComponent().getClassName());

		ActivityController<DYDetailActivity> detail = Robolectric.buildActivity(DYDetailActivity.class, toDetail).setup();
		final TextView title = (TextView) detail.get().findViewById(R.id.dingyue_title);
		TestServer.waitFor(() -> "健身操课程".equals(title.getText().toString()));
		int before = clicks(10, 5009);
		detail.get().findViewById(R.id.dy_detail_tixing).performClick();
		List<NewAlarm> r = reminders(5009);
		assertEquals(1, r.size());
		// This item is stored with type 30 and arms three separate alarms.
		assertEquals(30, r.get(0).type);
		assertEquals(3, armed(r.get(0).id).size());
		TestServer.waitFor(() -> clicks(10, 5009) == before + 1);

		detail.get().findViewById(R.id.dd_uri).performClick();
		intent = shadowOf(detail.get()).getNextStartedActivity();
		assertEquals(DYWebviewActivity.class.getName(), intent.getComponent().getClassName());
		DYWebviewActivity web = Robolectric.buildActivity(DYWebviewActivity.class, intent).setup().get();
		// The page's link opens a web view loading the server address plus "/order/5009".
		assertEquals(MyAppData.Server + "/order/5009",
				shadowOf((WebView) web.findViewById(R.id.dy_webview)).getLastLoadedUrl());

		detail.get().findViewById(R.id.ll_dd_back).performClick();
		// The detail page's result is handed back to the list by hand, as the system would on
		// return.
		shadowOf(list).receiveResult(toDetail, shadowOf(detail.get()).getResultCode(),
				shadowOf(detail.get()).getResultIntent());
		// Only the row that was subscribed switches to dy_yes; the other keeps dy_no.
		assertEquals(R.drawable.dy_no, shownAs(rows.getChildAt(0).findViewById(R.id.dy_btn)));
		assertEquals(R.drawable.dy_yes, shownAs(rows.getChildAt(1).findViewById(R.id.dy_btn)));
	}

	/** F3: the catalogue from the home page, a sub-category's list; each subscribe is its own reminder. */
	@Test
	public void theCatalogueAndItsListsStoreEverySubscriptionAsItsOwnReminder() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ListView) main.findViewById(R.id.main_list)).performItemClick(null, 7, 7);
		Intent intent = shadowOf(app).getNextStartedActivity();
		DingYueActivity catalogue = Robolectric.buildActivity(DingYueActivity.class, intent).setup().get();
		final ExpandableListView groups = (ExpandableListView) catalogue.findViewById(R.id.dingyue_elv);
		// Twenty groups must be loaded before child rows can be built.
		TestServer.waitFor(() -> groups.getExpandableListAdapter() != null
				&& groups.getExpandableListAdapter().getGroupCount() == 20);
		ExpandableListAdapter adapter = groups.getExpandableListAdapter();
		// The child views are built straight from the adapter, so their buttons can be tapped
		// without expanding group 1.
		adapter.getChildView(1, 0, false, null, groups).findViewById(R.id.dy_btn).performClick();
		adapter.getChildView(1, 1, false, null, groups).findViewById(R.id.dy_btn).performClick();
		// Two taps on two different children give two separate reminders.
		assertEquals(1, reminders(5004).size());
		assertEquals(1, reminders(5005).size());

		// The packed position of group 0, child 0 is turned into a flat list position before
		// clicking it.
		groups.performItemClick(null, groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
		intent = shadowOf(app).getNextStartedActivity();
		assertEquals(DingyueListActivity.class.getName(), intent.getComponent().getClassName());
		DingyueListActivity sub = Robolectric.buildActivity(DingyueListActivity.class, intent).setup().get();
		final ListView rows = (ListView) sub.findViewById(R.id.dylist_lv);
		TestServer.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
		tapSubscribe(rows, 0);
		tapSubscribe(rows, 1);
		assertEquals(1, reminders(5001).size());
		assertEquals(1, reminders(5002).size());

		NewRemindActivity home = Robolectric.buildActivity(NewRemindActivity.class).setup().get();
		home.findViewById(R.id.btn_diyue).performClick();
		AdapterView<?> timeline = (AdapterView<?>) home.findViewById(R.id.lv_remind);
		// Four reminders in all: two from the catalogue, two from the sub-category list.
		assertEquals(4, timeline.getAdapter().getCount());
		for (int i = 0; i < 4; i++) {
			// Every timeline row opens a detail page.
			timeline.performItemClick(null, i, i);
			assertEquals(DYDetailActivity.class.getName(),
					shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		}
	}

	/** F4: the weather line of the left menu (both homes) and of the old home's right menu. */
	@Test
	public void bothMenusShowTheWeatherFromTheFeed() throws Exception {
		NewRemindActivity home = Robolectric.buildActivity(NewRemindActivity.class).setup().get();
		final TextView wendu = (TextView) home.findViewById(R.id.tv_wendu);
		// The weather arrives in the background, so the first field is polled; the second is set
		// by the same load and can be checked at once.
		TestServer.waitFor(() -> "28℃~18℃".equals(wendu.getText().toString()));
		assertEquals("晴转多云", ((TextView) home.findViewById(R.id.tv_tianqi)).getText().toString());
		RemindActivity old = Robolectric.buildActivity(RemindActivity.class).setup().get();
		final TextView wind = (TextView) old.findViewById(R.id.textView2);
		// The old home fills its own right-menu weather fields independently, so it is polled
		// again.
		TestServer.waitFor(() -> "微风".equals(wind.getText().toString()));
		assertEquals("舒适", ((TextView) old.findViewById(R.id.textView4)).getText().toString());
	}

	/** Which item is already subscribed: a page row, a list row and the detail page all tell, and none stores it again. */
	@Test
	public void anItemSubscribedOnItsDetailPageShowsSoEverywhereAndIsNotStoredTwice() throws Exception {
		ActivityController<NewRemindActivity> home = Robolectric.buildActivity(NewRemindActivity.class).setup();
		final ListView page = firstPage(home.get());
		// Row 2 of the first page is the NBA总决赛 item, 5003.
		page.performItemClick(page.getChildAt(2), 2, 2);
		Intent toDetail = shadowOf(home.get()).getNextStartedActivityForResult().intent;
		DYDetailActivity detail = Robolectric.buildActivity(DYDetailActivity.class, toDetail).setup().get();
		final TextView title = (TextView) detail.findViewById(R.id.dingyue_title);
		TestServer.waitFor(() -> "NBA总决赛".equals(title.getText().toString()));
		detail.findViewById(R.id.dy_detail_tixing).performClick();
		detail.findViewById(R.id.btn_dd_back).performClick();
		// Returning to the home without a result; the row must still learn it is subscribed when
		// the home resumes.
		home.pause().stop().restart().resume();
		// Rows are redrawn on each poll until row 2 shows dy_yes.
		TestServer.waitFor(() -> {
			shadowOf(page).populateItems();
			return shownAs(page.getChildAt(2).findViewById(R.id.dy_btn)) == R.drawable.dy_yes;
		});
		assertEquals(R.drawable.dy_no, shownAs(page.getChildAt(0).findViewById(R.id.dy_btn)));
		// An unsubscribed row opens its detail page with "dy" true.
		assertTrue(opensAsNotSubscribed(page, 0));
		// Tapping the subscribe button of an already-subscribed row; the count check further down
		// shows it stored nothing new.
		page.getChildAt(2).findViewById(R.id.dy_btn).performClick();

		// Channel "1" lists the same three items as the first page.
		ListView rows = channel("1", 3);
		assertTrue(opensAsNotSubscribed(rows, 1));
		assertEquals(R.drawable.dy_no, shownAs(rows.getChildAt(1).findViewById(R.id.dy_btn)));
		assertEquals(R.drawable.dy_yes, shownAs(rows.getChildAt(2).findViewById(R.id.dy_btn)));
		tapSubscribe(rows, 2);
		View button = detail("5003", 1, "NBA总决赛").findViewById(R.id.dy_detail_tixing);
		// A detail page for a subscribed item shows qfs_dysuccess, and tapping it adds no
		// reminder.
		assertEquals(R.drawable.qfs_dysuccess, shownAs(button));
		button.performClick();
		assertEquals(1, reminders(5003).size());
		button = detail("5002", 1, "英超周末赛程").findViewById(R.id.dy_detail_tixing);
		// An unsubscribed item's detail page shows qfs_subbtntop instead.
		assertEquals(R.drawable.qfs_subbtntop, shownAs(button));
	}

	/** Subscribed on the detail page, then back: the popup's, the catalogue's and a sub-category's rows store no second reminder. */
	@Test
	public void aListRowSubscribedOnTheDetailPageStoresNoSecondReminder() throws Exception {
		ActivityController<NewRemindActivity> home = Robolectric.buildActivity(NewRemindActivity.class).setup();
		// Only waits for the home's first page; the page itself is not used.
		firstPage(home.get());
		home.get().findViewById(R.id.button_more_columns).performClick();
		((AdapterView<?>) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.otherGridView))
				.performItemClick(null, 5, 5);
		final ListView chosen = (ListView) home.get().findViewById(R.id.poplistView);
		TestServer.waitFor(() -> chosen.getAdapter() != null && chosen.getAdapter().getCount() == 2);
		// The popup list's row 0 is item 5008.
		subscribeOnDetailThenInList(home, chosen, 0, "晨练提醒");
		assertEquals(1, reminders(5008).size());
		// After the detail-page subscription, the row opens its detail page with "dy" false.
		assertFalse(opensAsNotSubscribed(chosen, 0));

		Intent intent = new Intent(app, DingYueActivity.class).putExtra("id", "0");
		ActivityController<DingYueActivity> catalogue = Robolectric.buildActivity(DingYueActivity.class, intent).setup();
		final ExpandableListView groups = (ExpandableListView) catalogue.get().findViewById(R.id.dingyue_elv);
		TestServer.waitFor(() -> groups.getExpandableListAdapter() != null
				&& groups.getExpandableListAdapter().getGroupCount() == 20);
		// Group 0 child 1 is item 5002; the flat position is what the click helpers take as a row.
		int flat = groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1));
		// The ExpandableListView is passed where a ListView is expected, since it extends
		// ListView.
		subscribeOnDetailThenInList(catalogue, groups, flat, "英超周末赛程");
		assertEquals(1, reminders(5002).size());

		// A sub-category list opened directly with orderId 5001 and typeid 1.
		intent = new Intent(app, DingyueListActivity.class).putExtra("orderId", "5001").putExtra("typeid", 1);
		ActivityController<DingyueListActivity> sub = Robolectric.buildActivity(DingyueListActivity.class, intent).setup();
		final ListView rows = (ListView) sub.get().findViewById(R.id.dylist_lv);
		TestServer.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
		subscribeOnDetailThenInList(sub, rows, 0, "欧洲杯决赛直播");
		assertEquals(1, reminders(5001).size());
	}

	/** The detail page's result marks the page row it was opened from, a row of NewRightFragment's child. */
	@Test
	public void theDetailPagesResultMarksThePageRowItWasOpenedFrom() throws Exception {
		NewRemindActivity home = Robolectric.buildActivity(NewRemindActivity.class).setup().get();
		ListView page = firstPage(home);
		page.performItemClick(page.getChildAt(1), 1, 1);
		Intent toDetail = shadowOf(home).getNextStartedActivityForResult().intent;
		// Row 1 of the first page is the 英超周末赛程 item.
		DYDetailActivity detail = detail(toDetail, "英超周末赛程");
		// The row is drawn before the result comes back, so the marking is seen on an existing
		// view.
		shadowOf(page).populateItems();
		detail.findViewById(R.id.dy_detail_tixing).performClick();
		detail.findViewById(R.id.ll_dd_back).performClick();
		// The detail page's result goes to the home activity, which must pass it on to the page's
		// row.
		shadowOf(home).receiveResult(toDetail, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		assertEquals(R.drawable.dy_yes, shownAs(page.getChildAt(1).findViewById(R.id.dy_btn)));
	}

	/**
	 * Taps made and a page shown before their background data has arrived: the more-channels and
	 * remind taps do nothing yet, and the page fills once its list arrives.
	 */
	@Test
	public void tapsAndAPageBeforeTheirDataArrivesWaitForIt() throws Exception {
		// Background tasks held back instead of run, so taps can be made before any data has
		// arrived.
		final List<Runnable> held = new ArrayList<Runnable>();
		// A one-slot array so the lambda can read a flag the test changes later.
		final boolean[] holding = { true };
		// While holding, every AsyncTask is parked in held; afterwards they go straight to the
		// thread pool.
		ShadowPausedAsyncTask.overrideExecutor(r -> {
			if (holding[0]) {
				held.add(r);
			} else {
				AsyncTask.THREAD_POOL_EXECUTOR.execute(r);
			}
		});
		NewRemindActivity home = Robolectric.buildActivity(NewRemindActivity.class).setup().get();
		// Tapped before the channel list has arrived; the test only requires that nothing goes
		// wrong.
		home.findViewById(R.id.button_more_columns).performClick();
		Intent intent = new Intent(app, DYDetailActivity.class).putExtra("orderId", "5002").putExtra("typeid", 1);
		DYDetailActivity detail = Robolectric.buildActivity(DYDetailActivity.class, intent).setup().get();
		// Subscribing on a detail page whose item has not loaded stores nothing.
		detail.findViewById(R.id.dy_detail_tixing).performClick();
		assertEquals(0, reminders(5002).size());

		// Releases the first wave only; the tasks they start are held again because holding is
		// still true.
		release(held);
		final ViewPager pager = (ViewPager) home.findViewById(R.id.mViewPager);
		// Waits only for an adapter to exist, not for its rows.
		TestServer.waitFor(() -> {
			ListView l = (ListView) pager.findViewById(R.id.mListView);
			return l != null && l.getAdapter() != null;
		});
		// Holding stops before the second release, so tasks queued from now on run at once.
		holding[0] = false;
		release(held);
		// Now the page must reach its three rows.
		firstPage(home);
		final TextView title = (TextView) detail.findViewById(R.id.dingyue_title);
		TestServer.waitFor(() -> "英超周末赛程".equals(title.getText().toString()));
		// After the title has loaded, the same tap stores the reminder.
		detail.findViewById(R.id.dy_detail_tixing).performClick();
		assertEquals(1, reminders(5002).size());
	}

	/** Subscribing on a page of the home's right menu sends the item's click record (054). */
	@Test
	public void aPageSubscriptionSendsTheClickRecord() throws Exception {
		ListView page = firstPage(Robolectric.buildActivity(NewRemindActivity.class).setup().get());
		// Row 1 of channel 1's first page is item 5002.
		int before = clicks(1, 5002);
		tapSubscribe(page, 1);
		TestServer.waitFor(() -> clicks(1, 5002) == before + 1);
	}

	/** The time of each ORDERTIMETYPE (2 daily, 3 weekly, 4 monthly) comes from its own field and is armed so. */
	@Test
	public void eachTimeTypeTakesItsTimeFromItsOwnFieldAndIsArmedSo() throws Exception {
		// Channel "2" lists the weekly item 5004 and the monthly item 5005.
		ListView rows = channel("2", 2);
		tapSubscribe(rows, 0);
		tapSubscribe(rows, 1);
		// The daily item 5006 is subscribed from its detail page with typeid 3.
		detail("5006", 3, "热播剧更新").findViewById(R.id.dy_detail_tixing).performClick();

		NewAlarm weekly = reminders(5004).get(0), monthly = reminders(5005).get(0), daily = reminders(5006).get(0);
		assertEquals(3, weekly.timetype);
		// A weekly time is "day,HH:mm"; the test expects day 5 at 19:00 to be armed on
		// Calendar.FRIDAY at 19.
		assertEquals("5,19:00", weekly.alarmtime);
		// Weekly repeat: 7 × 24 × 3600000 = 604800000 ms.
		Calendar at = armedOnce(weekly, 7 * 24 * 3600000L);
		assertEquals(Calendar.FRIDAY, at.get(Calendar.DAY_OF_WEEK));
		assertEquals(19, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(4, monthly.timetype);
		assertEquals("1,20:00", monthly.alarmtime);
		// Monthly repeat is a fixed 30 days, 2592000000 ms, armed on day 1 at 20:00.
		at = armedOnce(monthly, 30 * 24 * 3600000L);
		assertEquals(1, at.get(Calendar.DAY_OF_MONTH));
		assertEquals(20, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(2, daily.timetype);
		assertEquals("20:00", daily.alarmtime);
		// A daily time is just "HH:mm", repeating every 86400000 ms.
		at = armedOnce(daily, 24 * 3600000L);
		assertEquals(20, at.get(Calendar.HOUR_OF_DAY));
		// The next daily trigger lies less than a day ahead.
		assertTrue(at.getTimeInMillis() - System.currentTimeMillis() <= 24 * 3600000L);
	}
}
