/*
 * Base for list screens built from a PullToRefreshView that wraps a ListView. The adapter reads
 * the private list, which subclasses fill through setList and then show by calling refrash; each
 * row is drawn by the subclass's initView. Pulling works only after a subclass calls
 * initPullToRefreshView. Each pull then starts a WebService task with the subclass's request and
 * callback and hands the task the refresh view.
 */
package com.torrelia.core.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.torrelia.core.entity.NetRequest;
import com.torrelia.core.service.WebService;
import com.torrelia.core.view.PullToRefreshView;
import com.torrelia.indergarten.core.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 可下拉刷新、上拉加载的列表界面：子类给出每一行、请求和回调
 */
public abstract class BaseListActivity<T> extends BaseTitleActivity {
	private PullToRefreshView pullToRefreshView;
	private ListView listView;
	/**
	 * The adapter's only data source. It is final and changed in place, so the adapter always
	 * reads the same object.
	 */
	private final List<T> list = new ArrayList<T>();
	private final BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row creation and view reuse are left entirely to the subclass, which also receives
			// the item at this position.
			return initView(position, convertView, parent, list.get(position));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initConetntView(R.layout.refresh_layout);
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refreshView);
		listView = (ListView) findViewById(R.id.refreshView_listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onItemClickListener(parent, view, position, id);
			}
		});
	}

	/**
	 * 把布局加在列表上方
	 */
	protected void addLayout(int layoutResID) {
		// The content view is passed only to give the new view layout params (attach is false).
		// Inserting at index 0 puts it above the list, and the content view must be a LinearLayout
		// or the cast fails.
		View view = LayoutInflater.from(this).inflate(layoutResID, (ViewGroup) getContentView(), false);
		((LinearLayout) getContentView()).addView(view, 0);
	}

	/**
	 * 下拉时以 buildHeaderNetRequest 请求，上拉时以 buildFooterNetRequest 请求
	 */
	protected void initPullToRefreshView() {
		// Not called from onCreate, so pulling does nothing until a subclass calls this method.
		pullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// The request and callback are built anew on every pull, so they can reflect the
				// subclass's current paging state.
				WebService task = new WebService(BaseListActivity.this, buildHeaderNetRequest(), getHeaderCallBack(view));
				task.setPullToRefreshView(view);
				task.startTask();
			}
		});
		pullToRefreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				WebService task = new WebService(BaseListActivity.this, buildFooterNetRequest(), getFooterCallBack(view));
				task.setPullToRefreshView(view);
				task.startTask();
			}
		});
	}

	protected ListView getListView() {
		return listView;
	}

	/**
	 * 记下要显示的数据，refrash 后显示
	 */
	protected void setList(List<T> data) {
		// Replaces the contents rather than appending, so a subclass loading more must pass the
		// combined list; data must be non-null. The adapter is not notified here, so refrash must
		// follow.
		list.clear();
		list.addAll(data);
	}

	protected void refrash() {
		adapter.notifyDataSetChanged();
	}

	/**
	 * 点击列表项，子类重写
	 */
	protected void onItemClickListener(AdapterView<?> parent, View view, int position, long id) {
	}

	protected abstract View initView(int position, View convertView, ViewGroup parent, T t);

	protected abstract NetRequest buildHeaderNetRequest();

	protected abstract NetRequest buildFooterNetRequest();

	protected abstract WebService.CallBack getHeaderCallBack(PullToRefreshView v);

	protected abstract WebService.CallBack getFooterCallBack(PullToRefreshView v);
}
