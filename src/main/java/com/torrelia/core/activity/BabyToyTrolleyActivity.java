/*
 * Shows the baby-goods cart as a paged, pull-to-refresh list where the user picks items and goes
 * to checkout. loadTrolley posts to getProductListApp.action. Its success callback turns each
 * entry of the "info" array into a BabyGoodsDetailsEntity in the shared list date, keeps the last
 * entry's messageid in messid and calls refrash to bind date to a TrolleyAdapter. The adapter's
 * callbacks change selection and quantity in date, and each change recomputes the price and count
 * labels from the selected entries.
 */
package com.torrelia.core.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.torrelia.core.adapter.TrolleyAdapter;
import com.torrelia.core.application.MyApplication;
import com.torrelia.core.entity.BabyGoodsDetailsEntity;
import com.torrelia.core.entity.NetRequest;
import com.torrelia.core.service.WebService;
import com.torrelia.core.utils.GUtils;
import com.torrelia.core.view.PullToRefreshView;
import com.torrelia.indergarten.core.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class BabyToyTrolleyActivity extends BaseTitleActivity{
	private ListView listView;
	/**
	 * Backing list for the adapter; the adapter callbacks index it by position, so its order must
	 * match the list passed to adapter.init.
	 */
	private List<BabyGoodsDetailsEntity> date=new ArrayList<BabyGoodsDetailsEntity>();
	/**
	 * messageid of the last loaded entry, sent as the paging anchor on a footer pull; it must
	 * parse as an int.
	 */
	private String messid="0";
	private TrolleyAdapter adapter;
	private PullToRefreshView pullToRefreshView;
	private Button totalPrice,account;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initConetntView(R.layout.activity_baby_toy_trolley);
		setTitleShow(true, false);
		setTitleText(getString(R.string.baby_toy_trolley_title));
		initView();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}
	private void initView(){
		pullToRefreshView=(PullToRefreshView)findViewById(R.id.PullToRefreshView);
		pullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// A header pull reloads from the start: messageid 0 makes the success callback
				// drop the old entries and the adapter.
				loadTrolley(7, 1, 0,false);
			}
		});
		pullToRefreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// A footer pull asks for the page after the last loaded entry, with sizetype 0
				// instead of 1.
				loadTrolley(7, 0, Integer.parseInt(messid),false);
			}
		});
		listView=(ListView)findViewById(R.id.baby_trolley_listview);
		totalPrice=(Button)findViewById(R.id.baby_trolley_total_price);
		account=(Button)findViewById(R.id.baby_trolley_account);
		account.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both values come from the selected entries, and the count is the number of
				// selected lines, so checkout needs at least one selected line and a positive
				// summed price.
				float totalNum =Float.parseFloat(getTotalNum());
				float totalMoney =Float.parseFloat(getToatalPrice());
				if(totalNum>0&&totalMoney>0){
					Intent intent=new Intent(BabyToyTrolleyActivity.this, BabyToyAddressActivity.class);
					// The selected entries reach the next screen through the shared application
					// object, not through the intent.
					MyApplication.entityObject.setList(getAccount());
					startActivity(intent);
				}else{base.toast("您还没有选择任何商品哦！");}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				BabyGoodsDetailsEntity entity = (BabyGoodsDetailsEntity) parent.getItemAtPosition(position);
				if (entity != null) {
					Intent intent=new Intent(BabyToyTrolleyActivity.this,BabyToyAddressActivity.class);
					intent.putExtra("BABYGOODSDETAILSENTITY", entity);
					startActivity(intent);
				}
			}
		});
		// The first load shows the loading dialog; later reloads pass false.
		loadTrolley(7, 1, 0,true);
	}
	
	private void loadTrolley(int type,int sizetype,int messageid,boolean isShow){
		NetRequest request =new NetRequest();
		LinkedHashMap<String, String> map=WebService.getParams(this);
		map.put("type", type+"");
		map.put("sizetype", sizetype+"");
		map.put("messageid", messageid+"");
		request.map = map;
		request.isShowDialog = isShow;
		request.isRefresh = true;
		request.setUrl("getProductListApp.action");
		WebService task =new WebService(this, request, new WebService.CallBack() {
			
			@Override
			public void success2(JSONObject result) {
			}
			
			@Override
			public void success(JsonObject result) {
				JsonArray arr =GUtils.getAsJsonArray(result, "info");
				// A first-page response replaces the list: clearing date and nulling adapter makes
				// refrash build and attach a fresh adapter instead of appending.
				if (messageid==0) {
					adapter=null;
					date.clear();
				}
				if (arr!=null) {
				
				for (int i = 0; i <arr.size(); i++) {
					BabyGoodsDetailsEntity item =new BabyGoodsDetailsEntity();
					JsonObject json = arr.get(i).getAsJsonObject();
					String messageid = GUtils.getString(json, "messageid");
					String miniature = GUtils.getString(json, "miniature");
					String name = GUtils.getString(json, "name");
					String text = GUtils.getString(json, "text");
					String oldprice = GUtils.getString(json, "oldprice");
					String price = GUtils.getString(json, "price");
					String sum = GUtils.getString(json, "sum");
					item.setText(text);
					item.setImages(miniature);
					item.setMessageid(messageid);
					item.setOldprice(oldprice);
					item.setPrice(price);
					item.setName(name);
					item.setBuyNum(sum);
					// Only the last entry's id is kept; for example, ids 31, 30 and 29 leave
					// messid at "29" for the next footer request.
					if (i==arr.size()-1) {
						messid=messageid;
					}
					date.add(item);
				}
				totalPrice.setText("合计 "+getToatalPrice()+"元");
				account.setText("结算("+ getTotalNum()+")");
				refrash();
				}else{
					// With no info array, a first-page response still leaves date empty, so the
					// labels show 0.00 and a count of 0.
					totalPrice.setText("合计 "+getToatalPrice()+"元");
					account.setText("结算("+ getTotalNum()+")");
					refrash();
					
				}
			}
			
			@Override
			public void failure(String result) {
				base.toast(result);
			}
		});
		task.setPullToRefreshView(pullToRefreshView);
		task.startTask();
	}
	private void refrash(){
		// The callbacks below are attached once, when the adapter is created; later calls only
		// hand it the updated list.
		if (adapter==null) {
			adapter =new TrolleyAdapter(BabyToyTrolleyActivity.this);
			adapter.setCallBack(new TrolleyAdapter.CallBack() {
				
				@Override
				public void onSelected(boolean issected,int position) {
					if (date.size() > 0) {
						date.get(position).setSelected(issected);
						totalPrice.setText("合计 "+getToatalPrice()+"元");
						account.setText("结算("+ getTotalNum()+")");
					}
				}
				
				@Override
				public void onNum(int num,int position) {
						date.get(position).setBuyNum(num+"");
						totalPrice.setText("合计 "+getToatalPrice()+"元");
						account.setText("结算("+ getTotalNum()+")");
				}

				@Override
				public void onDelete(String describe) {
					base.toast(describe);
					// After a delete the cart reloads from the first page, without the loading
					// dialog.
					loadTrolley(7, 1, 0, false);
				}
			});
			adapter.init(date);
			listView.setAdapter(adapter);
		}else{
			adapter.init(date);
			adapter.notifyDataSetChanged();
		}
	}
	/**
	 * Sums getTotalPrice over the selected entries only; for example, 12.5 and 3 give "15.50".
	 */
	private String getToatalPrice(){
		List<BabyGoodsDetailsEntity> temp = getAccount(); 
		float total = 0;
		for (int i = 0; i < temp.size(); i++) {
			total+=Float.parseFloat(temp.get(i).getTotalPrice());
		}
		return baoliu(total);
	}
	/**
	 * Counts selected entries, not their quantities: two selected lines with quantity 3 each give
	 * "2".
	 */
	private String getTotalNum(){
		int number=getAccount().size();
		float total = number;
		return (int)total+"";

	}
	private List<BabyGoodsDetailsEntity> getAccount(){
		List<BabyGoodsDetailsEntity> account = new ArrayList<BabyGoodsDetailsEntity>();
		for (int i = 0; i < date.size(); i++) {
			boolean isSelected= date.get(i).isSelected();
			if (isSelected) {
				account.add(date.get(i));
			}
		}
		return account;
	}
	private String baoliu(float num){
		// Locale.CHINA fixes '.' as the decimal separator, so Float.parseFloat in the checkout
		// handler can read the result whatever the device locale is.
		DecimalFormat   formater = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.CHINA));   
		String str = formater.format(num);   
	      return str;  
	}
}
