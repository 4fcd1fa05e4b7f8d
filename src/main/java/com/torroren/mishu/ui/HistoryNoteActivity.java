/*
 * Shows the historynoteactivity layout, with no state or event handling.
 */
package com.torroren.mishu.ui;

import android.app.Activity;
import android.os.Bundle;

import com.torroren.mishu.R;

public class HistoryNoteActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.historynoteactivity);
	}
	
	
}
