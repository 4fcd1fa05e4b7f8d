/*
 * Toggles a LinearLayout between visible and gone on each click, using isAppear (0 hidden, 1
 * shown) as the state.
 */
package com.torroren.mishu.adapter;

import android.view.View;
import android.widget.LinearLayout;

/**
 * 讲解头像按钮控制类
 */
public class MusicBtnIsVisible implements View.OnClickListener {

	public static int isAppear = 0;// 初始消失状态
	public static MusicBtnIsVisible currentIsVisible = null;

	LinearLayout llIsVisible;
	
	public MusicBtnIsVisible(LinearLayout llLayout) {
		this.llIsVisible = llLayout;

	}

	@Override
	public void onClick(View v) {
		// Because isAppear is static, all instances share one toggle state, whichever layout they
		// hold.
		switch (isAppear) {
		case 0:	
			llIsVisible.setVisibility(View.VISIBLE);
			isAppear = 1;
			break;
		case 1:
			llIsVisible.setVisibility(View.GONE);
			isAppear = 0;
			break;
		}
	}
}
