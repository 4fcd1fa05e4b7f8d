package com.torroren.mishu;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The start command (README): the host's part only. It starts the server stand-in, then starts the
 * app as Android does, from the manifest's launcher activity, lets the 1.5 s of Splash pass, and
 * follows each screen that is opened, printing its name and visible texts and saving a screenshot
 * under target/. It launches twice: the first run, then the next one.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		System.out.println("server stand-in: " + TestServer.start().url());
		Application app = RuntimeEnvironment.getApplication();
		for (int run = 1; run <= 2; run++) {
			Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			for (int screen = 1; intent != null && screen <= 3; screen++) {
				ActivityController<? extends Activity> controller = Robolectric.buildActivity(
						Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
						intent).setup();
				ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
				show(controller.get(), "target/start-run" + run + "-" + screen + ".png");
				if (controller.get().isFinishing()) {
					controller.pause().stop().destroy();
				}
				intent = shadowOf(app).getNextStartedActivity();
			}
		}
	}

	private static void show(Activity activity, String png) throws Exception {
		System.out.println("== showing " + activity.getClass().getSimpleName());
		View root = activity.getWindow().getDecorView();
		texts(root);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(new File(png))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("   screenshot: " + png);
	}

	private static void texts(View view) {
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			System.out.println("   " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
