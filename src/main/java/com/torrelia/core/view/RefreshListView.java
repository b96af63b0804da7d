/*
 * Inflates refresh_layout into itself and exposes the PullToRefreshView and ListView found in it.
 * The two listener setters only forward to the PullToRefreshView. Ending a refresh goes through
 * getPullToRefreshView, and its onHeaderRefreshComplete or onFooterRefreshComplete must be called
 * before another pull is taken.
 */
package com.torrelia.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.torrelia.indergarten.core.R;

/**
 * 可下拉刷新、上拉加载更多的列表：refresh_layout 里的 PullToRefreshView 包着一个 ListView
 */
public class RefreshListView extends FrameLayout {
	private final PullToRefreshView pullToRefreshView;
	private final ListView listView;

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.refresh_layout, this, true);
		// refresh_layout must hold these ids with these view types; a wrong type fails at the
		// cast.
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refreshView);
		listView = (ListView) findViewById(R.id.refreshView_listView);
	}

	public ListView getListView() {
		return listView;
	}

	public PullToRefreshView getPullToRefreshView() {
		return pullToRefreshView;
	}

	public void setOnHeaderRefreshListener(PullToRefreshView.OnHeaderRefreshListener listener) {
		pullToRefreshView.setOnHeaderRefreshListener(listener);
	}

	public void setOnFooterRefreshListener(PullToRefreshView.OnFooterRefreshListener listener) {
		pullToRefreshView.setOnFooterRefreshListener(listener);
	}
}
