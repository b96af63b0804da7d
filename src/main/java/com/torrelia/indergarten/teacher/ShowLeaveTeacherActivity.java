/*
 * Teacher variant of the leave screen: sets the title text and title bar and returns
 * RoleType.TEACHER from getRope.
 */
package com.torrelia.indergarten.teacher;

import android.os.Bundle;

import com.torrelia.core.activity.ShowLeaveActivity;
import com.torrelia.core.type.RoleType;

public class ShowLeaveTeacherActivity extends ShowLeaveActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText("请假");
		setTitleShow(true, false);
	}

	@Override
	public RoleType getRope() {
		return RoleType.TEACHER;
	}
}
