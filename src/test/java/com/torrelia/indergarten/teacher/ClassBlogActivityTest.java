/*
 * Tests the class blog screens against the test server's seeded data. setUp logs in and empties
 * the server's points log, so a test can see exactly which points reports a screen sends. The blog
 * items are read from the adapter wrapped inside the ListView's header adapter. Paging is driven
 * through PullToRefreshView: the footer refresh appends the next page and the header refresh
 * reloads the first. Further tests cover the write menu and the comments red dot that follows
 * unread messages. They also cover the reload after an upload broadcast and the school-wide food
 * list.
 */
package com.torrelia.indergarten.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.torrelia.core.activity.BlogData;
import com.torrelia.core.activity.BlogWriteActivity;
import com.torrelia.core.activity.CommentsListActivity;
import com.torrelia.core.activity.RecordVideoActivity;
import com.torrelia.core.activity.RecordVoiceActivity;
import com.torrelia.core.adapter.ListItemBlogAdapter;
import com.torrelia.core.entity.Blog;
import com.torrelia.core.view.PullToRefreshView;
import com.torrelia.mj.kindergarten.R;
import com.torrelia.test.ServerTestCase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class ClassBlogActivityTest extends ServerTestCase {
	@Before
	public void setUp() {
		login();
		// Clearing the log here means integrals() lists only reports made during the current test.
		server.list("integrallog").clear();
	}

	/** The types of the points reports the server logged. */
	private static List<String> integrals() {
		List<String> types = new ArrayList<>();
		for (Map<String, Object> e : server.list("integrallog")) {
			types.add((String) e.get("type"));
		}
		return types;
	}

	private static ListItemBlogAdapter adapter(Activity activity) {
		ListView list = (ListView) activity.findViewById(R.id.listView);
		// The list's adapter is a HeaderViewListAdapter wrapped around the blog adapter, so it is
		// unwrapped to reach the Blog items.
		return (ListItemBlogAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static List<Integer> ids(ListItemBlogAdapter adapter) {
		List<Integer> ids = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			ids.add(adapter.getDataItem(i).messageid);
		}
		return ids;
	}

	private static int commentsIcon(Activity activity) {
		// Returns the drawable resource the inbox button's background was created from; this is
		// how the red-dot icon is told apart from the plain one.
		return shadowOf(activity.findViewById(R.id.id_title_right_1).getBackground()).getCreatedFromResId();
	}

	@Test
	public void listShowsTheClassNewestFirstAndPagesForOlder() {
		// Twelve posts for class "1" plus one for class "2", and one unread message to the teacher
		// so the inbox shows the red dot.
		for (int i = 0; i < 12; i++) {
			BlogData.addBlog(server, "ClassBlog", TEACHER, "1", "第" + i + "条");
		}
		BlogData.addBlog(server, "ClassBlog", "13800000002", "2", "别的班级");
		server.list("messages").add(new java.util.HashMap<>(Map.of("id", server.newId(), "from", "13900000001",
				"to", TEACHER, "text", "新留言", "read", false)));
		ClassBlogActivity activity = Robolectric.buildActivity(ClassBlogActivity.class).setup().get();
		ListItemBlogAdapter adapter = adapter(activity);
		// The first page holds 10 items, newest first, so the last post added, "第11条", leads the
		// list.
		waitFor(() -> adapter.getCount() == 10);
		assertEquals(View.GONE, activity.findViewById(R.id.basecontent_top_lin).getVisibility());
		// Opening the list sends exactly one points report, of type "1".
		assertEquals(List.of("1"), integrals());
		assertEquals("第11条", adapter.getDataItem(0).text);
		assertEquals(R.drawable.comments_icon_redpoint, commentsIcon(activity));

		PullToRefreshView pull = (PullToRefreshView) activity.findViewById(R.id.PullToRefreshView);
		pull.footerRefreshing();
		waitFor(() -> adapter.getCount() > 10);
		// ids now holds the first and second pages together, in list order.
		List<Integer> ids = ids(adapter);
		// The header refresh drops back to the first page only. Paging forward again must give the
		// same ids in the same order, so the second page does not depend on what was loaded
		// before.
		pull.headerRefreshing();
		waitFor(() -> adapter.getCount() == 10);
		pull.footerRefreshing();
		waitFor(() -> adapter.getCount() > 10);
		assertEquals(ids, ids(adapter));
		// Counts the class "1" ClassBlog posts on the server. The two loaded pages must hold every
		// one of them exactly once, with strictly falling message ids.
		int total = 0;
		for (Map<String, Object> b : server.list("blogs")) {
			total += "ClassBlog".equals(b.get("type")) && "1".equals(b.get("class")) ? 1 : 0;
		}
		assertEquals(total, ids.size());
		assertEquals(ids.size(), new HashSet<>(ids).size());
		for (int i = 1; i < ids.size(); i++) {
			assertTrue(ids.get(i - 1) > ids.get(i));
		}
	}

	@Test
	public void writeMenuOpensTheWritingScreens() {
		ClassBlogActivity activity = Robolectric.buildActivity(ClassBlogActivity.class).setup().get();
		Class<?>[] screens = { BlogWriteActivity.class, RecordVideoActivity.class, RecordVoiceActivity.class };
		for (int i = 0; i < screens.length; i++) {
			// The popup is opened again for each pick. Item i must start screens[i], so the menu
			// order is write, video, voice.
			activity.findViewById(R.id.id_title_right_2_lin).performClick();
			GridView menu = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
					.getContentView();
			menu.performItemClick(null, i, i);
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			assertEquals("ClassBlog", intent.getStringExtra("Blog_Type"));
			// Every writing screen is told the blog type and role "2".
			assertEquals("2", intent.getStringExtra("role_type"));
		}
	}

	@Test
	public void readMessagesClearTheRedDotAndUploadsRefreshTheList() {
		ClassBlogActivity activity = Robolectric.buildActivity(ClassBlogActivity.class).setup().get();
		ListItemBlogAdapter adapter = adapter(activity);
		// Waits for both the list and the red dot. The dot appears because the seeded data holds
		// an unread message for this teacher.
		waitFor(() -> adapter.getCount() > 0 && commentsIcon(activity) == R.drawable.comments_icon_redpoint);
		activity.findViewById(R.id.id_title_right_1_lin).performClick();
		Intent inbox = shadowOf(activity).getNextStartedActivity();
		assertEquals(CommentsListActivity.class.getName(), inbox.getComponent().getClassName());
		// Marks every message read on the server. Returning from the inbox must make the screen
		// check again and switch to the plain icon.
		for (Map<String, Object> m : server.list("messages")) {
			m.put("read", true);
		}
		shadowOf(activity).receiveResult(inbox, Activity.RESULT_CANCELED, null);
		waitFor(() -> commentsIcon(activity) == R.drawable.comments_icon);

		Map<String, Object> blog = BlogData.addBlog(server, "ClassBlog", TEACHER, "1", "刚上传的照片", "blog_1.png");
		// The UPLOADSUCCESS broadcast must reload the list, so the new post, which has the highest
		// id, appears first with its image URL.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("UPLOADSUCCESS"));
		waitFor(() -> adapter.getCount() > 0 && "刚上传的照片".equals(adapter.getDataItem(0).text));
		Blog first = adapter.getDataItem(0);
		assertEquals(Integer.valueOf((String) blog.get("id")), first.messageid);
		assertTrue(first.images[0].endsWith("/files/blog_1.png"));
	}

	@Test
	public void foodListHoldsTheSchoolsFoodBlogs() {
		// A food post by another teacher for another class still appears, first as the newest,
		// ahead of the one seeded food post. So this list is not limited to the teacher's class.
		BlogData.addBlog(server, "FoodBlog", "13800000003", "3", "大一班的点心");
		FoodBlogActivity activity = Robolectric.buildActivity(FoodBlogActivity.class).setup().get();
		ListItemBlogAdapter adapter = adapter(activity);
		waitFor(() -> adapter.getCount() == 2);
		assertEquals("大一班的点心", adapter.getDataItem(0).text);
		assertEquals("今日午餐：番茄炒蛋、清炒西兰花、紫菜蛋花汤。", adapter.getDataItem(1).text);
	}
}
