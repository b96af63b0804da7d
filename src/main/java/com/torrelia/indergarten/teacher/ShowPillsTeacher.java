/*
 * Teacher variant of ShowPills that returns RoleType.TEACHER.
 */
package com.torrelia.indergarten.teacher;

import com.torrelia.core.activity.ShowPills;
import com.torrelia.core.type.RoleType;

public class ShowPillsTeacher extends ShowPills {

	@Override
	public RoleType RoleType() {
		return RoleType.TEACHER;
	}
}
