/*
 * Shows a product list in three tabs, each loaded page by page from the server, and opens a detail
 * screen when a row is tapped. clickSwitch sets the shared type field and requests the first page.
 * The pull view's header reloads that page, and its footer asks for the next one using messid, the
 * messageid of the last row received. Each response fills date, which sortList copies and sorts
 * before refrash hands it to the adapter. A popup menu built once by initPop is toggled from the
 * title's right button and closed by tab switches, touches and onStop.
 */
package com.torrelia.core.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.torrelia.core.adapter.BabyListAdapter;
import com.torrelia.core.entity.BabyGoodsListEntity;
import com.torrelia.core.entity.NetRequest;
import com.torrelia.core.service.WebService;
import com.torrelia.core.service.WebService.CallBack;
import com.torrelia.core.utils.GUtils;
import com.torrelia.core.view.PullToRefreshView;
import com.torrelia.core.view.PullToRefreshView.OnFooterRefreshListener;
import com.torrelia.core.view.PullToRefreshView.OnHeaderRefreshListener;
import com.torrelia.indergarten.core.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

public class BabyReadActivity extends BaseTitleActivity implements
		OnClickListener {
	private Button baby_read_sound, baby_read_ebook, baby_read_animation;
	private ListView baby_read_list;
	private BabyListAdapter adapter;
	/**
	 * Rows in the order the server sent them, across every page loaded for the current tab;
	 * cleared whenever a request with messageid 0 succeeds.
	 */
	private List<BabyGoodsListEntity> date;
	private PopupWindow mePop;
	/**
	 * Tracks whether mePop is showing; only openMeMenu and dismissPop change it, so the toggle
	 * relies on every close going through them.
	 */
	private boolean isShowPop = false;
	private EditText search;
	private PullToRefreshView pullToRefreshView;
	/**
	 * Current tab, 1 to 3, set by clickSwitch; both refresh listeners reuse it, and it is passed
	 * to the search screen.
	 */
	private int type;
	/**
	 * Paging cursor: the messageid of the last row of the latest non-empty response, which the
	 * footer refresh sends to get the rows that follow.
	 */
	private int messid = 0;
	/**
	 * Holds only the most recently started request.
	 */
	private WebService task;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initConetntView(R.layout.activity_baby_read);
		setTitleShow(true, true);
		setTitleText(getString(R.string.baby_read_title));
		setRightDrawable(R.drawable.baby_me_icon);
		
		initView();
	}

	@Override
	protected void rightButtonOnClickListener(TextView rightButton) {
		super.rightButtonOnClickListener(rightButton);
		openMeMenu();
	}

	/**
	 * Builds the menu popup once; later calls do nothing because mePop is kept. Its three buttons
	 * share one Intent, and each retargets it to its own screen before launching.
	 */
	@SuppressLint("InflateParams")
	private void initPop() {
		if (mePop == null) {
			View contentView = LayoutInflater.from(this).inflate(
					R.layout.baby_me_pop, null);
			mePop = new PopupWindow(contentView,
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
			mePop.setAnimationStyle(R.style.AnimationSlidein);
			// Neither focusable nor outside-touchable, so taps outside do not close it; closing is
			// left to dismissPop and openMeMenu.
			mePop.setFocusable(false);
			mePop.setOutsideTouchable(false);
			mePop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			mePop.setOnDismissListener(new OnDismissListener() {
				
				@Override
				public void onDismiss() {
				}
			});
			final Intent intent = new Intent();
			Button recent = (Button) contentView
					.findViewById(R.id.baby_recent_read_btn);

			Button haveBuy = (Button) contentView
					.findViewById(R.id.baby_have_buy_btn);

			Button monthly = (Button) contentView
					.findViewById(R.id.baby_monthly_btn);
			recent.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					 intent.setClass(BabyReadActivity.this,
					 BabyRecentReadActivity.class);
					 startActivity(intent);
				}
			});
			haveBuy.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					intent.setClass(BabyReadActivity.this,
							BabyMyGoodsActivity.class);
					 startActivity(intent);
				}
			});
			monthly.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					intent.setClass(BabyReadActivity.this,
							BabyMonthlyActivity.class);
					intent.putExtra("BABYMONTHLYACTIVITY", 1);
					startActivity(intent);
				}
			});
		}
	}

	/**
	 * Toggles the popup. When hidden, it is dropped below the title bar, offset horizontally by
	 * the screen width minus the popup's width. When shown, it is dismissed. mePop must already
	 * exist, which initView ensures by calling initPop.
	 */
	private void openMeMenu() {
		if (isShowPop == false) {
			int x = getWindowManager().getDefaultDisplay().getWidth()
					- mePop.getWidth();
			mePop.showAsDropDown(getTitleLayout(), x - 1, 1);
			isShowPop = true;
		} else {
			mePop.dismiss();
			isShowPop = false;
		}
	}

	/**
	 * Wires the views and listeners. initPop runs here so the right title button can open the
	 * menu, then clickSwitch(1) selects the first tab and starts the initial load with a progress
	 * dialog.
	 */
	private void initView() {
		date = new ArrayList<BabyGoodsListEntity>();
		baby_read_sound = (Button) findViewById(R.id.baby_read_sound);
		baby_read_ebook = (Button) findViewById(R.id.baby_read_ebook);
		baby_read_animation = (Button) findViewById(R.id.baby_read_animation);
		baby_read_sound.setOnClickListener(this);
		baby_read_ebook.setOnClickListener(this);
		baby_read_animation.setOnClickListener(this);
		baby_read_list = (ListView) findViewById(R.id.baby_read_list);
		search = (EditText) findViewById(R.id.baby_read_serach);
		search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BabyReadActivity.this,
						BabySearchActivity.class);
				intent.putExtra("searchType", type);
				startActivity(intent);
			}
		});
		// A header pull reloads the current tab from the start (sizetype 1, messageid 0), which
		// clears date on success. A footer pull appends the rows after messid (sizetype 0).
		pullToRefreshView=(PullToRefreshView)findViewById(R.id.PullToRefreshView);
	    pullToRefreshView.setOnHeaderRefreshListener(new OnHeaderRefreshListener() {
			
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				loadDate( type,1,0,false);
			}
		});
	    pullToRefreshView.setOnFooterRefreshListener(new OnFooterRefreshListener() {
			
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				loadDate( type,0,messid,false);
			}
		});
		baby_read_list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent
					, View view, int position, long id) {
				Intent intent = new Intent(BabyReadActivity.this,
						BabyGoodsDetailsActivity.class);
				BabyGoodsListEntity entity = (BabyGoodsListEntity) parent
						.getItemAtPosition(position);
				intent.putExtra("BABYGOODSDETAILSACTIVITY",entity);
				startActivity(intent);
			}
		});
		// Returning false lets the list still scroll and handle item clicks; the touch only closes
		// the popup.
		baby_read_list.setOnTouchListener(new OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dismissPop();
				return false;
			}
		});
		initPop();
		clickSwitch(1);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.baby_read_sound) {
			clickSwitch(1);
		}
		else if (v.getId() == R.id.baby_read_ebook) {
			clickSwitch(2);
		}
		else if (v.getId() == R.id.baby_read_animation) {
			clickSwitch(3);
		}
	}

	/**
	 * Creates the adapter on first use in mode 1 and reuses it afterwards. Each call gives it a
	 * freshly sorted copy of date, so date itself keeps server order.
	 */
	private void refrash() {
		if (adapter == null) {
			adapter = new BabyListAdapter(this, 1);
			adapter.init(sortList());
			baby_read_list.setAdapter(adapter);
		} else {
			adapter.init(sortList());
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Sends a product-list request with type, sizetype and messageid added to the common
	 * parameters from WebService.getParams. On success, a messageid of 0 marks a first page, so
	 * date is cleared before the info rows are appended; the list is redrawn whether or not info
	 * was present.
	 */
	private void loadDate(int type, int sizetype, final int messageid, boolean isShowDialog) {
		NetRequest request = new NetRequest();

		LinkedHashMap<String, String> map = WebService.getParams(this);
		map.put("sizetype", sizetype + "");
		map.put("type", type + "");
		map.put("messageid", messageid + "");
		request.map = map;
		request.setShowDialog(isShowDialog);
		request.setUrl("getProductListApp.action");
		task = new WebService(this, request, new CallBack() {
			@Override
			public void success(JsonObject result) {
				JsonArray arr = GUtils.getAsJsonArray(result, "info");
				// This is the int argument; the String messageid declared inside the loop below
				// shadows it only within the loop body.
				if (messageid == 0) {
					date.clear();
				}
				if (arr != null) {
					for (int i = 0; i < arr.size(); i++) {
						BabyGoodsListEntity item = new BabyGoodsListEntity();
						JsonObject json1 = arr.get(i).getAsJsonObject();
						String messageid = GUtils.getString(json1, "messageid");
						String miniature = GUtils.getString(json1, "miniature");
						String name = GUtils.getString(json1, "name");
						String text = GUtils.getString(json1, "text");
						String oldprice = GUtils.getString(json1, "oldprice");
						String price = GUtils.getString(json1, "price");
						String status = GUtils.getString(json1, "status");
						String sum = GUtils.getString(json1, "sum");
						int playNum = GUtils.getInt(json1, "playnember");
						item.setContent(text);
						item.setIcon(miniature);
						item.setMessageid(messageid);
						item.setOldprice(oldprice);
						item.setPrice(price);
						item.setStatus(status);
						item.setSum(sum);
						item.setTitle(name);
						item.setPlayNum(playNum);
						// type here is the requested tab. Only 1 to 3 are written onto the item;
						// any other value leaves the entity's default.
						if (type == 1) {
							item.setType(1);
						} else if (type == 2) {
							item.setType(2);
						} else if (type == 3) {
							item.setType(3);
						}
						date.add(item);
						// Only the last row sets the cursor. For example, rows with messageids 40,
						// 37 and 35 leave messid at 35 for the next footer pull. parseInt throws
						// if that messageid is not an integer.
						if(i==arr.size()-1){
							BabyReadActivity.this.messid=Integer.parseInt(messageid);
						}
					}
					refrash();
				}else{
					refrash();
				}
			}

			@Override
			public void failure(String result) {
				// A failure only shows the message; date and the list stay as they were.
				base.toast(result);
			}

			@Override
			public void success2(JSONObject result) {
			}
		});
		task.setPullToRefreshView(pullToRefreshView);
		task.startTask();
	}

	/**
	 * Scrolls the list to the top, highlights the chosen button in green with white text and greys
	 * the other two. It then records the tab in type and loads that tab's first page with a
	 * dialog. Indexes other than 1 to 3 only close the popup.
	 */
	private void clickSwitch(int index) {
		dismissPop();
		switch (index) {
		case 1:
			baby_read_list.setSelection(0);
			baby_read_sound.setBackgroundResource(R.color.baby_color_green);
			baby_read_ebook.setBackgroundResource(R.color.baby_color_light_gray);
			baby_read_animation
					.setBackgroundResource(R.color.baby_color_light_gray);
			baby_read_sound.setTextColor(0xffffffff);
			baby_read_ebook.setTextColor(Color.parseColor("#FF999999"));
			baby_read_animation.setTextColor(Color.parseColor("#FF999999"));
			type = 1;
			loadDate(type, 1, 0,true);
			break;
		case 2:
			baby_read_list.setSelection(0);
			baby_read_sound.setBackgroundResource(R.color.baby_color_light_gray);
			baby_read_ebook.setBackgroundResource(R.color.baby_color_green);
			baby_read_animation
					.setBackgroundResource(R.color.baby_color_light_gray);
			baby_read_sound.setTextColor(Color.parseColor("#FF999999"));
			baby_read_ebook.setTextColor(0xffffffff);
			baby_read_animation.setTextColor(Color.parseColor("#FF999999"));
			type = 2;
			loadDate(type, 1, 0,true);
			break;
		case 3:
			baby_read_list.setSelection(0);
			baby_read_sound.setBackgroundResource(R.color.baby_color_light_gray);
			baby_read_ebook
					.setBackgroundResource(R.color.baby_color_light_gray);
			baby_read_animation.setBackgroundResource(R.color.baby_color_green);
			baby_read_sound.setTextColor(Color.parseColor("#FF999999"));
			baby_read_ebook.setTextColor(Color.parseColor("#FF999999"));
			baby_read_animation.setTextColor(0xffffffff);
			type = 3;
			loadDate(type, 1, 0,true);
			break;
		default:
			break;
		}
	}

	/**
	 * Can run before initPop, because it acts only when isShowPop is true.
	 */
	private void dismissPop() {
		if (isShowPop) {
			mePop.dismiss();
			isShowPop = false;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		dismissPop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		dismissPop();
		return super.onTouchEvent(event);
	}

	/**
	 * Sorts a copy using BabyGoodsListEntity.compareTo. Collections.sort is stable, so equal items
	 * keep their server order.
	 */
	private List<BabyGoodsListEntity> sortList() {
		List<BabyGoodsListEntity> result = new ArrayList<BabyGoodsListEntity>();
		result.addAll(date);
		Comparator<BabyGoodsListEntity> comparator = new Comparator<BabyGoodsListEntity>() {

			@Override
			public int compare(BabyGoodsListEntity object1,
					BabyGoodsListEntity object2) {
				return object1.compareTo(object2);
			}
		};
		Collections.sort(result, comparator);
		return result;
	}
}
