/*
 * Shows recently read items as one list loaded page by page, always requesting type 6 from the
 * same product-list endpoint. onCreate builds the view and loads the first page with a dialog.
 * Pulling the header reloads from the start, and pulling the footer continues after messid. Rows
 * keep server order, and a tap opens a screen chosen by the row's own type.
 */
package com.torrelia.core.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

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
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

public class BabyRecentReadActivity extends BaseTitleActivity {
	private ListView recent_read_list;
	private List<BabyGoodsListEntity> date;
	private BabyListAdapter adapter;
	/**
	 * Paging cursor kept as the server's string. The footer pull parses it, so it must hold an
	 * integer; it starts at "0", the same value a first page uses.
	 */
	private String messid="0";
	private PullToRefreshView pullToRefreshView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initConetntView(R.layout.activity_baby_recent_read);
		setTitleShow(true, false);
		setTitleText(getString(R.string.baby_recent_read_title));
		initView();
	}

	private void initView() {
		pullToRefreshView=(PullToRefreshView)findViewById(R.id.PullToRefreshView);
	    pullToRefreshView.setOnHeaderRefreshListener(new OnHeaderRefreshListener() {
			
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				loadDate(6, 1, 0,false);
			}
		});
	    pullToRefreshView.setOnFooterRefreshListener(new OnFooterRefreshListener() {
			
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// sizetype 0 with the last seen messageid asks for the rows after it.
				loadDate(6, 0, Integer.parseInt(messid),false);
			}
		});
		date = new ArrayList<BabyGoodsListEntity>();
		recent_read_list = (ListView) findViewById(R.id.baby_read_recent_list);
		recent_read_list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent
					, View view, int position, long id) {
				Intent intent=new Intent();
				BabyGoodsListEntity entity=(BabyGoodsListEntity)parent.getItemAtPosition(position);
				// Types 1 to 3 open the goods detail screen with the whole entity; type 4 opens
				// the toy detail screen with only the messageid; any other type does nothing.
				switch (entity.getType()) {
				case 1:
					 intent.setClass(BabyRecentReadActivity.this, 
							 BabyGoodsDetailsActivity.class);
					 intent.putExtra("BABYGOODSDETAILSACTIVITY", entity);
					 startActivity(intent);
					break;
				case 2:
					 intent.setClass(BabyRecentReadActivity.this, 
							 BabyGoodsDetailsActivity.class);
					 intent.putExtra("BABYGOODSDETAILSACTIVITY", entity);
					 startActivity(intent);
					break;
				case 3:
					 intent.setClass(BabyRecentReadActivity.this, 
							 BabyGoodsDetailsActivity.class);
					 intent.putExtra("BABYGOODSDETAILSACTIVITY", entity);
					 startActivity(intent);
					break;
				case 4:
					intent.setClass(BabyRecentReadActivity.this, 
							BabyToyDetailsActivity.class);
					intent.putExtra("MESSAGEID", entity.getMessageid());
					startActivity(intent);
					break;
				default:
					break;
				}
			}
		});
		loadDate(6, 1, 0,true);
	}
	
	/**
	 * Adapter mode 2. date is handed over unsorted, so rows appear in the order received.
	 */
	private void refrash(){
		if(adapter==null){
			adapter=new BabyListAdapter(this, 2);
			adapter.init(date);
			recent_read_list.setAdapter(adapter);
		}else{
			adapter.init(date);
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * The type argument is always 6 from this screen. request.isRefresh is set to true here, which
	 * BabyReadActivity does not set.
	 */
	private void loadDate( int type, int sizetype, final int messageid, boolean isShowDialog) {
		NetRequest request = new NetRequest();

		LinkedHashMap<String, String> map = WebService.getParams(this);
		map.put("sizetype", sizetype + "");
		map.put("type", type + "");
		// Writing sizetype again replaces the value with the same one; the key keeps its first
		// position in the LinkedHashMap.
		map.put("sizetype", sizetype + "");
		map.put("messageid", messageid + "");
		request.map = map;
		request.isRefresh = true;
		request.isShowDialog = isShowDialog;
		request.setUrl("getProductListApp.action");
		WebService task = new WebService(this, request, new CallBack() {

			@Override
			public void success(JsonObject result) {
				JsonArray arr = GUtils.getAsJsonArray(result, "info");
				if (messageid == 0) {
					date.clear();
				}
				// With no info array the list is still refreshed, so a cleared first page shows.
				if(arr!=null){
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
						// Each row's own type comes from the JSON and is parsed with parseInt,
						// which throws on a non-numeric value. It drives the click routing in
						// initView.
						String type = GUtils.getString(json1, "type");

						item.setContent(text);
						item.setIcon(miniature);
						item.setMessageid(messageid);
						item.setOldprice(oldprice);
						item.setPrice(price);
						item.setStatus(status);
						item.setSum(sum);
						item.setTitle(name);
						item.setType(Integer.parseInt(type));
						// The cursor is stored before the row is added; with an empty or missing
						// array it keeps its previous value.
						if(i==arr.size()-1){
							messid=messageid;
						}
						date.add(item);
					}
				}
				refrash();
			}

			@Override
			public void failure(String result) {
				// A failure only shows the message; the current rows stay on screen.
				base.toast(result);
			}

			@Override
			public void success2(JSONObject result) {

			}
		});
		task.setPullToRefreshView(pullToRefreshView);
		task.startTask();
	}

}
