/*
 * Pages through an array of image URLs, inflating one item_pager_image layout per page. Each image
 * is loaded through the supplied ImageLoader with fade-in, disk caching, and fallback drawables
 * for empty or failed URIs. A spinner on each page shows while loading and hides on success or
 * failure. In AD mode, tapping the last image opens BabyMonthlyActivity, and no page state is
 * saved or restored.
 */
package com.torrelia.core.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.torrelia.core.activity.BabyMonthlyActivity;
import com.torrelia.indergarten.core.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class ImagePagerAdapter extends PagerAdapter {

	private String[] images;
	private LayoutInflater mInflater;
	private Activity mContext;
	private ImageLoader imageLoader;
	DisplayImageOptions options = null;
	/**
	 * Chooses click behaviour; only AD changes it in this class, while SHOP and the default 0
	 * leave taps without effect.
	 */
	private int flag = 0;
	public static final int AD = 1;
	public static final int SHOP = 2;

	public ImagePagerAdapter(Activity context, ImageLoader imageLoader, String[] images, int flag) {
		this.images = images;
		mInflater = LayoutInflater.from(context);
		mContext = context;
		this.imageLoader = imageLoader;
		this.flag = flag;
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error).resetViewBeforeLoading(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.ARGB_8888).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300)).build();

	}

	@Override
	public int getCount() {
		// images must be non-null; an empty array gives no pages.
		return images.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page key returned by instantiateItem is the inflated layout itself, so a page
		// matches its own view.
		return view.equals(object);
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		// Returning null here, with restoreState doing nothing, means the pager keeps no page
		// state across recreation.
		return null;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup view, final int position) {
		View imageLayout = mInflater.inflate(R.layout.item_pager_image, view, false);
		assert imageLayout != null;
		final ImageView imageView = (ImageView) imageLayout.findViewById(R.id.id_vp_image);
		final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.id_vp_loading);
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With four images, e.g., only position 3 counts as last; & evaluates both sides
				// but gives the same result as && would.
				boolean lastImg = position == getCount() - 1;
				boolean isAD = flag == AD;
				if (lastImg & isAD) { // 说明是广告页面
					Intent intent = new Intent();
					intent.setClass(mContext, BabyMonthlyActivity.class);
					intent.putExtra("BABYMONTHLYACTIVITY", 2);
					mContext.startActivity(intent);
				}
			}
		});
		imageLoader.displayImage(images[position], imageView, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				spinner.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				spinner.setVisibility(View.GONE);
				// Every failure type falls to default, which hands on to the listener's base
				// behaviour once the spinner is hidden.
				switch (failReason.getType()) {
				default:
					super.onLoadingFailed(imageUri, view, failReason);
				}

			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				spinner.setVisibility(View.GONE);
			}
		});

		// The layout is added to the container before it is returned, so destroyItem can later
		// remove the same view.
		view.addView(imageLayout, 0);
		return imageLayout;
	}

}
