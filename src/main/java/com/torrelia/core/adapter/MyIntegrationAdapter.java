/*
 * Fills one row of the points history from a MyIntegrationEntity with its reason, time and score.
 * The view, item and position are passed in to handleView, and Tadapter receives the activity, row
 * layout and list at construction.
 */
package com.torrelia.core.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torrelia.core.activity.BaseActivity;
import com.torrelia.core.entity.MyIntegrationEntity;
import com.torrelia.indergarten.core.R;

import java.util.List;

/**
 * 我的积分明细：得分原因、时间、分数
 */
public class MyIntegrationAdapter extends Tadapter<MyIntegrationEntity> {

	public MyIntegrationAdapter(BaseActivity activity, int layoutRes, List<MyIntegrationEntity> date) {
		super(activity, layoutRes, date);
	}

	/**
	 * The score is shown with a plus sign in front, so "5" appears as "+5".
	 */
	@Override
	public View handleView(ViewGroup parent, View converView, MyIntegrationEntity t, int position, Activity activity) {
		((TextView) converView.findViewById(R.id.integeration_item_type)).setText(t.type);
		((TextView) converView.findViewById(R.id.integeration_item_time)).setText(t.time);
		((TextView) converView.findViewById(R.id.integeration_item_score)).setText("+" + t.score);
		return converView;
	}
}
