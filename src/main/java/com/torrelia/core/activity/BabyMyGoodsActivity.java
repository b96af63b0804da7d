/*
 * Lists the user's purchased goods, switching between reading goods (goodstype 1) and toys (2),
 * with pull-to-refresh paging. switchType records the type, recolors the two buttons and reloads
 * the first page. A header pull reloads the first page; a footer pull asks for the page after
 * messid, the id of the last loaded item. Every response goes into the shared date list, which is
 * cleared only for first-page responses and then handed whole to the adapter. parseList and
 * openGoods are package-level helpers that other screens call too.
 */
package com.torrelia.core.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.torrelia.core.adapter.BabyListAdapter;
import com.torrelia.core.entity.BabyGoodsListEntity;
import com.torrelia.core.entity.NetRequest;
import com.torrelia.core.service.WebService;
import com.torrelia.core.utils.GUtils;
import com.torrelia.core.view.PullToRefreshView;
import com.torrelia.indergarten.core.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的宝贝：已购买的阅读类商品（GOODSTYPE 1，默认）和玩具（2），分页
 */
public class BabyMyGoodsActivity extends BaseTitleActivity implements View.OnClickListener {
	private Button read, toy;
	private PullToRefreshView pullToRefreshView;
	private BabyListAdapter adapter;
	/**
	 * Holds items accumulated across pages; the adapter is re-initialised with the whole list
	 * after each response.
	 */
	private List<BabyGoodsListEntity> date = new ArrayList<BabyGoodsListEntity>();
	private int goodsType;
	/**
	 * Paging cursor: the messageid of the last item in date, "0" until anything loads.
	 */
	private String messid = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initConetntView(R.layout.activity_baby_my_goods);
		setTitleShow(true, false);
		setTitleText(getString(R.string.baby_my_goods_title));
		read = (Button) findViewById(R.id.baby_my_goods_read);
		toy = (Button) findViewById(R.id.baby_my_goods_toy);
		read.setOnClickListener(this);
		toy.setOnClickListener(this);
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.PullToRefreshView);
		pullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// A header pull refetches the first page without a dialog, replacing everything
				// shown.
				loadDate("1", "0", false);
			}
		});
		pullToRefreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// A footer pull asks for the page after the last loaded item.
				loadDate("0", messid, false);
			}
		});
		adapter = new BabyListAdapter(this, 2);
		ListView list = (ListView) findViewById(R.id.baby_my_goods_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openGoods(BabyMyGoodsActivity.this, (BabyGoodsListEntity) parent.getItemAtPosition(position));
			}
		});
		// Reading goods (1) are used when no extra is given.
		switchType(getIntent().getIntExtra("GOODSTYPE", 1));
	}

	@Override
	public void onClick(View v) {
		// Any view other than the toy button selects type 1.
		switchType(v.getId() == R.id.baby_my_goods_toy ? 2 : 1);
	}

	private void switchType(int type) {
		goodsType = type;
		read.setBackgroundResource(type == 1 ? R.color.baby_color_green : R.color.baby_color_light_gray);
		toy.setBackgroundResource(type == 2 ? R.color.baby_color_green : R.color.baby_color_light_gray);
		// Loads the first page with a dialog. The old type's messid is not sent, because a
		// first-page request passes messageid "0".
		loadDate("1", "0", true);
	}

	/**
	 * 已购商品（getProductListApp.action 的 type 5），sizetype 1 为第一页，0 为 messageid 之后的一页
	 */
	private void loadDate(final String sizetype, String messageid, boolean isShowDialog) {
		NetRequest request = new NetRequest();
		LinkedHashMap<String, String> map = WebService.getParams(this);
		map.put("type", "5");
		map.put("goodstype", goodsType + "");
		map.put("sizetype", sizetype);
		map.put("messageid", messageid);
		request.map = map;
		request.isRefresh = true;
		request.isShowDialog = isShowDialog;
		request.setUrl("getProductListApp.action");
		WebService task = new WebService(this, request, new WebService.CallBack() {
			@Override
			public void success(JsonObject result) {
				// Only first-page responses clear the list. With 10 items loaded, a footer
				// response of 5 makes 15, while a header response of 5 leaves 5.
				if (sizetype.equals("1")) {
					date.clear();
				}
				date.addAll(parseList(GUtils.getAsJsonArray(result, "info")));
				// An empty result leaves messid unchanged.
				if (!date.isEmpty()) {
					messid = date.get(date.size() - 1).getMessageid();
				}
				adapter.init(date);
			}

			@Override
			public void success2(JSONObject result) {
			}

			@Override
			public void failure(String message) {
				base.toast(message);
			}
		});
		task.setPullToRefreshView(pullToRefreshView);
		task.startTask();
	}

	/**
	 * 商品列表的 info 数组，没有时为空
	 */
	static List<BabyGoodsListEntity> parseList(JsonArray arr) {
		List<BabyGoodsListEntity> list = new ArrayList<BabyGoodsListEntity>();
		// A null array gives an empty list instead of failing.
		for (int i = 0; arr != null && i < arr.size(); i++) {
			JsonObject json = arr.get(i).getAsJsonObject();
			BabyGoodsListEntity item = new BabyGoodsListEntity();
			item.setMessageid(GUtils.getString(json, "messageid"));
			item.setIcon(GUtils.getString(json, "miniature"));
			item.setTitle(GUtils.getString(json, "name"));
			item.setContent(GUtils.getString(json, "text"));
			item.setPrice(GUtils.getString(json, "price"));
			// type must be a numeric string, since Integer.parseInt throws on anything else.
			item.setType(Integer.parseInt(GUtils.getString(json, "type")));
			list.add(item);
		}
		return list;
	}

	/**
	 * 阅读类商品打开详情，玩具打开玩具详情
	 */
	static void openGoods(Activity activity, BabyGoodsListEntity entity) {
		Intent intent = new Intent();
		// Type 4 opens toy details by id only. Other types pass the whole list entity to the goods
		// details screen.
		if (entity.getType() == 4) {
			intent.setClass(activity, BabyToyDetailsActivity.class);
			intent.putExtra("MESSAGEID", entity.getMessageid());
		} else {
			intent.setClass(activity, BabyGoodsDetailsActivity.class);
			intent.putExtra("BABYGOODSDETAILSACTIVITY", entity);
		}
		activity.startActivity(intent);
	}
}
