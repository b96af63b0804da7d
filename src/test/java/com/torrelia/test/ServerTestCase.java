/*
 * Shared base for the app's Robolectric tests. One server is started on a free port per test class
 * and stopped after it, so data one test changes on the server stays for the next tests in that
 * class. Before each test, the static state of PreferenceUtil is reset, rebound to the fresh
 * application and pointed at the server. Tests then call login() to store a user and use waitFor
 * to let background replies reach the main thread.
 */
package com.torrelia.test;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torrelia.core.entity.UserIdAndPasswordInfo;
import com.torrelia.core.utils.PreferenceUtil;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import server.KindergartenServer;

/**
 * Runs the app under Robolectric against the stand-in server started on a free port, with the
 * server's address stored as the app stores it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestCase {
	/**
	 * TEACHER, PASSWORD and BUSINESSID must match an account the server knows, or every
	 * login-based test fails.
	 */
	public static final String TEACHER = "13800000001";
	public static final String PASSWORD = "123456";
	public static final String BUSINESSID = "1001";
	protected static KindergartenServer server;
	protected PreferenceUtil pre;

	@BeforeClass
	public static void startServer() throws Exception {
		server = KindergartenServer.start(0, null);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void pointAppAtServer() throws Exception {
		// PreferenceUtil keeps the first context's preferences in static fields; each test has a new one.
		for (String name : new String[] { "settings", "user", "FirstLaunch", "SICode", "Imei", "IsSwitch" }) {
			// Each name must match a static field of PreferenceUtil, or getDeclaredField throws
			// NoSuchFieldException and every test fails in setup.
			setStatic(PreferenceUtil.class, name, null);
		}
		setStatic(PreferenceUtil.class, "isFirstStart", true);
		// After the reset, getInstance binds to this test's application.
		pre = PreferenceUtil.getInstance(RuntimeEnvironment.getApplication());
		// The server address can only be stored once the instance is rebound.
		pre.setServerIP(server.url());
	}

	/** Stores the teacher's login as the login screen does. */
	protected void login() {
		UserIdAndPasswordInfo info = new UserIdAndPasswordInfo();
		info.setUserid(TEACHER);
		info.setUserPassword(PASSWORD);
		info.setBusinessid(BUSINESSID);
		// Only the stored login is written; the server is not asked.
		pre.setUserId(info);
	}

	/** Runs the main looper until the condition holds, while background work goes on. */
	public static void waitFor(BooleanSupplier condition) {
		// Fails after 15 seconds; at one poll every 20 ms plus the idling, that is at most about
		// 750 rounds.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Idling runs the tasks queued on the main looper, so results posted from background
			// threads are handled before the condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not reached in time");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt becomes a test failure, not a silent return.
				throw new AssertionError(e);
			}
		}
	}

	protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		// setAccessible lets private fields be written, and set(null, ...) only works because the
		// fields are static.
		field.setAccessible(true);
		field.set(null, value);
	}
}
