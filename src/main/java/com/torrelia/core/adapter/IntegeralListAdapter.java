/*
 * Binds ranking rows with rank, avatar, name, score, task state and a reward amount. The rank is
 * the row position plus one, so the list must already be in ranking order.
 */
package com.torrelia.core.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrelia.core.activity.BaseActivity;
import com.torrelia.core.entity.IntegralListEntity;
import com.torrelia.indergarten.core.R;

import java.util.List;

/**
 * 积分排行榜：名次、头像、姓名、积分、任务是否完成、排行奖励
 */
public class IntegeralListAdapter extends Tadapter<IntegralListEntity> {

	public IntegeralListAdapter(BaseActivity activity, int layoutRes, List<IntegralListEntity> date) {
		super(activity, layoutRes, date);
	}

	@Override
	public View handleView(ViewGroup parent, View converView, IntegralListEntity t, int position, Activity activity) {
		((TextView) converView.findViewById(R.id.integral_item_rank)).setText(String.valueOf(position + 1));
		diapaly(t.icon, (ImageView) converView.findViewById(R.id.integral_item_icon));
		((TextView) converView.findViewById(R.id.integral_item_name)).setText(t.name);
		((TextView) converView.findViewById(R.id.integral_item_score)).setText(t.score);
		((TextView) converView.findViewById(R.id.integral_item_task)).setText("1".equals(t.isTaskComplete) ? "任务已完成" : "任务未完成");
		// A reward of "50" shows "￥50", while an empty or "0" reward hides the view.
		TextView reward = (TextView) converView.findViewById(R.id.integral_item_reward);
		// 只有前几名有排行奖励
		if (!TextUtils.isEmpty(t.rankReward) && !"0".equals(t.rankReward)) {
			reward.setText("￥" + t.rankReward);
			reward.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the reward's space, so rows with and without a
			// reward line up.
			reward.setVisibility(View.INVISIBLE);
		}
		return converView;
	}
}
