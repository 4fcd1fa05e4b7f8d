/*
 * A horizontal scroll view that shows a left shade while it is scrolled away from the start and a
 * right shade while content extends past its right edge. setParam must be called with the content
 * layout and both shades before scrolling has any effect on them.
 */
package com.torroren.mishu.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * 频道栏的横向滚动条：左右还有栏目没显示时显示左右两边的阴影
 */
public class ColumnHorizontalScrollView extends HorizontalScrollView {
	/** 栏目内容布局 */
	private LinearLayout ll_content;
	/** 左阴影 */
	private ImageView leftImage;
	/** 右阴影 */
	private ImageView rightImage;

	public ColumnHorizontalScrollView(Context context) {
		super(context);
	}

	public ColumnHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ColumnHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** 传入父类布局中的资源文件 */
	public void setParam(Activity activity, int mScreenWidth, LinearLayout content,
			ImageView leftShade, ImageView rightShade, LinearLayout moreColumns,
			RelativeLayout column) {
		// Only the content layout and the two shades are kept; the other arguments are not stored.
		ll_content = content;
		leftImage = leftShade;
		rightImage = rightShade;
	}

	/** 滚动时根据位置显示或隐藏左右阴影 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Before setParam there are no shades to update, so scrolling only moves the content.
		if (ll_content == null) {
			return;
		}
		leftImage.setVisibility(l > 0 ? View.VISIBLE : View.GONE);
		// Example: with 900 px of content in a 400 px view, l = 0 shows only the right shade; at l
		// = 500 the test 900 > 900 fails and the right shade hides.
		rightImage.setVisibility(ll_content.getWidth() > l + getWidth() ? View.VISIBLE : View.GONE);
	}
}
