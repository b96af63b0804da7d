/*
 * Covers the personal screen: showing the stored teacher, changing the password through its
 * dialog, and logging out. open first proves the account can log in on the server, then stores the
 * login and builds the screen. change fills the dialog and returns its tip text, which is empty
 * when the change went through and closed the dialog.
 */
package com.torrelia.indergarten.teacher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.torrelia.core.service.UserService;
import com.torrelia.indergarten.core.R;
import com.torrelia.test.ServerTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class PersonActivityTest extends ServerTestCase {

	private PersonActivity open(String userid, String pwd) {
		// Status "1" marks a successful server login; the assertion stops a test early if the
		// account no longer logs in.
		assertEquals("1", new UserService(RuntimeEnvironment.getApplication()).login(userid, pwd, "", "1.0", "test").status);
		login();
		return Robolectric.buildActivity(PersonActivity.class).setup().get();
	}

	private String change(PersonActivity person, String oldpwd, String newpwd, String again) {
		person.findViewById(R.id.id_person_pwd_ll).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.id_modifypwd_oldpwd)).setText(oldpwd);
		((EditText) dialog.findViewById(R.id.id_modifypwd_newpwd)).setText(newpwd);
		((EditText) dialog.findViewById(R.id.id_modifypwd_newpwd_ok)).setText(again);
		dialog.findViewById(R.id.id_modifypwd_ok).performClick();
		TextView tip = (TextView) dialog.findViewById(R.id.id_modifypwd_tip);
		// Either outcome ends the wait: a refused change writes a tip and keeps the dialog open,
		// while a successful one closes it.
		waitFor(() -> !dialog.isShowing() || tip.getText().length() > 0);
		return tip.getText().toString();
	}

	@Test
	public void showsTheUserAndChangesThePassword() {
		PersonActivity person = open(TEACHER, PASSWORD);
		assertEquals("王晓燕", ((TextView) person.findViewById(R.id.id_person_name)).getText().toString());
		assertEquals("小一班", ((TextView) person.findViewById(R.id.id_person_class)).getText().toString());
		// A mismatched repeat is refused first, then a wrong old password, and only the third call
		// really changes the password.
		assertEquals("两次输入的新密码不一致", change(person, PASSWORD, "111111", "222222"));
		assertEquals("原密码错误", change(person, "000000", "111111", "111111"));
		assertEquals("", change(person, PASSWORD, "111111", "111111"));
		// A successful change clears the stored password and goes back to TabMainActivity, and the
		// server must accept the new password.
		assertEquals("", pre.getUser().getUserPassword());
		assertEquals(TabMainActivity.class.getName(), shadowOf(person).getNextStartedActivity().getComponent().getClassName());
		assertEquals("1", new UserService(person).login(TEACHER, "111111", "", "1.0", "test").status);
	}

	@Test
	public void logoutStopsPushClearsTheUserAndReturnsToLogin() {
		// The server is started once per class, and the other test changes TEACHER's password on
		// it, so logout uses a different account and does not depend on test order.
		PersonActivity person = open("13800000003", PASSWORD);
		person.findViewById(R.id.id_person_logout).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Logout turns push off in the background, so the test waits for it before checking the
		// cleared user and the login screen.
		waitFor(() -> JPushInterface.isPushStopped(null));
		assertEquals("", pre.getUser().getUserid());
		assertEquals(LoginActivity.class.getName(), shadowOf(person).getNextStartedActivity().getComponent().getClassName());
	}
}
