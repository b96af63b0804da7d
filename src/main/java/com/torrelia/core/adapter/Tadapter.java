/*
 * Generic base for list adapters: it keeps its own copy of the data, inflates layoutRes for rows
 * and leaves binding to handleView in subclasses. getView uses an optional per-item key, stored as
 * a view tag, to skip rebinding a recycled view that already shows the same item. With no key,
 * every call inflates and binds afresh. Two image display option sets are built for subclasses to
 * use through diapaly or imageLoader.
 */
package com.torrelia.core.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.torrelia.core.activity.BaseActivity;
import com.torrelia.indergarten.core.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public  abstract class Tadapter<T> extends BaseAdapter {
	/**
	 * The constructor copies the given list into this one, so later changes to the caller's list
	 * are not seen until initRefresh or addRefresh.
	 */
	private List<T> date = new ArrayList<T>();
	public BaseActivity activity;
	public int layoutRes;
	protected ImageLoader imageLoader;
	protected DisplayImageOptions fadeIn_options = null;
    protected DisplayImageOptions smple_options=null;
	public Tadapter(BaseActivity activity, int layoutRes, List<T> date) {
		super();
		this.date.addAll(date);
		this.activity = activity;
		this.layoutRes =layoutRes;
		//---imageloader---
		imageLoader = ImageLoader.getInstance();
		// Fade-in options: ARGB_8888 bitmaps, a 300 ms fade, and the view cleared before loading
		// so a recycled image does not linger.
		fadeIn_options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.ic_empty)
		.showImageOnFail(R.drawable.ic_error)
		.showImageOnLoading(R.drawable.spinner_48_inner)
		.resetViewBeforeLoading(true)
		.cacheOnDisk(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.ARGB_8888)
		.considerExifParams(true)
		.displayer(new FadeInBitmapDisplayer(300))
		.build();
        // Lighter options: RGB_565 bitmaps use half the memory per pixel, and they are shown
        // without animation and without clearing the view first.
        smple_options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_error)
                .showImageOnLoading(R.drawable.spinner_48_inner)
                .resetViewBeforeLoading(false)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .displayer(new SimpleBitmapDisplayer())
                .build();
		//---imageloader---
		
	}
	
	@Override
	public int getCount() {
		return  date.size();
	}

	@Override
	public Object getItem(int position) {
		return date.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they do not follow an item when the data changes.
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView( int position, View converView, ViewGroup parent) {
		final T t=(T)getItem(position);
		String key=getPrimaryKey(t,position);
		// A null or empty key forces a fresh inflate, since without a key there is no way to tell
		// which item a recycled view shows.
		if (converView == null || TextUtils.isEmpty(key)) {
			// A layoutRes of -1 skips inflating, so handleView receives converView as passed in,
			// null on first use, and must supply the view itself.
			if (layoutRes!=-1) {
				converView=LayoutInflater.from(activity).inflate(layoutRes, null);
			}
	
			// With a null item, the inflated view is returned unbound.
			if (t!=null) {
				converView=handleView(parent,converView,t,position,activity);
				if (key!=null) {
					converView.setTag(R.id.primarykey, key);
				}
			}
			
		} else {
			// Rebind only when the recycled view shows a different item
			Object storedKey=converView.getTag(R.id.primarykey);
			// A matching key means the recycled view already shows this item, so it is returned
			// without calling handleView.
			if (storedKey==null||!String.valueOf(storedKey).equals(key)) {
				if (t!=null) {
					converView=handleView(parent,converView,t,position,activity);
					if (key!=null) {
						converView.setTag(R.id.primarykey, key);
					}
				}
			}
		}

		return converView;
	}
	
	/**
	 * The default gives no key, which makes getView inflate and bind every row each time;
	 * subclasses return a non-empty string unique per item to enable reuse.
	 */
	public String getPrimaryKey(T t,int postion){
		return null;
		
	};
	
	public void diapaly(String url,ImageView img){
		imageLoader.displayImage(url, img, fadeIn_options);
	}
	
	/**
	 * 将数据项绑定到列表项视图
	 * @param parent
	 * @param converView
	 * @param t
	 * @param position
	 * @param activity
	 * @return
	 */
	public abstract View handleView(ViewGroup parent, View converView,  T t,
										int position, Activity activity);
	
	
	public void clearDateAndRefresh(){
		date.clear();
		notifyDataSetChanged();
	}
	/**
	 * Replaces the whole data set and redraws; addRefresh instead appends to the current items.
	 */
	public void initRefresh(List<T> list) {
		date.clear();
		date.addAll(list);
		notifyDataSetChanged();
	}

	public void addRefresh(List<T> list) {
		date.addAll(list);
		notifyDataSetChanged();
	}
	/**
	 * Returns the live internal list; direct changes reach the screen only after
	 * notifyDataSetChanged.
	 */
	public List<T> getDate() {
		return date;
	}

	
}
