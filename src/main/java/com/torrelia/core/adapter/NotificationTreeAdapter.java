/*
 * Shows selectable contacts with an icon, a name and a phone number, and lets the user toggle each
 * one's selection from a click area. The selected flag lives on the Node, so the choice survives
 * rebinding and can be read back from the data list.
 */
package com.torrelia.core.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrelia.core.activity.BaseActivity;
import com.torrelia.core.entity.Node;
import com.torrelia.indergarten.core.R;

import java.util.List;

public class NotificationTreeAdapter extends Tadapter<Node> {
	public NotificationTreeAdapter(BaseActivity activity, int layoutRes,
			List<Node> date) {
		super(activity, layoutRes, date);
	}

	/**
	 * No primary key is overridden here, so Tadapter inflates and binds a fresh row on every
	 * getView.
	 */
	@Override
	public View handleView(ViewGroup parent, View converView, final Node t, int position,
			Activity activity) {
		ImageView img=(ImageView) converView.findViewById(R.id.treelist_img);
		TextView name=(TextView) converView.findViewById(R.id.treelist_name);
		TextView tel=(TextView) converView.findViewById(R.id.treelist_tel);
		final ImageView click=(ImageView) converView.findViewById(R.id.treelist_click);
		LinearLayout lin=(LinearLayout) converView.findViewById(R.id.treelist_click_lin);
		diapaly(t.getIcon(), img);
		name.setText(t.getName());
		tel.setText(t.getTel());
		// The icon shows the stored state first, so a rebound row matches its Node.
		if(t.isSelected()){
			click.setBackgroundResource(R.drawable.notifacation_select_ok);
		}else{
			click.setBackgroundResource(R.drawable.notifacation_select_no);
		}
		lin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The Node's flag and its icon flip together in place, without notifying the
				// adapter, so only this row's image changes.
				if(t.isSelected()){
					click.setBackgroundResource(R.drawable.notifacation_select_no);
					t.setSelected(false);
				}else{
					click.setBackgroundResource(R.drawable.notifacation_select_ok);
					t.setSelected(true);
				}
				
			}
		});
		return converView;
	}
}
