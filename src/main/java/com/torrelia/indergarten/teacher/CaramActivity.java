/*
 * Binds BaseCaramActivity to the teacher role by returning RoleType.TEACHER from roleType.
 */
package com.torrelia.indergarten.teacher;

import com.torrelia.core.activity.BaseCaramActivity;
import com.torrelia.core.type.RoleType;

public class CaramActivity extends BaseCaramActivity {

    @Override
    public RoleType roleType() {
        return RoleType.TEACHER;
    }

}
