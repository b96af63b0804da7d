/*
 * Drives the camera list and player screens against the fake server: listing and refresh, the
 * empty and unknown-user answers, tapping a camera into CaramDetailsActivity, quality and
 * full-screen sizing, reconnecting an offline device, and refusing an unknown device or channel.
 * Tests add to or clear the server's cameras list and switch a device offline, so keepCameras
 * copies the list before each test and restoreCameras puts it back and sets TM10010002 online
 * again. openList logs in and waits for the first answer; play taps a row, builds the player from
 * the started intent and fires the surface callbacks the player registered.
 */
package com.torrelia.core.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torrelia.core.entity.MyDeviceInfoList;
import com.torrelia.core.entity.UserIdAndPasswordInfo;
import com.torrelia.core.view.PullToRefreshView;
import com.torrelia.indergarten.core.R;
import com.torrelia.indergarten.teacher.CaramActivity;
import com.torrelia.test.ServerTestCase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CaramActivityTest extends ServerTestCase {
	private List<Map<String, Object>> cameras;

	@Before
	public void keepCameras() {
		// A copy, not the live list, since tests add to or clear that list.
		cameras = new ArrayList<>(server.list("cameras"));
	}

	@After
	public void restoreCameras() {
		server.list("cameras").clear();
		server.list("cameras").addAll(cameras);
		// The offline test switches this device off; resetting it after every test keeps a failure
		// there from leaking into later tests.
		server.find("cameraDevices", "deviceid", "TM10010002").put("online", true);
	}

	/**
	 * Builds a camera record with the fields the list screen reads; type and channel are stored as
	 * longs.
	 */
	private static Map<String, Object> camera(String name, long type, String device, long channel) {
		Map<String, Object> c = new LinkedHashMap<>();
		c.put("name", name);
		c.put("type", type);
		c.put("ydtermid", device);
		c.put("channel", channel);
		return c;
	}

	/** Opens the camera list and waits for the first answer. */
	private CaramActivity openList() {
		login();
		CaramActivity activity = Robolectric.buildActivity(CaramActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.id_caram_listView);
		// Waits for rows or a toast, so an error answer returns too instead of timing out.
		waitFor(() -> list.getCount() > 0 || ShadowToast.getLatestToast() != null);
		return activity;
	}

	private static View row(CaramActivity activity, int position) {
		ListView list = activity.findViewById(R.id.id_caram_listView);
		// A fresh row view from the adapter; clicks and text checks use it rather than an
		// on-screen child.
		return list.getAdapter().getView(position, null, list);
	}

	/** Taps a camera, opens the player it starts and lets the surface come up. */
	private CaramDetailsActivity play(CaramActivity activity, int position) {
		ListView list = activity.findViewById(R.id.id_caram_listView);
		list.performItemClick(row(activity, position), position, position);
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		CaramDetailsActivity details = Robolectric.buildActivity(CaramDetailsActivity.class, intent).setup().get();
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(
				(SurfaceView) details.findViewById(R.id.id_caram_detail_sv)).getFakeSurfaceHolder();
		// Robolectric's fake holder never creates a surface by itself, so the player only starts
		// once these are called; a copy is iterated so the callback list can change during the
		// calls.
		for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
		}
		return details;
	}

	private static String title(CaramDetailsActivity details) {
		return ((TextView) details.findViewById(R.id.id_ctrl_title)).getText().toString();
	}

	@Test
	public void listShowsEachCameraWithItsRoomAndRefreshes() {
		CaramActivity activity = openList();
		ListView list = activity.findViewById(R.id.id_caram_listView);
		// Five cameras come from the seeded server data.
		assertEquals(5, list.getCount());
		View playground = row(activity, 1);
		assertEquals("操场", ((TextView) playground.findViewById(R.id.id_cara_name)).getText().toString());
		ImageView icon = playground.findViewById(R.id.id_cara_imageView);
		assertEquals(R.drawable.ic_cara_playground, shadowOf(icon.getDrawable()).getCreatedFromResId());

		// The added camera shows up as the sixth row only after a pull-down refresh.
		server.list("cameras").add(camera("中一班教室", 1, "TM10010002", 2));
		((PullToRefreshView) activity.findViewById(R.id.PullToRefreshView)).headerRefreshing();
		waitFor(() -> list.getCount() == 6);
		assertEquals("中一班教室", ((TextView) row(activity, 5).findViewById(R.id.id_cara_name)).getText().toString());
	}

	@Test
	public void noCamerasShowsNoVideoAndARefusalIsShown() {
		server.list("cameras").clear();
		ListView list = openList().findViewById(R.id.id_caram_listView);
		// With no cameras the adapter shows a single placeholder row.
		assertEquals(1, list.getCount());
		assertEquals("暂无视频", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.text)).getText()
				.toString());

		// A user id the server does not know, stored into pre, makes the list answer with the
		// unknown-user toast.
		UserIdAndPasswordInfo stranger = new UserIdAndPasswordInfo();
		stranger.setUserid("13700000000");
		stranger.setBusinessid(BUSINESSID);
		pre.setUserId(stranger);
		Robolectric.buildActivity(CaramActivity.class).setup();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tappedCameraPlaysLiveInTheLastStreamItOffers() {
		CaramActivity activity = openList();
		ListView list = activity.findViewById(R.id.id_caram_listView);
		list.performItemClick(row(activity, 0), 0, 0);
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(CaramDetailsActivity.class.getName(), intent.getComponent().getClassName());
		// The first camera's channel 1 and device TM10010001 travel in the intent extras.
		assertEquals(1, intent.getIntExtra(CaramDetailsActivity.CHANNEL, 0));
		MyDeviceInfoList devices = (MyDeviceInfoList) intent.getExtras().get("CurrentMyDeviceInfoList");
		assertEquals("TM10010001", devices.deviceInfoList.get(0).sDeviceID);

		CaramDetailsActivity details = play(activity, 0);
		waitFor(() -> "视频直播".equals(title(details)));
		// The player starts on the fluent quality label with the control bar hidden.
		assertEquals("流畅", ((Button) details.findViewById(R.id.id_ctrl_video_quality)).getText().toString());
		assertEquals(View.GONE, details.findViewById(R.id.id_video_ctrl).getVisibility());
	}

	@Test
	public void qualitySwitchAndFullScreenResizeTheVideo() {
		CaramDetailsActivity details = play(openList(), 0);
		View surface = details.findViewById(R.id.id_caram_detail_sv);
		int screenW = details.getWindowManager().getDefaultDisplay().getWidth();
		int screenH = details.getWindowManager().getDefaultDisplay().getHeight();
		// Fits 1280x720 in the screen keeping its shape: on a 480x800 screen, min(0.375, 1.11)
		// gives 0.375, so 480x270.
		float scale = Math.min(screenW / 1280f, screenH / 720f);
		waitFor(() -> "视频直播".equals(title(details)));

		details.findViewById(R.id.id_ctrl_video_quality).performClick();
		ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.id_pop_list);
		// Three quality choices; item 0 switches to the high-definition label and resizes the
		// surface to the scaled size.
		assertEquals(3, menu.getCount());
		menu.performItemClick(null, 0, 0);
		assertEquals("高清", ((Button) details.findViewById(R.id.id_ctrl_video_quality)).getText().toString());
		waitFor(() -> surface.getLayoutParams().height == Math.round(720 * scale));
		assertEquals(Math.round(1280 * scale), surface.getLayoutParams().width);

		// Full screen sets the native 1280x720; a second click returns to the scaled size.
		details.findViewById(R.id.id_ctrl_fullscreen).performClick();
		assertEquals(1280, surface.getLayoutParams().width);
		assertEquals(720, surface.getLayoutParams().height);
		details.findViewById(R.id.id_ctrl_fullscreen).performClick();
		assertEquals(Math.round(1280 * scale), surface.getLayoutParams().width);
	}

	@Test
	public void offlineDeviceIsReconnectedUntilItPlays() {
		// With the device offline the player shows the reconnecting title, and it goes live once
		// the device is back online.
		server.find("cameraDevices", "deviceid", "TM10010002").put("online", false);
		CaramDetailsActivity details = play(openList(), 3);
		waitFor(() -> "网络异常正在进行重连".equals(title(details)));
		server.find("cameraDevices", "deviceid", "TM10010002").put("online", true);
		waitFor(() -> "视频直播".equals(title(details)));
	}

	@Test
	public void unknownDeviceOrChannelIsRefused() {
		// Row 5 names a device the server does not know, so no player starts; row 6 names a known
		// device with channel 9, so the player opens but shows the channel error and hides the
		// quality button.
		server.list("cameras").add(camera("门卫室", 5, "TM99999999", 1));
		server.list("cameras").add(camera("厨房", 3, "TM10010001", 9));
		CaramActivity activity = openList();
		ListView list = activity.findViewById(R.id.id_caram_listView);
		list.performItemClick(row(activity, 5), 5, 5);
		waitFor(() -> "获取设备列表失败".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(activity).peekNextStartedActivity());

		CaramDetailsActivity details = play(activity, 6);
		assertEquals("通道号9异常！", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, details.findViewById(R.id.id_ctrl_video_quality).getVisibility());
	}
}
