/*
 * Puts one header view across the first row of a GridView and moves the real items down a row.
 * addHeaderView wraps the header in a FrameLayout that measures itself at the grid's width.
 * setAdapter then swaps the given adapter for a HeaderAdapter. Its first row holds the header and
 * empty spacer cells, and every later position maps onto the wrapped adapter, shifted by the
 * column count.
 */
package com.torrelia.core.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * 带表头的 GridView：表头占满第一行，列表项从第二行起；表头所在的格子不可点击
 */
public class HeaderGridView extends GridView {
	private View header;
	private FrameLayout headerContainer;

	public HeaderGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 在 setAdapter 之前调用
	 */
	public void addHeaderView(View view) {
		header = view;
		// Ignores the one-cell width spec the grid passes, so the header is as wide as the grid
		// less left and right padding and spreads over the rest of its row.
		headerContainer = new FrameLayout(getContext()) {
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				int width = HeaderGridView.this.getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
				super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
			}
		};
		headerContainer.addView(view);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The wrap happens only if a header is already set at this point; a header added after
		// this call is never shown.
		super.setAdapter(header == null ? adapter : new HeaderAdapter(adapter));
	}

	private int columns() {
		// Clamped to 1 so the header row always takes at least one position, even when
		// getNumColumns reports zero or less.
		return Math.max(getNumColumns(), 1);
	}

	/**
	 * 第一行：表头和与它等高的空格子
	 */
	private class HeaderAdapter extends BaseAdapter {
		private final ListAdapter adapter;

		HeaderAdapter(ListAdapter adapter) {
			this.adapter = adapter;
		}

		/**
		 * 列表项的数据变化直接通知表格
		 */
		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			// Observers go straight to the wrapped adapter, so its notifyDataSetChanged reaches
			// the grid without passing through this wrapper.
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			// Example: 3 columns and 5 items give 8 positions; position 3 maps to item 0 and
			// position 7 to item 4.
			return columns() + adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return position < columns() ? null : adapter.getItem(position - columns());
		}

		@Override
		public long getItemId(int position) {
			return position < columns() ? -1 : adapter.getItemId(position - columns());
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return position >= columns() && adapter.isEnabled(position - columns());
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount() + 1;
		}

		@Override
		public int getItemViewType(int position) {
			// Header-row cells get one extra type, numbered after the wrapped adapter's own types,
			// so the grid never hands one of them to the wrapped adapter as convertView.
			return position < columns() ? adapter.getViewTypeCount() : adapter.getItemViewType(position - columns());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position == 0) {
				return headerContainer;
			}
			if (position < columns()) {
				// Spacer cells take the header's measured height, so the first row is exactly as
				// tall as the header.
				return new View(getContext()) {
					@Override
					protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
						setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), headerContainer.getMeasuredHeight());
					}
				};
			}
			return adapter.getView(position - columns(), convertView, parent);
		}
	}
}
