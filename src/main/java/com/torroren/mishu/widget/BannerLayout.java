package com.torroren.mishu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 广告条：子视图横向排成一页一张，startScroll 后每隔几秒自动滚到下一张（最后一张后回到第一张），
 * 点击当前一张回调 OnItemClickListener
 */
public class BannerLayout extends ViewGroup {

	private static final int INTERVAL = 3000;
	private Scroller mScroller;
	private int mCurrent = 0;
	private boolean mScrolling = false;
	private OnItemClickListener mOnItemClickListener;

	public interface OnItemClickListener {
		void onClick(int index, View childview);
	}

	public BannerLayout(Context context) {
		this(context, null);
	}

	public BannerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++) {
			final int index = i;
			getChildAt(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnItemClickListener != null) {
						mOnItemClickListener.onClick(index, v);
					}
				}
			});
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			measureChild(child, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
			height = Math.max(height, child.getMeasuredHeight());
		}
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
		}
		scrollTo(mCurrent * width, 0);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	private Runnable mScrollTask = new Runnable() {
		@Override
		public void run() {
			if (getChildCount() > 0) {
				mCurrent = (mCurrent + 1) % getChildCount();
				mScroller.startScroll(getScrollX(), 0, mCurrent * getWidth() - getScrollX(), 0, 500);
				invalidate();
			}
			postDelayed(this, INTERVAL);
		}
	};

	public void startScroll() {
		mScrolling = true;
		removeCallbacks(mScrollTask);
		postDelayed(mScrollTask, INTERVAL);
	}

	public void stopScroll() {
		mScrolling = false;
		removeCallbacks(mScrollTask);
	}

	public boolean isScrolling() {
		return mScrolling;
	}

}
