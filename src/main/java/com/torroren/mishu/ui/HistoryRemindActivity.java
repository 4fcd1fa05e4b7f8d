/*
 * Shows the historyremindactivity layout as the content of the first tab of HistoryRecordActivity.
 */
package com.torroren.mishu.ui;

import android.app.Activity;
import android.os.Bundle;

import com.torroren.mishu.R;

public class HistoryRemindActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.historyremindactivity);

	}

}
