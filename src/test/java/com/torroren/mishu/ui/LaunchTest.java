/*
 * Boots the app through Splash under Robolectric and checks which screen it starts: the guide on
 * the first run, the home after that, and the lock screen once a pattern is stored. launch builds
 * Splash from the launcher intent, runs the main looper for 1.5 s so Splash's delayed start fires,
 * destroys it and returns the intent it started. Each launch counts as one more run, so the order
 * of calls within a test matters.
 */
package com.torroren.mishu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.LinearLayout;

import com.torroren.mishu.R;
import com.torroren.mishu.views.LockPatternView;

/** The start: Splash after 1.5 s opens the guide on a first run, then the home, or the lock screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** Launches the app from its launcher entry as the host does; returns the screen Splash opens. */
	private Intent launch() {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The launcher intent must point at Splash, which checks the manifest's launcher entry.
		assertEquals(Splash.class.getName(), intent.getComponent().getClassName());
		ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class, intent).setup();
		// Running the main looper for 1500 ms lets Splash's delayed work run; any shorter and
		// Splash would not yet be finishing.
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		assertTrue(splash.get().isFinishing());
		splash.pause().stop().destroy();
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void firstRunShowsTheGuideThenLaterRunsTheHomeWithItsMenus() {
		assertEquals(GuideActivity.class.getName(), launch().getComponent().getClassName());
		// The first launch opened the guide, so this second launch must open the home screen.
		Intent home = launch();
		assertEquals(NewRemindActivity.class.getName(), home.getComponent().getClassName());
		NewRemindActivity activity = Robolectric.buildActivity(NewRemindActivity.class, home).setup().get();
		// The looper is idled so the home screen's queued work runs before its menus and the
		// static left_push_qipao are checked.
		ShadowLooper.idleMainLooper();
		assertNotNull(activity.findViewById(R.id.leftMenu));
		assertNotNull(activity.findViewById(R.id.rightMenu));
		assertNotNull(NewRemindActivity.left_push_qipao);
	}

	/** A rotation during the 1.5 s opens the guide once; back during them opens nothing. */
	@Test
	public void aRotationDuringTheSplashOpensTheGuideOnceAndBackOpensNothing() {
		// recreate acts as a rotation, yet only one guide intent may be queued after the delay.
		Robolectric.buildActivity(Splash.class).setup().recreate();
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		assertEquals(GuideActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals(null, shadowOf(app).getNextStartedActivity());

		ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class).setup();
		// Back is pressed before the delay ends, then Splash is destroyed, so the later idle must
		// start nothing.
		splash.get().onBackPressed();
		splash.pause().stop().destroy();
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}

	private static void draw(LockPatternView pattern, int... cells) {
		// Cells are numbered 0 to 8 row by row: cell 5 is row 5/3 = 1 and column 5%3 = 2, so 0, 1,
		// 2, 5 is the whole top row then the right end of the middle row.
		for (int cell : cells) {
			((LinearLayout) pattern.getChildAt(cell / 3)).getChildAt(cell % 3).performClick();
		}
	}

	@Test
	public void aStoredPatternLocksTheStartAndOnlyTheRightOneOpensTheHome() {
		launch();
		LockSetupActivity setup = Robolectric.buildActivity(LockSetupActivity.class).setup().get();
		LockPatternView pattern = (LockPatternView) setup.findViewById(R.id.lock_pattern);
		// The same pattern is drawn and confirmed twice on the setup screen.
		for (int round = 0; round < 2; round++) {
			draw(pattern, 0, 1, 2, 5);
			setup.findViewById(R.id.lock_ok).performClick();
		}
		// The intents queued during setup are cleared, so the next launch returns the lock
		// screen's intent.
		shadowOf(app).clearNextStartedActivities();

		Intent next = launch();
		assertEquals(LockActivity.class.getName(), next.getComponent().getClassName());
		Activity lock = Robolectric.buildActivity(LockActivity.class, next).setup().get();
		pattern = (LockPatternView) lock.findViewById(R.id.lock_pattern);
		// Drawing only the first three cells of the stored pattern is refused: the lock screen
		// stays open and starts nothing.
		draw(pattern, 0, 1, 2);
		lock.findViewById(R.id.lock_ok).performClick();
		assertFalse(lock.isFinishing());
		assertEquals(null, shadowOf(app).getNextStartedActivity());
		draw(pattern, 0, 1, 2, 5);
		lock.findViewById(R.id.lock_ok).performClick();
		assertTrue(lock.isFinishing());
		assertEquals(NewRemindActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
