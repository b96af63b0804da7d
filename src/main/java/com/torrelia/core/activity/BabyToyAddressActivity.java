/*
 * Loads the user's saved addresses from getReceiveListApp.action into a list, and switches between
 * that list and a new-address form through two selector rows. Tapping a list row passes that saved
 * item on directly. The confirm button first runs checkDate, which builds an Address and publishes
 * it on MyApplication.address; only then is it copied into a BabyAddressItem. The pane shown
 * depends on the load: saved entries show the list, while a null result, a missing or empty info
 * array, or a failure show the form.
 */
package com.torrelia.core.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.torrelia.core.adapter.BabyAddressAdapter;
import com.torrelia.core.application.MyApplication;
import com.torrelia.core.entity.Address;
import com.torrelia.core.entity.BabyAddressItem;
import com.torrelia.core.entity.NetRequest;
import com.torrelia.core.service.WebService;
import com.torrelia.core.utils.GUtils;
import com.torrelia.indergarten.core.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Picks a delivery address, either a saved one from the list or one typed into the form. Both
 * paths store a BabyAddressItem on MyApplication.entityObject and open order confirmation with
 * PAYTYPE TYPE_TOY.
 */
public class BabyToyAddressActivity extends BaseTitleActivity implements View.OnClickListener{

	private EditText name,tel,province,city,district,details,code;
	private Button address_ok;
	private ListView address_list;
	/**
	 * Saved addresses, appended to by loadAddress and handed to the adapter by refrash.
	 */
	private List<BabyAddressItem> date = new ArrayList<BabyAddressItem>();
	/**
	 * Set only by a checkDate that returns true; the confirm handler reads it right after.
	 */
	private Address address;
	private RelativeLayout commonly_address,new_address;
	private TextView commonly_address_img,new_address_img;
	private BabyAddressAdapter adapter;
	/**
	 * During the single load from initView this stays false through the parsing loop unless info
	 * holds at least one entry.
	 */
	private boolean isShowList = false;
	private LinearLayout new_lin2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initConetntView(R.layout.activity_baby_toy_address);
		setTitleShow(true, false);
		setTitleText( getString(R.string.baby_toy_address_title));
		initView();
	}
	

	@Override
	protected void onRestart() {
		super.onRestart();
		// Clears the form address that checkDate published whenever the activity is restarted.
		MyApplication.address = null;
	}


	private void initView() {
		name = (EditText) findViewById(R.id.baby_add_address_name);
		tel = (EditText) findViewById(R.id.baby_add_address_tel);
		province = (EditText) findViewById(R.id.baby_add_address_province);
		city = (EditText) findViewById(R.id.baby_add_address_city);
		district = (EditText) findViewById(R.id.baby_add_address_district);
		details = (EditText) findViewById(R.id.baby_add_address_details);
		code = (EditText) findViewById(R.id.baby_add_address_code);
		address_ok = (Button) findViewById(R.id.baby_toy_address_ok);
		address_list = (ListView) findViewById(R.id.baby_toy_address_list);
		commonly_address = (RelativeLayout) findViewById(R.id.baby_toy_address_commonly_address);
		new_address = (RelativeLayout) findViewById(R.id.baby_toy_address_new_address);
		commonly_address_img = (TextView) findViewById(R.id.baby_toy_address_commonly_address_img);
		new_address_img = (TextView) findViewById(R.id.baby_toy_address_new_address_img);
		new_lin2 = (LinearLayout) findViewById(R.id.baby_toy_address_new_lin2);
		commonly_address.setOnClickListener(this);
		new_address.setOnClickListener(this);
		address_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				BabyAddressItem item = (BabyAddressItem) parent.getItemAtPosition(position);
				if(item != null){
					MyApplication.entityObject.setAddress(item);
					Intent intent = new Intent(BabyToyAddressActivity.this,BabyConfirmOrderActivity.class);
					intent.putExtra("PAYTYPE", BabyConfirmOrderActivity.TYPE_TOY);
					startActivity(intent);
				}
			}
		});
		address_list.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// On DOWN the list asks its parents not to intercept the gesture, and UP lifts
					// that request, so an enclosing view does not take over the list's drags;
					// returning false keeps the list's normal handling.
					address_list.requestDisallowInterceptTouchEvent(true);
					break;
				case MotionEvent.ACTION_UP:
					address_list.requestDisallowInterceptTouchEvent(false);
					break;
				default:
					break;
				}
				return false;
			}
		});
		address_ok.setOnClickListener(this);
		loadAddress();
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.baby_toy_address_ok){
			// checkDate assigns the address field only when it returns true, so address is
			// non-null inside this branch.
			if(checkDate()){
				BabyAddressItem item = new BabyAddressItem();
				item.setName(address.name);
				item.setPhone(address.tel);
				// The separate form fields reach the item only as the single string from
				// address.getAddress().
				item.setDetails(address.getAddress());
				item.setCode(address.postalcode);
				item.setRemark(address.remark);
				Intent intent = new Intent(BabyToyAddressActivity.this, BabyConfirmOrderActivity.class);
				intent.putExtra("PAYTYPE", BabyConfirmOrderActivity.TYPE_TOY);
				MyApplication.entityObject.setAddress(item);
				startActivity(intent);
			}
		}else if(v.getId() == R.id.baby_toy_address_commonly_address){
			switchAddress(0);
		}else if(v.getId() == R.id.baby_toy_address_new_address){
			switchAddress(1);
		}
	}
	
	private void refrash(){
		// Unlike the toy grid's refrash, this one also calls notifyDataSetChanged when refilling.
		if(adapter == null){
			adapter = new BabyAddressAdapter(this);
			adapter.init(date);
			address_list.setAdapter(adapter);
		}else{
			adapter.init(date);
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 0 shows the saved list and 1 the form; each case swaps both indicator images and both panes,
	 * and any other value changes nothing.
	 */
	private void switchAddress(int flag){
		switch (flag) {
		case 0:
			commonly_address_img.setBackgroundResource(R.drawable.baby_selecter_ok);
			new_address_img.setBackgroundResource(R.drawable.baby_selecter_no);
			address_list.setVisibility(View.VISIBLE);
			new_lin2.setVisibility(View.GONE);
			break;
		case 1:
			commonly_address_img.setBackgroundResource(R.drawable.baby_selecter_no);
			new_address_img.setBackgroundResource(R.drawable.baby_selecter_ok);
			address_list.setVisibility(View.GONE);
			new_lin2.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	
	private void loadAddress(){
		NetRequest request = new NetRequest();
		LinkedHashMap<String, String> map = WebService.getParams(this);
		request.map = (map);
		request.setUrl("getReceiveListApp.action");
		request.isRefresh = true;
		WebService task = new WebService(BabyToyAddressActivity.this, request, new WebService.CallBack() {
			
			@Override
			public void success(JsonObject result) {
				if(result == null){
					isShowList = true;
					switchAddress(1);
				}else{
					JsonArray arr = GUtils.getAsJsonArray(result, "info");
					if(arr != null){
						for(int i=0;i<arr.size();i++){
							isShowList = true;
							JsonObject json = arr.get(i).getAsJsonObject();
							BabyAddressItem item = new BabyAddressItem();
							item.setName(GUtils.getString(json, "name", ""));
							item.setMessageid(GUtils.getString(json, "messageid", ""));
							item.setDetails(GUtils.getString(json, "address", ""));
							item.setCode(GUtils.getString(json, "postalcode", ""));
							item.setPhone(GUtils.getString(json, "tel", ""));
							item.setRemark(GUtils.getString(json, "reamark", ""));
							date.add(item);
						}
						// With at least one entry, e.g. 2 saved addresses, isShowList is true and
						// the list is shown; an empty array leaves it false, so the form is shown.
						if(isShowList){
							switchAddress(0);
						}else{
							switchAddress(1);
						}
						refrash();
					}else{
						isShowList = true;
						switchAddress(1);
					}
				}
			}
			
			@Override
			public void success2(JSONObject result) {
				
			}
			
			@Override
			public void failure(String result) {
				// A failed load falls back to the form so an address can still be typed.
				switchAddress(1);
				base.toast(result);
			}
		});
		task.startTask();
	}
	
	
	private boolean checkDate(){
		boolean flag = false;
		String src_name = name.getText().toString();
		String src_tel = tel.getText().toString();
		String src_province = province.getText().toString();
		String src_city = city.getText().toString();
		String src_district = district.getText().toString();
		String src_details = details.getText().toString();
		String src_code = code.getText().toString();
		// Fields are checked in order and only the first empty one is reported. The postal code is
		// never required and is copied even when empty.
		if(TextUtils.isEmpty(src_name)){
			base.toast("收货姓名不可以为空！");
		}else if(TextUtils.isEmpty(src_tel)){
			base.toast("收货电话不可以为空！");
		}else if(TextUtils.isEmpty(src_province)){
			base.toast("省市不可以为空！");
		}else if(TextUtils.isEmpty(src_city)){
			base.toast("城市不可以为空！");
		}else if(TextUtils.isEmpty(src_district)){
			base.toast("区县不可以为空！");
		}else if(TextUtils.isEmpty(src_details)){
			base.toast("详细地址不可以为空！");
		}else{
			address = new Address();
			address.name=(src_name);
			address.tel = (src_tel);
			address.province=(src_province);
			address.city = (src_city);
			address.distrct=(src_district);
			address.details=(src_details);
			address.postalcode=(src_code);
			// Published on MyApplication as well as kept in the address field; onRestart clears
			// this shared copy.
			MyApplication.address = address;
			flag = true;
		}
		return flag;
	}
	

}
