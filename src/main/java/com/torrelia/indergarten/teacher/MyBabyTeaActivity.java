/*
 * Teacher-role version of MyBabyActivity. It reports RoleType.TEACHER and supplies the teacher
 * screens for login, the main tabs after login, the rank list and the points page, plus the push
 * shutdown step.
 */
package com.torrelia.indergarten.teacher;

import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.torrelia.core.activity.MyBabyActivity;
import com.torrelia.core.application.MyApplication;
import com.torrelia.core.type.RoleType;

public class MyBabyTeaActivity extends MyBabyActivity {

	private MyApplication application;
	
	@Override
	public void openLogin() {
		// Push delivery is stopped before the login screen is shown.
		JPushInterface.stopPush(getApplicationContext());
		Intent intent = new Intent();
		intent.setClass(MyBabyTeaActivity.this, LoginActivity.class);
		startActivity(intent);
	}

	@Override
	public RoleType roleType() {
		return RoleType.TEACHER;
	}

	@Override
	public void loginSuccessOpenAvtivity() {
		Intent intent = new Intent(MyBabyTeaActivity.this,
				TabMainActivity.class);
		startActivity(intent);
	}

	@Override
	public void stopJPush() {
		// The application instance is fetched on each call and kept in the field.
		application = MyApplication.getInstance();
		application.unRegisterJPust();
	}

	@Override
	public Intent onIntentRank() {
		return new Intent(MyBabyTeaActivity.this,
				IntegralListActivity.class);
	}

	@Override
	public Intent onIntentJiFen() {
		return new Intent(MyBabyTeaActivity.this,
				BabyMyIntegralActivity.class);
	}

}
