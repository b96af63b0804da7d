/*
 * Shows the image addresses passed in the intent as swipeable pages, starting at CURRENTITEM, with
 * an optional row of page dots below. When IS_SHOW_TIP is true, onCreate adds one dot per image.
 * The page-change listener and the first showTip call then keep only the selected page's dot
 * highlighted.
 */
package com.torrelia.core.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torrelia.core.adapter.ImagePagerAdapter;
import com.torrelia.indergarten.core.R;

import java.util.List;

/**
 * 查看大图：左右翻页显示 ARRAY_STRING_IMAGES 中的图片，从 CURRENTITEM 开始；IS_SHOW_TIP 时下方显示页码圆点
 */
public class BaseChacheImagePageActivity extends BaseActivity {
	private ViewPager viewPager;
	private LinearLayout viewGroup;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_page);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewGroup = (LinearLayout) findViewById(R.id.viewGroup);
		List<String> list = (List<String>) getIntent().getSerializableExtra("ARRAY_STRING_IMAGES");
		// A missing extra gives an empty array, so the pager and the dot row are simply empty
		// instead of failing.
		String[] images = list == null ? new String[0] : list.toArray(new String[0]);
		if (getIntent().getBooleanExtra("IS_SHOW_TIP", false)) {
			for (int i = 0; i < images.length; i++) {
				ImageView dot = new ImageView(this);
				dot.setPadding(6, 0, 6, 0);
				viewGroup.addView(dot);
			}
		} else {
			viewGroup.setVisibility(View.GONE);
		}
		viewPager.setAdapter(new ImagePagerAdapter(this, imageLoader, images, 0));
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showTip(position);
			}
		});
		int current = getIntent().getIntExtra("CURRENTITEM", 0);
		viewPager.setCurrentItem(current);
		// Reads back the pager's own current item rather than current, because ViewPager clamps an
		// out-of-range index. The first page is highlighted here explicitly rather than left to
		// the page-change listener.
		showTip(viewPager.getCurrentItem());
	}

	/**
	 * 当前页的圆点高亮
	 */
	private void showTip(int position) {
		// When IS_SHOW_TIP is false the row has no children and this loop does nothing; otherwise
		// child i belongs to page i.
		for (int i = 0; i < viewGroup.getChildCount(); i++) {
			((ImageView) viewGroup.getChildAt(i)).setImageResource(i == position ? R.drawable.page_now : R.drawable.page);
		}
	}
}
