/*
 * Shows the about screen from its layout. Tapping the back area just finishes the activity and
 * returns to the screen that opened it.
 */
package com.torroren.mishu.ui;

import android.os.Bundle;
import android.view.View;

import com.torroren.mishu.BaseActivity;
import com.torroren.mishu.R;

/**
 * 关于我们
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_activity);
		findViewById(R.id.about_back_ll).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
