/*
 * Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib, not served by any
 * registry): a frame that holds the screen's content above a left menu and a right (secondary)
 * menu. A horizontal swipe (from the screen's edge in TOUCHMODE_MARGIN) slides the content aside
 * and shows the menu on that side; a swipe back, or a tap on the slid content, closes it.
 * Only the members the app calls.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int LEFT_RIGHT = 2;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int SLIDING_CONTENT = 1;

	private final FrameLayout menu;
	private final FrameLayout secondaryMenu;
	private final FrameLayout above;
	private final View shadow;
	private final View secondaryShadow;
	private int mode = LEFT;
	private int touchMode = TOUCHMODE_MARGIN;
	/** 0 closed, -1 left menu open, 1 right menu open */
	private int open = 0;
	private float downX, downY;
	private boolean canSwipe;

	public SlidingMenu(Context context) {
		super(context);
		menu = addFrame(Gravity.LEFT);
		secondaryMenu = addFrame(Gravity.RIGHT);
		above = new FrameLayout(context);
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		shadow = addShadow(Gravity.LEFT);
		secondaryShadow = addShadow(Gravity.RIGHT);
		show(0);
	}

	private FrameLayout addFrame(int gravity) {
		FrameLayout frame = new FrameLayout(getContext());
		addView(frame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, gravity));
		return frame;
	}

	private View addShadow(int gravity) {
		View view = new View(getContext());
		addView(view, new LayoutParams(0, LayoutParams.MATCH_PARENT, gravity));
		return view;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setTouchModeAbove(int touchMode) {
		this.touchMode = touchMode;
	}

	public void setMenu(int layoutId) {
		setMenu(LayoutInflater.from(getContext()).inflate(layoutId, menu, false));
	}

	public void setMenu(View view) {
		menu.removeAllViews();
		menu.addView(view);
	}

	public void setSecondaryMenu(int layoutId) {
		secondaryMenu.removeAllViews();
		secondaryMenu.addView(LayoutInflater.from(getContext()).inflate(layoutId, secondaryMenu, false));
	}

	public void setContent(View view) {
		above.removeAllViews();
		above.addView(view);
	}

	public void setBehindWidthRes(int resId) {
		menu.getLayoutParams().width = getResources().getDimensionPixelSize(resId);
	}

	public void setRightBehindWidthRes(int resId) {
		secondaryMenu.getLayoutParams().width = getResources().getDimensionPixelSize(resId);
	}

	public void setShadowDrawable(int resId) {
		shadow.setBackgroundResource(resId);
	}

	public void setSecondaryShadowDrawable(int resId) {
		secondaryShadow.setBackgroundResource(resId);
	}

	public void setShadowWidth(int width) {
		shadow.getLayoutParams().width = width;
		secondaryShadow.getLayoutParams().width = width;
	}

	/** Puts this menu around the activity's content view (SLIDING_CONTENT). */
	public void attachToActivity(Activity activity, int slideStyle) {
		// slideStyle is ignored and the content view is always the part that is wrapped, unlike
		// the library, where SLIDING_WINDOW wraps the whole window decor instead.
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		View view = content.getChildAt(0);
		content.removeView(view);
		setContent(view);
		content.addView(this);
	}

	/** Shows the left menu (-1), the right menu (1) or the content alone (0). */
	private void show(int side) {
		open = side;
		menu.setVisibility(side == -1 ? VISIBLE : INVISIBLE);
		secondaryMenu.setVisibility(side == 1 ? VISIBLE : INVISIBLE);
		int offset = side == -1 ? menu.getLayoutParams().width
				: side == 1 ? -secondaryMenu.getLayoutParams().width : 0;
		// The content jumps straight to its offset, unlike the library, which animates the slide.
		above.setTranslationX(offset);
		shadow.setVisibility(side == -1 ? VISIBLE : INVISIBLE);
		shadow.setTranslationX(offset - shadow.getLayoutParams().width);
		secondaryShadow.setVisibility(side == 1 ? VISIBLE : INVISIBLE);
		secondaryShadow.setTranslationX(offset + secondaryShadow.getLayoutParams().width);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			float margin = 48 * getResources().getDisplayMetrics().density;
			canSwipe = open != 0 || touchMode == TOUCHMODE_FULLSCREEN || downX < margin
					|| downX > getWidth() - margin;
			// a tap on the slid content closes the menu
			return open == -1 ? downX > menu.getLayoutParams().width
					: open == 1 && downX < getWidth() - secondaryMenu.getLayoutParams().width;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			return canSwipe && Math.abs(dx) > 16 && Math.abs(dx) > Math.abs(ev.getY() - downY);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Nothing moves while the finger drags, and the menu opens or closes only when the finger
		// lifts, unlike the library, where the content follows the finger.
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			float dx = ev.getX() - downX;
			if (Math.abs(dx) <= 16 || open != 0) {
				show(0);
			} else if (dx > 0 && mode != RIGHT) {
				show(-1);
			} else if (dx < 0 && mode != LEFT) {
				show(1);
			}
		}
		return true;
	}
}
