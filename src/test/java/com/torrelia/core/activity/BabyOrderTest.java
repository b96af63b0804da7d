/*
 * Walks the purchase flow from trolley and delivery address through order confirmation, payment
 * and what a paid order unlocks. Payment providers are driven from the test: PayTask.payNext and
 * WXAPIFactory.payNext make the next payment succeed, and without them the payment fails;
 * Shop.notifyPaid then tells the server the order was paid, after which points rise by ten. Before
 * each test logIn records the order count and the teacher's points, so lastOrder and the points
 * checks measure only what that test added. It also clears the static MyApplication.address, which
 * outlives a single test.
 */
package com.torrelia.core.activity;

import static com.torrelia.core.activity.BabyCommunityTest.goods;
import static com.torrelia.core.activity.BabyCommunityTest.open;
import static com.torrelia.core.activity.BabyCommunityTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.torrelia.core.application.MyApplication;
import com.torrelia.core.entity.BabyGoodsDetailsEntity;
import com.torrelia.core.entity.BabyGoodsListEntity;
import com.torrelia.core.entity.UserIdAndPasswordInfo;
import com.torrelia.indergarten.core.R;
import com.torrelia.mj.kindergarten.wxapi.WXPayEntryActivity;
import com.torrelia.test.ServerTestCase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import server.Shop;

/** Trolley, delivery address, order and payment; my goods, bought goods and the monthly membership. */
public class BabyOrderTest extends ServerTestCase {
	/**
	 * Baselines read in logIn: the size of the server's orders list and the teacher's points
	 * before the test acts.
	 */
	private int orders, points;

	@Before
	public void logIn() {
		login();
		// The address is static on the application class, so it is cleared for every test to start
		// without one.
		MyApplication.address = null;
		orders = server.list("orders").size();
		points = points();
	}

	private static String text(android.app.Activity root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The code of the newest order once the test has made the given number of orders. */
	private String lastOrder(int count) {
		// This is the server's live list, so waitFor sees rows added by background requests. With
		// a baseline of 4 and count 2, it waits for 6 rows and returns the sixth row's code.
		List<Map<String, Object>> all = server.list("orders");
		waitFor(() -> all.size() == orders + count);
		return (String) all.get(all.size() - 1).get("ordercode");
	}

	/**
	 * The teacher's integral is kept as a string and may be absent, which counts as zero.
	 */
	private static int points() {
		Object integral = server.find("teachers", "userid", TEACHER).get("integral");
		return integral == null ? 0 : Integer.parseInt((String) integral);
	}

	@Test
	public void trolleyTakesToysCountsThemAndChecksOut() {
		BabyToyDetailsActivity toy = open(BabyToyDetailsActivity.class, new Intent().putExtra("MESSAGEID", "401"));
		// The name fills in after the details load; the add buttons are used only after that.
		waitFor(() -> text(toy, R.id.baby_goods_details_name).length() > 0);
		// One press of add before adding to the trolley makes the server row's sum "2".
		toy.findViewById(R.id.baby_goods_details_add).performClick();
		toy.findViewById(R.id.baby_toy_details_add_trolley).performClick();
		// The server adds the trolley row before it sets its sum; the app's answer comes after both.
		waitFor(() -> "已加入购物车".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("2", server.find("trolley", "productid", "401").get("sum"));

		BabyToyTrolleyActivity trolley = open(BabyToyTrolleyActivity.class);
		ListView list = trolley.findViewById(R.id.baby_trolley_listview);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		trolley.findViewById(R.id.baby_trolley_account).performClick();
		// Checking out with nothing selected only shows a toast and starts no screen.
		assertEquals("您还没有选择任何商品哦！", ShadowToast.getTextOfLatestToast());
		// getView binds a new row view to position 0; clicks on it act through the same adapter,
		// so the totals on the activity change.
		View row = list.getAdapter().getView(0, null, list);
		// A locale that writes a decimal comma still totals and checks out.
		Locale.setDefault(Locale.GERMANY);
		row.findViewById(R.id.baby_trolley_select).performClick();
		// The row's quantity of 2 at 39.00 each gives 78.00; one more add makes 3 × 39.00 =
		// 117.00, while the checkout label still counts one selected line.
		assertEquals("合计 78.00元", text(trolley, R.id.baby_trolley_total_price));
		row.findViewById(R.id.baby_trolley_add).performClick();
		assertEquals("合计 117.00元", text(trolley, R.id.baby_trolley_total_price));
		assertEquals("结算(1)", text(trolley, R.id.baby_trolley_account));
		trolley.findViewById(R.id.baby_trolley_account).performClick();
		started(trolley, BabyToyAddressActivity.class);
		// Checkout puts the selected goods into the static MyApplication.entityObject with
		// quantity 3, for the address and order screens that follow.
		assertEquals("3", MyApplication.entityObject.getList().get(0).getBuyNum());
		list.getAdapter().getView(0, null, list).findViewById(R.id.baby_trolley_del).performClick();
		// Deleting goes to the server; the list empties and the server's trolley row is gone.
		waitFor(() -> list.getAdapter().getCount() == 0);
		assertNull(server.find("trolley", "productid", "401"));
	}

	@Test
	public void toyOrderNeedsAnAddressAndIsPaidOnlyWhenTheProviderSaysSo() {
		BabyGoodsDetailsEntity toy = new BabyGoodsDetailsEntity();
		toy.setMessageid("402");
		toy.setName("彩色积木100粒");
		toy.setText("环保木质积木");
		toy.setPrice("59.00");
		toy.setBuyNum("2");
		// Sets up the order contents the way checkout would, as two of toy 402 at 59.00, without
		// going through the trolley.
		MyApplication.entityObject.setList(List.of(toy));
		BabyToyAddressActivity address = open(BabyToyAddressActivity.class);
		// With no saved address, the new-address form is shown; pressing OK with it empty refuses
		// the missing name.
		waitFor(() -> address.findViewById(R.id.baby_toy_address_new_lin2).getVisibility() == View.VISIBLE);
		address.findViewById(R.id.baby_toy_address_ok).performClick();
		assertEquals("收货姓名不可以为空！", ShadowToast.getTextOfLatestToast());
		String[] values = { "王晓燕", "13800000001", "浙江省", "杭州市", "西湖区", "文三路1号", "310000" };
		int[] ids = { R.id.baby_add_address_name, R.id.baby_add_address_tel, R.id.baby_add_address_province,
				R.id.baby_add_address_city, R.id.baby_add_address_district, R.id.baby_add_address_details,
				R.id.baby_add_address_code };
		// values and ids are paired by index, so both arrays must keep the same order.
		for (int i = 0; i < ids.length; i++) {
			((EditText) address.findViewById(ids[i])).setText(values[i]);
		}
		address.findViewById(R.id.baby_toy_address_ok).performClick();
		Intent order = started(address, BabyConfirmOrderActivity.class);

		// The controller is kept so the confirm screen can be taken through stop and restart after
		// the address is changed.
		ActivityController<BabyConfirmOrderActivity> controller = Robolectric.buildActivity(BabyConfirmOrderActivity.class, order).setup();
		BabyConfirmOrderActivity confirm = controller.get();
		confirm.findViewById(R.id.baby_toy_address_modify).performClick();
		BabyToyModifyAddressActivity modify = open(BabyToyModifyAddressActivity.class, started(confirm, BabyToyModifyAddressActivity.class));
		((EditText) modify.findViewById(R.id.baby_add_address_tel)).setText(" ");
		modify.findViewById(R.id.baby_toy_address_ok).performClick();
		assertEquals("收货电话不可以为空！", ShadowToast.getTextOfLatestToast());
		((EditText) modify.findViewById(R.id.baby_add_address_tel)).setText("13900000009");
		modify.findViewById(R.id.baby_toy_address_ok).performClick();
		assertTrue(modify.isFinishing());
		// Cycling the lifecycle makes the confirm screen show the phone number changed on the
		// modify screen; 2 × 59.00 gives the 118.00 due.
		controller.pause().stop().restart().start().resume();
		assertEquals("13900000009", text(confirm, R.id.baby_toy_address_tel));
		assertEquals("需要支付：￥118.00", text(confirm, R.id.baby_confirm_order_money));

		confirm.findViewById(R.id.baby_confirm_order_confirm).performClick();
		waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		// The failed payment still leaves an order on the server, unpaid, and the saved address
		// joins province, city, district and street.
		assertEquals("0", server.find("orders", "ordercode", lastOrder(1)).get("paid"));
		assertEquals("浙江省杭州市西湖区文三路1号", server.find("addresses", "tel", "13900000009").get("address"));

		PayTask.payNext();
		confirm.findViewById(R.id.baby_confirm_order_confirm).performClick();
		waitFor(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
		// notifyPaid returns true for the second order; the confirm screen opens my goods at type
		// 2, and the teacher's points rise by ten.
		assertTrue(Shop.notifyPaid(server, lastOrder(2)));
		assertEquals(2, started(confirm, BabyMyGoodsActivity.class).getIntExtra("GOODSTYPE", 0));
		waitFor(() -> points() == points + 10);

		BabyMyGoodsActivity mine = open(BabyMyGoodsActivity.class, new Intent().putExtra("GOODSTYPE", 2));
		ListView list = mine.findViewById(R.id.baby_my_goods_list);
		waitFor(() -> list.getCount() == 1);
		mine.findViewById(R.id.baby_my_goods_read).performClick();
		// Waiting on the first row's type as well as the count tells the new tab's rows from the
		// ones shown before.
		waitFor(() -> list.getCount() >= 3 && ((BabyGoodsListEntity) list.getItemAtPosition(0)).getType() != 4);
		// The bought screen must list exactly as many rows as the server's purchases for this
		// teacher.
		long bought = server.list("purchases").stream().filter(p -> TEACHER.equals(p.get("userid"))).count();
		BabyHaveBuyActivity all = open(BabyHaveBuyActivity.class);
		waitFor(() -> ((ListView) all.findViewById(R.id.baby_hava_buy_list)).getCount() == bought);
	}

	@Test
	public void readingGoodsPaidThroughAlipayAreThenPlayed() {
		// The details controller is kept so the screen can be restarted after the payment and show
		// the play label.
		ActivityController<BabyGoodsDetailsActivity> details = Robolectric.buildActivity(BabyGoodsDetailsActivity.class,
				new Intent().putExtra("BABYGOODSDETAILSACTIVITY", goods("201", 1))).setup();
		waitFor(() -> details.get().findViewById(R.id.baby_goods_datails_ok) != null);
		details.get().findViewById(R.id.baby_goods_datails_ok).performClick();
		BabyConfirmOrderActivity confirm = open(BabyConfirmOrderActivity.class, started(details.get(), BabyConfirmOrderActivity.class));
		assertEquals("合计￥1.00元", text(confirm, R.id.baby_confirm_order_tatol));
		// A second tap while the first order runs makes no second order.
		confirm.findViewById(R.id.baby_confirm_order_confirm).performClick();
		confirm.findViewById(R.id.baby_confirm_order_confirm).performClick();
		waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		// A failed payment clears MyApplication.isPaying.
		assertFalse(MyApplication.isPaying);

		PayTask.payNext();
		confirm.findViewById(R.id.baby_confirm_order_confirm).performClick();
		waitFor(() -> confirm.isFinishing());
		// After a successful payment the confirm screen finishes while isPaying stays set;
		// restarting the details screen clears it and turns the button into play.
		assertTrue(MyApplication.isPaying);
		Shop.notifyPaid(server, lastOrder(2));
		details.pause().stop().restart().start();
		waitFor(() -> !MyApplication.isPaying);
		assertEquals("播 放", text(details.get(), R.id.baby_goods_datails_ok));
		waitFor(() -> points() == points + 10);
	}

	@Test
	public void weChatPayAnswersUnpaidUntilPaidAndThenShowsTheResult() {
		BabyGoodsDetailsEntity book = new BabyGoodsDetailsEntity();
		book.setMessageid("102");
		book.setName("小猪学数数");
		book.setText("小猪在果园里数苹果");
		book.setPrice("5.00");
		book.setBuyNum("1");
		book.setIsinex("1");
		// PAYTYPE 1 and the entity extra open the confirm screen straight for a single book at
		// 5.00.
		Intent intent = new Intent().putExtra("PAYTYPE", 1).putExtra("BABYGOODSDETAILSENTITY", book);
		BabyConfirmOrderActivity confirm = open(BabyConfirmOrderActivity.class, intent);
		confirm.findViewById(R.id.baby_confir_order_weixin_lin).performClick();
		confirm.findViewById(R.id.baby_confirm_order_confirm).performClick();
		// The confirm screen starts the WeChat entry screen once the order exists, so the test
		// waits for that launch.
		waitFor(() -> shadowOf(confirm).peekNextStartedActivity() != null);
		String code = lastOrder(1);
		// The last request sent to WeChat carries the new order's code and the product id, joined
		// by colons, with one more field after them.
		assertEquals(code + ":102:9", ((PayReq) WXAPIFactory.sentRequests.get(WXAPIFactory.sentRequests.size() - 1)).extData);
		WXPayEntryActivity unpaid = open(WXPayEntryActivity.class, started(confirm, WXPayEntryActivity.class));
		// With the order still unpaid, the entry screen starts nothing.
		assertNull(shadowOf(unpaid).getNextStartedActivity());

		WXAPIFactory.payNext();
		confirm.findViewById(R.id.baby_confirm_order_confirm).performClick();
		waitFor(() -> shadowOf(confirm).peekNextStartedActivity() != null);
		String paid = lastOrder(2);
		Shop.notifyPaid(server, paid);
		WXPayEntryActivity answer = open(WXPayEntryActivity.class, started(confirm, WXPayEntryActivity.class));
		// For the paid order, the entry screen opens the result screen with that order's code and
		// shows a success toast.
		assertEquals(paid, started(answer, PayResultActivity.class).getStringExtra("ordercode"));
		waitFor(() -> "支付成功！".equals(ShadowToast.getTextOfLatestToast()));
		// The result screen is also opened without any extras.
		open(PayResultActivity.class);
	}

	@Test
	public void monthlyMembershipMakesReadingGoodsFree() {
		// Another teacher, so that the membership leaves the other tests' goods unpaid.
		UserIdAndPasswordInfo other = new UserIdAndPasswordInfo();
		other.setUserid("13800000002");
		other.setBusinessid(BUSINESSID);
		pre.setUserId(other);
		// Extra 1 opens the membership status view, and extra 2 opens the buy view used next.
		BabyMonthlyActivity status = open(BabyMonthlyActivity.class, new Intent().putExtra("BABYMONTHLYACTIVITY", 1));
		waitFor(() -> text(status, R.id.baby_month_message_vip).length() > 0);
		assertEquals("未开通包月", text(status, R.id.baby_month_message_vip));
		BabyMonthlyActivity buy = open(BabyMonthlyActivity.class, new Intent().putExtra("BABYMONTHLYACTIVITY", 2));
		waitFor(() -> text(buy, R.id.baby_monthly_describe).length() > 0);
		// The first picture's option starts the confirm screen for the membership order.
		buy.findViewById(R.id.baby_confirm_order_pic1).performClick();
		BabyConfirmOrderActivity confirm = open(BabyConfirmOrderActivity.class, started(buy, BabyConfirmOrderActivity.class));
		PayTask.payNext();
		confirm.findViewById(R.id.baby_confirm_order_confirm).performClick();
		waitFor(() -> confirm.isFinishing());
		Shop.notifyPaid(server, lastOrder(1));
		BabyMonthlyActivity member = open(BabyMonthlyActivity.class, new Intent().putExtra("BABYMONTHLYACTIVITY", 1));
		waitFor(() -> "包月会员".equals(text(member, R.id.baby_month_message_vip)));
		BabyGoodsDetailsActivity details = open(BabyGoodsDetailsActivity.class,
				new Intent().putExtra("BABYGOODSDETAILSACTIVITY", goods("101", 2)));
		waitFor(() -> details.findViewById(R.id.baby_goods_datails_ok) != null);
		// Once the membership is active, a reading goods that was never bought shows the read
		// label instead of buy.
		assertEquals("阅 读", text(details, R.id.baby_goods_datails_ok));
	}
}
