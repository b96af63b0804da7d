/*
 * Teacher home screen: supplies the five tab intents keyed by name, opens LoginActivity when
 * asked, and reports the TEACHER role.
 */
package com.torrelia.indergarten.teacher;

import android.content.Intent;

import com.torrelia.core.activity.BabyCommunityActivity;
import com.torrelia.core.activity.BaseTabMainActivity;
import com.torrelia.core.type.RoleType;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 主Activity
 * 
 */
public class TabMainActivity extends BaseTabMainActivity {

	@Override
	public Map<String, Intent> getTabIntents() {
		// LinkedHashMap keeps insertion order, so iterating the map yields the tabs in the order
		// they are put.
		Map<String, Intent> map = new LinkedHashMap<String, Intent>();
		map.put("CLASS_BLOG", new Intent(this, ClassBlogActivity.class));
		map.put("FOOD_BLOG", new Intent(this, BabyCommunityActivity.class));
		map.put("SCHOOL_NOTICE", new Intent(this, SchoolNoticeActivity.class));
		map.put("INSCHOOL", new Intent(this, StudentAttendanceActivity.class));
		map.put("MORE", new Intent(this, MoreActivity.class));

		return map;
	}

	@Override
	public void openLogin() {
		Intent intent = new Intent();
		intent.setClass(TabMainActivity.this, LoginActivity.class);
		startActivity(intent);

	}

	@Override
	public RoleType roleType() {
		return RoleType.TEACHER;
	}

}
