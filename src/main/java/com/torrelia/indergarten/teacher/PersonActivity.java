/*
 * Binds BasePersonActivity to the teacher role and supplies its two navigation targets. openLogin
 * stops JPush delivery and opens LoginActivity, and loginSuccessOpenAvtivity opens
 * TabMainActivity.
 */
package com.torrelia.indergarten.teacher;

import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.torrelia.core.activity.BasePersonActivity;
import com.torrelia.core.type.RoleType;

public class PersonActivity extends BasePersonActivity {

    @Override
    public void openLogin() {
        // Stopped before leaving for login; LoginActivity resumes push after the next successful
        // login.
        JPushInterface.stopPush(getApplicationContext());
        Intent intent = new Intent();
        intent.setClass(PersonActivity.this, LoginActivity.class);
        PersonActivity.this.startActivity(intent);

    }

    @Override
    public RoleType roleType() {
        return RoleType.TEACHER;
    }

    @Override
    public void loginSuccessOpenAvtivity() {
        Intent intent = new Intent(PersonActivity.this, TabMainActivity.class);
        PersonActivity.this.startActivity(intent);

    }
}
