/*
 * Robolectric tests for the core layer, run against the server and preferences that ServerTestCase
 * provides. They check the application class and its start-up settings, and how WebService routes
 * server answers to its callbacks. They also check that a failed connection leaves another request
 * alone, the product-list cache, and the dialogs and toast of Base. Tests that call the server log
 * in first through login.
 */
package com.torrelia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torrelia.core.activity.Base;
import com.torrelia.core.activity.BaseActivity;
import com.torrelia.core.application.MyApplication;
import com.torrelia.core.entity.NetRequest;
import com.torrelia.core.service.WebService;
import com.torrelia.core.utils.CustomerHttpClient;
import com.torrelia.core.utils.GUtils;
import com.torrelia.core.utils.PropertiesUtil;
import com.torrelia.indergarten.core.R;
import com.torrelia.indergarten.teacher.application.MyTeacherApplication;
import com.torrelia.test.ServerTestCase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;

import server.Endpoint;

public class CoreTest extends ServerTestCase {

	@Test
	public void applicationStartsAsTheManifestNamesIt() {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		assertTrue(app instanceof MyTeacherApplication);
		assertTrue(ImageLoader.getInstance().isInited());
		assertEquals("2", PropertiesUtil.getInstance(app).getRolecode());
		// Blanking the saved address and running onCreate again makes the application take the
		// configured serverip value.
		pre.setServerIP("");
		app.onCreate();
		assertEquals("http://127.0.0.1:8080", app.getServerIP());
	}

	/** Sends one request through WebService and collects what reaches the callback. */
	private List<String> send(BaseActivity activity, String url, boolean refresh) {
		// Collects callback names in arrival order; a success path calls both success2 and
		// success, while a failure calls only failure.
		final List<String> calls = new ArrayList<String>();
		NetRequest request = new NetRequest();
		request.url = url;
		request.map = WebService.getParams(activity);
		request.map.put("type", "1");
		request.isRefresh = refresh;
		new WebService(activity, request, new WebService.CallBack() {
			public void success2(JSONObject result) {
				calls.add("success2 " + result.optString("describe"));
			}

			public void success(JsonObject result) {
				calls.add("success " + result.get("describe").getAsString());
			}

			public void failure(String message) {
				calls.add("failure " + message);
			}
		}).startTask();
		// Waits until two success calls or a first failure have arrived, since a failed request
		// never produces a second call.
		waitFor(() -> !calls.isEmpty() && (calls.size() == 2 || calls.get(0).startsWith("failure")));
		return calls;
	}

	@Test
	public void webServiceReachesSuccessOrFailureByStatus() {
		login();
		// The echo endpoint answers ok only if the common parameters carry roletype "2" and
		// businessid "1001".
		server.add("echoApp.action", (params, files) -> "2".equals(params.get("roletype"))
				&& "1001".equals(params.get("businessid")) ? Endpoint.ok() : Endpoint.fail("参数错误"));
		server.add("refuseApp.action", (params, files) -> Endpoint.fail("没有权限"));
		BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
		// A direct server answer reaches success2 before success.
		assertEquals(List.of("success2 操作成功", "success 操作成功"), send(activity, "echoApp.action", false));
		assertEquals(List.of("failure 没有权限"), send(activity, "refuseApp.action", false));
		// A path the server answers 404 on each of the three tries.
		assertEquals(List.of("failure 连接服务器错误[404],请稍后重试:"), send(activity, "files/none", false));
		// With no active network, WebService reports the no-network message through failure.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals(List.of("failure 暂无网络，请检查网络是否正常！"), send(activity, "echoApp.action", false));
	}

	@Test
	public void aFailedConnectionLeavesAnotherRequestInFlightAlone() throws Exception {
		login();
		AtomicInteger hits = new AtomicInteger();
		CountDownLatch inFlight = new CountDownLatch(1), answer = new CountDownLatch(1);
		// The handler counts its call, signals that the request has arrived, then blocks until
		// answer is released, so the slow request stays open while the second one runs.
		server.add("slowApp.action", (params, files) -> {
			hits.incrementAndGet();
			inFlight.countDown();
			try {
				answer.await();
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			return Endpoint.ok();
		});
		FutureTask<JsonObject> slow = new FutureTask<>(() -> CustomerHttpClient.execute(new LinkedHashMap<>(), "slowApp.action"));
		new Thread(slow).start();
		// The server address is switched only after the slow request has reached the server.
		inFlight.await();
		String ip = pre.getServerIP();
		// The reserved .invalid domain never resolves, so this request fails to connect without
		// reaching the server.
		pre.setServerIP("http://nohost.invalid");
		assertEquals("无法连接服务器,请检测网络", CustomerHttpClient.execute(new LinkedHashMap<>(), "slowApp.action").get("describe").getAsString());
		pre.setServerIP(ip);
		answer.countDown();
		// The slow request still completes with status "1" and the handler ran only once, so the
		// failed connection neither broke nor repeated it.
		assertEquals("1", GUtils.getString(slow.get(), "status"));
		assertEquals(1, hits.get());
	}

	@Test
	public void productListIsAnsweredFromTheCacheUnlessRefreshed() {
		login();
		AtomicInteger hits = new AtomicInteger();
		server.add("getProductListApp.action", (params, files) -> {
			hits.incrementAndGet();
			return Endpoint.ok(List.of());
		});
		BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
		// The first send fills the cache from the server.
		send(activity, "getProductListApp.action", false);
		// A cached answer reaches success before success2, the reverse of a direct server answer,
		// and the server is not asked again.
		assertEquals(List.of("success 操作成功", "success2 操作成功"), send(activity, "getProductListApp.action", false));
		assertEquals(1, hits.get());
		// Setting isRefresh to true bypasses the cache and reaches the server again.
		send(activity, "getProductListApp.action", true);
		assertEquals(2, hits.get());
	}

	@Test
	public void baseShowsLoadingConfirmAndToast() {
		BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
		Base base = activity.getBase();
		base.showLoadingDialog("请稍候");
		// The loading dialog shows its message in the R.id.text view.
		assertEquals("请稍候", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text)).getText().toString());
		base.hideLoadingDialog();

		final List<String> clicks = new ArrayList<String>();
		Base.OnDialogClick click = new Base.OnDialogClick() {
			public void ok(AlertDialog dialog) {
				clicks.add("ok");
			}

			public void cancel(AlertDialog dialog) {
				clicks.add("cancel");
			}
		};
		base.ShowAlertDialog("确定删除吗？", click);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("确定删除吗？", ((TextView) dialog.findViewById(R.id.id_alter_title)).getText().toString());
		dialog.findViewById(R.id.id_alter_ok).performClick();
		// Each alert gets one click, ok on the first and cancel on the second, and both reach the
		// same OnDialogClick in that order.
		base.ShowAlertDialog("确定删除吗？", click);
		ShadowDialog.getLatestDialog().findViewById(R.id.id_alter_cancel).performClick();
		assertEquals(List.of("ok", "cancel"), clicks);

		base.toast("保存成功");
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
	}
}
