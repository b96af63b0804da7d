/*
 * Covers the teacher's attendance list for the class. Before each test, all attendance records on
 * the shared server are cleared, a teacher is stored, and the list is built and awaited until
 * three students show. Signing a student in or out is a server call followed by a reordered list,
 * so tests wait on item state rather than on the click. The adapter is also driven directly with
 * hand-made students to check the phone buttons and recycled rows.
 */
package com.torrelia.indergarten.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torrelia.core.entity.InSchool;
import com.torrelia.indergarten.teacher.adapter.ListItemStudentAttendanceAdapter;
import com.torrelia.mj.kindergarten.R;
import com.torrelia.test.ServerTestCase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

public class StudentAttendanceActivityTest extends ServerTestCase {
	private StudentAttendanceActivity activity;
	private ListAdapter adapter;

	@Before
	public void openList() {
		// Clearing first makes every student start the day in state "0", whatever earlier tests
		// recorded.
		server.list("attendance").clear();
		login();
		activity = Robolectric.buildActivity(StudentAttendanceActivity.class).setup().get();
		adapter = ((ListView) activity.findViewById(R.id.listView)).getAdapter();
		// The fixture class has exactly three students; a different count never ends the wait.
		waitFor(() -> adapter.getCount() == 3);
	}

	private InSchool item(int position) {
		return (InSchool) adapter.getItem(position);
	}

	private View row(int position) {
		return adapter.getView(position, null, null);
	}

	/**
	 * Returns the resource id that the attendance icon's drawable was created from.
	 */
	private static int icon(View row) {
		ImageView att = (ImageView) row.findViewById(R.id.id_school_right_addendance);
		return shadowOf(att.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void listShowsTheClassStudentsWithTheirStateToday() {
		View row = row(0);
		assertEquals("李子涵", ((TextView) row.findViewById(R.id.id_school_name)).getText().toString());
		assertEquals("来自：小一班", ((TextView) row.findViewById(R.id.id_school_classname)).getText().toString());
		assertEquals("13900000001", item(0).phone);
		assertEquals("0", item(0).state);
		// State "0" shows the sign-in icon.
		assertEquals(R.drawable.student_attendance_dao, icon(row));
	}

	@Test
	public void signInThenOutChangesTheStateOnTheServerAndInTheList() {
		row(0).findViewById(R.id.id_school_right_addendance).performClick();
		// A signed-in student moves to the bottom of the list.
		waitFor(() -> "1".equals(item(2).state));
		assertEquals("代签到成功，快滑动到列表底部看看吧！", ShadowToast.getTextOfLatestToast());
		assertEquals("李子涵", item(2).name);
		assertEquals(R.drawable.student_attendance_tui, icon(row(2)));
		// The server records the sign-in as type "1".
		assertEquals("1", server.list("attendance").get(0).get("type"));

		// Clicking the same student again, now at position 2, signs out: state becomes "2" and a
		// second record is added.
		row(2).findViewById(R.id.id_school_right_addendance).performClick();
		waitFor(() -> "2".equals(item(2).state));
		assertEquals("代签退成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(2, server.list("attendance").size());
	}

	@Test
	public void signingAStudentSignedInElsewhereShowsTheServersRefusal() {
		Map<String, Object> record = new LinkedHashMap<>();
		record.put("student", "2");
		// LocalDate.toString gives ISO year-month-day, so this record counts as today's sign-in
		// for student "2".
		record.put("date", java.time.LocalDate.now().toString());
		record.put("type", "1");
		server.list("attendance").add(record);
		row(1).findViewById(R.id.id_school_right_addendance).performClick();
		waitFor(() -> "该学生今天已签到".equals(ShadowToast.getTextOfLatestToast()));
		// The refusal adds no record, so only the seeded one remains.
		assertEquals(1, server.list("attendance").size());
	}

	@Test
	public void callAndTextGoToTheParentsNumber() {
		View row = row(1);
		row.findViewById(R.id.id_school_right_tel).performClick();
		Intent dial = shadowOf(activity).getNextStartedActivity();
		// Call opens the dialer rather than calling, and text opens SENDTO with an empty body.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900000002", dial.getDataString());
		row.findViewById(R.id.id_school_right_msg).performClick();
		Intent sms = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13900000002", sms.getDataString());
		assertEquals("", sms.getStringExtra("sms_body"));

		ListItemStudentAttendanceAdapter rows = new ListItemStudentAttendanceAdapter(activity);
		// A default InSchool has no phone, so neither button may start anything.
		rows.init(new Vector<InSchool>(Arrays.asList(new InSchool())));
		View noPhone = rows.getView(0, null, null);
		noPhone.findViewById(R.id.id_school_right_tel).performClick();
		noPhone.findViewById(R.id.id_school_right_msg).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void aRecycledRowShowsItsOwnStateEvenWithoutAnAvatar() {
		InSchool absent = new InSchool();
		absent.icon = "x.jpg";
		absent.state = "0";
		InSchool present = new InSchool();
		present.icon = "";
		present.state = "1";
		ListItemStudentAttendanceAdapter rows = new ListItemStudentAttendanceAdapter(activity);
		rows.init(new Vector<InSchool>(Arrays.asList(absent, present)));
		View view = rows.getView(0, null, null);
		// Row 0 (absent, with an avatar) is drawn first and its view reused for row 1 (present, no
		// avatar); the reused view must show the sign-out icon and no color filter.
		view = rows.getView(1, view, null);
		assertEquals(R.drawable.student_attendance_tui, icon(view));
		assertNull(((ImageView) view.findViewById(R.id.id_school_head_imageView)).getColorFilter());
	}
}
