/*
 * Tests the school notice list and the notice writer. pick runs the recipient picker the way the
 * writer starts it for a result, markGroup sets one group's whole-group mark, and send types the
 * content and clicks send. lastNotice reads the latest notice the server recorded. The server and
 * its "notices" list are shared by every test in the class, so checks use the newest entry, the
 * last rows of the list, or a count taken before.
 */
package com.torrelia.indergarten.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torrelia.core.activity.NotifacationSelectActivity;
import com.torrelia.core.entity.NotificationEntity;
import com.torrelia.mj.kindergarten.R;
import com.torrelia.test.ServerTestCase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class SchoolNoticeActivityTest extends ServerTestCase {

	@Before
	public void logIn() {
		// Every test here needs a stored teacher before any screen is built.
		login();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String text(android.app.Activity activity, int id) {
		// Searching the decor view lets the same id lookup serve both whole activities and single
		// rows.
		return text(activity.getWindow().getDecorView(), id);
	}

	private static SchoolNoticeWriteActivity openWriter() {
		return Robolectric.buildActivity(SchoolNoticeWriteActivity.class).setup().get();
	}

	/** Opens the recipient picker from the writer, lets choose act on it, and returns its choice. */
	private static void pick(SchoolNoticeWriteActivity writer, Consumer<NotifacationSelectActivity> choose) {
		ShadowActivity w = shadowOf(writer);
		// The button does nothing until the recipients have loaded.
		waitFor(() -> {
			writer.findViewById(R.id.id_notice_select_people).performClick();
			return w.peekNextStartedActivityForResult() != null;
		});
		ShadowActivity.IntentForResult started = w.getNextStartedActivityForResult();
		// The writer must ask for request code 17.
		assertEquals(17, started.requestCode);
		// The picker is built from the writer's own intent, so it gets whatever extras the writer
		// put there.
		NotifacationSelectActivity select = Robolectric.buildActivity(NotifacationSelectActivity.class, started.intent)
				.setup().get();
		choose.accept(select);
		select.findViewById(R.id.notifacation_ok).performClick();
		// receiveResult finds the request by its intent, so started.intent must be passed back
		// unchanged.
		w.receiveResult(started.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
	}

	/** Sets a group's whole-group mark (1 teachers, 2 parents, 3 classes) to the state wanted. */
	private static void markGroup(NotifacationSelectActivity select, int group, boolean selected) {
		// Group 1 to 3 maps to index 0 to 2; any other group number throws
		// ArrayIndexOutOfBoundsException.
		int[] marks = { R.id.treelist_click_1, R.id.treelist_click_2, R.id.treelist_click_3 };
		int[] lins = { R.id.treelist_click_lin_1, R.id.treelist_click_lin_2, R.id.treelist_click_lin_3 };
		View mark = select.findViewById(marks[group - 1]);
		// The mark's state is read from the drawable its background came from. A click toggles it,
		// so the click is made only when the state differs, and an already-right mark is not
		// flipped back.
		boolean now = shadowOf(mark.getBackground()).getCreatedFromResId() == R.drawable.notifacation_select_ok;
		if (now != selected) {
			select.findViewById(lins[group - 1]).performClick();
		}
	}

	private static void send(SchoolNoticeWriteActivity writer, String content) {
		((EditText) writer.findViewById(R.id.id_blog_write_content)).setText(content);
		writer.findViewById(R.id.id_blog_write_ok_btn).performClick();
	}

	private static Map<String, Object> lastNotice() {
		List<Map<String, Object>> notices = server.list("notices");
		// Throws IndexOutOfBoundsException when the server has no notices.
		return notices.get(notices.size() - 1);
	}

	@Test
	public void listShowsTheNoticesSentAndReceivedNewestFirst() {
		SchoolNoticeActivity list = Robolectric.buildActivity(SchoolNoticeActivity.class).setup().get();
		ListAdapter adapter = ((ListView) list.findViewById(R.id.listView)).getAdapter();
		// Notices that earlier tests add go to the top, so only the last two rows are fixed, at
		// count - 2 and count - 1.
		waitFor(() -> adapter.getCount() >= 2);
		int count = adapter.getCount();
		String second = ((NotificationEntity) adapter.getItem(count - 2)).text;
		assertEquals("小一班的图书角已经整理好，欢迎带孩子们来借阅。", second);
		assertEquals("本周五下午三点在多功能厅开教研会，请各位老师准时参加。", ((NotificationEntity) adapter.getItem(count - 1)).text);
		View row = adapter.getView(count - 2, null, null);
		assertEquals("刘芳", text(row, R.id.notification_fromname));
		assertEquals("发给：小一班", text(row, R.id.notification_toname));
		assertEquals("2026-03-03 16:10", text(row, R.id.notification_time));
		// The given notice must appear in no row of the list.
		for (int i = 0; i < count; i++) {
			assertFalse("明天的户外活动改到上午十点。".equals(((NotificationEntity) adapter.getItem(i)).text));
		}
	}

	@Test
	public void aNoticeWrittenFromTheListIsSentAndShowsFirst() {
		// The controller is kept so that pausing and resuming can make the list fetch again after
		// sending.
		ActivityController<SchoolNoticeActivity> controller = Robolectric.buildActivity(SchoolNoticeActivity.class).setup();
		SchoolNoticeActivity list = controller.get();
		list.findViewById(R.id.id_title_right_2_lin).performClick();
		Intent next = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals(SchoolNoticeWriteActivity.class.getName(), next.getComponent().getClassName());
		SchoolNoticeWriteActivity writer = Robolectric.buildActivity(SchoolNoticeWriteActivity.class, next).setup().get();
		// Marking the whole parents group (2) yields the "all parents" label, and the server
		// records type ["2"].
		pick(writer, select -> markGroup(select, 2, true));
		assertEquals("所有家长", text(writer, R.id.id_notice_people));
		send(writer, "明天上午九点开家长会。");
		waitFor(writer::isFinishing);
		assertEquals("发送成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("2"), lastNotice().get("type"));

		controller.pause().resume();
		ListAdapter adapter = ((ListView) list.findViewById(R.id.listView)).getAdapter();
		// The newly sent notice must come back first, with the group label as its receiver name.
		waitFor(() -> "明天上午九点开家长会。".equals(((NotificationEntity) adapter.getItem(0)).text));
		assertEquals("所有家长", ((NotificationEntity) adapter.getItem(0)).receivename);
	}

	@Test
	public void noRecipientOrNoTextIsRefused() {
		SchoolNoticeWriteActivity writer = openWriter();
		// Counting first proves that neither refused send reached the server.
		int before = server.list("notices").size();
		send(writer, "通知");
		assertEquals("请选择要通知的对象", ShadowToast.getTextOfLatestToast());
		// A single entry in the second child list is picked instead of a whole group.
		pick(writer, select -> select.findViewById(R.id.treelist_children_2).findViewById(R.id.treelist_click_lin)
				.performClick());
		assertEquals("李强", text(writer, R.id.id_notice_people));
		// Content of only a space is refused like empty content.
		send(writer, " ");
		assertEquals("请输入通知内容", ShadowToast.getTextOfLatestToast());
		assertEquals(before, server.list("notices").size());
	}

	@Test
	public void aNewSelectionReplacesTheGroupsAndNamesOfTheLastOne() {
		SchoolNoticeWriteActivity writer = openWriter();
		pick(writer, select -> markGroup(select, 2, true));
		// The second pick replaces the first: with the parents group unmarked and one teacher
		// chosen, the notice goes out with an empty type list and one teacher id.
		pick(writer, select -> {
			markGroup(select, 2, false);
			select.findViewById(R.id.treelist_children_1).findViewById(R.id.treelist_click_lin).performClick();
		});
		assertEquals("陈静", text(writer, R.id.id_notice_people));
		send(writer, "请到办公室取材料。");
		waitFor(writer::isFinishing);
		assertEquals(List.of(), lastNotice().get("type"));
		assertEquals(List.of("13800000002"), lastNotice().get("teacherids"));

		SchoolNoticeWriteActivity again = openWriter();
		pick(again, select -> markGroup(select, 2, true));
		// Marking and then unmarking in two separate picks leaves no recipients, so the label is
		// empty and sending is refused.
		pick(again, select -> markGroup(select, 2, false));
		assertEquals("", text(again, R.id.id_notice_people));
		send(again, "通知");
		assertEquals("请选择要通知的对象", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void selectAllAndSearchByName() {
		SchoolNoticeWriteActivity writer = openWriter();
		pick(writer, select -> {
			assertEquals("老师", text(select, R.id.treelist_name_1));
			// The headers show their member counts: two teachers, six parents and three classes.
			assertEquals("(2)", text(select, R.id.treelist_tel_1));
			assertEquals("(6)", text(select, R.id.treelist_tel_2));
			assertEquals("(3)", text(select, R.id.treelist_tel_3));
			select.findViewById(R.id.notifacation_all).performClick();
		});
		// Select-all lists the three groups as parents, teachers, classes.
		assertEquals("所有家长,所有教师,所有班级", text(writer, R.id.id_notice_people));

		pick(writer, select -> {
			((EditText) select.findViewById(R.id.notifacation_search_)).setText("王");
			select.findViewById(R.id.notifacation_search_click).performClick();
			ListAdapter found = ((ListView) select.findViewById(R.id.notifacation_listview)).getAdapter();
			assertEquals(1, found.getCount());
			found.getView(0, null, null).findViewById(R.id.treelist_click_lin).performClick();
		});
		assertEquals("王磊", text(writer, R.id.id_notice_people));
		send(writer, "请带孩子的体检表。");
		waitFor(writer::isFinishing);
		assertEquals(List.of("13900000003"), lastNotice().get("parentids"));
		assertTrue(((List<?>) lastNotice().get("type")).isEmpty());
	}
}
