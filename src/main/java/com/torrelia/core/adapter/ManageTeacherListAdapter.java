/*
 * Adapter for teacher-management entries built on Tadapter; handleView returns the row view
 * unchanged, so each row shows only what its layout contains and no entity data is bound.
 */
package com.torrelia.core.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.torrelia.core.activity.BaseActivity;
import com.torrelia.core.entity.ManageTeacherEntity;

import java.util.List;

public class ManageTeacherListAdapter extends Tadapter<ManageTeacherEntity> {
	public ManageTeacherListAdapter(BaseActivity activity, int layoutRes,
			List<ManageTeacherEntity> date) {
		super(activity, layoutRes, date);
	}

	@Override
	public View handleView(ViewGroup parent, View converView, ManageTeacherEntity t,
			int position, Activity activity) {
		return converView;
	}

	
	
}
