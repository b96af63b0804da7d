/*
 * Tests the teacher's leave-request list and medicine-reminder list against the test server's
 * seeded records. Each test either logs in or writes a chosen user id straight into pre, then
 * waits until the list adapter fills. Rows are built with getView, so their texts can be read
 * without scrolling. Records the tests add or change on the server are restored in finally blocks,
 * so the shared seed stays the same for other tests.
 */
package com.torrelia.indergarten.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.torrelia.core.entity.UserIdAndPasswordInfo;
import com.torrelia.core.view.PullToRefreshView;
import com.torrelia.mj.kindergarten.R;
import com.torrelia.test.ServerTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LeaveAndPillsTest extends ServerTestCase {

	private static View row(ListView list, int position) {
		// Builds a new row from the adapter with no recycled view, so the row always reflects the
		// adapter's current data.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void leaveListShowsTheClassRequestsAndRefreshes() {
		login();
		ShowLeaveTeacherActivity activity = Robolectric.buildActivity(ShowLeaveTeacherActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.show_leave_listview);
		// The seed holds two leave requests for this teacher's class.
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("请假", text(activity.getWindow().getDecorView(), R.id.id_title_name));
		View first = row(list, 0);
		assertEquals("王梓萱", text(first, R.id.show_leave_head_name_textView));
		assertEquals("小一班", text(first, R.id.show_leave_head_class_textView));
		// A row shows the full submission time and the leave span written as start 至 end.
		assertEquals("2025-05-14 20:15", text(first, R.id.show_leave_head_time_textView));
		assertEquals("2025-05-15 至 2025-05-15", text(first, R.id.show_leave_time));
		assertEquals("回老家参加婚礼", text(first, R.id.show_leave_message));

		Map<String, Object> leave = new LinkedHashMap<>();
		leave.put("student", "2");
		leave.put("time", "2025-05-16 07:30");
		leave.put("start", "2025-05-16");
		leave.put("end", "2025-05-16");
		leave.put("reason", "牙疼看牙医");
		// A request for student "2", submitted later than the seeded ones, must come first after a
		// header refresh.
		server.list("leaves").add(leave);
		try {
			((PullToRefreshView) activity.findViewById(R.id.leave_refresh)).headerRefreshing();
			waitFor(() -> list.getAdapter().getCount() == 3);
			assertEquals("牙疼看牙医", text(row(list, 0), R.id.show_leave_message));
		} finally {
			// Removing the record in finally keeps the seed at two requests even when the refresh
			// check fails.
			server.list("leaves").remove(leave);
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	public void teacherMarksAMedicineGiven() {
		login();
		ShowPillsTeacher activity = Robolectric.buildActivity(ShowPillsTeacher.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.pill_listview);
		waitFor(() -> list.getAdapter().getCount() == 2);
		ViewGroup pills = (ViewGroup) row(list, 0).findViewById(R.id.show_pill_button_list);
		assertEquals("张一诺", text(row(list, 0), R.id.show_pill_head_name_textView));
		// Each pill row holds one child view per medicine, and the first row's student has two.
		assertEquals(2, pills.getChildCount());
		assertEquals("小儿氨酚黄那敏颗粒  半袋", text(pills.getChildAt(0), R.id.show_pills_front));
		assertEquals("11:30", text(pills.getChildAt(0), R.id.show_pills_back));
		assertEquals("午饭后温水冲服", text(pills.getChildAt(0), R.id.pill_beizhu));
		assertEquals("未服药", text(pills.getChildAt(0), R.id.show_pill_is_take));
		View given = ((ViewGroup) row(list, 1).findViewById(R.id.show_pill_button_list)).getChildAt(0);
		assertEquals("已服药", text(given, R.id.show_pill_is_take));
		// A medicine already marked as taken shows the taken text, and its check box is disabled.
		assertFalse(given.findViewById(R.id.checkBox1).isEnabled());

		// The server record for student "2"'s first medicine. Ticking the first row's first box
		// must set its "taken" to "1".
		Map<String, Object> medicine = ((List<Map<String, Object>>) server.find("pills", "student", "2").get("medicines")).get(0);
		try {
			CheckBox box = (CheckBox) pills.getChildAt(0).findViewById(R.id.checkBox1);
			assertTrue(box.isEnabled());
			// Ticking the enabled box sends the confirmation. After the toast the list reloads and
			// shows that medicine as taken, checked and locked.
			box.performClick();
			waitFor(() -> "已确认服药".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
			waitFor(() -> "已服药".equals(text(((ViewGroup) row(list, 0).findViewById(R.id.show_pill_button_list))
					.getChildAt(0), R.id.show_pill_is_take)));
			assertEquals("1", medicine.get("taken"));
			CheckBox after = (CheckBox) ((ViewGroup) row(list, 0).findViewById(R.id.show_pill_button_list))
					.getChildAt(0).findViewById(R.id.checkBox1);
			assertTrue(after.isChecked());
			assertFalse(after.isEnabled());
		} finally {
			// Sets the record back to not taken, so other tests see the seeded state.
			medicine.put("taken", "0");
		}
	}

	@Test
	public void emptyAndRefusedListsSaySo() {
		UserIdAndPasswordInfo info = new UserIdAndPasswordInfo();
		info.setUserid("13800000003");
		// Sets the user id directly, without logging in. This account has no leave or medicine
		// records, so each screen toasts its empty-list text.
		pre.setUserId(info);
		Robolectric.buildActivity(ShowLeaveTeacherActivity.class).setup();
		waitFor(() -> "暂无请假信息".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		Robolectric.buildActivity(ShowPillsTeacher.class).setup();
		waitFor(() -> "暂无服药提醒".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

		// An id that belongs to no teacher of the school gets the refusal text instead.
		info.setUserid("13900000001");
		pre.setUserId(info);
		Robolectric.buildActivity(ShowPillsTeacher.class).setup();
		waitFor(() -> "该账号不是本园老师".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
	}
}
