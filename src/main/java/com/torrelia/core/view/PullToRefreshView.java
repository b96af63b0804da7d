/*
 * Wraps a scrolling child between a header tip and a footer tip, and turns drags past the child's
 * edges into refresh calls. onInterceptTouchEvent records where a touch starts and takes over a
 * drag only when the child is at the matching edge. onTouchEvent updates the tip text while the
 * finger moves, and a release past PULL_DISTANCE calls headerRefreshing or footerRefreshing. Those
 * set the shared refreshing flag and call the listener; no further drag is taken until
 * onHeaderRefreshComplete or onFooterRefreshComplete clears the flag.
 */
package com.torrelia.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的容器：包住一个列表或 ScrollView，拉到顶部继续下拉时回调
 * OnHeaderRefreshListener，拉到底部继续上拉时回调 OnFooterRefreshListener。
 */
public class PullToRefreshView extends LinearLayout {
	/** 触发刷新需要拖动的距离 */
	private static final int PULL_DISTANCE = 80;
	private final TextView header;
	private final TextView footer;
	private OnHeaderRefreshListener headerListener;
	private OnFooterRefreshListener footerListener;
	private boolean headerEnable = true;
	private boolean footerEnable = true;
	private boolean refreshing = false;
	private float downY;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		header = tip(context);
		footer = tip(context);
	}

	private TextView tip(Context context) {
		TextView tip = new TextView(context);
		tip.setGravity(Gravity.CENTER);
		tip.setPadding(0, 20, 0, 20);
		tip.setVisibility(GONE);
		return tip;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Runs after the XML children exist, so the header goes in front of them and the footer
		// after them; content() relies on this order.
		addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	private View content() {
		// With both tips added, more than two children means there is at least one inflated child,
		// and the first of them sits at index 1; otherwise there is no content.
		return getChildCount() > 2 ? getChildAt(1) : null;
	}

	private boolean atTop() {
		View content = content();
		if (content instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) content;
			// An empty list counts as at the top; otherwise the first item must be visible and its
			// top edge must not be above the list's top.
			return list.getChildCount() == 0 || list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= 0;
		}
		return content == null || content.getScrollY() <= 0;
	}

	private boolean atBottom() {
		View content = content();
		if (content instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) content;
			int count = list.getChildCount();
			return count == 0 || list.getLastVisiblePosition() == list.getCount() - 1
					&& list.getChildAt(count - 1).getBottom() <= list.getHeight();
		}
		if (content instanceof ScrollView && ((ScrollView) content).getChildCount() > 0) {
			// A ScrollView is at the bottom once its scroll offset plus its own height reaches its
			// child's height, for example 600 + 400 >= 1000; any other content always counts as at
			// the bottom.
			return content.getScrollY() + content.getHeight() >= ((ScrollView) content).getChildAt(0).getHeight();
		}
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			// The down event is only recorded, not intercepted, so the child still receives it and
			// can scroll or click as usual.
			downY = e.getRawY();
		} else if (e.getAction() == MotionEvent.ACTION_MOVE && !refreshing) {
			float dy = e.getRawY() - downY;
			// Returning true sends the rest of the gesture to onTouchEvent; while a refresh is
			// running nothing is taken over.
			return dy > 0 && headerEnable && headerListener != null && atTop()
					|| dy < 0 && footerEnable && footerListener != null && atBottom();
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Distances are raw screen pixels, so PULL_DISTANCE is 80 px at every screen density.
		float dy = e.getRawY() - downY;
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Claiming the down event keeps the later move and up events coming here when no child
			// took the touch.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (dy > 0 && headerEnable && headerListener != null) {
				show(header, dy >= PULL_DISTANCE ? "松开刷新" : "下拉刷新");
			} else if (dy < 0 && footerEnable && footerListener != null) {
				show(footer, -dy >= PULL_DISTANCE ? "松开加载更多" : "上拉加载更多");
			}
			return true;
		case MotionEvent.ACTION_UP:
			// The header wins when both cases could apply, and a release short of PULL_DISTANCE
			// just hides both tips.
			if (dy >= PULL_DISTANCE && headerEnable && headerListener != null) {
				headerRefreshing();
			} else if (-dy >= PULL_DISTANCE && footerEnable && footerListener != null) {
				footerRefreshing();
			} else {
				header.setVisibility(GONE);
				footer.setVisibility(GONE);
			}
			return true;
		default:
			return super.onTouchEvent(e);
		}
	}

	private void show(TextView tip, String text) {
		tip.setText(text);
		tip.setVisibility(VISIBLE);
	}

	/**
	 * 开始下拉刷新
	 */
	public void headerRefreshing() {
		refreshing = true;
		show(header, "正在刷新...");
		// headerListener is called without a null check, so it must be set before this runs; the
		// same holds for footerListener in footerRefreshing.
		headerListener.onHeaderRefresh(this);
	}

	/**
	 * 开始加载更多
	 */
	public void footerRefreshing() {
		refreshing = true;
		show(footer, "正在加载...");
		footerListener.onFooterRefresh(this);
	}

	public void onHeaderRefreshComplete() {
		refreshing = false;
		header.setVisibility(GONE);
	}

	public void onFooterRefreshComplete() {
		refreshing = false;
		footer.setVisibility(GONE);
	}

	public void setHeaderRefreshEnable(boolean enable) {
		headerEnable = enable;
	}

	public void setFooterRefreshEnable(boolean enable) {
		footerEnable = enable;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		headerListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		footerListener = listener;
	}

	/**
	 * 下拉刷新
	 */
	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	/**
	 * 上拉加载更多
	 */
	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	/**
	 * 同时处理下拉与上拉
	 */
	public interface OnRefreshListener extends OnHeaderRefreshListener, OnFooterRefreshListener {
	}
}
