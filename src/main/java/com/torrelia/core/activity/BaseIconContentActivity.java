/*
 * Base for the home screen: a title bar with a right-hand interaction button, an ad strip, a pager
 * of icon grids and a corner button that fans out extra buttons. Subclasses supply the icon pages,
 * the pop button list and every click target through the abstract methods. onCreate asks for the
 * pages once, passing null, and each grid is built only when the pager instantiates that page. The
 * pop buttons are created once in initPopButtons, and the corner button's listener uses
 * popButtons, popViews and isPopShow together to toggle them all at once.
 */
package com.torrelia.core.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.torrelia.core.entity.IconEntity;
import com.torrelia.core.entity.ViewEntity;
import com.torrelia.core.service.UserService;
import com.torrelia.core.utils.Utils;
import com.torrelia.indergarten.core.R;

import java.util.List;

/**
 * 首页：活动条、可左右翻页的功能图标、右下角的弹出按钮，标题右侧进入互动。图标、弹出按钮和各处的去向由子类给出
 */
public abstract class BaseIconContentActivity extends BaseTitleActivity {
	/**
	 * Kept parallel to popViews: index i in both lists describes the same button.
	 */
	private List<ViewEntity> popButtons;
	private ImageView[] popViews;
	/**
	 * Flipped on every corner-button press; true while the buttons are fanned out.
	 */
	private boolean isPopShow = false;

	/**
	 * 各页的图标，appFuns 为学校开通的功能（不从服务器取时为 null）
	 */
	public abstract List<List<IconEntity>> getViewPagerList(JsonArray appFuns);

	/**
	 * 弹出按钮，tel 为客户经理电话，hasQingjaButton 为是否有请假按钮（首页总有）
	 */
	public abstract List<ViewEntity> initPopButtonList(String tel, boolean hasQingjaButton);

	public abstract void interactionTo(Activity context);

	public abstract void onAdClick();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initConetntView(R.layout.activity_icon_content);
		setTitleShow(false, true);
		setTitleText("首页");
		setRightText("互动");
		findViewById(R.id.icon_content_ad).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onAdClick();
			}
		});
		// Null means the pages are built without server-provided functions. The pager reads this
		// final list directly for its whole life.
		final List<List<IconEntity>> pages = getViewPagerList(null);
		((ViewPager) findViewById(R.id.viewPager)).setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Each page's grid is built when the pager needs it and removed again in
				// destroyItem, so pages far from the current one are not kept.
				View page = initPage(pages.get(position));
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// The phone number comes from the locally stored record for the saved user id, not from
		// the server.
		String tel = new UserService(this).queryLoaclUserinfo(pre.getUser().getUserid()).khusertel;
		initPopButtons(initPopButtonList(tel, true));
	}

	@Override
	protected void rightButtonOnClickListener(TextView rightButton) {
		super.rightButtonOnClickListener(rightButton);
		// Runs after the base class's handling, so subclasses only decide where the interaction
		// button leads.
		interactionTo(this);
	}

	/**
	 * 一页图标：fragment_grid 的网格，点击打开图标的界面
	 */
	private View initPage(final List<IconEntity> icons) {
		// Inflated without a parent, because instantiateItem adds the grid to the pager container
		// itself.
		GridView grid = (GridView) getLayoutInflater().inflate(R.layout.fragment_grid, null);
		grid.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return icons.size();
			}

			@Override
			public Object getItem(int position) {
				return icons.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.grid_item_more_row, parent, false);
				}
				IconEntity icon = icons.get(position);
				ImageView image = (ImageView) convertView.findViewById(R.id.gridview_itemImage);
				// An icon with no url shows its drawable resource; otherwise the image loader
				// fetches the url into the cell.
				if (TextUtils.isEmpty(icon.url)) {
					image.setImageResource(icon.icon);
				} else {
					imageLoader.displayImage(icon.url, image);
				}
				((TextView) convertView.findViewById(R.id.gridview_itemText)).setText(icon.name);
				return convertView;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The icon's buildIntent fills in a blank Intent with this activity as context,
				// and the result is started as is.
				startActivity(icons.get(position).buildIntent.onBuild(new Intent(), BaseIconContentActivity.this));
			}
		});
		return grid;
	}

	/**
	 * 弹出按钮叠在右下角按钮之下，点右下角按钮时沿各自方向弹出或收回
	 */
	private void initPopButtons(List<ViewEntity> buttons) {
		popButtons = buttons;
		popViews = new ImageView[buttons.size()];
		FrameLayout layout = (FrameLayout) findViewById(R.id.icon_content_pop_layout);
		View pop = findViewById(R.id.icon_content_pop);
		// Every pop button is a 48 dp square anchored 16 dp from the bottom right, so all of them
		// start stacked on the same spot.
		int size = Utils.dp2px(this, 48);
		for (int i = 0; i < buttons.size(); i++) {
			ImageView view = new ImageView(this);
			view.setImageResource(buttons.get(i).icon);
			view.setOnClickListener(buttons.get(i).listener);
			view.setVisibility(View.GONE);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.RIGHT | Gravity.BOTTOM);
			params.setMargins(0, 0, Utils.dp2px(this, 16), Utils.dp2px(this, 16));
			// Adding at index 0 draws each new button below the layout's existing children.
			layout.addView(view, 0, params);
			popViews[i] = view;
		}
		pop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPopShow = !isPopShow;
				for (int i = 0; i < popViews.length; i++) {
					ViewEntity button = popButtons.get(i);
					// Polar offset from the resting spot, with angle in degrees: the sine is
					// negated because screen y grows downward, so 0 moves right and 90 moves up.
					// For example, radius 200 at angle 90 gives x ≈ 0 and y = -200; on collapse
					// both offsets are 0, which sends the buttons back to the corner.
					double angle = Math.toRadians(button.angle);
					float x = isPopShow ? (float) (button.radius * Math.cos(angle)) : 0;
					float y = isPopShow ? (float) (-button.radius * Math.sin(angle)) : 0;
					// Visibility changes at once, so on collapse a button vanishes before its
					// return animation would be seen, and on expand it appears at the corner and
					// then slides out.
					popViews[i].setVisibility(isPopShow ? View.VISIBLE : View.GONE);
					popViews[i].animate().translationX(x).translationY(y).setDuration(button.duration);
				}
			}
		});
	}

	/**
	 * 往一页里加一个图标
	 */
	protected void setIconToList(List<IconEntity> list, String url, String name, int icon, BuildIntent buildIntent) {
		// Url, name and icon are all stored; getView prefers url when it is non-empty and falls
		// back to icon.
		IconEntity entity = new IconEntity();
		entity.url = url;
		entity.name = name;
		entity.icon = icon;
		entity.buildIntent = buildIntent;
		list.add(entity);
	}

	/**
	 * 加一个弹出按钮
	 */
	protected void addPopButton(List<ViewEntity> list, int icon, int angle, int duration, int radius,
			boolean hasQingjaButton, View.OnClickListener listener) {
		// Angle is in degrees, radius is the translation distance in pixels, and duration is the
		// animation length in milliseconds.
		ViewEntity entity = new ViewEntity();
		entity.icon = icon;
		entity.angle = angle;
		entity.duration = duration;
		entity.radius = radius;
		entity.listener = listener;
		list.add(entity);
	}
}
