/*
 * Tests the About screen's update check against the test server. checkForUpdate logs in, opens
 * AboutActivity, confirms the shown version "1.0" and taps the check button. offer then waits for
 * the custom download dialog. Accepting that dialog records a start of UpgradeService with the APK
 * URL. The test runs the service itself and follows the notification text from a percentage to the
 * completion text, until the saved file matches the server's bytes byte for byte. Other tests swap
 * in an upgrade endpoint that reports no newer version and captures the request parameters, and
 * remove external storage to show that the download is refused.
 */
package com.torrelia.indergarten.teacher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.torrelia.core.utils.PhoneUtil;
import com.torrelia.indergarten.teacher.service.UpgradeService;
import com.torrelia.mj.kindergarten.R;
import com.torrelia.test.ServerTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import server.Endpoint;
import server.FeedbackAndUpgrade;

public class AboutActivityTest extends ServerTestCase {

	/** Opens About and taps "check for update"; returns the dialog offering the download. */
	private AboutActivity checkForUpdate() {
		login();
		AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("1.0", ((TextView) activity.findViewById(R.id.id_version_count)).getText().toString());
		activity.findViewById(R.id.id_version_app_check).performClick();
		return activity;
	}

	private static AlertDialog offer() {
		// An earlier dialog may be the latest one at first, so the wait also requires the custom
		// title view, which only the download offer has.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.id_alter_title) != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static Notification notification() {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Returns the notification posted under this id, or null while none has been posted.
		return shadowOf(manager).getNotification(0x0111);
	}

	private static String notificationText() {
		Notification n = notification();
		// Yields null while no notification exists, so the waitFor checks simply keep polling
		// until the service posts one.
		return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	@Test
	public void newerVersionIsDownloadedWithProgressNotifications() throws Exception {
		// Storage must be reported as mounted before the dialog's OK button will start a download.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AboutActivity activity = checkForUpdate();
		AlertDialog dialog = offer();
		// The offer names the newer version, which is higher than the 1.0 shown on the screen.
		assertTrue(((TextView) dialog.findViewById(R.id.id_alter_title)).getText().toString().contains("1.1"));
		dialog.findViewById(R.id.id_alter_ok).performClick();

		Intent started = shadowOf((Application) activity.getApplicationContext()).getNextStartedService();
		assertEquals(UpgradeService.class.getName(), started.getComponent().getClassName());
		assertEquals(server.url() + "/files/youxint_teacher.apk", started.getStringExtra("url"));
		// Robolectric only records the service start, so the test builds the service from the
		// recorded intent and delivers startCommand itself.
		Robolectric.buildService(UpgradeService.class, started).create().startCommand(0, 1);
		// "0%" at first, but the download thread may already have moved it on.
		assertTrue(notificationText().matches("\\d+%|下载完成,点击安装。"));
		waitFor(() -> "下载完成,点击安装。".equals(notificationText()));
		// The APK is saved under a fixed subfolder of external storage. Equal bytes with the
		// server's copy show the whole file arrived.
		File apk = new File(Environment.getExternalStorageDirectory(), "com.torrelia/upgrade/youxint_teacher.apk");
		assertArrayEquals(Files.readAllBytes(server.file("youxint_teacher.apk")), Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void noNewerVersionIsSaidAndTheCheckSendsTheDeviceImei() {
		Map<String, String> sent = new HashMap<>();
		// The replacement handler copies the request parameters into sent and answers with an ok
		// reply whose describe text the screen shows as a toast.
		server.add("proUpgradeApp.action", (p, f) -> {
			sent.putAll(p);
			Map<String, Object> reply = Endpoint.ok();
			reply.put("describe", "当前已是最新版本");
			return reply;
		});
		try {
			AboutActivity activity = checkForUpdate();
			waitFor(() -> "当前已是最新版本".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
			assertEquals(PhoneUtil.getImei(activity.getApplication()), sent.get("imei"));
			assertEquals("1.0", sent.get("version"));
		} finally {
			// Puts the standard feedback and upgrade handlers back even when an assertion fails,
			// so later tests are offered the newer version again.
			FeedbackAndUpgrade.register(server);
		}
	}

	@Test
	public void downloadNeedsAnSdcardAndAFailedOneSaysSo() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		AboutActivity activity = checkForUpdate();
		offer().findViewById(R.id.id_alter_ok).performClick();
		assertEquals("请插入sdcard后尝试下载！", ShadowToast.getTextOfLatestToast());
		// With storage removed, the screen only shows the insert-sdcard toast and no service start
		// is recorded.
		assertNull(shadowOf((Application) activity.getApplicationContext()).getNextStartedService());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Points the service at a file the server does not have, so the notification must end on
		// the download-error text instead of the completion text.
		Intent missing = new Intent().putExtra("url", server.url() + "/files/missing.apk");
		Robolectric.buildService(UpgradeService.class, missing).create().startCommand(0, 1);
		waitFor(() -> "下载出错,请稍后重试。".equals(notificationText()));
	}
}
