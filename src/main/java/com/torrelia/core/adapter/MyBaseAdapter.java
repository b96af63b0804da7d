/*
 * Holds a private list of items for a list view and leaves row building to subclasses. getView
 * forwards every call to ininView, which reads its item through getDataItem. Every mutator changes
 * the list and then calls notifyDataSetChanged so the view redraws.
 */
package com.torrelia.core.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.torrelia.indergarten.core.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类：保存数据，子类在 ininView 中生成每一行
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {
	private final List<T> data = new ArrayList<T>();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Placeholders cover an empty URI, a failed load and a load in progress. Resetting before each
	 * load keeps a recycled row from showing its previous image, and the image fades in over 300
	 * ms.
	 */
	protected DisplayImageOptions fadeIn_options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.ic_empty).showImageOnFail(R.drawable.ic_error)
			.showImageOnLoading(R.drawable.spinner_48_inner).resetViewBeforeLoading(true).cacheOnDisk(true)
			.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.ARGB_8888)
			.displayer(new FadeInBitmapDisplayer(300)).build();

	/**
	 * 用新数据替换列表
	 */
	public void init(List<T> list) {
		// The elements are copied into the adapter's own list, so later changes to the caller's
		// list are not seen. A null list leaves the adapter empty.
		data.clear();
		if (list != null) {
			data.addAll(list);
		}
		notifyDataSetChanged();
	}

	/**
	 * 刷新：调用者给出完整的列表
	 */
	public void initRefresh(List<T> list) {
		init(list);
	}

	public void addAll(List<T> list) {
		if (list != null) {
			data.addAll(list);
		}
		notifyDataSetChanged();
	}

	public void remove(int position) {
		data.remove(position);
		notifyDataSetChanged();
	}

	public T getDataItem(int position) {
		return data.get(position);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so an item's id changes when rows before it are removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return ininView(position, convertView, parent);
	}

	public abstract View ininView(int position, View convertView, ViewGroup parent);

	/**
	 * 行的主键，子类可重写
	 */
	public String getPrimaryKey(int position) {
		return null;
	}
}
