/*
 * Gesture unlock screen. The user draws a pattern, and the OK button compares it with the pattern
 * stored under SettingActivity.LOCK_KEY in the SettingActivity.LOCK preferences. A match opens the
 * reminder home screen.
 */
package com.torroren.mishu.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torroren.mishu.BaseActivity;
import com.torroren.mishu.R;
import com.torroren.mishu.views.LockPatternView;

/**
 * 手势解锁：画对保存的手势密码才进入提醒首页
 */
public class LockActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Protected so that LockSetupActivity can reuse the same views and tip text.
	 */
	protected TextView lock_tip;
	protected LockPatternView lock_pattern;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lock_activity);
		lock_tip = (TextView) findViewById(R.id.lock_tip);
		lock_pattern = (LockPatternView) findViewById(R.id.lock_pattern);
		findViewById(R.id.lock_ok).setOnClickListener(this);
		findViewById(R.id.lock_clear).setOnClickListener(this);
		lock_tip.setText("请绘制手势密码");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lock_clear:
			lock_pattern.clearPattern();
			break;
		case R.id.lock_ok:
			String saved = getSharedPreferences(SettingActivity.LOCK, MODE_PRIVATE)
					.getString(SettingActivity.LOCK_KEY, null);
			// When no pattern is saved, saved is null and equals returns false, so the user stays
			// on this screen. A wrong pattern clears the drawing for another try.
			if (lock_pattern.getPattern().equals(saved)) {
				startActivity(new Intent(this, NewRemindActivity.class));
				finish();
			} else {
				lock_tip.setText("手势密码错误，请重新绘制");
				lock_pattern.clearPattern();
			}
			break;
		}
	}
}
