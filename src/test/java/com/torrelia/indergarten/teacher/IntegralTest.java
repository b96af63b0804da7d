package com.torrelia.indergarten.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.torrelia.core.activity.HandbookStudentListActivity;
import com.torrelia.core.application.MyApplication;
import com.torrelia.core.utils.CustomerHttpClient;
import com.torrelia.core.view.RefreshListView;
import com.torrelia.mj.kindergarten.R;
import com.torrelia.test.ServerTestCase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class IntegralTest extends ServerTestCase {
	@Before
	public void clearPoints() {
		server.list("integrallog").clear();
		server.list("rewardclaims").clear();
		server.list("teachers").removeIf(t -> String.valueOf(t.get("userid")).startsWith("1380000001"));
		for (Map<String, Object> t : server.list("teachers")) {
			t.remove("integral");
		}
	}

	/** Sends a points report as the app's screens do. */
	private static JsonObject report(String type) {
		LinkedHashMap<String, String> map = new LinkedHashMap<>();
		map.put("userid", TEACHER);
		map.put("type", type);
		return CustomerHttpClient.execute(map, "integralApp.action");
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static Intent next(Activity a, Class<?> expected) {
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void myPointsPageOnWithoutRepeatingTheFirstPage() {
		login();
		for (int i = 0; i < 12; i++) {
			report(i == 0 ? "3" : "2");
		}
		BabyMyIntegralActivity a = Robolectric.buildActivity(BabyMyIntegralActivity.class).setup().get();
		RefreshListView refresh = a.findViewById(R.id.refreshlist);
		ListView list = refresh.getListView();
		waitFor(() -> list.getAdapter().getCount() == 10);
		assertEquals("32", text(a, R.id.text_3));
		assertEquals("", text(a, R.id.text_1));
		assertEquals(View.VISIBLE, a.findViewById(R.id.text_1).getVisibility());
		View newest = list.getAdapter().getView(0, null, list);
		assertEquals("分享", text(newest, R.id.integeration_item_type));
		assertEquals("+2", text(newest, R.id.integeration_item_score));
		refresh.getPullToRefreshView().footerRefreshing();
		waitFor(() -> list.getAdapter().getCount() == 12);
		assertEquals("购买", text(list.getAdapter().getView(11, null, list), R.id.integeration_item_type));
		Set<String> times = new HashSet<>();
		for (int i = 0; i < 12; i++) {
			times.add(((com.torrelia.core.entity.MyIntegrationEntity) list.getAdapter().getItem(i)).messageid);
		}
		assertEquals(12, times.size());
		refresh.getPullToRefreshView().headerRefreshing();
		waitFor(() -> list.getAdapter().getCount() == 10);

		a.findViewById(R.id.text_4).performClick();
		Intent rule = next(a, IntegrationRuleActivity.class);
		assertEquals("积分规则", rule.getStringExtra("title"));
		IntegrationRuleActivity page = Robolectric.buildActivity(IntegrationRuleActivity.class, rule).setup().get();
		assertEquals(rule.getStringExtra("url"),
				shadowOf((android.webkit.WebView) page.findViewById(R.id.base_myintegral_webview)).getLastLoadedUrl());
	}

	@Test
	public void tasksCountThisMonthsReportsUpToThePlan() {
		login();
		for (int i = 0; i < 12; i++) {
			report("1");
		}
		IntegrationTaskActivity a = Robolectric.buildActivity(IntegrationTaskActivity.class).setup().get();
		waitFor(() -> text(a, R.id.jindu_task_2).equals("10/10 (条)"));
		assertEquals("1/20 (天)", text(a, R.id.jindu_task_1));
		assertEquals("1/4 (周)", text(a, R.id.jindu_task_3));
		assertEquals("本月任务未完成", text(a, R.id.task_content_finish));
		assertTrue(text(a, R.id.content_hint).startsWith("完成本月全部任务可得任务奖励￥20"));
		assertNotNull(((ImageView) a.findViewById(R.id.image_task_2)).getDrawable());
		assertNull(((ImageView) a.findViewById(R.id.image_task_1)).getDrawable());
		a.findViewById(R.id.jindu_task_1).performClick();
		next(a, HandbookStudentListActivity.class);
		a.findViewById(R.id.jindu_task_2).performClick();
		next(a, ClassBlogActivity.class);
		a.findViewById(R.id.jindu_task_3).performClick();
		next(a, HandbookStudentListActivity.class);
	}

	@Test
	public void startUpAdLeadsThroughItsDetailsToTheTasks() {
		MyApplication.bitmap1 = null;
		FirstPageAdActivity empty = Robolectric.buildActivity(FirstPageAdActivity.class).setup().get();
		assertFalse(empty.findViewById(R.id.img).performClick());
		MyApplication.bitmap1 = server.url() + "/files/ad.jpg";
		MyApplication.isShowAding = true;
		FirstPageAdActivity ad = Robolectric.buildActivity(FirstPageAdActivity.class).setup().get();
		ad.findViewById(R.id.img).performClick();
		assertFalse(MyApplication.isShowAding);
		assertTrue(ad.isFinishing());
		Intent details = next(ad, AdDetailsActivity.class);
		login();
		AdDetailsActivity page = Robolectric.buildActivity(AdDetailsActivity.class, details).setup().get();
		assertEquals("活动详情", text(page, R.id.id_title_name));
		page.findViewById(R.id.ad_ok).performClick();
		assertTrue(page.isFinishing());
		next(page, IntegrationTaskActivity.class);
		MyApplication.bitmap1 = null;
	}
}
