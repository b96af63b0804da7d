/*
 * Shows the baby community home screen: a title bar whose right button toggles a drop-down menu,
 * three buttons that open other screens, a points counter and an auto-scrolling image carousel.
 * One network request in loadAd fills both the points text and the carousel URLs, and only then
 * does initAdPager create the pager, its dot indicator and the Handler that drives the scrolling.
 * The Handler and the menu-visibility flag are shared with the lifecycle methods, which pause,
 * restart or dismiss them. mHandler stays null until images arrive, so every lifecycle use checks
 * for null first.
 */
package com.torrelia.core.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.torrelia.core.adapter.ImagePagerAdapter;
import com.torrelia.core.entity.NetRequest;
import com.torrelia.core.service.BabyDateBaseService;
import com.torrelia.core.service.WebService;
import com.torrelia.core.utils.GUtils;
import com.torrelia.indergarten.core.R;

import java.util.LinkedHashMap;

import org.json.JSONObject;

/**
 * 宝贝主页面
 */

public class BabyCommunityActivity extends BaseTitleActivity implements View.OnClickListener {

	private RelativeLayout integrationClick;//积分按钮
	private TextView integrationNum;//用户积分
	private Button baby_read, baby_toy, baby_goods;
	private ViewPager pager;
	private LinearLayout viewIndicator;
	
	/**
	 * Mirrors whether mePop is showing, so openMeMenu can toggle and dismissPop skips the dismiss
	 * call when the menu is already closed.
	 */
	private boolean isShowPop=false;
	
	/**
	 * Created only in initAdPager, after a non-empty image list arrives.
	 */
	private Handler mHandler;// 顶部轮播图timer;
	private static final int START_PLAY_VIEWPAGER = 0x1;//轮播图
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initConetntView(R.layout.activity_baby_community);
		setTitleShow(false,true);
		setTitleText(getString(R.string.tab_menu_baby_community));
		setRightDrawable(R.drawable.baby_me_icon);
		initView();
	}

	private void initView() {
		integrationClick = (RelativeLayout)findViewById(R.id.integration_show_rela);
		integrationNum = (TextView)findViewById(R.id.integration_show_num);
		integrationClick.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				
			}
		});
		
		baby_read = (Button)findViewById(R.id.activity_baby_community_read);
		baby_toy = (Button)findViewById(R.id.activity_baby_community_toy);
		baby_goods = (Button)findViewById(R.id.activity_baby_community_my_goods);
		
		// Starts the request whose callback later fills integrationNum and the carousel.
		loadAd();
		
		baby_read.setOnClickListener(this);
		baby_toy.setOnClickListener(this);
		baby_goods.setOnClickListener(this);
		initPop();
	}
	@Override
	protected void rightButtonOnClickListener(TextView rightButton) {
		super.rightButtonOnClickListener(rightButton);
		// Each tap on the title's right button alternates between showing and hiding the menu.
		openMeMenu();
	}
	@Override
	public void onClick(View v) {
		// One Intent serves all three buttons; only the target class differs.
		int id = v.getId();
		Intent intent = new Intent();
		if (id==R.id.activity_baby_community_read) {
			intent.setClass(this, BabyReadActivity.class);
			startActivity(intent);
		}else if (id==R.id.activity_baby_community_toy) {
			intent.setClass(this, BabySouptoysActivity.class);
			startActivity(intent);
		}else if (id==R.id.activity_baby_community_my_goods) {
			intent.setClass(this, BabyMyGoodsActivity.class);
			startActivity(intent);
		}
	}

	private PopupWindow mePop;
	@SuppressLint("InflateParams")
	private void initPop() {
		// Builds the popup at most once; later calls keep the existing window and its listeners.
		if (mePop==null) {
			View conentView = LayoutInflater.from(this).inflate(
					R.layout.baby_me_pop, null);
			mePop = new PopupWindow(conentView,
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,true);
			mePop.setAnimationStyle(R.style.AnimationSlidein);
			mePop.setFocusable(false);
			mePop.setOutsideTouchable(false);
			mePop.setBackgroundDrawable(new BitmapDrawable());
			mePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
				
				@Override
				public void onDismiss() {
				}
			});
			
			// The three menu listeners share this single Intent and each sets its target class
			// just before starting the activity.
			final Intent intent = new Intent();
			Button recent = (Button)conentView.findViewById(R.id.baby_recent_read_btn);
			Button haveBuy = (Button)conentView.findViewById(R.id.baby_have_buy_btn);
			Button monthly = (Button)conentView.findViewById(R.id.baby_monthly_btn);
			recent.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					intent.setClass(BabyCommunityActivity.this, BabyRecentReadActivity.class);
					startActivity(intent);
				}
			});
			
			haveBuy.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					intent.setClass(BabyCommunityActivity.this, BabyMyGoodsActivity.class);
					startActivity(intent);
				}
			});
			
			monthly.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					intent.setClass(BabyCommunityActivity.this, BabyMonthlyActivity.class);
					// The monthly entry is the only one that adds an extra to the Intent.
					intent.putExtra("BABYMONTHLYACTIVITY", 1);
					startActivity(intent);
				}
			});
		}
	}
	/**
	 * description：打开关闭菜单
	 */
	private void openMeMenu() {
		if (!isShowPop) {
			// The horizontal offset is the display width minus the popup width, so the menu sits
			// toward the right edge; it drops 1 pixel below the title layout.
			int x=	getWindowManager()
					.getDefaultDisplay().getWidth()-mePop.getWidth();
			mePop.showAsDropDown(getTitleLayout(),x-1,1);
			isShowPop=true;
		}else {
			mePop.dismiss();
			isShowPop=false;
		}
	}
	/**
	 * description：关闭菜单
	 */
	private void dismissPop() {
		// Checking the flag first lets onPause, onStop and touch events call this repeatedly
		// without extra dismiss calls.
		if (isShowPop) {
			mePop.dismiss();
			isShowPop=false;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs delete on a new BabyDateBaseService built from the application context each time
		// the screen is destroyed.
		BabyDateBaseService deleteservice = new BabyDateBaseService(getApplicationContext());
		deleteservice.delete();
	}	
	
	@Override
	protected void onStop() {
		super.onStop();
		// Drops any pending carousel step so scrolling stops while hidden; onResume schedules it
		// again.
		if (mHandler != null)
			mHandler.removeMessages(START_PLAY_VIEWPAGER);
		dismissPop();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that reaches the activity closes the menu before normal handling.
		dismissPop();
		return super.onTouchEvent(event);
	}
	@Override
	protected void onPause() {
		super.onPause();
		dismissPop();
	}
	
	@SuppressLint("HandlerLeak")
	private void initAdPager() {
		// Without URLs no pager, indicator or Handler is built, and mHandler stays null.
		if (imageUrls == null || imageUrls.length == 0)
			return;
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case START_PLAY_VIEWPAGER:// 启动pager
					int totalcount = imageUrls.length;
					int currentItem = pager.getCurrentItem();
					int next;
					// Wraps to the first page: with 3 images, current item 2 gives 2 + 1 == 3, so
					// next is 0; otherwise it advances by one.
					if (currentItem + 1 == totalcount) {
						next = 0;
					} else {
						next = currentItem + 1;
					}
					pager.setCurrentItem(next, true);// 切换到下一页
					// Each step schedules the next one, so after the first delayed message the
					// pager advances every 5 seconds until the messages are removed.
					sendEmptyMessageDelayed(START_PLAY_VIEWPAGER, 5000);
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
		pager = (ViewPager) findViewById(R.id.id_main_head_pager);
		viewIndicator = (LinearLayout) findViewById(R.id.id_main_vpindicator);
		// A single image needs no position dots.
		if (imageUrls.length == 1) {
			viewIndicator.setVisibility(View.INVISIBLE);// 如果只有一张图片就隐藏面板
		} else {
			viewIndicator.setVisibility(View.VISIBLE);
		}
		pager.setAdapter(new ImagePagerAdapter(this, imageLoader, imageUrls,
				ImagePagerAdapter.AD));
		pager.setCurrentItem(0);
		// Adds one dot per image, matching the page positions checked in onPageSelected.
		initViewIndicator(imageUrls.length);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int pos) {
				// 切换面板指示动画
				int len = viewIndicator.getChildCount();
				// Resets every dot, then highlights only the selected one, so exactly one dot is
				// marked after each page change.
				for (int i = 0; i < len; i++) {
					viewIndicator.getChildAt(i).setBackgroundResource(
							R.drawable.tip_normal);// 恢复初始图片
				}
				// 如果顺序安排错误。越界，切记!
				if (pos < len)
					viewIndicator.getChildAt(pos).setBackgroundResource(
							R.drawable.tip_select);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

		});

	}

	private void initViewIndicator(int size) {
		LinearLayout.LayoutParams ind_params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The first dot starts selected to match setCurrentItem(0); all dots share one
		// LayoutParams object.
		for (int i = 0; i < size; i++) {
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
	
	/**
	 * description：获取轮播图数据
	 */
	private String[] imageUrls = null;
	/**
	 * imageUrls above starts null and is filled only by this request's success callback.
	 */
	private void loadAd() {
		NetRequest request = new NetRequest();
		LinkedHashMap<String, String> map = WebService.getParams(this);
		request.map = map;
		request.setUrl("getProductUserApp.action");
		WebService service = new WebService(this, request, new WebService.CallBack() {

			@Override
			public void success2(JSONObject result) {

			}

			@Override
			public void success(JsonObject result) {
				// The carousel is built only when packageshow is a non-empty array; otherwise
				// imageUrls stays null and the Handler is never created.
				if (GUtils.getJsonElement(result, "packageshow").isJsonArray()) {
					JsonArray arr = GUtils.getAsJsonArray(result, "packageshow");
					if (arr != null && arr.size() > 0) {
						imageUrls = new String[arr.size()];
						for (int i = 0; i < arr.size(); i++) {
							imageUrls[i] = arr.get(i).getAsString();
						}
						// imageUrls must be filled before this call, and the Handler it creates
						// must exist before the message below is sent.
						initAdPager();
						// The first carousel step comes after 3 seconds; later steps use the
						// Handler's 5-second interval.
						mHandler.sendEmptyMessageDelayed(START_PLAY_VIEWPAGER,
								3000);
					}
				}
				// The points text is set whether or not the carousel loaded, with an empty string
				// as the fallback.
				String num = GUtils.getString(result, "userintegral", "");//积分
				integrationNum.setText(num);
			}
			
			@Override
			public void failure(String result) {
				
			}
		});
		service.startTask();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Before the ad data has loaded there is no Handler and nothing to restart; removing first
		// keeps only one pending step.
		if (mHandler != null) {
			mHandler.removeMessages(START_PLAY_VIEWPAGER);
			mHandler.sendEmptyMessageDelayed(START_PLAY_VIEWPAGER, 3000);
		}

	}

}
