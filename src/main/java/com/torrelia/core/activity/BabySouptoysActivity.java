/*
 * Shows a pull-to-refresh grid of toy products with an auto-playing image carousel in the grid's
 * header, plus a title-bar trolley button whose icon depends on a second request. loadDate fetches
 * getProductListApp.action. A messageid of 0 replaces the list, and any other value appends the
 * items after that id, with messid keeping the last id for the next footer pull. On success it
 * rebuilds the carousel from the packageshow array, refreshes the title icon through loadTrolley
 * and refills the adapter. mHandler drives the carousel; it is stopped in onStop and restarted in
 * onResume.
 */
package com.torrelia.core.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.torrelia.core.adapter.BabyToyDetailsAdapter;
import com.torrelia.core.adapter.ImagePagerAdapter;
import com.torrelia.core.entity.BabyGoodsDetailsEntity;
import com.torrelia.core.entity.BabyGoodsListEntity;
import com.torrelia.core.entity.NetRequest;
import com.torrelia.core.service.WebService;
import com.torrelia.core.utils.GUtils;
import com.torrelia.core.view.HeaderGridView;
import com.torrelia.core.view.PullToRefreshView;
import com.torrelia.indergarten.core.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

public class BabySouptoysActivity extends BaseTitleActivity {

	private PullToRefreshView pullToRefreshView;
	private HeaderGridView gridView;
	private BabyToyDetailsAdapter adapter;
	/**
	 * Grid items in server order; cleared when a first page (messageid 0) succeeds and appended to
	 * by every page that carries info.
	 */
	private List<BabyGoodsListEntity> date = new ArrayList<BabyGoodsListEntity>();
	/**
	 * Id of the last item received, sent as messageid by the footer pull to get the next items;
	 * starting at "0" makes a footer pull before any data act like a first-page load.
	 */
	private String messid = "0";
	private ViewPager pager;
	private LinearLayout viewIndicator;
	private Handler mHandler;
	private static final int START_PLAY_VIEWPAGER = 1;
	/**
	 * Carousel URLs from the latest response that had packageshow; a response without it keeps the
	 * previous array.
	 */
	private String[] imageUrls = null;
	private View headerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initConetntView(R.layout.activity_baby_souptoys);
		setTitleShow(true, true);
		setTitleText( getString(R.string.baby_toys_title));
		setRightDrawable(R.drawable.baby_toy_trolley_nothing_icon);
		initView();
	}
	

	@Override
	protected void onRestart() {
		super.onRestart();
		// Re-checks the trolley each time the activity is restarted, so the title icon matches
		// what the server now reports.
		loadTrolley(7, 1, 0, false);
	}


	@Override
	protected void rightButtonOnClickListener(TextView rightButton) {
		super.rightButtonOnClickListener(rightButton);
		Intent intent = new Intent(this, BabyToyTrolleyActivity.class);
		startActivity(intent);
	}


	private void initView() {
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.PullToRefreshView);
		pullToRefreshView
				.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
					@Override
					public void onHeaderRefresh(PullToRefreshView view) {
						// A header pull reloads the first page; messageid 0 makes the success
						// handler clear the list first.
						loadDate(4, 1, 0, false);
					}
				});
		pullToRefreshView
				.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
					@Override
					public void onFooterRefresh(PullToRefreshView view) {
						// A footer pull asks for the items after the last one loaded, with
						// sizetype 0 rather than the 1 used for first-page loads.
						loadDate(4, 0, Integer.parseInt(messid), false);
					}
				});
		gridView = (HeaderGridView) findViewById(R.id.activity_baby_toys_gridview);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(BabySouptoysActivity.this,BabyToyDetailsActivity.class);
				intent.putExtra("MESSAGEID",((BabyGoodsListEntity)parent.getItemAtPosition(position)).getMessageid());
				startActivity(intent);
			}
		});
		// headerView is inflated here because initAdPager later looks up the pager and indicator
		// inside it.
		setHeader();
		// Only this initial load shows a progress dialog; later pulls rely on the pull-to-refresh
		// view.
		loadDate(4, 1, 0, true);
	}

	/**
	 * Builds the adapter on the first call and refills it afterwards, so the grid keeps its place.
	 */
	private void refrash() {
		if (adapter == null) {
			adapter = new BabyToyDetailsAdapter(this);
			adapter.init(date);
			gridView.setAdapter(adapter);
		} else {
			adapter.init(date);
		}
	}

	@SuppressLint("InflateParams")
	private void setHeader() {
		// With a null parent the header root's layout params are not applied; addHeaderView
		// supplies the parent.
		headerView = LayoutInflater.from(this).inflate(R.layout.babysouptoys_header, null);
		gridView.addHeaderView(headerView);
	}

	private void loadDate(int type, int sizetype, final int messageid,
			boolean isShowDialog) {
		NetRequest request = new NetRequest();
		final LinkedHashMap<String, String> map = WebService.getParams(this);
		map.put("sizetype", sizetype + "");
		map.put("type", type + "");
		map.put("messageid", messageid + "");
		request.map = (map);
		request.setUrl("getProductListApp.action");
		request.isRefresh = true;
		request.isShowDialog = isShowDialog;
		WebService task = new WebService(this, request, new WebService.CallBack() {
			@Override
			public void success(JsonObject result) {
				JsonArray arr = GUtils.getAsJsonArray(result, "info");
				// The captured messageid tells a first page from a later one: 0 clears the list
				// and redraws it empty, while any other value selects the last item already shown
				// so the grid stays near that spot.
				if (messageid == 0) {
					date.clear();
					refrash();
				} else {
					gridView.setSelection(date.size() - 1);
				}
				// The carousel, the trolley refresh and the adapter refill all run only when info
				// is present; otherwise the list stays as cleared or unchanged.
				if (arr != null) {
					JsonArray arrAd = GUtils.getAsJsonArray(result,
							"packageshow");
					if (arrAd != null) {
						// The array is reallocated at the response's size, so 3 URLs give
						// imageUrls a length of 3.
						imageUrls = new String[arrAd.size()];
						for (int i = 0; i < arrAd.size(); i++) {
							imageUrls[i] = arrAd.get(i).getAsString();
						}
					}
					for (int i = 0; i < arr.size(); i++) {
						BabyGoodsListEntity item = new BabyGoodsListEntity();
						JsonObject json1 = arr.get(i).getAsJsonObject();
						String messageid = GUtils.getString(json1, "messageid",
								"");
						String miniature = GUtils.getString(json1, "miniature",
								"");
						String name = GUtils.getString(json1, "name", "");
						String text = GUtils.getString(json1, "text", "");
						String oldprice = GUtils.getString(json1, "oldprice",
								"");
						String price = GUtils.getString(json1, "price", "");
						String status = GUtils.getString(json1, "status", "");
						String sum = GUtils.getString(json1, "sum", "");
						item.setContent(text);
						item.setIcon(miniature);
						item.setMessageid(messageid);
						item.setOldprice(oldprice);
						item.setPrice(price);
						item.setStatus(status);
						item.setSum(sum);
						item.setTitle(name);
						date.add(item);
						// Only the last element's id is kept, e.g. items with ids 11, 12 and 13
						// leave messid at "13" for the next footer pull.
						if(i == (arr.size() -1)){
							messid = messageid;
						}
					}
					// If this response had no packageshow, imageUrls still holds the previous
					// array, and the carousel is rebuilt from it.
					initAdPager();
					loadTrolley(7, 1, 0, false);
					refrash();
				}
			}

			@Override
			public void success2(JSONObject result) {
			}

			@Override
			public void failure(String result) {
				base.toast(result);
			}
		});
		task.setPullToRefreshView(pullToRefreshView);
		task.startTask();
	}

	private void loadTrolley(int type, int sizetype, final int messageid,
			boolean isShow) {
		final List<BabyGoodsDetailsEntity> datee = new ArrayList<BabyGoodsDetailsEntity>();
		NetRequest request = new NetRequest();
		final LinkedHashMap<String, String> map = WebService.getParams(this);
		map.put("sizetype", sizetype + "");
		map.put("type", type + "");
		map.put("sizetype", sizetype + "");
		map.put("messageid", messageid + "");
		request.map = (map);
		request.isShowDialog = false;
		request.isRefresh = true;
		request.setUrl("getProductListApp.action");
		WebService task = new WebService(this, request, new WebService.CallBack() {

			@Override
			public void success(JsonObject result) {
				datee.clear();
				JsonArray arr = GUtils.getAsJsonArray(result, "info");
				// The icon depends only on whether info exists: a missing array shows the
				// empty-trolley icon, and any array, even an empty one, shows the filled one.
				if (arr == null) {
					setRightDrawable(R.drawable.baby_toy_trolley_nothing_icon);
				} else {
					setRightDrawable(R.drawable.baby_toy_trolley_something_icon);
				}
			}

			@Override
			public void success2(JSONObject result) {
			}

			@Override
			public void failure(String result) {
				base.toast(result);
			}
		});
		task.startTask();
	}

	@SuppressLint("HandlerLeak")
	private void initAdPager() {
		// Without URLs, the current carousel and its handler are left as they are.
		if (imageUrls == null || imageUrls.length == 0) {
			return;
		}
		// stop the auto-play of a previously created handler
		if (mHandler != null) {
			mHandler.removeMessages(START_PLAY_VIEWPAGER);
		}
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case START_PLAY_VIEWPAGER:
					// Wraps to the first page after the last, e.g. with 3 images page 2 goes to 0.
					// Each tick schedules the next one 5 seconds later, so a single message keeps
					// the loop going.
					int totalcount = imageUrls.length;
					int currentItem = pager.getCurrentItem();
					int nextItem = (currentItem + 1 == totalcount) ? 0
							: (currentItem + 1);
					pager.setCurrentItem(nextItem, true);
					sendEmptyMessageDelayed(START_PLAY_VIEWPAGER, 5000);
					break;
				}
				super.handleMessage(msg);
			}
		};
		// The pager and indicator are looked up in the same headerView on every call, and the
		// pager gets a new adapter each time.
		pager = (ViewPager) headerView.findViewById(R.id.id_main_head_pager);
		viewIndicator = (LinearLayout) headerView
				.findViewById(R.id.id_main_vpindicator);
		// A single image needs no dots, so the row is hidden but keeps its space (INVISIBLE, not
		// GONE).
		if (imageUrls.length == 1) {
			viewIndicator.setVisibility(View.INVISIBLE);
		} else {
			viewIndicator.setVisibility(View.VISIBLE);
		}
		pager.setAdapter(new ImagePagerAdapter(BabySouptoysActivity.this,
				imageLoader, imageUrls, 0));
		pager.setCurrentItem(0);
		initViewIndicator(imageUrls.length);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Resets every dot, then highlights the selected one only if a dot exists at that
				// position.
				int len = viewIndicator.getChildCount();
				for (int i = 0; i < len; ++i) {
					viewIndicator.getChildAt(i).setBackgroundResource(
							R.drawable.tip_normal);
				}
				if (position < len) {
					viewIndicator.getChildAt(position).setBackgroundResource(
							R.drawable.tip_select);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		// The first advance comes after 3 seconds; each later one comes 5 seconds after the
		// previous.
		mHandler.sendEmptyMessageDelayed(START_PLAY_VIEWPAGER, 3000);

	}

	private void initViewIndicator(int size) {
		LinearLayout.LayoutParams ind_params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// drop the dots of an earlier load before adding new ones
		viewIndicator.removeAllViews();
		// One dot per image, with the first one selected to match setCurrentItem(0).
		for (int i = 0; i < size; ++i) {
			ImageView iv = new ImageView(this);
			if (i == 0) {
				iv.setBackgroundResource(R.drawable.tip_select);
			} else {
				iv.setBackgroundResource(R.drawable.tip_normal);
			}
			iv.setLayoutParams(ind_params);
			viewIndicator.addView(iv);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops the auto-play while the activity is not visible; onResume restarts it.
		if (mHandler != null) {
			mHandler.removeMessages(START_PLAY_VIEWPAGER);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// mHandler stays null until a load with carousel images succeeds, so nothing is restarted
		// before then.
		if (mHandler != null) {
			// a pause without a stop leaves the running tick, which this one replaces
			mHandler.removeMessages(START_PLAY_VIEWPAGER);
			mHandler.sendEmptyMessageDelayed(START_PLAY_VIEWPAGER, 3000);
		}
	}

}
