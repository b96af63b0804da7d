/*
 * Drives the baby community screens under Robolectric against the server that ServerTestCase runs,
 * logging in before each test. Each test builds an activity with open, clicks its views, waits for
 * background loads with waitFor, and checks each launch with started, which asserts the target
 * class and returns the intent so the next screen can be built from it. The goods helper makes
 * list entities carrying only an id and a type, which is all a details screen takes from a row.
 * BabyOrderTest and BabyPlayTest import these static helpers too.
 */
package com.torrelia.core.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torrelia.core.entity.BabyGoodsListEntity;
import com.torrelia.core.view.HeaderGridView;
import com.torrelia.core.view.PullToRefreshView;
import com.torrelia.indergarten.core.R;
import com.torrelia.test.ServerTestCase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

/** The baby community: home, reading list, search, recently read, toy shop and goods details. */
public class BabyCommunityTest extends ServerTestCase {
	/**
	 * Runs before every test, so each screen's requests go out for the logged-in teacher.
	 */
	@Before
	public void logIn() {
		login();
	}

	/**
	 * setup takes the activity through create, start and resume, so its views exist and its first
	 * server loads have begun before the test touches them.
	 */
	static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Same as above for screens that read no extras.
	 */
	static <T extends Activity> T open(Class<T> type) {
		return Robolectric.buildActivity(type).setup().get();
	}

	/**
	 * getNextStartedActivity pops launches in order, so two calls check two separate launches. If
	 * nothing was started, the intent is null and the component lookup throws, which fails the
	 * test there.
	 */
	static Intent started(Activity activity, Class<?> target) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(target.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/**
	 * Only messageid and type are set; the details screen receives this entity as the
	 * BABYGOODSDETAILSACTIVITY extra.
	 */
	static BabyGoodsListEntity goods(String id, int type) {
		BabyGoodsListEntity item = new BabyGoodsListEntity();
		item.setMessageid(id);
		item.setType(type);
		return item;
	}

	@Test
	public void homeShowsCarouselPointsAndOpensItsScreens() {
		BabyCommunityActivity home = open(BabyCommunityActivity.class);
		TextView points = home.findViewById(R.id.integration_show_num);
		// The points label starts empty and fills after the server answers, so the test waits for
		// any text before comparing.
		waitFor(() -> points.getText().length() > 0);
		assertEquals("0", points.getText().toString());
		assertEquals(3, ((ViewPager) home.findViewById(R.id.id_main_head_pager)).getAdapter().getCount());
		// Each click is checked at once, because started pops exactly one launch and the next
		// click adds the next one.
		home.findViewById(R.id.activity_baby_community_read).performClick();
		started(home, BabyReadActivity.class);
		home.findViewById(R.id.activity_baby_community_toy).performClick();
		started(home, BabySouptoysActivity.class);
		home.findViewById(R.id.activity_baby_community_my_goods).performClick();
		started(home, BabyMyGoodsActivity.class);
	}

	@Test
	public void readingListPagesThroughEachKindAndOpensDetails() {
		BabyReadActivity read = open(BabyReadActivity.class);
		ListView list = read.findViewById(R.id.baby_read_list);
		// Waiting for both a set adapter and three rows keeps the check off the empty list shown
		// before the first page arrives.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		// Listening first, sorted by plays: 201 (120) first.
		assertEquals("201", ((BabyGoodsListEntity) list.getAdapter().getItem(0)).getMessageid());
		read.findViewById(R.id.baby_read_ebook).performClick();
		// Both kinds show three rows, so the count cannot show the switch; the first row's id can.
		waitFor(() -> ((BabyGoodsListEntity) list.getAdapter().getItem(0)).getMessageid().equals("103"));
		shadowOf(list).performItemClick(0);
		Intent details = started(read, BabyGoodsDetailsActivity.class);
		// The row opened from the ebook tab carries type 2 through to the details intent.
		assertEquals(2, ((BabyGoodsListEntity) details.getSerializableExtra("BABYGOODSDETAILSACTIVITY")).getType());
		// Loading the next page keeps the list where it was.
		list.setSelection(2);
		PullToRefreshView pull = read.findViewById(R.id.PullToRefreshView);
		// footerRefreshing asks for the next page; the footer child at index 2 going GONE marks
		// that load as finished.
		pull.footerRefreshing();
		waitFor(() -> pull.getChildAt(2).getVisibility() == View.GONE);
		// No further rows exist, so the count stays at three and the selected row is unchanged.
		assertEquals(2, list.getSelectedItemPosition());
		assertEquals(3, list.getAdapter().getCount());
		read.findViewById(R.id.baby_read_serach).performClick();
		started(read, BabySearchActivity.class);
	}

	@Test
	public void searchRefusesAnEmptyWordAndFindsByNameAndKind() {
		BabySearchActivity search = open(BabySearchActivity.class);
		// With the word field empty, the click only shows a toast and sends no request.
		search.findViewById(R.id.baby_search_click).performClick();
		assertEquals("搜索内容不可以为空！", ShadowToast.getTextOfLatestToast());
		EditText word = search.findViewById(R.id.baby_search_);
		ListView list = search.findViewById(R.id.refreshView_listView);
		word.setText("小");
		search.findViewById(R.id.baby_search_click).performClick();
		waitFor(() -> list.getCount() == 5);
		// The result panel appears once results arrive.
		assertEquals(View.VISIBLE, search.findViewById(R.id.baby_search_lin).getVisibility());
		// A second word is searched anew, not served from the first one's cache.
		word.setText("老虎");
		search.findViewById(R.id.baby_search_click).performClick();
		waitFor(() -> list.getCount() == 1);
		// Narrowing to toys leaves no match for this word, so the list empties and the no-result
		// toast appears.
		search.findViewById(R.id.baby_search_toy).performClick();
		waitFor(() -> "没有搜索到结果！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, list.getCount());
		word.setText("包月");
		search.findViewById(R.id.baby_search_click).performClick();
		waitFor(() -> list.getCount() == 3);
		shadowOf(list).performItemClick(0);
		// Clicking a monthly result opens the monthly screen with extra value 2, the value the
		// order tests use to open its buy view.
		assertEquals(2, started(search, BabyMonthlyActivity.class).getIntExtra("BABYMONTHLYACTIVITY", 0));
	}

	@Test
	public void aSearchLeavesTheReadingListWhole() {
		BabyReadActivity read = open(BabyReadActivity.class);
		ListView list = read.findViewById(R.id.baby_read_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		read.findViewById(R.id.baby_read_serach).performClick();
		// The search is built from the intent the reading list started, so both activities live at
		// once and share one process.
		BabySearchActivity search = open(BabySearchActivity.class, started(read, BabySearchActivity.class));
		ListView found = search.findViewById(R.id.refreshView_listView);
		((EditText) search.findViewById(R.id.baby_search_)).setText("小");
		search.findViewById(R.id.baby_search_click).performClick();
		waitFor(() -> found.getCount() == 5);
		// Narrowing to sound books cuts the five matches to one on the search screen.
		search.findViewById(R.id.baby_search_sound_book).performClick();
		waitFor(() -> found.getCount() == 1);
		// Back on the reading list, the ebook and sound tabs must still show their own full pages
		// after that search.
		read.findViewById(R.id.baby_read_ebook).performClick();
		waitFor(() -> ((BabyGoodsListEntity) list.getAdapter().getItem(0)).getMessageid().equals("103"));
		read.findViewById(R.id.baby_read_sound).performClick();
		// The sound tab is checked without a wait; its three rows are expected to be there
		// straight away.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("201", ((BabyGoodsListEntity) list.getAdapter().getItem(0)).getMessageid());
	}

	@Test
	public void recentlyReadListsWhatWasPlayedFromTheMeMenu() {
		BabyGoodsDetailsActivity details = open(BabyGoodsDetailsActivity.class,
				new Intent().putExtra("BABYGOODSDETAILSACTIVITY", goods("303", 3)));
		// The button exists only after the details have loaded, so the test waits for it before
		// clicking.
		waitFor(() -> details.findViewById(R.id.baby_goods_datails_ok) != null);
		details.findViewById(R.id.baby_goods_datails_ok).performClick();
		// The play is recorded by a background request; the test waits for its row in the server's
		// plays table before opening the home screen.
		waitFor(() -> server.find("plays", "productid", "303") != null);
		BabyCommunityActivity home = open(BabyCommunityActivity.class);
		// The right title button opens a popup menu; its recent-read button is found through the
		// last popup window shadowed for the application.
		home.findViewById(R.id.id_title_right_2_lin).performClick();
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.baby_recent_read_btn).performClick();
		BabyRecentReadActivity recent = open(BabyRecentReadActivity.class, started(home, BabyRecentReadActivity.class));
		ListView list = recent.findViewById(R.id.baby_read_recent_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		assertEquals("303", ((BabyGoodsListEntity) list.getAdapter().getItem(0)).getMessageid());
		shadowOf(list).performItemClick(0);
		assertEquals(3, ((BabyGoodsListEntity) started(recent, BabyGoodsDetailsActivity.class)
				.getSerializableExtra("BABYGOODSDETAILSACTIVITY")).getType());
		// Once the server lists nothing, a refresh empties the list.
		server.list("plays").removeIf(r -> TEACHER.equals(r.get("userid")));
		((PullToRefreshView) recent.findViewById(R.id.PullToRefreshView)).headerRefreshing();
		// The pull refresh reloads from the server, and the test waits until the adapter reports
		// no rows.
		waitFor(() -> list.getAdapter().getCount() == 0);
	}

	@Test
	public void toyShopShowsToysUnderItsCarouselAndOpensOne() {
		BabySouptoysActivity shop = open(BabySouptoysActivity.class);
		HeaderGridView grid = shop.findViewById(R.id.activity_baby_toys_gridview);
		// The grid's adapter counts the header row's cells as well as the toys, so the test waits
		// for more than the three toys the server holds.
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 3);
		// The header fills one cell per column, so count minus three toys gives the columns; with
		// 2 columns the count is 5 and positions 0 and 1 are the header cells.
		int columns = grid.getAdapter().getCount() - 3;
		assertNull(grid.getItemAtPosition(0));
		assertEquals("401", ((BabyGoodsListEntity) grid.getItemAtPosition(columns)).getMessageid());
		// The first toy sits at the index equal to the column count, so one past it is the second
		// toy, 402.
		shadowOf(grid).performItemClick(columns + 1);
		assertEquals("402", started(shop, BabyToyDetailsActivity.class).getStringExtra("MESSAGEID"));
		// With ten more toys a second page follows, and loading it keeps the grid where it was.
		for (int i = 0; i < 10; i++) {
			Map<String, Object> toy = new LinkedHashMap<>(server.find("products", "id", "403"));
			toy.put("id", "49" + i);
			server.list("products").add(toy);
		}
		PullToRefreshView pull = shop.findViewById(R.id.PullToRefreshView);
		// A header refresh reloads the first page, which holds ten toys; the footer load then adds
		// the last three, giving columns + 13.
		pull.headerRefreshing();
		waitFor(() -> grid.getAdapter().getCount() == columns + 10);
		pull.footerRefreshing();
		waitFor(() -> grid.getAdapter().getCount() == columns + 13);
		// Lets work posted to the main looper run before the scroll position is read.
		shadowOf(shop.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(grid.getFirstVisiblePosition() > 0);
		// Removes the copies by their 49 prefix, so the shop holds three toys again for other
		// tests.
		server.list("products").removeIf(g -> ((String) g.get("id")).startsWith("49"));
	}

	@Test
	public void goodsDetailsPlaysWhatWasBoughtAndSellsTheRest() {
		BabyGoodsDetailsActivity bought = open(BabyGoodsDetailsActivity.class,
				new Intent().putExtra("BABYGOODSDETAILSACTIVITY", goods("203", 1)));
		ListView list = bought.findViewById(R.id.baby_goods_details_list);
		// The list's header view is added once the details arrive, which marks the load as
		// finished.
		waitFor(() -> list.getHeaderViewsCount() == 1);
		Button ok = bought.findViewById(R.id.baby_goods_datails_ok);
		assertEquals("播 放", ok.getText().toString());
		ok.performClick();
		Intent play = started(bought, BabyPlaySoundActivity.class);
		assertTrue(play.hasExtra("BABYPLAYSOUNDACTIVITY"));
		// The play is recorded in the background; once its row exists, the product's play count on
		// the server reads 96.
		waitFor(() -> server.find("plays", "productid", "203") != null);
		assertEquals("96", server.find("products", "id", "203").get("playnember"));

		BabyGoodsDetailsActivity unpaid = open(BabyGoodsDetailsActivity.class,
				new Intent().putExtra("BABYGOODSDETAILSACTIVITY", goods("201", 1)));
		ListView comments = unpaid.findViewById(R.id.baby_goods_details_list);
		// A footer view is shown while more comments remain to be loaded.
		waitFor(() -> comments.getFooterViewsCount() == 1);
		Button buy = unpaid.findViewById(R.id.baby_goods_datails_ok);
		assertEquals("购买", buy.getText().toString());
		assertEquals("宝贝评价( 12 )", ((TextView) unpaid.findViewById(R.id.baby_goods_datails_comment_num)).getText().toString());
		unpaid.findViewById(R.id.baby_comments_footer_textview).performClick();
		// One header, twelve comments and the footer: the first page held ten, and the footer
		// click loaded the remaining two.
		waitFor(() -> comments.getAdapter().getCount() == 1 + 12 + 1);
		unpaid.findViewById(R.id.baby_comments_footer_textview).performClick();
		// A further click finds nothing more and shows a toast at once, without a request.
		assertEquals("没有更多评论可以加载了！", ShadowToast.getTextOfLatestToast());
		buy.performClick();
		assertEquals(1, started(unpaid, BabyConfirmOrderActivity.class).getIntExtra("PAYTYPE", 0));
		// A failed refresh keeps the details; one that works starts the comments again from the first page.
		pre.setServerIP("http://127.0.0.1:1");
		unpaid.findViewById(R.id.id_title_right_2_lin).performClick();
		waitFor(() -> comments.getHeaderViewsCount() == 1);
		pre.setServerIP(server.url());
		unpaid.findViewById(R.id.id_title_right_2_lin).performClick();
		// Against the working server, the refresh starts the comments again from a first page of
		// ten, between header and footer.
		waitFor(() -> comments.getAdapter().getCount() == 1 + 10 + 1);
	}
}
