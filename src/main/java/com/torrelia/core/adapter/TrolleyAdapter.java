/*
 * Renders the shopping cart rows and turns row taps into callbacks. Selection and quantity changes
 * go to CallBack, and the adapter only redraws afterwards. It never changes the item itself, so a
 * row shows the new state only if the callback updates the item first. Deleting sends a request to
 * the server with the item's messageid and passes the server's describe text to onDelete; the
 * local list is left as it is.
 */
package com.torrelia.core.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.torrelia.core.activity.BaseActivity;
import com.torrelia.core.entity.BabyGoodsDetailsEntity;
import com.torrelia.core.entity.NetRequest;
import com.torrelia.core.service.WebService;
import com.torrelia.core.utils.GUtils;
import com.torrelia.indergarten.core.R;

import java.util.LinkedHashMap;

import org.json.JSONObject;

/**
 * 购物车列表：选中、数量加减、删除（删除在服务器上进行）
 */
public class TrolleyAdapter extends MyBaseAdapter<BabyGoodsDetailsEntity> {
	private BaseActivity activity;
	private CallBack callBack;

	public TrolleyAdapter(BaseActivity activity) {
		this.activity = activity;
	}

	public void setCallBack(CallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	public View ininView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.baby_trolley_item, parent, false);
		}
		final BabyGoodsDetailsEntity item = getDataItem(position);
		// buyNum is parsed at bind time and captured by the plus and minus listeners. If the value
		// is not an integer, Integer.parseInt throws and the row cannot bind.
		final int num = Integer.parseInt(item.getBuyNum());
		TextView select = (TextView) convertView.findViewById(R.id.baby_trolley_select);
		select.setBackgroundResource(item.isSelected() ? R.drawable.baby_toy_selector_ok : R.drawable.baby_toy_selector_failure);
		select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callBack.onSelected(!item.isSelected(), position);
				notifyDataSetChanged();
			}
		});
		imageLoader.displayImage(item.getImages(), (ImageView) convertView.findViewById(R.id.baby_trolley_img), fadeIn_options);
		((TextView) convertView.findViewById(R.id.baby_trolley_title)).setText(item.getName());
		((TextView) convertView.findViewById(R.id.baby_trolley_price)).setText("￥" + item.getPrice());
		((TextView) convertView.findViewById(R.id.baby_trolley_num)).setText(item.getBuyNum());
		convertView.findViewById(R.id.baby_trolley_reduce).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The minus button does nothing at 1, so it never asks for fewer than one. For
				// example, with buyNum "1" a tap is ignored, and with "3" onNum receives 2.
				if (num > 1) {
					callBack.onNum(num - 1, position);
					notifyDataSetChanged();
				}
			}
		});
		convertView.findViewById(R.id.baby_trolley_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callBack.onNum(num + 1, position);
				notifyDataSetChanged();
			}
		});
		convertView.findViewById(R.id.baby_trolley_del).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delete(item.getMessageid());
			}
		});
		return convertView;
	}

	/**
	 * 从购物车删除，成功后把服务器的提示交给 onDelete
	 */
	private void delete(String messageid) {
		NetRequest request = new NetRequest();
		// Starts from the map WebService.getParams returns for this activity and adds the cart
		// item's messageid. The request's own default map is then replaced by this one.
		LinkedHashMap<String, String> map = WebService.getParams(activity);
		map.put("messageid", messageid);
		request.map = map;
		request.setUrl("deleteTrolleyApp.action");
		new WebService(activity, request, new WebService.CallBack() {
			@Override
			public void success(JsonObject result) {
				callBack.onDelete(GUtils.getString(result, "describe"));
			}

			@Override
			public void success2(JSONObject result) {
			}

			@Override
			public void failure(String message) {
				// On failure the server message is shown as a toast and onDelete is not called.
				activity.getBase().toast(message);
			}
		}).startTask();
	}

	/**
	 * 购物车操作回调，position 为 init 所给列表中的位置
	 */
	public interface CallBack {
		void onSelected(boolean issected, int position);

		void onNum(int num, int position);

		void onDelete(String describe);
	}
}
