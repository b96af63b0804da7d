/*
 * Shows one toy's details and comments in a single ListView, with the details as the header and a
 * "more" footer. onCreate builds the list, then loadDetails fetches the product named by the
 * MESSAGEID extra. Only when that succeeds is entity set and the first comment page requested.
 * Comments page by the id of the last comment received, and a full page of 10 means more may
 * exist. The quantity lives in the header's num text; it is read on every click and used for both
 * add-to-cart and buy-now.
 */
package com.torrelia.core.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.torrelia.core.adapter.BabyGoodsCommentsAdapter;
import com.torrelia.core.application.MyApplication;
import com.torrelia.core.entity.BabyGoodsComment;
import com.torrelia.core.entity.BabyGoodsDetailsEntity;
import com.torrelia.core.entity.NetRequest;
import com.torrelia.core.service.WebService;
import com.torrelia.core.utils.GUtils;
import com.torrelia.core.utils.ImageUtil;
import com.torrelia.indergarten.core.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 玩具详情：图片、价格、介绍、购买数量和评价（每页 10 条，点“更多”加载），加入购物车或立即购买
 */
public class BabyToyDetailsActivity extends BaseTitleActivity implements View.OnClickListener {
	private String messageid;
	private BabyGoodsDetailsEntity entity;
	private ListView listView;
	private View header;
	private TextView num;
	private BabyGoodsCommentsAdapter adapter;
	private List<BabyGoodsComment> comments = new ArrayList<BabyGoodsComment>();
	/**
	 * Comment paging cursor: "0" requests the first page, and afterwards it holds the commentid of
	 * the last comment received.
	 */
	private String commentId = "0";
	/**
	 * Stays true until a page comes back with fewer than 10 comments.
	 */
	private boolean hasMore = true;

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initConetntView(R.layout.activity_baby_toy_details);
		setTitleShow(true, false);
		setTitleText(getString(R.string.baby_toy_details_title));
		messageid = getIntent().getStringExtra("MESSAGEID");
		listView = (ListView) findViewById(R.id.baby_toy_details_listview);
		header = LayoutInflater.from(this).inflate(R.layout.baby_toy_details_header, null);
		num = (TextView) header.findViewById(R.id.baby_goods_details_num);
		header.findViewById(R.id.baby_goods_details_add).setOnClickListener(this);
		header.findViewById(R.id.baby_goods_details_del).setOnClickListener(this);
		listView.addHeaderView(header);
		View footer = LayoutInflater.from(this).inflate(R.layout.baby_comments_footer, null);
		footer.findViewById(R.id.baby_comments_footer_textview).setOnClickListener(this);
		listView.addFooterView(footer);
		adapter = new BabyGoodsCommentsAdapter(this);
		listView.setAdapter(adapter);
		findViewById(R.id.baby_toy_details_add_trolley).setOnClickListener(this);
		findViewById(R.id.baby_toy_details_pay).setOnClickListener(this);
		loadDetails();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// num must always hold integer text, because it is parsed on every click, including footer
		// taps.
		int count = Integer.parseInt(num.getText().toString());
		if (id == R.id.baby_goods_details_add) {
			num.setText(String.valueOf(count + 1));
		} else if (id == R.id.baby_goods_details_del) {
			// Quantity never drops below 1: pressing minus at 1 leaves 1.
			num.setText(String.valueOf(Math.max(1, count - 1)));
		} else if (id == R.id.baby_comments_footer_textview) {
			if (hasMore) {
				loadComments();
			} else {
				base.toast("没有更多评论可以加载了！");
			}
		} else if (entity == null) {
			return;
		} else if (id == R.id.baby_toy_details_add_trolley) {
			addTrolley(count);
		} else if (id == R.id.baby_toy_details_pay) {
			// 立即购买：只买这一件，像购物车结算一样先选收货地址
			entity.setBuyNum(String.valueOf(count));
			List<BabyGoodsDetailsEntity> list = new ArrayList<BabyGoodsDetailsEntity>();
			list.add(entity);
			// Buy-now puts a one-item list in the shared MyApplication.entityObject for the
			// address screen.
			MyApplication.entityObject.setList(list);
			startActivity(new Intent(this, BabyToyAddressActivity.class));
		}
	}

	/**
	 * Every request carries messageid for this product; loadComments overwrites it with the
	 * comment cursor.
	 */
	private NetRequest request(String url) {
		NetRequest request = new NetRequest();
		LinkedHashMap<String, String> map = WebService.getParams(this);
		map.put("messageid", messageid);
		request.map = map;
		request.setUrl(url);
		return request;
	}

	private void loadDetails() {
		new WebService(this, request("getProductDetailApp.action"), new Back() {
			@Override
			public void success(JsonObject json) {
				entity = new BabyGoodsDetailsEntity();
				entity.setMessageid(messageid);
				entity.setName(GUtils.getString(json, "name"));
				entity.setText(GUtils.getString(json, "text"));
				entity.setPrice(GUtils.getString(json, "price"));
				entity.setOldprice(GUtils.getString(json, "oldprice"));
				entity.setInexcontent(GUtils.getString(json, "inexcontent"));
				entity.setIsinex(GUtils.getString(json, "isinex"));
				JsonArray images = GUtils.getAsJsonArray(json, "images");
				// Only the first image is kept. With no images, the field is the empty string.
				entity.setImages(images != null && images.size() > 0 ? images.get(0).getAsString() : "");
				ImageUtil.Showbitmap(entity.getImages(), (ImageView) header.findViewById(R.id.baby_goods_datails_img));
				((TextView) header.findViewById(R.id.baby_goods_details_name)).setText(entity.getName());
				((TextView) header.findViewById(R.id.baby_goods_details_price)).setText("￥" + entity.getPrice());
				TextView oldPrice = (TextView) header.findViewById(R.id.baby_goods_details_oldprice);
				oldPrice.setText("￥" + entity.getOldprice());
				// The old price is struck through by adding the flag to the existing paint flags.
				oldPrice.setPaintFlags(oldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				TextView inex = (TextView) header.findViewById(R.id.baby_goods_details_inexcontent);
				inex.setText(entity.getInexcontent());
				// inexcontent is shown only when isinex is "1".
				inex.setVisibility(entity.getIsinex().equals("1") ? View.VISIBLE : View.GONE);
				((TextView) header.findViewById(R.id.baby_goods_details_describe)).setText(entity.getText());
				// The first comment page is requested only after the details succeed.
				loadComments();
			}
		}).startTask();
	}

	private void loadComments() {
		NetRequest request = request("commentProductApp.action");
		// productid names the product, because messageid is reused here as the comment cursor.
		request.map.put("productid", messageid);
		request.map.put("messageid", commentId);
		// sizetype 1 asks for the first page and 0 for the page after commentId.
		request.map.put("sizetype", commentId.equals("0") ? "1" : "0");
		request.isShowDialog = false;
		new WebService(this, request, new Back() {
			@Override
			public void success(JsonObject result) {
				JsonArray arr = GUtils.getAsJsonArray(result, "comments");
				for (int i = 0; arr != null && i < arr.size(); i++) {
					JsonObject json = arr.get(i).getAsJsonObject();
					BabyGoodsComment comment = new BabyGoodsComment();
					comment.setName(GUtils.getString(json, "name"));
					comment.setSchool(GUtils.getString(json, "schoolname"));
					comment.setText(GUtils.getString(json, "text"));
					comment.setDate(GUtils.getString(json, "date"));
					comment.setIcon(GUtils.getString(json, "icon"));
					// After the loop, commentId holds the last comment's id, the cursor for the
					// next page.
					commentId = GUtils.getString(json, "commentid");
					comments.add(comment);
				}
				// Exactly 10 means more may exist. A page of 7, or a null array, sets hasMore
				// false, and the footer then shows the no-more message.
				hasMore = arr != null && arr.size() == 10;
				adapter.init(comments);
			}
		}).startTask();
	}

	private void addTrolley(int count) {
		NetRequest request = request("addTrolleyApp.action");
		request.map.put("sum", String.valueOf(count));
		new WebService(this, request, new Back() {
			@Override
			public void success(JsonObject result) {
				base.toast(getString(R.string.baby_toy_add_car_message));
			}
		}).startTask();
	}

	/**
	 * 失败时提示服务器的说明
	 */
	private abstract class Back implements WebService.CallBack {
		@Override
		public void success2(JSONObject result) {
		}

		@Override
		public void failure(String message) {
			base.toast(message);
		}
	}
}
