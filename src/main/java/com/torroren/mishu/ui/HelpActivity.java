/*
 * Static help screen whose only behaviour is closing when the back bar is tapped.
 */
package com.torroren.mishu.ui;

import android.os.Bundle;
import android.view.View;

import com.torroren.mishu.BaseActivity;
import com.torroren.mishu.R;

/**
 * 用户帮助
 */
public class HelpActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_activity);
		findViewById(R.id.help_back_ll).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
