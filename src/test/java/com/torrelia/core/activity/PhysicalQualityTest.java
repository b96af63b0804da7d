/*
 * Tests the physical-quality screens: the student list with filled and unfilled students, the view
 * of saved records, and the form that saves only once every measurement has a value. fill opens
 * the popup input of a form row, types into it and confirms with the done action, which is how a
 * row gets its value. The save test fills four rows with one blank, checks that the refusal names
 * the blank item, fills it and reads the result back through the records screen.
 */
package com.torrelia.core.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torrelia.indergarten.core.R;
import com.torrelia.test.ServerTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class PhysicalQualityTest extends ServerTestCase {

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * The records screen's content view is itself the list the tests read.
	 */
	private static PhysicalQualityReadActivity openRecords(String studentid) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhysicalQualityReadActivity.class);
		intent.putExtra("studentid", studentid);
		return Robolectric.buildActivity(PhysicalQualityReadActivity.class, intent).setup().get();
	}

	/** Types a value into the pop of the item's button. */
	private static void fill(ListView list, int item, String value) {
		list.getAdapter().getView(item, null, list).findViewById(R.id.physical_write_btn).performClick();
		// Takes the application's latest popup, so each call must open a fresh popup whose content
		// view is the EditText.
		EditText input = (EditText) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView();
		input.setText(value);
		// The done action is what hands the typed text back to the row.
		input.onEditorAction(EditorInfo.IME_ACTION_DONE);
	}

	@Test
	public void studentListOpensTheRecordsOfFilledStudentsOnly() {
		login();
		PhysicalQualityListActivity activity = Robolectric.buildActivity(PhysicalQualityListActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.physicalquality_listView);
		waitFor(() -> list.getAdapter().getCount() == 3);
		View filled = list.getAdapter().getView(0, null, list);
		assertEquals("已填", text(filled, R.id.physical_studentlist_item__write_tea));
		// This id names a rating bar but holds the gender and age text.
		assertEquals("男 4岁", text(filled, R.id.physical_studentlist_item_ratingbar_tea));
		filled.performClick();
		assertEquals("1", shadowOf(activity).getNextStartedActivity().getStringExtra("studentid"));

		View empty = list.getAdapter().getView(2, null, list);
		assertEquals("填写", text(empty, R.id.physical_studentlist_item__write_tea));
		empty.performClick();
		// A student with no record cannot be opened; only the write button leads on.
		assertEquals("该学生没有人和信息，不可以查看！", ShadowToast.getTextOfLatestToast());
		empty.findViewById(R.id.physical_studentlist_item__write_tea).performClick();
		Intent write = shadowOf(activity).getNextStartedActivity();
		assertEquals(PhysicalQualityWriteActivity.class.getName(), write.getComponent().getClassName());
		assertEquals("3", write.getStringExtra("studentid"));
		assertEquals("王梓萱", write.getStringExtra("studentname"));
	}

	@Test
	public void recordsShowEachItemWithItsValue() {
		login();
		PhysicalQualityReadActivity activity = openRecords("1");
		ListView list = (ListView) activity.getContentView();
		waitFor(() -> list.getAdapter().getCount() == 1);
		View record = list.getAdapter().getView(0, null, list);
		assertEquals("2024-03-20", text(record, R.id.physical_title_name));
		LinearLayout items = record.findViewById(R.id.lin_physical);
		// One child per measurement: part1 holds the name, part2 the value with its unit, so 105
		// shows as 105cm.
		assertEquals(4, items.getChildCount());
		assertEquals("身高", text(items.getChildAt(0), R.id.physical_gender_part1));
		assertEquals("105cm", text(items.getChildAt(0), R.id.physical_gender_part2));
	}

	@Test
	public void measurementsAreSavedOnlyWhenEveryItemHasAValue() {
		login();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhysicalQualityWriteActivity.class);
		intent.putExtra("studentid", "5");
		intent.putExtra("studentname", "陈思彤");
		PhysicalQualityWriteActivity activity = Robolectric.buildActivity(PhysicalQualityWriteActivity.class, intent)
				.setup().get();
		ListView list = activity.findViewById(R.id.physical_write_list);
		waitFor(() -> list.getAdapter().getCount() == 4);
		assertEquals("5岁", text(activity.getContentView(), R.id.physical_write_age));

		activity.findViewById(R.id.physical_write_time_select).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) dialog.findViewById(R.id.datepicker)).updateDate(2024, 8, 1);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "2024-09-01".equals(text(activity.getContentView(), R.id.physical_write_time_select)));

		// The blank third value leaves 立定跳远 unfilled, which the refusal toast names.
		String[] values = { "110", "19", "", "7.5" };
		for (int i = 0; i < values.length; i++) {
			fill(list, i, values[i]);
		}
		View ok = activity.findViewById(R.id.physical_write_ok);
		ok.performClick();
		assertEquals("请填写立定跳远！", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		fill(list, 2, "90");
		// Once filled, the row's button shows the value.
		assertEquals("90", text(list.getAdapter().getView(2, null, list), R.id.physical_write_btn));
		ok.performClick();
		waitFor(activity::isFinishing);

		ListView records = (ListView) openRecords("5").getContentView();
		waitFor(() -> records.getAdapter().getCount() == 1);
		View record = records.getAdapter().getView(0, null, records);
		assertEquals("2024-09-01", text(record, R.id.physical_title_name));
		LinearLayout items = record.findViewById(R.id.lin_physical);
		// Units are added on display: 90 becomes 90cm and 7.5 becomes 7.5秒.
		assertEquals("90cm", text(items.getChildAt(2), R.id.physical_gender_part2));
		assertEquals("7.5秒", text(items.getChildAt(3), R.id.physical_gender_part2));
	}
}
