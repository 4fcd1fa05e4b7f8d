/*
 * Stand-in for the SlidingMenu library's SlidingFragmentActivity (not served by any registry): a
 * FragmentActivity whose content view sits in a SlidingMenu, with the menu set by
 * setBehindContentView. See stubs/com/jeremyfeinstein/slidingmenu/lib/SlidingMenu.java.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {
	private SlidingMenu mSlidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSlidingMenu = new SlidingMenu(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		setContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	@Override
	public void setContentView(View view) {
		mSlidingMenu.setContent(view);
		super.setContentView(mSlidingMenu);
	}

	/**
	 * Calling this is optional in this stub, unlike the library, which throws
	 * IllegalStateException after onCreate if no behind view was set.
	 */
	public void setBehindContentView(int layoutResID) {
		mSlidingMenu.setMenu(layoutResID);
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}
}
