/*
 * Shows the first page of all the user's purchased goods in a list, and opens a product's screen
 * when an item is tapped. onCreate builds the list and then sends one request to
 * getProductListApp.action with type 5. The "info" array is parsed by
 * BabyMyGoodsActivity.parseList and handed to the adapter.
 */
package com.torrelia.core.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.torrelia.core.adapter.BabyListAdapter;
import com.torrelia.core.entity.BabyGoodsListEntity;
import com.torrelia.core.entity.NetRequest;
import com.torrelia.core.service.WebService;
import com.torrelia.core.utils.GUtils;
import com.torrelia.indergarten.core.R;

import java.util.LinkedHashMap;

import org.json.JSONObject;

/**
 * 已购买：全部已购商品的第一页
 */
public class BabyHaveBuyActivity extends BaseTitleActivity {
	private BabyListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initConetntView(R.layout.activity_baby_have_buy);
		setTitleShow(true, false);
		setTitleText(getString(R.string.baby_have_buy_title));
		adapter = new BabyListAdapter(this, 2);
		ListView list = (ListView) findViewById(R.id.baby_hava_buy_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Routing goes through BabyMyGoodsActivity.openGoods, so type 4 opens toy details
				// and any other type opens goods details.
				BabyMyGoodsActivity.openGoods(BabyHaveBuyActivity.this,
						(BabyGoodsListEntity) parent.getItemAtPosition(position));
			}
		});
		NetRequest request = new NetRequest();
		LinkedHashMap<String, String> map = WebService.getParams(this);
		// Type 5 with sizetype 1 and messageid 0 asks for the first page without a goodstype
		// filter. No later pages are ever requested here.
		map.put("type", "5");
		map.put("sizetype", "1");
		map.put("messageid", "0");
		request.map = map;
		request.isRefresh = true;
		request.setUrl("getProductListApp.action");
		new WebService(this, request, new WebService.CallBack() {
			@Override
			public void success(JsonObject result) {
				adapter.init(BabyMyGoodsActivity.parseList(GUtils.getAsJsonArray(result, "info")));
			}

			@Override
			public void success2(JSONObject result) {
			}

			@Override
			public void failure(String message) {
				// On failure the server's message is shown and the adapter is left untouched.
				base.toast(message);
			}
		}).startTask();
	}
}
