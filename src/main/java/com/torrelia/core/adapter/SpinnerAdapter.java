/*
 * Lists string options for a popup drop-down. Each row shows its option and, when tapped, passes
 * the option, its position and the PopupWindow given at construction to the SpinnerCallBack. What
 * happens next is up to the callback.
 */
package com.torrelia.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torrelia.core.utils.ViewUtils;
import com.torrelia.indergarten.core.R;

/**
 * 下拉选择框的选项，点击时把选项和位置交给 SpinnerCallBack
 */
public class SpinnerAdapter extends MyBaseAdapter<String> {
	private final Context context;
	private final ViewUtils.SpinnerCallBack mCallBack;
	private final PopupWindow pop;

	public SpinnerAdapter(Context context, ViewUtils.SpinnerCallBack mCallBack, PopupWindow pop) {
		this.context = context;
		this.mCallBack = mCallBack;
		this.pop = pop;
	}

	@Override
	public View ininView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.spinner_item, parent, false);
		}
		final String value = getDataItem(position);
		((TextView) convertView.findViewById(R.id.spinner_text)).setText(value);
		// The listener is set again on every bind, so a recycled row reports its current value and
		// position, not those of the row it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallBack.onclick(value, position, pop);
			}
		});
		return convertView;
	}
}
