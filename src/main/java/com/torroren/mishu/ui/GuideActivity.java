/*
 * First-run guide that steps through the three texts in PAGES with one button, then opens the
 * reminder home screen.
 */
package com.torroren.mishu.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torroren.mishu.BaseActivity;
import com.torroren.mishu.R;

/**
 * 第一次启动时的引导页，翻完后进入提醒首页
 */
public class GuideActivity extends BaseActivity implements View.OnClickListener {
	private static final String[] PAGES = { "提醒\n二十种常用提醒，到点准时响铃",
			"便签\n随手记下要做的事，星标的放在桌面",
			"好友和群组\n和朋友一起安排活动、订阅感兴趣的内容" };
	private TextView guide_text;
	private Button guide_next;
	/**
	 * Index into PAGES of the page now shown, from 0 to PAGES.length - 1.
	 */
	private int mPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_activity);
		guide_text = (TextView) findViewById(R.id.guide_text);
		guide_next = (Button) findViewById(R.id.guide_next);
		guide_next.setOnClickListener(this);
		showPage(0);
	}

	private void showPage(int page) {
		mPage = page;
		guide_text.setText(PAGES[page]);
		guide_next.setText(page == PAGES.length - 1 ? "立即体验" : "下一页");
	}

	@Override
	public void onClick(View v) {
		// With three pages, clicks on pages 0 and 1 advance. The click on page 2, whose button
		// reads 立即体验, starts NewRemindActivity and closes the guide, so back does not return here.
		if (mPage < PAGES.length - 1) {
			showPage(mPage + 1);
		} else {
			startActivity(new Intent(this, NewRemindActivity.class));
			finish();
		}
	}
}
