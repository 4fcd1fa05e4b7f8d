/*
 * Lays out its children evenly from top to bottom on a half circle whose centre sits on the left
 * edge, or on the right edge when centerRight is set. A click on any child is forwarded to the
 * listener along with the child's text. onMeasure lets each child take its natural size. onLayout
 * then uses the widest and tallest child to place the centre and to choose a radius that keeps the
 * children inside.
 */
package com.torroren.mishu.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 圆形菜单：子View均匀排在以左边缘中点为圆心的半圆上，点击子View回调onItemClick
 */
public class LeftCircleLayout extends ViewGroup {
	/** 圆心在右边缘（RightCircleLayout） */
	boolean centerRight = false;
	private OnItemClickListener mOnItemClickListener;

	public interface OnItemClickListener {
		void onItemClick(View view, String name);
	}

	public LeftCircleLayout(Context context) {
		super(context);
	}

	public LeftCircleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 设置菜单项的点击事件，name为菜单项的文字 */
	public void setOnItemClickListener(OnItemClickListener listener) {
		// Click handlers are attached only to the children present now, so this must be called
		// after all children have been added.
		mOnItemClickListener = listener;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Buttons and other TextView subclasses report their text; any other view
					// reports null.
					String name = v instanceof TextView ? ((TextView) v).getText().toString() : null;
					mOnItemClickListener.onItemClick(v, name);
				}
			});
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// UNSPECIFIED lets each child measure at its natural size, while this layout takes its own
		// size from the parent's specs.
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		measureChildren(unspecified, unspecified);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		int width = r - l;
		int height = b - t;
		int maxW = 0, maxH = 0;
		for (int i = 0; i < count; i++) {
			maxW = Math.max(maxW, getChildAt(i).getMeasuredWidth());
			maxH = Math.max(maxH, getChildAt(i).getMeasuredHeight());
		}
		int cx = centerRight ? width - maxW / 2 : maxW / 2;
		int cy = height / 2;
		// The radius is limited both by the width left after the widest child and by half the
		// height minus half the tallest child.
		int radius = Math.min(width - maxW, height / 2 - maxH / 2);
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			// 从上到下排在半圆上
			double angle = -Math.PI / 2 + Math.PI * (i + 0.5) / count;
			int dx = (int) (radius * Math.cos(angle));
			// When centerRight is set, the horizontal offset is mirrored so the arc bulges to the
			// left.
			int x = centerRight ? cx - dx : cx + dx;
			int y = cy + (int) (radius * Math.sin(angle));
			int cw = child.getMeasuredWidth();
			int ch = child.getMeasuredHeight();
			child.layout(x - cw / 2, y - ch / 2, x - cw / 2 + cw, y - ch / 2 + ch);
		}
	}
}
