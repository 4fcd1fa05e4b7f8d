package com.torroren.mishu.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 圆形菜单，圆心在右边缘中点（其余同LeftCircleLayout）
 */
public class RightCircleLayout extends LeftCircleLayout {

	public RightCircleLayout(Context context) {
		super(context);
		centerRight = true;
	}

	public RightCircleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		centerRight = true;
	}
}
