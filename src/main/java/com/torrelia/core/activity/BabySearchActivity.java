/*
 * Runs a product search screen: the user types a name and may then narrow results to one of four
 * category tabs, with each request sent to getProductListApp.action through WebService. switchBg
 * is the single entry point for a new search; it resets the shared result list, records the
 * category in searchType and calls loadDate, which does nothing until searchName holds text.
 * Responses from the first load, pull-down refresh and pull-up paging all pass through handleDate,
 * which clears or extends the list depending on the message id and keeps the last item's id in
 * messid for the next page. A title-bar button toggles a popup with three shortcuts to other
 * screens.
 */
package com.torrelia.core.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.torrelia.core.entity.BabyGoodsListEntity;
import com.torrelia.core.entity.NetRequest;
import com.torrelia.core.service.WebService;
import com.torrelia.core.service.WebService.CallBack;
import com.torrelia.core.utils.GUtils;
import com.torrelia.core.utils.ImageUtil;
import com.torrelia.core.view.PullToRefreshView;
import com.torrelia.indergarten.core.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

public class BabySearchActivity extends BaseListActivity<BabyGoodsListEntity> {
	/**
	 * Popup of shortcut buttons, built once by initPop. Whether it is showing is tracked in
	 * isShowPop rather than queried, so every dismiss path must also reset that flag.
	 */
	private PopupWindow mePop;
	private TextView search, soundbook, ebook, animation, toy;
	private EditText edit;
	private boolean isShowPop = false;
	/**
	 * Results shared by all load paths and handed to the base list through setList. It is cleared
	 * on every new search, on a response for message id "0", and in onDestroy.
	 */
	private List<BabyGoodsListEntity> date = new ArrayList<BabyGoodsListEntity>();
	private LinearLayout lin;
	/**
	 * Message id of the last item in the latest non-empty response. buildFooterNetRequest sends it
	 * as messageid to fetch the next page; it starts at "0".
	 */
	private String messid = "0";
	/**
	 * Last non-empty trimmed search text. It is null until the first search, and loadDate skips
	 * the request while it is empty.
	 */
	private String searchName;
	/**
	 * Current category: 0 for a plain name search and 1 to 4 for the tabs. It is sent as the type
	 * parameter.
	 */
	private int searchType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addLayout(R.layout.baby_search_navigation_layout);
		// The results area stays hidden until handleDate receives a non-null info array.
		switVisible(false);
		setTitleShow(true, true);
		setTitleText(getString(R.string.baby_serch));
		setRightDrawable(R.drawable.baby_me_icon);
		initView();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only touches not consumed by a child view reach here. The popup is neither focusable nor
		// outside-touchable, so this is where a tap elsewhere closes it.
		hideInputMethod();
		dismissPop();
		return super.onTouchEvent(event);
	}

	private void initView() {
		initPop();
		edit = (EditText) findViewById(R.id.baby_search_);
		search = (TextView) findViewById(R.id.baby_search_click);
		soundbook = (TextView) findViewById(R.id.baby_search_sound_book);
		ebook = (TextView) findViewById(R.id.baby_search_e_book);
		animation = (TextView) findViewById(R.id.baby_search_animation);
		toy = (TextView) findViewById(R.id.baby_search_toy);

		soundbook.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				switchBg(1);
			}
		});
		ebook.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				switchBg(2);
			}
		});
		animation.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				switchBg(3);
			}
		});
		toy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				switchBg(4);
			}
		});
		search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String name = edit.getText().toString().trim();
				// Blank input, including text that is all spaces before the trim, shows a toast
				// and leaves the previous search in place.
				if (!TextUtils.isEmpty(name)) {
					searchName = name;
					// A new text search always returns to category 0, so no tab stays highlighted.
					searchType = 0;
					switchBg(searchType);
				} else {
					base.toast("搜索内容不可以为空！");
				}
			}
		});

		// On first display searchName is null, so this only recolors the tabs and sets up the pull
		// view; no request is sent.
		switchBg(searchType);
	}

	@Override
	protected void rightButtonOnClickListener(TextView rightButton) {
		super.rightButtonOnClickListener(rightButton);
		openMeMenu();
	}

	private void openMeMenu() {
		if (!isShowPop) {
			// x is the display width minus the width the popup reports, and it sets the horizontal
			// offset under the title layout.
			@SuppressWarnings("deprecation")
			int x = getWindowManager().getDefaultDisplay().getWidth()
					- mePop.getWidth();
			mePop.showAsDropDown(getTitleLayout(), x - 1, 1);
			isShowPop = true;
		} else {
			mePop.dismiss();
			isShowPop = false;
		}
	}

	@SuppressLint("InflateParams")
	private void initPop() {
		if (mePop == null) {
			View contentView = LayoutInflater.from(this).inflate(
					R.layout.baby_me_pop, null);
			mePop = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, true);
			mePop.setAnimationStyle(R.style.AnimationSlidein);
			// Because the popup does not close itself on outside taps, onTouchEvent, onStop and
			// openMeMenu close it and reset isShowPop.
			mePop.setFocusable(false);
			mePop.setOutsideTouchable(false);
			mePop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			mePop.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss() {

				}
			});

			// One Intent is shared by all three buttons. Each click retargets it with setClass
			// before starting the activity.
			final Intent intent = new Intent();
			Button recent = (Button) contentView
					.findViewById(R.id.baby_recent_read_btn);
			final Button haveBuy = (Button) contentView
					.findViewById(R.id.baby_have_buy_btn);
			Button monthly = (Button) contentView
					.findViewById(R.id.baby_monthly_btn);

			recent.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					intent.setClass(BabySearchActivity.this,
							BabyRecentReadActivity.class);
					startActivity(intent);
				}
			});
			haveBuy.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					intent.setClass(BabySearchActivity.this,
							BabyHaveBuyActivity.class);
					startActivity(intent);
				}
			});
			monthly.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					intent.setClass(BabySearchActivity.this,
							BabyMonthlyActivity.class);
					// Extra value 1 is sent from this menu; onItemClickListener sends 2 to the
					// same activity for type 99 items.
					intent.putExtra("BABYMONTHLYACTIVITY", 1);
					startActivity(intent);
				}
			});
		}
	}

	@Override
	@SuppressLint("InflateParams")
	protected View initView(int position, View convertView, ViewGroup parent,
			BabyGoodsListEntity t) {
		// A new row is inflated on every call and convertView is not reused, so the holder only
		// groups this row's views locally.
		ViewHolder holder = new ViewHolder();
		View view = LayoutInflater.from(this).inflate(
				R.layout.baby_goods_list_item, null);
		holder.imageView_icon = (ImageView) view
				.findViewById(R.id.baby_goods_list_icon);
		holder.textView_title = (TextView) view
				.findViewById(R.id.baby_goods_list_title);
		holder.textView_content = (TextView) view
				.findViewById(R.id.baby_goods_list_content);
		holder.textView_price = (TextView) view
				.findViewById(R.id.baby_goods_list_status);
		holder.textView_num = (TextView) view
				.findViewById(R.id.baby_goods_list_num);
		holder.textView_comments = (TextView) view
				.findViewById(R.id.baby_goods_list_comments);
		ImageUtil.Showbitmap(t.getIcon(), holder.imageView_icon);

		holder.textView_title.setText(t.getTitle());
		// Text longer than 25 characters is cut to 22 plus three dots. For example, 30 characters
		// become 22 + "..." = 25 shown.
		if (t.getContent().length() > 25) {
			holder.textView_content.setText(t.getContent().substring(0, 22)
					+ "...");
		} else {
			holder.textView_content.setText(t.getContent());
		}

		// The price is parsed as a float. Anything below 0.01, such as "0" or "0.00", hides the
		// label but keeps its space, while "12.5" shows as ￥12.5. A non-numeric price throws
		// NumberFormatException.
		if (Float.parseFloat(t.getPrice()) < 0.01) {
			holder.textView_price.setVisibility(View.INVISIBLE);
		} else {
			holder.textView_price.setVisibility(View.VISIBLE);
			holder.textView_price.setBackgroundResource(R.drawable.shape_green);
			holder.textView_price.setText("￥" + t.getPrice());
		}
		return view;
	}

	@Override
	protected NetRequest buildHeaderNetRequest() {
		// Pull-down refresh asks again from the start with sizetype "1" and messageid "0", so
		// handleDate replaces the list.
		return getNetRequest(searchName, searchType + "", "1", "0", false);
	}

	@Override
	protected NetRequest buildFooterNetRequest() {
		// Pull-up paging sends sizetype "0" with the last seen message id to fetch the following
		// items.
		return getNetRequest(searchName, searchType + "", "0", messid, false);
	}

	@Override
	protected CallBack getHeaderCallBack(final PullToRefreshView v) {
		return new CallBack() {
			@Override
			public void success2(JSONObject t) {
			}

			// Rebuilds the header request only to read its messageid. That value is always "0", so
			// the list is replaced.
			@Override
			public void success(JsonObject t) {
				// ||刷新数据||
				handleDate(t, searchType, buildHeaderNetRequest().getMap()
						.get("messageid"));
			}

			@Override
			public void failure(String errorMessage) {

			}
		};
	}

	@Override
	protected CallBack getFooterCallBack(PullToRefreshView v) {
		return new CallBack() {
			@Override
			public void success2(JSONObject t) {
			}

			// Reads messid at callback time through buildFooterNetRequest. Any value other than
			// "0" makes handleDate append to the list.
			@Override
			public void success(JsonObject t) {
				// ||上拉加载数据||
				handleDate(t, searchType, buildFooterNetRequest().getMap()
						.get("messageid"));
			}

			@Override
			public void failure(String errorMessage) {

			}
		};
	}

	private void loadDate(String name, String type, String sizetype,
			String messageeid) {
		// TextUtils.isEmpty treats null as empty, so tab clicks before any text search send
		// nothing.
		if (!TextUtils.isEmpty(name)) {
			// Only this first load shows the request dialog; header and footer requests pass
			// false.
			WebService service = new WebService(this, getNetRequest(name,
					type + "", "1", "0", true), new CallBack() {
				@Override
				public void success2(JSONObject t) {
				}

				@Override
				public void success(JsonObject t) {
					// ||初始化显示数据||
					handleDate(t, searchType, "0");
				}

				@Override
				public void failure(String errorMessage) {

				}
			});
			service.startTask();
		}
	}

	private NetRequest getNetRequest(String name, String type,
			String sizetype, String messageeid, boolean isShowDialog) {
		NetRequest request = new NetRequest();
		// Starts from WebService's common parameters and adds the search fields. The LinkedHashMap
		// keeps insertion order.
		LinkedHashMap<String, String> map = WebService.getParams(this);
		map.put("sizetype", sizetype);
		map.put("type", type + "");
		map.put("messageid", messageeid);
		map.put("name", name);
		request.map = map;
		request.isShowDialog = isShowDialog;
		request.isRefresh = true;
		request.setUrl("getProductListApp.action");
		return request;

	}

	private void handleDate(JsonObject t, int searchType,
			String messageeid) {
		JsonArray arr = GUtils.getAsJsonArray(t, "info");
		Log.i("BabySearch", "---------messageeid--" + messageeid);
		// messageeid must be a decimal integer string or parseInt throws. A value of "0" marks a
		// fresh result set and drops earlier items.
		if (Integer.parseInt(messageeid) == 0) {
			date.clear();
		}
		if (arr != null) {
			// Each element becomes one entity, and its type field must parse as an integer. The
			// base list is refreshed and the keyboard hidden inside the loop, once per item.
			for (int i = 0; i < arr.size(); i++) {
				BabyGoodsListEntity item = new BabyGoodsListEntity();
				JsonObject json = arr.get(i).getAsJsonObject();
				String messageid = GUtils.getString(json, "messageid");
				String miniature = GUtils.getString(json, "miniature");
				String name = GUtils.getString(json, "name");
				String text = GUtils.getString(json, "text");
				String oldprice = GUtils.getString(json, "oldprice");
				String price = GUtils.getString(json, "price");
				String status = GUtils.getString(json, "status");
				String sum = GUtils.getString(json, "sum");
				String type = GUtils.getString(json, "type");
				item.setContent(text);
				item.setIcon(miniature);
				item.setMessageid(messageid);
				item.setOldprice(oldprice);
				item.setPrice(price);
				item.setStatus(status);
				item.setSum(sum);
				item.setTitle(name);
				item.setType(Integer.parseInt(type));
				// Only the final element's id is kept in messid. For example, items with ids 7, 8
				// and 9 leave messid as "9" for the next footer request.
				if (i == arr.size() - 1) {
					messid = messageid;
				}
				date.add(item);
				setList(date);
				refrash();
				hideInputMethod();
			}
			switVisible(true);
		} else {
			setList(date);
			refrash();
			base.toast("没有搜索到结果！");
		}
	}

	private void switchBg(int index) {
		// Each case clears the results and recolors the tabs, giving the selected tab the
		// highlight color and the others the shared unselected color. It then sets searchType,
		// rebuilds the pull view and loads from message id "0". Cases 1 to 4 also scroll to the
		// top and hide the keyboard; any other index does nothing.
		switch (index) {
		case 0:
			date.clear();
			soundbook.setTextColor(0xff8d8d8d);
			ebook.setTextColor(0xff8d8d8d);
			animation.setTextColor(0xff8d8d8d);
			toy.setTextColor(0xff8d8d8d);

			searchType = 0;
			initPullToRefreshView();
			loadDate(searchName, searchType + "", "1", "0");
			break;
		case 1:
			date.clear();
			getListView().setSelection(0);
			soundbook.setTextColor(0xff00c1ee);
			ebook.setTextColor(0xff8d8d8d);
			animation.setTextColor(0xff8d8d8d);
			toy.setTextColor(0xff8d8d8d);
			searchType = 1;
			initPullToRefreshView();
			hideInputMethod();
			loadDate(searchName, searchType + "", "1", "0");
			break;
		case 2:
			date.clear();
			getListView().setSelection(0);
			soundbook.setTextColor(0xff8d8d8d);
			ebook.setTextColor(0xff00c1ee);
			animation.setTextColor(0xff8d8d8d);
			toy.setTextColor(0xff8d8d8d);
			searchType = 2;
			initPullToRefreshView();
			hideInputMethod();
			loadDate(searchName, searchType + "", "1", "0");
			break;
		case 3:
			date.clear();
			getListView().setSelection(0);
			soundbook.setTextColor(0xff8d8d8d);
			ebook.setTextColor(0xff8d8d8d);
			animation.setTextColor(0xff00c1ee);
			toy.setTextColor(0xff8d8d8d);
			searchType = 3;
			initPullToRefreshView();
			hideInputMethod();
			loadDate(searchName, searchType + "", "1", "0");
			break;
		case 4:
			date.clear();
			getListView().setSelection(0);
			soundbook.setTextColor(0xff8d8d8d);
			ebook.setTextColor(0xff8d8d8d);
			animation.setTextColor(0xff8d8d8d);
			toy.setTextColor(0xff00c1ee);
			searchType = 4;
			initPullToRefreshView();
			hideInputMethod();
			loadDate(searchName, searchType + "", "1", "0");
			break;
		}
	}

	private void hideInputMethod() {
		InputMethodManager manger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		manger.hideSoftInputFromWindow(getContentView().getWindowToken(), 0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		date.clear();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Closing the popup on stop keeps isShowPop in step, so the menu is not left open when the
		// user returns from a launched screen.
		if (mePop != null) {
			mePop.dismiss();
			isShowPop = false;
		}
	}

	private void switVisible(boolean visible) {
		// The lookup runs on every call, so it already works in onCreate before initView and
		// refreshes the lin field each time.
		lin = (LinearLayout) getContentView().findViewById(R.id.baby_search_lin);
		if (!visible) {
			lin.setVisibility(View.GONE);
		} else {
			lin.setVisibility(View.VISIBLE);
		}
	}

	private void dismissPop() {
		// The flag guard means calls made while the popup is closed skip dismiss.
		if (isShowPop) {
			mePop.dismiss();
			isShowPop = false;
		}
	}

	/**
	 * Groups one row's views. textView_num and textView_comments are looked up but keep their
	 * inflated content.
	 */
	class ViewHolder {
		ImageView imageView_icon;
		TextView textView_title, textView_num, textView_content,
				textView_comments, textView_price;
	}

	@Override
	protected void onItemClickListener(AdapterView<?> parent, View view,
			int position, long id) {
		super.onItemClickListener(parent, view, position, id);
		Intent intent = new Intent();
		BabyGoodsListEntity entity = (BabyGoodsListEntity) parent
				.getItemAtPosition(position);
		int type = entity.getType();
		// Types 1 to 3 open the goods detail screen with the whole entity. Type 4 opens the toy
		// screen with only its message id, and 99 opens the monthly screen with extra 2. Any other
		// type does nothing.
		switch (type) {
		case 1:
			intent.setClass(this, BabyGoodsDetailsActivity.class);
			intent.putExtra("BABYGOODSDETAILSACTIVITY", entity);
			startActivity(intent);
			break;
		case 2:
			intent.setClass(this, BabyGoodsDetailsActivity.class);
			intent.putExtra("BABYGOODSDETAILSACTIVITY", entity);
			startActivity(intent);
			break;
		case 3:
			intent.setClass(this, BabyGoodsDetailsActivity.class);
			intent.putExtra("BABYGOODSDETAILSACTIVITY", entity);
			startActivity(intent);
			break;
		case 4:
			intent.setClass(this, BabyToyDetailsActivity.class);
			intent.putExtra("MESSAGEID", entity.getMessageid());
			startActivity(intent);
			break;
		case 99:
			intent.setClass(this, BabyMonthlyActivity.class);
			intent.putExtra("BABYMONTHLYACTIVITY", 2);
			startActivity(intent);
			break;
		}
	}
}
