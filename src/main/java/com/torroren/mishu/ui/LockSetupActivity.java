/*
 * Reuses LockActivity's layout and views but replaces the OK button with a two-draw setup that
 * saves the pattern only when both draws match.
 */
package com.torroren.mishu.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.torroren.mishu.R;

/**
 * 设置手势密码（与解锁同一界面）：画两次，一致时保存到 "lock"/"lock_key"，回到设置
 */
public class LockSetupActivity extends LockActivity {
	/**
	 * The accepted first draw; null means the next valid draw counts as the first.
	 */
	private String mFirstPattern;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lock_tip.setText("绘制手势密码，至少连接4个点");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lock_clear:
			super.onClick(v);
			break;
		case R.id.lock_ok:
			String pattern = lock_pattern.getPattern();
			// The view is cleared after every OK, so each draw starts blank.
			lock_pattern.clearPattern();
			if (pattern.length() < 4) {
				lock_tip.setText("至少连接4个点，请重新绘制");
			} else if (mFirstPattern == null) {
				mFirstPattern = pattern;
				lock_tip.setText("请再次绘制手势密码");
			} else if (mFirstPattern.equals(pattern)) {
				// commit writes synchronously before SettingActivity starts.
				getSharedPreferences(SettingActivity.LOCK, MODE_PRIVATE).edit()
						.putString(SettingActivity.LOCK_KEY, pattern).commit();
				Toast.makeText(this, "手势密码设置成功", Toast.LENGTH_SHORT).show();
				startActivity(new Intent(this, SettingActivity.class));
				finish();
			} else {
				// A mismatch discards the first draw too, so the user starts over with two new
				// draws.
				mFirstPattern = null;
				lock_tip.setText("两次绘制不一致，请重新绘制");
			}
			break;
		}
	}
}
