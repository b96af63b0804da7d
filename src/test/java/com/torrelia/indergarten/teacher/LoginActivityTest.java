/*
 * Drives the teacher login screen against the local server from ServerTestCase. open clears any
 * stored user and builds the activity, and type fills both fields and clicks login. Each test then
 * waits on the main looper until the screen finishes or a toast or dialog appears. The tests cover
 * a normal login with push setup, refused input, choosing among several schools, and resetting a
 * forgotten password.
 */
package com.torrelia.indergarten.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import cn.jpush.android.api.JPushInterface;

import com.torrelia.indergarten.core.R;
import com.torrelia.test.ServerTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.Set;

import server.Endpoint;
import server.KindergartenServer;

public class LoginActivityTest extends ServerTestCase {

	private LoginActivity open() {
		// Starting with no stored user means the later checks on pre.getUser() can only pass
		// through a real login, not through a user left behind by login().
		pre.clearUserIdInfo();
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	private void type(LoginActivity login, String userid, String pwd) {
		((EditText) login.findViewById(R.id.id_login_username)).setText(userid);
		((EditText) login.findViewById(R.id.id_login_userpwd)).setText(pwd);
		login.findViewById(R.id.id_login).performClick();
	}

	@Test
	public void loginStoresTheUserSetsUpPushAndOpensTheTabs() {
		// Push is stopped first so that the later isPushStopped check proves the login turned it
		// back on.
		JPushInterface.stopPush(null);
		LoginActivity login = open();
		type(login, TEACHER, PASSWORD);
		waitFor(login::isFinishing);
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(TabMainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(TEACHER, pre.getUser().getUserid());
		assertEquals(BUSINESSID, pre.getUser().getBusinessid());
		// After login, the password must not be kept under this key in the "user" preferences.
		assertFalse(login.getSharedPreferences("user", 0).contains("LoginPassword"));
		assertFalse(JPushInterface.isPushStopped(null));
		assertEquals(TEACHER, JPushInterface.getAlias());
		assertEquals(Set.of("wwwyouxintcom"), JPushInterface.getTags());
		// Notification builder 2 must be registered with the icon view id from the kindergarten
		// layout.
		assertEquals(com.torrelia.mj.kindergarten.R.id.id_notification_icon, JPushInterface.getPushNotificationBuilder(2).iconViewId);
	}

	@Test
	public void wrongOrEmptyPasswordIsRefused() {
		LoginActivity login = open();
		// An empty password is refused on the spot with a toast, so no wait is needed here; the
		// wrong password needs a server round trip, hence the waitFor.
		type(login, TEACHER, "");
		assertEquals("手机号或密码不能为空", ShadowToast.getTextOfLatestToast());
		type(login, TEACHER, "wrong");
		waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		// A refused login leaves the stored user id empty.
		assertEquals("", pre.getUser().getUserid());
	}

	@Test
	public void severalSchoolsAreChosenFirst() throws Exception {
		// A second server on a free port (0) is used so that this test alone can override the
		// login answer.
		KindergartenServer own = KindergartenServer.start(0, null);
		pre.setServerIP(own.url());
		// Two schools in the reply make the activity show a list instead of finishing; item 1
		// carries BUSINESSID, which is what must end up stored.
		own.add("loginqueryObjectApp.action", (params, files) -> Endpoint.ok(List.of(
				Map.of("businessid", "9009", "schoolname", "星星幼儿园", "gradename", "", "classname", "", "studentname", ""),
				Map.of("businessid", BUSINESSID, "schoolname", "阳光幼儿园", "gradename", "小班", "classname", "小一班",
						"studentname", ""))));
		LoginActivity login = open();
		type(login, TEACHER, PASSWORD);
		// Only an AlertDialog with a list view ends the wait, so any other dialog shown earlier is
		// passed over.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
		ListView schools = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		assertEquals(2, schools.getCount());
		shadowOf(schools).performItemClick(1);
		waitFor(login::isFinishing);
		assertEquals(BUSINESSID, pre.getUser().getBusinessid());
		own.stop();
	}

	@Test
	public void forgottenPasswordIsResetToThePhonesLastDigits() {
		LoginActivity login = open();
		login.findViewById(R.id.id_login_forget_pwd).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.id_forgetpwd_phone)).setText("13800000002");
		((EditText) dialog.findViewById(R.id.id_forgetpwd_name)).setText("陈静");
		dialog.findViewById(R.id.id_forgetpwd_ok).performClick();
		waitFor(() -> !dialog.isShowing());
		// The reset toast must show the phone's last six digits, and logging in with them must
		// then succeed.
		assertTrue(ShadowToast.getTextOfLatestToast().contains("000002"));
		type(login, "13800000002", "000002");
		waitFor(login::isFinishing);
	}
}
