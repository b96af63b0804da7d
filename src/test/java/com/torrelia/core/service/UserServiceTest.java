/*
 * Exercises UserService against the test server from ServerTestCase. A successful login stores the
 * user and the address book on the device, and a refused login leaves that stored record
 * untouched. After a password change only the new password logs in, and the account query and
 * reset return the server's account data. Every call goes through a fresh UserService from
 * service(), so each check reads state that a different instance wrote.
 */
package com.torrelia.core.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrelia.core.result.Result;
import com.torrelia.core.result.ResultLoginQuery;
import com.torrelia.core.result.ResultUser;
import com.torrelia.test.ServerTestCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class UserServiceTest extends ServerTestCase {

	/**
	 * A new instance for every call, bound to the Robolectric application, so nothing can be
	 * carried over in the service object itself.
	 */
	private UserService service() {
		return new UserService(RuntimeEnvironment.getApplication());
	}

	@Test
	public void loginStoresTheUserAndAddressBook() {
		ResultUser result = service().login(TEACHER, PASSWORD, "imei", "1.0", "test");
		assertEquals("1", result.status);
		ResultUser stored = service().queryLoaclUserinfo(TEACHER);
		assertEquals("王晓燕", stored.name);
		assertEquals("小一班", stored.classname);
		// The empty filter returns the whole address book, while a name filter narrows it to
		// exactly one entry.
		assertTrue(service().queryAddressBooks(TEACHER, "").size() > 0);
		assertEquals(1, service().queryAddressBooks(TEACHER, "陈静").size());
	}

	@Test
	public void wrongPasswordIsRefusedAndKeepsTheStoredUser() {
		service().login(TEACHER, PASSWORD, "imei", "1.0", "test");
		ResultUser result = service().login(TEACHER, "wrong", "imei", "1.0", "test");
		assertEquals("0", result.status);
		assertEquals("用户名或密码错误", result.describe);
		// The name read back after the refused login is still the one stored by the first,
		// successful login.
		assertEquals("王晓燕", service().queryLoaclUserinfo(TEACHER).name);
	}

	@Test
	public void onlyTheNewPasswordLogsInAfterAChange() {
		// The third argument is the new password and the fourth the current one. "000000" is not
		// the current password, so the server refuses the change with its wrong-old-password text.
		Result wrongOld = service().updatePwd("13800000002", "imei", "654321", "000000");
		assertEquals("原密码错误", wrongOld.describe);
		assertEquals("1", service().updatePwd("13800000002", "imei", "654321", PASSWORD).status);
		// Once the change succeeds, the former password is refused with status "0" and only
		// "654321" is accepted.
		assertEquals("0", service().login("13800000002", PASSWORD, "imei", "1.0", "test").status);
		assertEquals("1", service().login("13800000002", "654321", "imei", "1.0", "test").status);
	}

	@Test
	public void accountQueryAndReset() {
		ResultLoginQuery query = service().loginQuery(TEACHER, PASSWORD, "imei");
		assertEquals("1001", query.info.get(0).businessid);
		assertEquals("小一班", query.info.get(0).classname);
		// A reset needs the account holder's name. A wrong name gives status "0", and the matching
		// name gives "1", after which the test logs in with "000003".
		assertEquals("0", service().resetPassword("13800000003", "imei", "别人").status);
		Result reset = service().resetPassword("13800000003", "imei", "刘芳");
		assertEquals("1", reset.status);
		assertEquals("1", service().login("13800000003", "000003", "imei", "1.0", "test").status);
	}
}
