/*
 * Wraps a refreshable child view below a hidden header and watches vertical drags.
 * onInterceptTouchEvent decides when a drag becomes a pull. onTouchEvent then shows the header
 * and, on a release past the threshold, enters the refreshing state and calls the listener.
 * onRefreshComplete leaves that state, and until then every touch passes straight to the child.
 */
package com.torroren.mishu.scrollviewrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新：上面是提示行，下面是可刷新的视图（布局里写在本控件中的子视图都放进它里面）。
 * 视图在顶部时往下拉过一定距离再松手，就显示"正在刷新..."并通知 OnRefreshListener，
 * 刷新完后调用 onRefreshComplete。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	private T mRefreshableView;
	private TextView mHeader;
	private OnRefreshListener<T> mOnRefreshListener;
	private boolean mRefreshing;
	private boolean mPulling;
	private float mStartY;
	private final int mTouchSlop;
	private final int mRefreshDistance;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 60 density-independent pixels converted to screen pixels, for example 120 on a density-2
		// screen.
		mRefreshDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		mHeader.setPadding(0, 20, 0, 20);
		mHeader.setVisibility(View.GONE);
		super.addView(mHeader, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// This runs inside the base constructor, before a subclass's own field initialisers, so
		// implementations must not rely on their fields here.
		mRefreshableView = createRefreshableView(context, attrs);
		super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 可刷新的视图是否已在顶部 */
	protected abstract boolean isReadyForPull();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		mHeader.setVisibility(View.GONE);
	}

	/**
	 * The constructor adds the header and child through super.addView. Every other addView,
	 * including children inflated from layout XML, goes into the refreshable view, which must
	 * therefore be a ViewGroup.
	 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		((ViewGroup) mRefreshableView).addView(child, index, params);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (mRefreshing) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mStartY = event.getY();
			mPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// mStartY comes from ACTION_DOWN, so the pull is measured from the first touch. Once
			// this returns true, the rest of the gesture is routed to onTouchEvent.
			if (isReadyForPull() && event.getY() - mStartY > mTouchSlop) {
				mPulling = true;
			}
			break;
		}
		return mPulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mPulling) {
			return false;
		}
		float distance = event.getY() - mStartY;
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			mHeader.setVisibility(distance > 0 ? View.VISIBLE : View.GONE);
			mHeader.setText(distance > mRefreshDistance ? "松开刷新" : "下拉刷新");
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mPulling = false;
			// A cancelled gesture never starts a refresh. When a refresh starts, the header stays
			// visible until onRefreshComplete.
			if (distance > mRefreshDistance && event.getAction() == MotionEvent.ACTION_UP) {
				mRefreshing = true;
				mHeader.setText("正在刷新...");
				if (mOnRefreshListener != null) {
					mOnRefreshListener.onRefresh(this);
				}
			} else {
				mHeader.setVisibility(View.GONE);
			}
			break;
		}
		return true;
	}
}
