package com.torroren.mishu.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.torroren.mishu.BaseActivity;
import com.torroren.mishu.R;
import com.torroren.mishu.views.LockPatternView;

/**
 * 设置手势密码：画两次，一致时保存到 "lock"/"lock_key"，回到设置
 */
public class LockSetupActivity extends BaseActivity implements View.OnClickListener {
	private TextView lock_tip;
	private LockPatternView lock_pattern;
	private String mFirstPattern;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lock_activity);
		lock_tip = (TextView) findViewById(R.id.lock_tip);
		lock_pattern = (LockPatternView) findViewById(R.id.lock_pattern);
		findViewById(R.id.lock_ok).setOnClickListener(this);
		findViewById(R.id.lock_clear).setOnClickListener(this);
		lock_tip.setText("绘制手势密码，至少连接4个点");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lock_clear:
			lock_pattern.clearPattern();
			break;
		case R.id.lock_ok:
			String pattern = lock_pattern.getPattern();
			lock_pattern.clearPattern();
			if (pattern.length() < 4) {
				lock_tip.setText("至少连接4个点，请重新绘制");
			} else if (mFirstPattern == null) {
				mFirstPattern = pattern;
				lock_tip.setText("请再次绘制手势密码");
			} else if (mFirstPattern.equals(pattern)) {
				getSharedPreferences(SettingActivity.LOCK, MODE_PRIVATE).edit()
						.putString(SettingActivity.LOCK_KEY, pattern).commit();
				Toast.makeText(this, "手势密码设置成功", Toast.LENGTH_SHORT).show();
				startActivity(new Intent(this, SettingActivity.class));
				finish();
			} else {
				mFirstPattern = null;
				lock_tip.setText("两次绘制不一致，请重新绘制");
			}
			break;
		}
	}
}
