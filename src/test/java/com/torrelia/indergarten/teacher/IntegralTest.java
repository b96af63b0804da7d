/*
 * Tests the teacher points screens against the test server. clearPoints empties the points log and
 * the reward claims, drops teachers added by the ranking test and removes stored totals, so each
 * test starts from the seed. report sends a points report the way the screens do, while log and
 * seedLastMonth write dated log entries directly to build last month's ranking. The tests then
 * walk the ranking, reward, claim, my-points, task, start-up ad and my-page screens. They check
 * texts, paging and which activity each tap starts.
 */
package com.torrelia.indergarten.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.torrelia.core.activity.HandbookStudentListActivity;
import com.torrelia.core.application.MyApplication;
import com.torrelia.core.utils.CustomerHttpClient;
import com.torrelia.core.view.PullToRefreshView;
import com.torrelia.core.view.RefreshListView;
import com.torrelia.mj.kindergarten.R;
import com.torrelia.test.ServerTestCase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.YearMonth;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class IntegralTest extends ServerTestCase {
	/**
	 * A second seeded teacher, used as the runner-up in last month's ranking.
	 */
	private static final String OTHER = "13800000002";

	@Before
	public void clearPoints() {
		server.list("integrallog").clear();
		server.list("rewardclaims").clear();
		// Removes teachers whose ids start with this prefix, such as the 13800000010 the ranking
		// test adds, so page counts come from the seed alone.
		server.list("teachers").removeIf(t -> String.valueOf(t.get("userid")).startsWith("1380000001"));
		for (Map<String, Object> t : server.list("teachers")) {
			// Removing "integral" clears each teacher's stored running total, which reports raise;
			// nothingToClaimWithoutLastMonthsPoints expects it to read "10" after one type "3"
			// report.
			t.remove("integral");
		}
	}

	/** Sends a points report as the app's screens do. */
	private static JsonObject report(String type) {
		LinkedHashMap<String, String> map = new LinkedHashMap<>();
		map.put("userid", TEACHER);
		map.put("type", type);
		// Only the user id and the type are sent, and the server picks the score from the type.
		// Type "3" is worth 10 and type "2" is worth 2, per the totals later tests expect.
		return CustomerHttpClient.execute(map, "integralApp.action");
	}

	private static void log(String userid, YearMonth month, int day, String type, int score) {
		Map<String, Object> e = new LinkedHashMap<>();
		e.put("id", server.newId());
		e.put("userid", userid);
		e.put("type", type);
		e.put("score", String.valueOf(score));
		// The time is that day's ISO date inside the given month plus a fixed 09:00, so every
		// entry falls in the intended month.
		e.put("time", month.atDay(day) + " 09:00");
		server.list("integrallog").add(e);
	}

	/** Last month the teacher did every task (28 days, 10 blog lists) for 46 points; the other got 20. */
	private static void seedLastMonth() {
		// Days 1 to 10 are type "1" worth 1 each, which is 10 points. Days 11 to 28 are type "2"
		// worth 2 each, which is 36. The total is 46. The other teacher gets two type "3" entries
		// of 10, a total of 20.
		YearMonth last = YearMonth.now().minusMonths(1);
		for (int day = 1; day <= 28; day++) {
			log(TEACHER, last, day, day <= 10 ? "1" : "2", day <= 10 ? 1 : 2);
		}
		log(OTHER, last, 3, "3", 10);
		log(OTHER, last, 4, "3", 10);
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

	/** The claim's result dialog, the first with a message after the loading one. */
	private static AlertDialog rewardDialog() {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !android.text.TextUtils.isEmpty(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void rankingShowsBothMonthsPagedWithTheRewardBanner() {
		login();
		seedLastMonth();
		// Eleven extra teachers with no points make the ranking longer than one page. The first
		// page shows 10, and the footer refresh brings the list to 14.
		for (int i = 0; i < 11; i++) {
			Map<String, Object> t = new LinkedHashMap<>();
			t.put("userid", "138000000" + (10 + i));
			t.put("name", "老师" + i);
			server.list("teachers").add(t);
		}
		// Gives the teacher 10 points this month, which becomes the top score once the ranking is
		// switched to this month.
		assertEquals("1", report("3").get("status").getAsString());
		IntegralListActivity a = Robolectric.buildActivity(IntegralListActivity.class).setup().get();
		ListView list = a.findViewById(R.id.baby_integeral_list);
		// The ranking opens on last month. The teacher's 46 ranks first with a ￥100 rank reward
		// and the runner-up's 20 gets ￥50. Finishing every task adds ￥20, so the banner reads
		// ￥120, which is 100 + 20.
		waitFor(() -> list.getAdapter().getCount() == 10 && text(a, R.id.rank_jiangli_enter).equals("我的奖励\t￥120"));
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("王晓燕", text(first, R.id.integral_item_name));
		assertEquals("46", text(first, R.id.integral_item_score));
		assertEquals("任务已完成", text(first, R.id.integral_item_task));
		assertEquals("￥100", text(first, R.id.integral_item_reward));
		assertEquals("￥50", text(list.getAdapter().getView(1, null, list), R.id.integral_item_reward));
		((PullToRefreshView) a.findViewById(R.id.PullToRefreshView)).footerRefreshing();
		waitFor(() -> list.getAdapter().getCount() == 14);

		a.findViewById(R.id.rank_jiangli_enter_rela).performClick();
		// The banner hands the same 120 to the reward screen as totalReward.
		assertEquals(120, next(a, IntegrationMyRewardActivity.class).getIntExtra("totalReward", 0));
		a.findViewById(R.id.rank_jiangli).performClick();
		Intent rule = next(a, IntegrationRuleActivity.class);
		assertEquals("积分奖励", rule.getStringExtra("title"));
		assertTrue(rule.getStringExtra("url").endsWith("/files/integral_rule.html"));

		// Switching to this month leaves the teacher's single 10-point report at the top of a
		// single page of 10. The banner then asks for tasks to be finished and leads to the task
		// screen instead of the reward screen.
		a.findViewById(R.id.integral_rank_par).performClick();
		waitFor(() -> "10".equals(text(list.getAdapter().getView(0, null, list), R.id.integral_item_score)));
		assertEquals(10, list.getAdapter().getCount());
		assertEquals("完成任务，领取奖励", text(a, R.id.rank_jiangli_enter));
		a.findViewById(R.id.rank_jiangli_enter_rela).performClick();
		next(a, IntegrationTaskActivity.class);
	}

	@Test
	public void rewardIsClaimedOnceWithAWellFormedNumber() {
		login();
		seedLastMonth();
		IntegrationMyRewardActivity reward = Robolectric.buildActivity(IntegrationMyRewardActivity.class).setup().get();
		waitFor(() -> text(reward, R.id.myreward_money).length() > 0);
		// The ￥20 task reward and the ￥100 reward for rank NO.1 add up to the 120 passed on to the
		// claim screen.
		assertEquals("￥20", text(reward, R.id.reward_task_money));
		assertEquals("NO.1", text(reward, R.id.gerreward_rank_num));
		assertEquals("￥100", text(reward, R.id.gerreward_rank_money));
		assertEquals("领取", text(reward, R.id.myreward_money_get));
		reward.findViewById(R.id.myreward_money_get).performClick();
		Intent claim = next(reward, IntegrationGetRewardActivity.class);
		assertEquals(120, claim.getIntExtra("totalReward", 0));

		// Clears recorded dialogs so that rewardDialog only sees dialogs from this claim.
		ShadowAlertDialog.reset();
		IntegrationGetRewardActivity get = Robolectric.buildActivity(IntegrationGetRewardActivity.class, claim).setup().get();
		assertEquals("￥120", text(get, R.id.totalReward));
		EditText edit = get.findViewById(R.id.edit);
		// Each pair is a phone input and the toast it must produce: empty, fewer than 11 digits,
		// and an 11-digit number the app does not accept. None of them may reach the server.
		String[][] refused = { { "", "请输入手机号码！" }, { "1381234", "请输入11位手机号码！" }, { "17012345678", "请输入正确的手机号码！" } };
		for (String[] r : refused) {
			edit.setText(r[0]);
			get.findViewById(R.id.ok).performClick();
			assertEquals(r[1], ShadowToast.getTextOfLatestToast());
		}
		assertTrue(server.list("rewardclaims").isEmpty());
		assertEquals(View.GONE, get.findViewById(R.id.hint).getVisibility());
		edit.setText("13812345678");
		get.findViewById(R.id.ok).performClick();
		AlertDialog done = rewardDialog();
		assertEquals("恭喜您，已成功领取奖励￥120！", shadowOf(done).getMessage().toString());
		// Dismissing the result dialog finishes the claim screen and returns to the ranking.
		done.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		waitFor(() -> !done.isShowing());
		assertTrue(get.isFinishing());
		next(get, IntegralListActivity.class);
		assertEquals("13812345678", server.list("rewardclaims").get(0).get("usertel"));

		// A second claim for the same reward must fail in the dialog and leave exactly one stored
		// claim.
		ShadowAlertDialog.reset();
		IntegrationGetRewardActivity again = Robolectric.buildActivity(IntegrationGetRewardActivity.class, claim).setup().get();
		((EditText) again.findViewById(R.id.edit)).setText("13812345678");
		again.findViewById(R.id.ok).performClick();
		assertEquals("领取奖励￥120失败！", shadowOf(rewardDialog()).getMessage().toString());
		assertEquals(1, server.list("rewardclaims").size());

		IntegrationMyRewardActivity claimed = Robolectric.buildActivity(IntegrationMyRewardActivity.class).setup().get();
		// Once claimed, the reward screen shows the reward as unclaimable and the button no longer
		// takes clicks.
		waitFor(() -> "不可领取".equals(text(claimed, R.id.myreward_money_get)));
		assertFalse(claimed.findViewById(R.id.myreward_money_get).isClickable());
	}

	@Test
	public void nothingToClaimWithoutLastMonthsPoints() {
		login();
		// An unknown type "9" is refused with status "0" and adds nothing. A type "3" report then
		// makes the stored total "10".
		assertEquals("0", report("9").get("status").getAsString());
		report("3");
		assertEquals("10", server.find("teachers", "userid", TEACHER).get("integral"));
		IntegrationMyRewardActivity reward = Robolectric.buildActivity(IntegrationMyRewardActivity.class).setup().get();
		// With no points last month, the reward screen hides both rank blocks and the bottom bar
		// and shows the gray placeholder.
		waitFor(() -> reward.findViewById(R.id.lin_top_1).getVisibility() == View.INVISIBLE);
		assertEquals(View.VISIBLE, reward.findViewById(R.id.lin_top_gray).getVisibility());
		assertEquals(View.INVISIBLE, reward.findViewById(R.id.lin_top_2).getVisibility());
		assertEquals(View.INVISIBLE, reward.findViewById(R.id.reward_lin_buttom).getVisibility());
		LinkedHashMap<String, String> map = new LinkedHashMap<>();
		map.put("userid", TEACHER);
		map.put("usertel", "13812345678");
		// The server applies two checks itself. A well-formed number gets no reward because there
		// is nothing to claim, and a 10-digit number starting with 2 is rejected as malformed.
		assertEquals("暂无可领取的奖励", CustomerHttpClient.execute(map, "acceptRewardApp.action").get("describe").getAsString());
		map.put("usertel", "2381234567");
		assertEquals("手机号码格式不正确", CustomerHttpClient.execute(map, "acceptRewardApp.action").get("describe").getAsString());
	}

	@Test
	public void myPointsPageOnWithoutRepeatingTheFirstPage() {
		login();
		for (int i = 0; i < 12; i++) {
			// One type "3" report worth 10 and eleven type "2" reports worth 2 each give 10 + 22 =
			// 32, the total shown in text_3.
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
		// The newest entry is a type "2" share worth +2. The footer refresh adds the remaining two
		// entries, with the type "3" purchase last as the oldest.
		assertEquals("分享", text(newest, R.id.integeration_item_type));
		assertEquals("+2", text(newest, R.id.integeration_item_score));
		refresh.getPullToRefreshView().footerRefreshing();
		waitFor(() -> list.getAdapter().getCount() == 12);
		assertEquals("购买", text(list.getAdapter().getView(11, null, list), R.id.integeration_item_type));
		// Collects the entries' messageid values rather than their times. Twelve distinct ids show
		// that the second page repeated nothing from the first.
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
		// The rule page must load into its WebView exactly the url it was started with.
		IntegrationRuleActivity page = Robolectric.buildActivity(IntegrationRuleActivity.class, rule).setup().get();
		assertEquals(rule.getStringExtra("url"),
				shadowOf((android.webkit.WebView) page.findViewById(R.id.base_myintegral_webview)).getLastLoadedUrl());
	}

	@Test
	public void tasksCountThisMonthsReportsUpToThePlan() {
		login();
		// Twelve blog-list reports, yet the task shows 10/10, because progress stops at the
		// monthly plan. The daily and weekly tasks show one each, the month stays unfinished, and
		// only the finished task shows a check image.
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
		// Each progress line opens the screen where that task is done.
		a.findViewById(R.id.jindu_task_1).performClick();
		next(a, HandbookStudentListActivity.class);
		a.findViewById(R.id.jindu_task_2).performClick();
		next(a, ClassBlogActivity.class);
		a.findViewById(R.id.jindu_task_3).performClick();
		next(a, HandbookStudentListActivity.class);
	}

	@Test
	public void startUpAdLeadsThroughItsDetailsToTheTasks() {
		MyApplication.adImageUrl = null;
		FirstPageAdActivity empty = Robolectric.buildActivity(FirstPageAdActivity.class).setup().get();
		// With no ad URL the image has no click listener, so performClick returns false.
		assertFalse(empty.findViewById(R.id.img).performClick());
		MyApplication.adImageUrl = server.url() + "/files/ad.jpg";
		MyApplication.isShowAding = true;
		FirstPageAdActivity ad = Robolectric.buildActivity(FirstPageAdActivity.class).setup().get();
		// The tap clears isShowAding, finishes the ad screen and opens the ad details.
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
		// Clears the static URL so later tests start without an ad.
		MyApplication.adImageUrl = null;
	}

	@Test
	public void myPageOpensRankingAndPointsAndLogsOut() {
		// Stores the user locally through UserService; the my page reads the name it shows from
		// that stored record.
		new com.torrelia.core.service.UserService(RuntimeEnvironment.getApplication()).login(TEACHER, PASSWORD, "imei", "1.0", "test");
		login();
		// Sets the push tags so that logging out has push state to clear.
		MyApplication.getInstance().initJPushTag("1001", TEACHER);
		MyBabyTeaActivity a = Robolectric.buildActivity(MyBabyTeaActivity.class).setup().get();
		assertEquals("王晓燕", text(a, R.id.activity_baby_me_name));
		a.findViewById(R.id.activity_baby_me_lin_rank).performClick();
		next(a, IntegralListActivity.class);
		a.findViewById(R.id.activity_baby_me_lin_jifen).performClick();
		next(a, BabyMyIntegralActivity.class);
		a.findViewById(R.id.activity_baby_me_logout).performClick();
		// Confirming logout empties the stored user id and the push alias, stops push and opens
		// the login screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(a::isFinishing);
		assertEquals("", pre.getUser().getUserid());
		assertEquals("", cn.jpush.android.api.JPushInterface.getAlias());
		assertTrue(cn.jpush.android.api.JPushInterface.isPushStopped(a));
		assertTrue(a.isFinishing());
		next(a, LoginActivity.class);
		// Resumes push so tests that run later in the same process do not find it stopped.
		cn.jpush.android.api.JPushInterface.resumePush(a);
	}
}
