/*
 * Shows either the user's monthly membership or the monthly packages for sale, chosen by the
 * BABYMONTHLYACTIVITY extra. A value of 1 loads getProductUserApp.action into the member layout.
 * Any other value, 2 by default, loads product list type 99 into the package layout. Both paths go
 * through load, whose type argument also decides which renderer the success callback calls.
 * Tapping a package image builds a one-item order and opens BabyConfirmOrderActivity with
 * TYPE_READ.
 */
package com.torrelia.core.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.torrelia.core.entity.BabyGoodsDetailsEntity;
import com.torrelia.core.entity.BabyGoodsListEntity;
import com.torrelia.core.entity.NetRequest;
import com.torrelia.core.service.WebService;
import com.torrelia.core.utils.GUtils;
import com.torrelia.core.utils.ImageUtil;
import com.torrelia.indergarten.core.R;

import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 包月：BABYMONTHLYACTIVITY 为 1 时显示我的包月状态，为 2 时列出包月套餐（1、3、12 个月），点击购买
 */
public class BabyMonthlyActivity extends BaseTitleActivity {
	/**
	 * Package images are filled in order, so package i gets PICS[i] and at most three packages are
	 * shown.
	 */
	private static final int[] PICS = { R.id.baby_confirm_order_pic1, R.id.baby_confirm_order_pic2,
			R.id.baby_confirm_order_pic3 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each branch pairs a layout with the request whose renderer reads views from that layout.
		if (getIntent().getIntExtra("BABYMONTHLYACTIVITY", 2) == 1) {
			initConetntView(R.layout.activity_baby_month_message);
			load("getProductUserApp.action", null);
		} else {
			initConetntView(R.layout.activity_baby_monthly);
			load("getProductListApp.action", "99");
		}
		setTitleShow(true, false);
		setTitleText(getString(R.string.baby_monthly_title));
	}

	/**
	 * A null type means the member request with only the base params. A non-null type adds
	 * first-page list paging. The same null test in success picks showMember or showPackages.
	 */
	private void load(String url, final String type) {
		NetRequest request = new NetRequest();
		LinkedHashMap<String, String> map = WebService.getParams(this);
		if (type != null) {
			map.put("type", type);
			map.put("sizetype", "1");
			map.put("messageid", "0");
		}
		request.map = map;
		request.isRefresh = true;
		request.setUrl(url);
		new WebService(this, request, new WebService.CallBack() {
			@Override
			public void success(JsonObject result) {
				if (type == null) {
					showMember(result);
				} else {
					showPackages(BabyMyGoodsActivity.parseList(GUtils.getAsJsonArray(result, "info")));
				}
			}

			@Override
			public void success2(JSONObject result) {
			}

			@Override
			public void failure(String message) {
				base.toast(message);
			}
		}).startTask();
	}

	private void showMember(JsonObject result) {
		ImageUtil.Showbitmap(GUtils.getString(result, "icon"), (ImageView) findViewById(R.id.baby_month_message_img));
		((TextView) findViewById(R.id.baby_month_message_name)).setText(GUtils.getString(result, "name"));
		// Only the string "1" counts as a member; any other value shows the not-opened text.
		boolean vip = GUtils.getString(result, "vip").equals("1");
		((TextView) findViewById(R.id.baby_month_message_vip)).setText(vip ? "包月会员" : "未开通包月");
		((TextView) findViewById(R.id.baby_month_message_start_time)).setText("开始：" + GUtils.getString(result, "starttime"));
		((TextView) findViewById(R.id.baby_month_message_end_time)).setText("到期：" + GUtils.getString(result, "endtime"));
	}

	/**
	 * 每个套餐一张图，点击后确认订单
	 */
	private void showPackages(List<BabyGoodsListEntity> packages) {
		StringBuilder describe = new StringBuilder();
		// The loop stops at whichever is shorter. With two packages, the third image gets no click
		// listener and only two lines go into the description.
		for (int i = 0; i < PICS.length && i < packages.size(); i++) {
			final BabyGoodsListEntity item = packages.get(i);
			describe.append(item.getTitle()).append("：￥").append(item.getPrice()).append("，").append(item.getContent())
					.append("\n");
			findViewById(PICS[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The confirm screen gets a fresh entity with quantity 1 and isinex "0", built
					// from the list item's id, title, content, icon and price.
					BabyGoodsDetailsEntity entity = new BabyGoodsDetailsEntity();
					entity.setMessageid(item.getMessageid());
					entity.setName(item.getTitle());
					entity.setText(item.getContent());
					entity.setImages(item.getIcon());
					entity.setPrice(item.getPrice());
					entity.setBuyNum("1");
					entity.setIsinex("0");
					Intent intent = new Intent(BabyMonthlyActivity.this, BabyConfirmOrderActivity.class);
					intent.putExtra(BabyConfirmOrderActivity.BABYGOODSDETAILSENTITY, entity);
					intent.putExtra(BabyConfirmOrderActivity.PAYTYPE, BabyConfirmOrderActivity.TYPE_READ);
					startActivity(intent);
				}
			});
		}
		((TextView) findViewById(R.id.baby_monthly_describe)).setText(describe.toString().trim());
	}
}
