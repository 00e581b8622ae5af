/*
 * Puts a hidden header above a list made by the subclass and watches touches before they reach the
 * list. A release of more than 60 dp in the direction the list allowed at touch-down records that
 * direction, shows the header and calls the listener. Further pulls are ignored until
 * onRefreshComplete hides the header.
 */
package com.welnetro.androidbaike.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A list under a refreshing header. A drag down at the list's top, or up at its end, released
 * past a threshold shows the header and calls the listener.
 */
public abstract class PullToRefreshBase<T extends AbsListView> extends LinearLayout {
	public interface OnRefreshListener {
		void onRefresh();
	}

	private final T mRefreshableView;
	private final TextView mHeader;
	private OnRefreshListener mOnRefreshListener;
	private float mDownY;
	private boolean mTopAtDown;
	private boolean mEndAtDown;
	private boolean mPullFromTop;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mHeader = new TextView(context);
		mHeader.setText("正在刷新…");
		mHeader.setVisibility(View.GONE);
		addView(mHeader);
		// createRefreshableView runs inside this constructor, so subclass fields are not yet set
		// when it is called.
		mRefreshableView = createRefreshableView(context);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	protected abstract T createRefreshableView(Context context);

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	public boolean hasPullFromTop() {
		return mPullFromTop;
	}

	public void setRefreshing() {
		mHeader.setVisibility(View.VISIBLE);
	}

	public void onRefreshComplete() {
		mHeader.setVisibility(View.GONE);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		T list = mRefreshableView;
		int count = list.getChildCount();
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
			// An empty list counts as being both at its top and at its end. Otherwise the first
			// child must sit fully below the top padding, and likewise the last child above the
			// bottom padding.
			mTopAtDown = count == 0 || list.getFirstVisiblePosition() == 0
					&& list.getChildAt(0).getTop() >= list.getPaddingTop();
			mEndAtDown = count == 0 || list.getLastVisiblePosition() == list.getCount() - 1
					&& list.getChildAt(count - 1).getBottom() <= list.getHeight() - list.getPaddingBottom();
		} else if (ev.getAction() == MotionEvent.ACTION_UP && mHeader.getVisibility() != View.VISIBLE) {
			float dy = ev.getY() - mDownY;
			float threshold = 60 * getResources().getDisplayMetrics().density;
			// For example, at density 2 the threshold is 120 px, so a drag at the top from y 100
			// to 250 refreshes.
			if (dy > threshold && mTopAtDown || -dy > threshold && mEndAtDown) {
				mPullFromTop = dy > 0;
				setRefreshing();
				if (mOnRefreshListener != null) {
					mOnRefreshListener.onRefresh();
				}
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
