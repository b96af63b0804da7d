/*
 * Shows one product's details and its comments in a single list. The item in the launching intent
 * supplies the id, and a detail request fills a shared entity. On success the request builds the
 * header view, decides whether the main button plays, reads or buys, and then requests the first
 * page of comments. Comments arrive ten per page and are paged by the id of the last comment
 * received; a footer appears once a full page comes in and fetches the next page. The list's
 * header count doubles as a loaded flag: the refresh button and onStart reload only when exactly
 * one header is present.
 */
package com.torrelia.core.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.torrelia.core.Constants;
import com.torrelia.core.adapter.BabyGoodsCommentsAdapter;
import com.torrelia.core.application.MyApplication;
import com.torrelia.core.entity.BabyGoodsComment;
import com.torrelia.core.entity.BabyGoodsDetailsEntity;
import com.torrelia.core.entity.BabyGoodsListEntity;
import com.torrelia.core.entity.BookMarkEntity;
import com.torrelia.core.entity.NetRequest;
import com.torrelia.core.service.WebService;
import com.torrelia.core.service.WebService.CallBack;
import com.torrelia.core.utils.FileUtils;
import com.torrelia.core.utils.GUtils;
import com.torrelia.core.utils.ImageUtil;
import com.torrelia.indergarten.core.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

public class BabyGoodsDetailsActivity extends BaseTitleActivity {
	private ImageView baby_goods_datails_img;
	private RatingBar baby_goods_datails_rating;
	private TextView baby_goods_datails_name;
	private TextView baby_goods_datails_rating_num;
	private TextView baby_goods_datails_auther;
	private TextView baby_goods_datails_price;
	private TextView baby_goods_datails_monthly;
	private TextView baby_goods_datails_summary;
	private TextView baby_goods_datails_size;
	private TextView baby_goods_datails_comment_num;
	private View temp;
	private Button pay;
	private Button monthly;
	/**
	 * Total comment count from the latest comment response, shown in the header as text.
	 */
	private String commentsNum;

	private ListView listView;
	private BabyGoodsCommentsAdapter adapter;

	private WebService task;

	/**
	 * Comments accumulated across pages; cleared on each successful detail load and handed to the
	 * adapter by refrash.
	 */
	private List<BabyGoodsComment> data = new ArrayList<BabyGoodsComment>();
	/**
	 * Filled in place by every detail load, so the pay button listener and the launched screens
	 * always see the latest response.
	 */
	private BabyGoodsDetailsEntity entity = new BabyGoodsDetailsEntity();

	/**
	 * Item passed in the intent; its messageid keys every request and its type picks the content
	 * field and the pay action.
	 */
	private BabyGoodsListEntity priItem;

	private String messageid;
	/**
	 * Paging cursor: the commentid of the last comment received, or "0" before the first page.
	 */
	private String comment_id = "0";

	public static final String MESSAGEID = "MESSAGEID";

	public static final String BABYGOODSDETAILSACTIVITY = "BABYGOODSDETAILSACTIVITY";
	/**
	 * Set once the footer is added, so later full pages never add a second footer.
	 */
	private boolean isfooter = false;
	/**
	 * Stays true while more comment pages may exist; a short page sets it false and the footer
	 * click then only toasts.
	 */
	private boolean isCommentsTask = true;
	/**
	 * Decided by initType; true makes the pay button open the content, false makes it open the
	 * order screen.
	 */
	private boolean isfree = false;
	/**
	 * Copied from priItem's type: 1 opens the sound player, 2 the book reader, 3 the animation
	 * player.
	 */
	private int goodsType;

	/**
	 * Both are inflated in code rather than taken from the layout. headView is rebuilt on each
	 * successful detail load.
	 */
	private View headView,footView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initConetntView(R.layout.activity_baby_goods_details);
		setTitleShow(true, true);
		setRightDrawable(null);
		// This right title text acts as the refresh control handled by rightButtonOnClickListener.
		setRightText("刷新");
		setTitleText(getString(R.string.baby_goods_details_title));

		initView();
	}

	@Override
	protected void rightButtonOnClickListener(TextView rightButton) {
		super.rightButtonOnClickListener(rightButton);
		// Acts only once the details have loaded. The header is dropped here and added back when
		// the reload ends, so the list never holds two.
		if(listView.getHeaderViewsCount() == 1){
			listView.removeHeaderView(headView);
			loadDateDetails(messageid, "0");
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Reloads on return only while MyApplication.isPaying is true. A successful detail load
		// clears that flag, so each time it is set causes one reload.
		if(listView.getHeaderViewsCount() == 1 && MyApplication.isPaying){
			listView.removeHeaderView(headView);
			loadDateDetails(messageid, "0");
		}
	}
	
	private void initView() {
		priItem = (BabyGoodsListEntity) getIntent().getSerializableExtra(
				BABYGOODSDETAILSACTIVITY);
		// This id stays fixed for every later detail, comment and play-count request.
		messageid = priItem.getMessageid();

		listView = (ListView) findViewById(R.id.baby_goods_details_list);
		// A fresh list has no header, so the first load always starts here.
		if (listView.getHeaderViewsCount() == 0) {
			loadDateDetails(messageid, "0");
		}
	}

	@SuppressLint("InflateParams")
	private void initHeader() {
		// A new header is inflated on each call, which is why callers remove the old header before
		// reloading.
		headView = LayoutInflater.from(this).inflate(
				R.layout.baby_goods_details_listheader, null);
		baby_goods_datails_img = (ImageView) headView
				.findViewById(R.id.baby_goods_datails_img);
		baby_goods_datails_rating = (RatingBar) headView
				.findViewById(R.id.baby_goods_datails_rating);
		baby_goods_datails_name = (TextView) headView
				.findViewById(R.id.baby_goods_datails_name);
		baby_goods_datails_rating_num = (TextView) headView
				.findViewById(R.id.baby_goods_datails_rating_num);
		baby_goods_datails_auther = (TextView) headView
				.findViewById(R.id.baby_goods_datails_auther);
		baby_goods_datails_price = (TextView) headView
				.findViewById(R.id.baby_goods_datails_price);
		baby_goods_datails_monthly = (TextView) headView
				.findViewById(R.id.baby_goods_datails_monthly);
		baby_goods_datails_summary = (TextView) headView
				.findViewById(R.id.baby_goods_datails_summary);
		baby_goods_datails_size = (TextView) headView
				.findViewById(R.id.baby_goods_datails_size);
		baby_goods_datails_comment_num = (TextView) headView
				.findViewById(R.id.baby_goods_datails_comment_num);

		pay = (Button) headView.findViewById(R.id.baby_goods_datails_ok);
		monthly = (Button) headView
				.findViewById(R.id.baby_goods_datails_monthly_pay);
		temp = (View)(headView.findViewById(R.id.baby_goods_temp_view));

		if (entity != null) {
			ImageUtil.Showbitmap(entity.getImages(),
					baby_goods_datails_img);
			baby_goods_datails_rating.setRating(Float.parseFloat(entity
					.getStars()));
			baby_goods_datails_name.setText(entity.getName());
			baby_goods_datails_rating_num.setText("("
					+ entity.getStars() + ")");
			if (!TextUtils.isEmpty(entity.getAuthor())) {
				baby_goods_datails_auther.setText("作者： "
						+ entity.getAuthor());
			} else {
				baby_goods_datails_auther.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(entity.getPrice())) {
				// A price below 0.01 counts as zero: for "0.00" the price, the monthly button and
				// the spacer view are hidden. initType may show them again.
				if (Float.parseFloat(entity.getPrice()) < 0.01) {
					baby_goods_datails_price.setVisibility(View.GONE);
					monthly.setVisibility(View.GONE);
					temp.setVisibility(View.GONE);
				} else {
					baby_goods_datails_price.setVisibility(View.VISIBLE);
					monthly.setVisibility(View.VISIBLE);
					temp.setVisibility(View.VISIBLE);
					baby_goods_datails_price.setText("价格："
							+ entity.getPrice() + "元(包月免费)");
				}
			} else {
				baby_goods_datails_price.setVisibility(View.GONE);
			}
			// The monthly text shows only when isinex is exactly "1"; any other value hides it.
			if (entity.getIsinex().equals("1")) {
				baby_goods_datails_monthly.setText(entity
						.getInexcontent());
			} else {
				baby_goods_datails_monthly.setVisibility(View.GONE);
			}
			baby_goods_datails_summary.setText("        " + entity.getText());
			// Size is in bytes. For example, "3145728" / 1024 / 1024 gives 3.0, formatted as
			// "大小：3.00MB".
			DecimalFormat formater = new DecimalFormat("#0.00");
			if (!TextUtils.isEmpty(entity.getSize())) {
				baby_goods_datails_size.setText("大小："
						+ formater.format((Float.parseFloat(entity.getSize())/ 1024.f / 1024.f))
						+ "MB");
			} else {
				baby_goods_datails_size.setVisibility(View.GONE);
			}
		}

		pay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// isfree is set by initType right after this header is built, before the button
				// can be tapped.
				if (isfree) {
					switch (goodsType) {
					case 1:
						Intent intent = new Intent(
								BabyGoodsDetailsActivity.this,
								BabyPlaySoundActivity.class);
						intent.putExtra("BABYPLAYSOUNDACTIVITY", entity);
						// Lyrics are written to disk under the LRCADDRESS path set during the
						// load, before the player starts. The play count is posted for each open.
						FileUtils.saveLrc(entity.getLrc(), entity.getPath(), entity.getName());
						PlayNumTask(entity.getMessageid());
						startActivity(intent);
						break;
					case 2:
						Intent intent2 = new Intent(
								BabyGoodsDetailsActivity.this,
								BabyReadBookActivity.class);
						BookMarkEntity bookEntity = new BookMarkEntity();
						// The reader gets its data through static MyApplication fields rather than
						// intent extras, together with a fresh bookmark entity.
						MyApplication.entity = entity;
						MyApplication.markEntity = bookEntity;
						PlayNumTask(entity.getMessageid());
						startActivity(intent2);
						break;
					case 3:
						Intent intent3 = new Intent(
								BabyGoodsDetailsActivity.this,
								BabyPlayAnimationActivity.class);
						intent3.putExtra("PlayUrl", entity.getLink());
						PlayNumTask(entity.getMessageid());
						startActivity(intent3);
						break;
					default:
						break;
					}
				} else {
					// The item is not yet owned, so the order screen receives the whole entity and
					// payment type 1.
					Intent intent = new Intent(BabyGoodsDetailsActivity.this,
							BabyConfirmOrderActivity.class);
					intent.putExtra(
							"BABYGOODSDETAILSENTITY",
							entity);
					intent.putExtra("PAYTYPE", 1);
					startActivity(intent);
				}
			}
		});

		monthly.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BabyGoodsDetailsActivity.this,
						BabyMonthlyActivity.class);
				intent.putExtra("BABYMONTHLYACTIVITY", 2);
				startActivity(intent);
			}
		});
	}

	/**
	 * Builds the adapter on the first call. Later calls re-initialise it with the same list and
	 * notify, so cleared or appended data shows without replacing the adapter.
	 */
	private void refrash() {
		if (adapter == null) {
			adapter = new BabyGoodsCommentsAdapter(this);
			adapter.init(data);
			listView.setAdapter(adapter);
		} else {
			adapter.init(data);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * type is always "0" in these calls. With an empty id nothing is sent, so a header removed by
	 * a caller is not restored.
	 */
	private void loadDateDetails(String messageid, String type) {
		if (!TextUtils.isEmpty(messageid)) {
			NetRequest request = new NetRequest();
			LinkedHashMap<String, String> map = WebService
					.getParams(BabyGoodsDetailsActivity.this);
			map.put("type", type + "");
			map.put("messageid", messageid + "");

			request.map = map;
			request.setUrl("getProductDetailApp.action");
			WebService task = new WebService(
					BabyGoodsDetailsActivity.this, request,
					new CallBack() {

						@Override
						public void success(JsonObject result) {
							// Missing keys fall back to "", except ispay, which falls back to "0"
							// so initType reads an unbought item.
							JsonObject json = result;
							entity.setName(GUtils.getString(json,
									"name", ""));
							entity.setAuthor(GUtils.getString(json,
									"author", ""));
							JsonArray imgageArray = GUtils
									.getAsJsonArray(json, "images");
							if (imgageArray != null) {
								// Only the first image of the array is kept for display.
								entity.setImages(imgageArray.get(0)
										.getAsString());
							}

							entity.setInexcontent(GUtils.getString(
									json, "inexcontent", ""));

							entity.setIsinex(GUtils.getString(json,
									"isinex", ""));

							entity.setMessageid(GUtils.getString(
									json, "messageid", ""));

							entity.setOldprice(GUtils.getString(json,
									"oldprice", ""));

							entity.setPrice(GUtils.getString(json,
									"price", ""));

							entity.setSize(GUtils.getString(json,
									"size", ""));

							entity.setStars(GUtils.getString(json,
									"stars", ""));

							entity.setText(GUtils.getString(json,
									"text", ""));
							entity.setBuyNum("1");
							entity.setLink(GUtils.getString(json,
									"url", ""));
							entity.setPageateuser(GUtils.getString(json, "pageateuser", ""));
							
							entity.setPath(Constants.LRCADDRESS);
							entity.setIsBuy(GUtils.getString(json, "ispay", "0"));
							
							// The shared "content" key becomes lyrics for type 1 and untrimmed
							// book text for type 2; type 3 ignores it.
							if (priItem.getType() == 1) {
								entity.setLrc(GUtils.getString(json,"content", ""));
							} else if(priItem.getType() == 2){
								entity.setContent(GUtils
										.getStringNoTrim(json, "content", ""));
							}

							// initHeader must run before initType, because initType writes to
							// views that initHeader creates. The header is added before refrash,
							// so on the first load it precedes setAdapter, as older ListView
							// versions require.
							initHeader();
							initType();
							listView.addHeaderView(headView);

							// A reload starts the comments again from the first page.
							data.clear();
							comment_id = "0";
							isCommentsTask = true;
							refrash();
							MyApplication.isPaying = false;
							// The first page is requested with sizetype 1 and cursor "0"; the
							// footer's later pages use sizetype 0.
							loadDateComments(messageid, 1, comment_id
									+ "");

							
						}

						@Override
						public void success2(JSONObject result) {

						}

						@Override
						public void failure(String result) {
							base.toast(result);
							// A failed reload puts back the header it dropped, so refresh works again.
							if (headView != null && listView.getHeaderViewsCount() == 0) {
								listView.addHeaderView(headView);
							}
						}
					});
			task.startTask();
		}
	}

	/**
	 * productid is the item id. The third argument is sent as "messageid" but carries the comment
	 * cursor. No progress dialog is shown.
	 */
	private void loadDateComments(String productid, int sizetype,
			String messageid) {
		if (!TextUtils.isEmpty(productid)) {
			NetRequest request = new NetRequest();
			LinkedHashMap<String, String> map = WebService
					.getParams(BabyGoodsDetailsActivity.this);
			map.put("sizetype", sizetype + "");
			map.put("messageid", messageid + "");
			map.put("productid", productid + "");

			request.map = map;
			request.isShowDialog = false;
			request.setUrl("commentProductApp.action");
			WebService task = new WebService(
					BabyGoodsDetailsActivity.this, request,
					new CallBack() {

						@Override
						public void success(JsonObject result) {
							if (result != null) {
								// The total comes from the server field, not from the size of
								// data, so it counts comments not yet loaded.
								commentsNum = GUtils.getString(result, "commentsnumber", "0");
								JsonArray arr = GUtils.getAsJsonArray(result, "comments");
								if (arr != null) {
									// a page holds 10 comments; fewer means there are no more
									if (arr.size() < 10) {
										isCommentsTask = false;
									} 
									for (int i = 0; i < arr.size(); i++) {
										BabyGoodsComment comment = new BabyGoodsComment();
										JsonObject json = arr.get(i).getAsJsonObject();
										comment.setName(GUtils.getString(json, "name", ""));
										comment.setSchool(GUtils.getString(json, "schoolname", ""));
										comment.setText(GUtils.getString(json, "text", ""));
										comment.setDate(GUtils.getString(json, "date", ""));
										comment.setIcon(GUtils.getString(json, "icon", ""));
										comment.setCommentid(GUtils.getString(json, "commentid", ""));
										// The last comment's id becomes the cursor. For example,
										// if the tenth comment has commentid "57", the next footer
										// click sends "57".
										if (i == arr.size() - 1) {
											comment_id = comment.getCommentid();
										}
										data.add(comment);
									}
									
									// Relies on the header built by the detail load, which always
									// runs before this request.
									baby_goods_datails_comment_num.setVisibility(View.VISIBLE);
									baby_goods_datails_comment_num.setText("宝贝评价( "+commentsNum+" )");
									
									if (!isfooter) {
										// A footer is only worth adding when a full page of 10
										// came back; a first page of 7 never gets one.
										if (arr.size() == 10) {
											addFooder();
											isfooter = true;
										}
									} 
									refrash();
								}
							}
						}

						
						@Override
						public void success2(JSONObject result) {

						}
						
						@Override
						public void failure(String result) {
							base.toast(result);
						}
					});
			task.startTask();
		}
	}

	@SuppressLint("InflateParams")
	private void addFooder() {
		footView = LayoutInflater.from(this).inflate(R.layout.baby_comments_footer, null);
		listView.addFooterView(footView);
		final TextView moreComment = (TextView)(footView.findViewById(R.id.baby_comments_footer_textview));
		// Darkens the label while it is pressed and restores the colour on release. Returning
		// false lets the click listener still fire.
		moreComment.setOnTouchListener(new OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					moreComment.setTextColor(0xff7a7a7a);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					moreComment.setTextColor(0xff999999);
				}
				return false;
			}
		});
		moreComment.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isCommentsTask) {
					loadDateComments(messageid, 0, comment_id);
				} else {
					base.toast("没有更多评论可以加载了！");
				}
			}
		});
	}

	/**
	 * Expects pageateuser, ispay and price to be numeric strings. For example, price "9.90" with
	 * pageateuser "0" and ispay "0" is not free, while pageateuser "1" or ispay "1" makes any
	 * price free.
	 */
	private void initType() {
		goodsType = priItem.getType();
		String pri = entity.getPrice();
		String par = entity.getPageateuser();
		String isBuy = entity.getIsBuy();
		// While isPaying is set, an ispay still at 0 only triggers a toast asking for a later
		// refresh; the decision below goes ahead anyway.
		if (MyApplication.isPaying) {
			if (Integer.parseInt(isBuy) == 0) {
				base.toast("可能存在网络延迟，请稍后刷新！");
			}
		}
		float pre = Float.parseFloat(pri);
		if (Integer.parseInt(par) == 1 || Integer.parseInt(isBuy) == 1) {
			isfree = true;
		} else {
			// Price 0 or below is free, even when the item is neither bought nor flagged by
			// pageateuser.
			if (pre <= 0) {
				isfree = true;
			} else {
				isfree = false;
			}
		}

		if (isfree) {
			if (goodsType == 1) {
				pay.setText("播 放");
			} else if (goodsType == 2) {
				pay.setText("阅 读");
			} else if (goodsType == 3) {
				pay.setText("播 放");
			}
		} else {
			// Overrides the visibility initHeader chose. A price such as "0.005" is hidden there
			// but shown here, because it is above 0 and so not free.
			pay.setText("购买");
			baby_goods_datails_price.setVisibility(View.VISIBLE);
			baby_goods_datails_monthly.setVisibility(View.VISIBLE);
			monthly.setVisibility(View.VISIBLE);
			temp.setVisibility(View.VISIBLE);
			baby_goods_datails_price.setText("价格："
					+ entity.getPrice() + "元(包月免费)");
		}
	}

	/**
	 * Posts a play count with no dialog. The result is ignored and only a failure is reported as a
	 * toast; the task is kept in the task field.
	 */
	private void PlayNumTask(String messageid) {
		NetRequest request = new NetRequest();
		LinkedHashMap<String, String> map = WebService
				.getParams(BabyGoodsDetailsActivity.this);
		map.put("messageid", messageid + "");
		request.map = map;
		request.setShowDialog(false);
		request.setUrl("addPlayNemberApp.action");

		task = new WebService(BabyGoodsDetailsActivity.this, request,
				new CallBack() {

					@Override
					public void success(JsonObject result) {
						
					}

					@Override
					public void success2(JSONObject result) {

					}

					@Override
					public void failure(String result) {
						base.toast(result);
					}
				});
		task.startTask();
	}
}
