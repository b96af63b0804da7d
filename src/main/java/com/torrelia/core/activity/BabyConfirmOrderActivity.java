/*
 * Shows an order-confirmation screen and drives payment for it, in one of two modes chosen by the
 * PAYTYPE extra: a single item passed in the intent (TYPE_READ), or the shared PayObject held in
 * MyApplication (TYPE_TOY). Each mode fills its own layout and then calls initView, which wires
 * the pay-method toggles and the confirm button. Confirming runs a fixed chain: getOrderCode asks
 * the server for an order code and builds payEntity, then calls uploadOrder to save the order, and
 * only that call's success starts baoPay or weixinPay according to payType. The isPaying flag is
 * shared by the whole chain and is cleared on each failure or final result, so the button works
 * again.
 */
package com.torrelia.core.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.torrelia.core.adapter.MyBaseAdapter;
import com.torrelia.core.application.MyApplication;
import com.torrelia.core.entity.ActivityFiled;
import com.torrelia.core.entity.BabyGoodsDetailsEntity;
import com.torrelia.core.entity.NetRequest;
import com.torrelia.core.entity.PayObject;
import com.torrelia.core.pay.PayEntity;
import com.torrelia.core.pay.PayService;
import com.torrelia.core.service.WebService;
import com.torrelia.core.utils.GUtils;
import com.torrelia.core.utils.ImageUtil;
import com.torrelia.indergarten.core.R;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 确认订单界面
 */
public class BabyConfirmOrderActivity extends BaseTitleActivity implements OnClickListener
{
	/**
	 * Sent as a string in the paypackage field of every uploadOrder request; nothing in this class
	 * changes it from 1.
	 */
	private int paypackage = 1; // 支付宝使用参数

	private TextView totalPrice;
	private TextView monthlyMessage;
	private ImageView icon;
	private TextView title;
	private TextView content;
	private TextView price;
	private TextView num;
	private ImageView monthly;
	/**
	 * Set once in onCreate from the PAYTYPE extra; a missing extra gives 0, which matches neither
	 * branch, so no layout or title is set.
	 */
	private int type;
	/**
	 * These share numbers with TYPE_ZHIFUBAO and TYPE_WEIXIN but are only ever compared with type,
	 * never with payType.
	 */
	public static final int TYPE_TOY = 2;
	public static final int TYPE_READ = 1;
	public static final String PAYTYPE = "PAYTYPE";

	private EditText toy_words;
	private TextView toy_address_name;
	private TextView toy_address_tel;
	private TextView toy_address_address;
	private TextView toy_address_code;
	private TextView toy_address_modify;
	private ListView listView;
	private PayAdapter adapter;

	/**
	 * The read path fills this from entity through buildPayObject, and the toy path replaces it
	 * with MyApplication.entityObject. The subject, body, id and count builders all read its list,
	 * so both paths must leave a list here.
	 */
	private PayObject entityObject = new PayObject();
	private BabyGoodsDetailsEntity entity = new BabyGoodsDetailsEntity();
	public static final String BABYGOODSDETAILSENTITY = "BABYGOODSDETAILSENTITY";
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		type = getIntent().getIntExtra(PAYTYPE, 0);
		
		if (type == TYPE_READ)
		{
			initConetntView(R.layout.activity_baby_confirm_order);
			// buildPayObject must run after this line so the one-item list wraps the incoming
			// entity rather than the empty default object.
			entity = (BabyGoodsDetailsEntity) getIntent().getSerializableExtra(BABYGOODSDETAILSENTITY);
			buildPayObject();
			initReadView();
		}
		else if (type == TYPE_TOY)
		{
			initConetntView(R.layout.activity_baby_toy_confirm_order);
			// Assigns a reference to the application-wide object, so onRestart can later pick up
			// whatever that static field holds by then.
			entityObject = MyApplication.entityObject;
			initToyView();
		}
		if (type != 0)
		{
			setTitleShow(true, false);
			setTitleText(getString(R.string.baby_confirm_order_title));
		}
	}

	protected void onRestart()
	{
		super.onRestart();
		// Only the toy screen refreshes on return: it rereads the shared object and rebuilds the
		// address lines and adapter, and initView then reapplies the current payType.
		if (type == TYPE_TOY)
		{
			entityObject = MyApplication.entityObject;
			initToyView();
		}
	}

	/**
	 * 绘图书界面
	 */
	private void initReadView()
	{
		monthly = (ImageView) findViewById(R.id.baby_confim_order_monthly);
		icon = (ImageView) findViewById(R.id.baby_confirm_order_icon);
		title = (TextView) findViewById(R.id.baby_confirm_order_title);
		content = (TextView) findViewById(R.id.baby_confirm_order_content);
		price = (TextView) findViewById(R.id.baby_confirm_order_status);
		totalPrice = (TextView) findViewById(R.id.baby_confirm_order_tatol);
		monthlyMessage = (TextView) findViewById(R.id.baby_confirm_order_monthly);
		num = (TextView) findViewById(R.id.baby_confirm_order_num);

		ImageUtil.Showbitmap(entity.getImages(), icon);
		title.setText(entity.getName());
		// Text longer than 25 characters is cut to its first 22 plus three dots, so a 30-character
		// text shows as 22 + "..." = 25 characters.
		if (entity.getText().length() > 25)
		{
			content.setText(entity.getText().substring(0, 22) + "...");
		}
		else
		{
			content.setText(entity.getText());
		}
		price.setText("￥ " + entity.getPrice());
		totalPrice.setText("合计￥" + entity.getTotalPrice() + "元");

		// Only the exact string "1" shows the monthly message; any other value hides it with
		// INVISIBLE, so it keeps its space in the layout.
		if (entity.getIsinex().equals("1"))
		{
			monthlyMessage.setVisibility(View.VISIBLE);
			monthlyMessage.setText(entity.getInexcontent());
		}
		else
		{
			monthlyMessage.setVisibility(View.INVISIBLE);
		}

		num.setText("数量：" + entity.getBuyNum());
		monthly.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				Intent intent = new Intent(BabyConfirmOrderActivity.this, BabyMonthlyActivity.class);
				intent.putExtra("BABYMONTHLYACTIVITY", 2);
				startActivity(intent);
			}
		});
		initView();

	}

	/**
	 * 玩具界面
	 */
	private void initToyView()
	{

		listView = (ListView) findViewById(R.id.baby_pay_list);
		toy_words = (EditText) findViewById(R.id.baby_toy_address_words);
		toy_address_name = (TextView) findViewById(R.id.baby_toy_address_name);
		toy_address_tel = (TextView) findViewById(R.id.baby_toy_address_tel);
		toy_address_address = (TextView) findViewById(R.id.baby_toy_address_address);
		toy_address_code = (TextView) findViewById(R.id.baby_toy_address_code);
		toy_address_modify = (TextView) findViewById(R.id.baby_toy_address_modify);

		// The four address lines all read entityObject.getAddress(), so the toy path needs the
		// shared object to carry an address.
		toy_address_name.setText("收货姓名：" + entityObject.getAddress().getName());
		toy_address_tel.setText(entityObject.getAddress().getPhone());
		toy_address_code.setText("邮政编码：" + entityObject.getAddress().getCode());
		toy_address_address.setText(entityObject.getAddress().getDetails());

		// Decides whether the modify link shows before its click listener is attached.
		isAddressCanModify();
		toy_address_modify.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				Intent intent = new Intent(BabyConfirmOrderActivity.this, BabyToyModifyAddressActivity.class);
				startActivity(intent);
			}
		});
		adapter = new PayAdapter();
		adapter.init(entityObject.getList());
		listView.setAdapter(adapter);
		// Must follow setAdapter, because the height helper reads the adapter back from the list
		// and returns early when it is null.
		setListViewHeightBasedOnChildren(listView);
		initView();

	}

	/**
	 * 通用界面
	 */
	private void initView()
	{
		weixinRela = (RelativeLayout) findViewById(R.id.baby_confir_order_weixin_lin);
		zhifubaoRela = (RelativeLayout) findViewById(R.id.baby_confir_order_weixin_zhifubao);
		pay = (TextView) findViewById(R.id.baby_confirm_order_confirm);
		weixinImage = (TextView) findViewById(R.id.baby_confir_order_weixin_img);
		zhifubaoImage = (TextView) findViewById(R.id.baby_confir_order_zhifubao_img);
		baby_confirm_order_money = (TextView) findViewById(R.id.baby_confirm_order_money);
		
		
		// The amount shown comes from the single entity on the read path and from the shared
		// object's total on the toy path, matching the price getOrderCode later puts into
		// payEntity.
		if(type == TYPE_READ){
			
			String html = "<font color='#999999'>需要支付：</font><font color='#ff0000'>￥"+entity.getTotalPrice()+"</font>";
			baby_confirm_order_money.setText(Html.fromHtml(html));
		}else{
			String html = "<font color='#999999'>需要支付：</font><font color='#ff0000'>￥"+entityObject.getToatalPrice()+"</font>";
			baby_confirm_order_money.setText(Html.fromHtml(html));
		}

		pay.setOnClickListener(this);
		weixinRela.setOnClickListener(this);
		zhifubaoRela.setOnClickListener(this);
		// 界面重建时保留已选的支付方式，默认支付宝
		PaySwitch(payType == TYPE_NO ? TYPE_ZHIFUBAO : payType);
	}

	private RelativeLayout weixinRela;
	private RelativeLayout zhifubaoRela;
	private TextView baby_confirm_order_money;
	private TextView pay;
	private TextView weixinImage;
	private TextView zhifubaoImage;
	public static final int TYPE_WEIXIN = 2;

	public static final int TYPE_ZHIFUBAO = 1;
	/**
	 * Starts at TYPE_NO (100), which PaySwitch ignores. The first initView turns it into
	 * TYPE_ZHIFUBAO, and later rebuilds keep whatever the user picked.
	 */
	private int payType = TYPE_NO;
	public static final int TYPE_NO = 100;
	private PayEntity payEntity;
	private String orderCode;
	/**
	 * Set when confirm is pressed. Cleared by order-code or upload failure, by a finished
	 * PayService result, or straight after the weixin request is sent.
	 */
	private boolean isPaying = false;
	public void onClick(View v)
	{
		if (v.getId() == R.id.baby_confir_order_weixin_lin)
		{
			PaySwitch(TYPE_WEIXIN);
		}
		else if (v.getId() == R.id.baby_confir_order_weixin_zhifubao)
		{
			PaySwitch(TYPE_ZHIFUBAO);
		}
		else if (v.getId() == R.id.baby_confirm_order_confirm)
		{
			
			// Ignores repeat taps while an order is being created, uploaded or paid, so one tap
			// cannot create two orders.
			if(!isPaying){
				// 从生成订单到支付结果之间不再受理点击
				isPaying = true;
				getOrderCode();	
			}			
		}
	}

	/**
	 * 切换选中的支付方式
	 * 
	 * @param payId
	 */
	private void PaySwitch(int payId)
	{
		// Both icons are reset together so exactly one shows as selected; an unknown id falls to
		// default and changes neither icons nor payType.
		switch (payId)
		{
		case TYPE_WEIXIN:
			weixinImage.setBackgroundResource(R.drawable.baby_selecter_ok);
			zhifubaoImage.setBackgroundResource(R.drawable.baby_selecter_no);
			payType = TYPE_WEIXIN;
			break;
		case TYPE_ZHIFUBAO:
			weixinImage.setBackgroundResource(R.drawable.baby_selecter_no);
			zhifubaoImage.setBackgroundResource(R.drawable.baby_selecter_ok);
			payType = TYPE_ZHIFUBAO;
			break;

		default:
			break;
		}
	}

	private String buildSbject()
	{
		// Joins item names with commas and no trailing comma: names A, B, C give "A,B,C", and an
		// empty list gives an empty string.
		StringBuffer sbject = new StringBuffer();
		
		List<BabyGoodsDetailsEntity> list = entityObject.getList();
		for (int i = 0; i < list.size(); i++)
		{
			if (i != list.size() - 1)
			{
				sbject.append(list.get(i).getName()).append(",");
			}
			else
			{
				sbject.append(list.get(i).getName());
			}
		}
		return sbject.toString();
	}

	private String buildBody()
	{
		// Same joining as buildSbject, but over each item's text; the result becomes the payment
		// body.
		StringBuffer body = new StringBuffer();
		
		List<BabyGoodsDetailsEntity> list = entityObject.getList();
		for (int i = 0; i < list.size(); i++)
		{
			if (i != list.size() - 1)
			{
				body.append(list.get(i).getText()).append(",");
			}
			else
			{
				body.append(list.get(i).getText());
			}
		}
		return body.toString();
	}

	/**
	 * Receives the total already turned into a string by the caller, and uses the server order
	 * code as out_trade_no.
	 */
	private void buildPayEntity(String name, String body, String totalPrice, String trade_no)
	{
		payEntity = new PayEntity();
		payEntity.setSubject(name);
		payEntity.setBody(body);
		payEntity.setOut_trade_no(trade_no);
		payEntity.setTotal_fee(totalPrice);
	}

	private void baoPay()
	{
		// Does nothing when payEntity is unset; getOrderCode always builds it before it calls
		// uploadOrder.
		if (payEntity != null)
		{
			PayService serive = new PayService(payEntity, BabyConfirmOrderActivity.this, new PayService.CallBack()
			{

				// On success, points are requested with type "3" before the toast, and isPaying is
				// cleared before any screens are closed.
				public void success(String msg)
				{
					 //支付完成增加积分
					addIntegral("3");
					base.toast(msg);
					
					isPaying = false;
					
					// 支付完成操作
					if (type == TYPE_READ)
					{
						// Walks the app-wide activity registry and finishes every registered entry
						// of this class, setting MyApplication.isPaying first.
						for (int i = 0; i < MyApplication.activityList.size(); i++)
						{
							ActivityFiled filed = MyApplication.activityList.get(i);
							if (filed.getName().equals("com.torrelia.core.activity.BabyConfirmOrderActivity"))
							{
								MyApplication.isPaying = true;
								filed.getActivity().finish();// 关闭自己
							}
						}
					}
					else if (type == TYPE_TOY)
					{
						// For toys, finishes the registered BabyToyAddressActivity entries, and
						// for this class's entries opens the order list with GOODSTYPE 2 before
						// finishing.
						for (int i = 0; i < MyApplication.activityList.size(); i++)
						{
							ActivityFiled filed = MyApplication.activityList.get(i);
							if (filed.getName().equals("com.torrelia.core.activity.BabyToyAddressActivity"))
							{
								filed.getActivity().finish();// 关闭上一次activity

							}
							else if (filed.getName().equals("com.torrelia.core.activity.BabyConfirmOrderActivity"))
							{

								// 跳转到我的订单界面
								Intent intent = new Intent(BabyConfirmOrderActivity.this, BabyMyGoodsActivity.class);
								intent.putExtra("GOODSTYPE", 2);
								startActivity(intent);

								filed.getActivity().finish();// 关闭
							}
						}
					}
				}

				// Leaves isPaying set, so the confirm button stays blocked while the result is
				// still pending.
				public void paying(String msg)
				{
					
					base.toast(msg);

				}

				public void failure(String msg)
				{
					base.toast(msg);
					
					isPaying = false;
				}

				// Treated like a failure for the flag: the message is shown and the button is
				// enabled again.
				public void check(String msg)
				{
					base.toast(msg);
					isPaying = false;
				}
			});
			serive.pay();
		}
	}

	/**
	 * 微信支付：结果回到 WXPayEntryActivity，extData 为 订单号:商品id:9
	 */
	private void weixinPay()
	{
		PayReq req = new PayReq();
		req.appId = "WX_APP_ID_PLACEHOLDER";
		// For order code "A1" and items with ids 5 and 7 this gives "A1:5,7:9".
		req.extData = orderCode + ":" + buildMessageid() + ":9";
		// The API is created and registered with the same app id as the request before sendReq is
		// called.
		IWXAPI api = WXAPIFactory.createWXAPI(this, req.appId, true);
		api.registerApp(req.appId);
		api.sendReq(req);
	}

	
	/**
	 * 获得订单的orderCode
	 */
	private void getOrderCode(){
		NetRequest request = new NetRequest();
		LinkedHashMap<String, String> map = WebService.getParams(this);
		request.map = map;
		request.setUrl("getOrderCodeApp.action");
		
		WebService task = new WebService(this, request, new WebService.CallBack()
		{
			@Override
			public void success(JsonObject result)
			{
				// Falls back to the default given here when the response has no ordercode.
				orderCode = GUtils.getString(result, "ordercode", "123456789123456");

				if(type == TYPE_READ){
					// The subject and body come from entityObject's list even on the read path,
					// which works because buildPayObject wrapped entity in that list.
					buildPayEntity(buildSbject(),buildBody(),entity.getTotalPrice()+"",orderCode);
				}else {
					
					buildPayEntity(buildSbject(),buildBody(),entityObject.getToatalPrice()+"",orderCode);
				}
				
				String remarks = "";
				
				// Remarks come only from the toy screen, where toy_words is bound; on the read
				// path it stays an empty string.
				if(type == TYPE_TOY){
					
					remarks = toy_words.getText().toString();
					
					if(TextUtils.isEmpty(remarks)){
						remarks = "";
					}
				}
				
				// Arguments map by position to uploadOrder's parameters; paytype is fixed at "1",
				// and the address fields are read from entityObject in both modes.
				uploadOrder(buildMessageid(),buildNum(),"1",payEntity.getOut_trade_no(),payEntity.getSubject(),
						payEntity.getTotal_fee(),payEntity.getBody(),entityObject.getAddress().getPhone(),
						entityObject.getAddress().getName(),entityObject.getAddress().getDetails(),remarks,
						entityObject.getAddress().getCode(),entityObject.getAddress().getMessageid(),paypackage+"");
			}
			
			@Override
			public void failure(String result)
			{
				base.toast(result);
				isPaying = false;
			}
			@Override
			public void success2(JSONObject result){}
		});
		task.setDialogMessage("正在生成订单，请稍后！");
		task.startTask();
	}
	
	/**
	 * 在支付之前，需要将订单信息写入后台数据库，便于后台管理
	 */
	private void uploadOrder(String messageid ,String message_sum,String paytype,String out_trade_no,String subject,
			String total_fe,String body,String tel,String name,String address,String remark,String postCode,
			String receivingid,String paypackage)
	{
		NetRequest request = new NetRequest();
		LinkedHashMap<String, String> map = WebService.getParams(this);
		// Added to the shared parameters from WebService.getParams; LinkedHashMap keeps them in
		// insertion order.
		map.put("messageid", messageid);
		map.put("message_sum", message_sum);
		map.put("isapp", "1");
		map.put("paytype", paytype);
		map.put("out_trade_no", out_trade_no);
		map.put("subject", subject);
		map.put("total_fe", total_fe);
		map.put("tel", tel);
		map.put("name", name);
		map.put("address", address);
		map.put("remark", remark);
		map.put("postalcode", postCode);
		map.put("receivingid", receivingid);
		map.put("system", "android");
		map.put("paypackage", paypackage);
		
		request.map = map;
		request.setUrl("app/saveLoggingRechargeTAlipay.action");

		WebService task = new WebService(this, request, new WebService.CallBack()
		{
			public void success2(JSONObject result){}
			@Override
			public void success(JsonObject result)
			{
				// Payment starts only after the order record is saved, so the server already has
				// the out_trade_no that the payment carries.
				switch (payType)
				{
				case TYPE_ZHIFUBAO:
					baoPay();
					break;
				case TYPE_WEIXIN:
					// Unlike the PayService path, no result arrives on this screen, so the flag is
					// cleared as soon as the request is sent.
					weixinPay();
					// 结果回到 WXPayEntryActivity，本界面可以再次支付
					isPaying = false;
					break;

				default:
					break;
				}
			}
			@Override
			public void failure(String result)
			{
				base.toast(result);
				isPaying = false;
			}
		});
		task.setDialogMessage("正在处理订单，请稍后！");
		task.startTask();
	}

	/**
	 * 解决listview不能显示所有数据的问题 必须传入的是listView adapter
	 * 
	 * @param listView
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView)
	{

		// Sizes the ListView to show every row at once: each row is measured, the heights are
		// summed, and the total is set as the view's layout height.
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null)
		{
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++)
		{
			// A null convertView makes the adapter build a new row just for measuring.
			View listItem = listAdapter.getView(i, null, listView);

			// Rows may be as wide as the list but not wider, and their height is left unbounded so
			// each reports its full natural height.
			int width = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
			int height = View.MeasureSpec.UNSPECIFIED;
			// 计算子项View 的宽高
			listItem.measure(width, height);
			// 计算所有子项的高度
			totalHeight += listItem.getMeasuredHeight();
		}

		// Adds one divider between each pair of rows: 3 rows of 100 px with a 2 px divider give
		// 300 + 2 × 2 = 304 px.
		ViewGroup.LayoutParams params = listView.getLayoutParams();

		/**
		 * listView.getDividerHeight()获取子项间分隔符占用的高度 params.height最后得到整个ListView完整显示需要的高度
		 */
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));

		listView.setLayoutParams(params);
	}

	/**
	 * Builds each row from scratch for every call, without reusing convertView, and shortens long
	 * names and texts before display.
	 */
	class PayAdapter extends MyBaseAdapter<BabyGoodsDetailsEntity>
	{
		@SuppressLint("InflateParams")
		public View ininView(int position, View convertView, ViewGroup parent)
		{
			BabyGoodsDetailsEntity entity = getDataItem(position);
			View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.baby_pay_item, null);
			ImageView toy_icon = (ImageView) view.findViewById(R.id.baby_toy_confirm_order_icon);
			TextView toy_title = (TextView) view.findViewById(R.id.baby_toy_confirm_order_title);
			TextView toy_content = (TextView) view.findViewById(R.id.baby_toy_confirm_order_content);
			TextView toy_price = (TextView) view.findViewById(R.id.baby_toy_confirm_order_status);
			TextView toy_num = (TextView) view.findViewById(R.id.baby_toy_confirm_order_num);

			Log.i("PayAdapter", "-Imageurl-->" + entity.getImages());
			ImageUtil.Showbitmap(entity.getImages(), toy_icon);
			// Names longer than 11 characters are cut to their first 8 plus "...", so a
			// 17-character name shows as 11 characters.
			if (entity.getName().length() > 11)
			{
				toy_title.setText(entity.getName().substring(0, 8) + "...");
			}
			else
			{
				toy_title.setText(entity.getName());
			}

			if (entity.getText().length() > 25)
			{
				toy_content.setText(entity.getText().substring(0, 22) + "...");
			}
			else
			{
				toy_content.setText(entity.getText());
			}

			toy_price.setText("￥ " + entity.getPrice());
			toy_num.setText("x " + entity.getBuyNum());
			return view;
		}

		/**
		 * Joins the item's messageid with its position, e.g. id 42 at position 3 gives "423", so
		 * repeated items get different keys.
		 */
		public String getPrimaryKey(int position)
		{
			BabyGoodsDetailsEntity entity = getDataItem(position);
			return String.valueOf(entity.getMessageid()) + position;
		}
	}

	/**
	 * 建立一个PayObject对象
	 */
	private void buildPayObject()
	{
		// A null entity leaves an empty list, and the join builders then return empty strings.
		List<BabyGoodsDetailsEntity> list = new ArrayList<BabyGoodsDetailsEntity>();
		if (entity != null)
		{
			list.add(entity);
		}

		entityObject.setList(list);
	}

	/**
	 * 建立messageids
	 * @return
	 */
	private String buildMessageid()
	{
		// Same comma joining as buildSbject, over messageids; for ids 5 and 7 the result is "5,7",
		// used both in uploadOrder and in the weixin extData.
		StringBuffer messageid = new StringBuffer();
		List<BabyGoodsDetailsEntity> list = entityObject.getList();
		for (int i = 0; i < list.size(); i++)
		{
			if (i != list.size() - 1)
			{
				messageid.append(list.get(i).getMessageid()).append(",");
			}
			else
			{
				messageid.append(list.get(i).getMessageid());
			}
		}
		return messageid.toString();
	}
	
	/**
	 * 建立购物数量
	 * @return
	 */
	private String buildNum(){
		// Same joining over buy counts, in the same order as buildMessageid, so the nth count
		// belongs to the nth id.
		StringBuffer num = new StringBuffer();
		List<BabyGoodsDetailsEntity> list = entityObject.getList();
		for (int i = 0; i < list.size(); i++)
		{
			if (i != list.size() - 1)
			{
				num.append(list.get(i).getBuyNum()).append(",");
			}
			else
			{
				num.append(list.get(i).getBuyNum());
			}
		}
		return num.toString();
	}

	/**
	 * * 判断玩具地址是否可以申请修改
	 */
	private void isAddressCanModify()
	{
		// Hides the modify link when no address is stored, or when both its name and address are
		// empty; otherwise its visibility is left as the layout set it.
		if (MyApplication.address == null)
		{
			toy_address_modify.setVisibility(View.GONE);
		}
		else
		{
			String name = MyApplication.address.name;
			String address = MyApplication.address.getAddress();
			if (TextUtils.isEmpty(name) && TextUtils.isEmpty(address))
			{
				toy_address_modify.setVisibility(View.GONE);
			}
		}

	}
	
	
	/**
	 * 完成一次付款后，增加积分
	 */
	private void addIntegral(String type)
	{
		// Runs without a dialog and with empty callbacks, so its result is never seen. The
		// parameter hides the screen's type field inside this method.
		NetRequest request = new NetRequest();
		LinkedHashMap<String, String> map = WebService.getParams(this);
		map.put("type", type);
		request.map = map;
		request.isShowDialog = false;
		request.setUrl("integralApp.action");

		WebService task = new WebService(this, request, new WebService.CallBack()
		{
			public void success2(JSONObject result){}
			@Override
			public void success(JsonObject result){}
			@Override
			public void failure(String result){}
		});
		task.startTask();
	}
}
