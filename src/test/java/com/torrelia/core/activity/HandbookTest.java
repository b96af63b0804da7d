/*
 * Exercises the handbook flow against the shared test server: the teacher's student list, a
 * student's book of entries, paging older entries, and writing or rewriting an entry. Helpers open
 * a book for a student id, reach its HandbookReadAdapter through the list view, and fetch a raw
 * stored entry by id so tests can change or check the server's data directly. Intents captured
 * from one screen are replayed to build the next, so each test follows the same path a user's taps
 * would.
 */
package com.torrelia.core.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.torrelia.core.adapter.HandbookReadAdapter;
import com.torrelia.core.application.MyApplication;
import com.torrelia.core.service.UploadService;
import com.torrelia.core.utils.Bimp;
import com.torrelia.core.view.PullToRefreshView;
import com.torrelia.indergarten.core.R;
import com.torrelia.test.ServerTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HandbookTest extends ServerTestCase {

	/**
	 * Only the student id is passed; no student name goes with it.
	 */
	private static HandbookReadActivity openBook(String studentid) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HandbookReadActivity.class);
		intent.putExtra("studentid", studentid);
		return Robolectric.buildActivity(HandbookReadActivity.class, intent).setup().get();
	}

	/**
	 * The cast assumes the read screen's list is backed by a HandbookReadAdapter.
	 */
	private static HandbookReadAdapter adapterOf(HandbookReadActivity book) {
		return (HandbookReadAdapter) ((ListView) book.findViewById(R.id.handbook_read_list)).getAdapter();
	}

	/**
	 * The tests both change this map before a screen loads and read it after a save.
	 */
	private static Map<String, Object> entry(String id) {
		return server.find("handbooks", "id", id);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void studentListShowsRatingsAndTheRedPointUntilTheBookIsRead() {
		login();
		((Map<String, Object>) entry("2").get("reply")).put("read", false);
		// The controller is kept, not only the activity, so the screen can later be taken through
		// pause, stop, restart and resume.
		ActivityController<HandbookStudentListActivity> controller = Robolectric
				.buildActivity(HandbookStudentListActivity.class).setup();
		HandbookStudentListActivity activity = controller.get();
		ListView list = activity.findViewById(R.id.handbook_student_listview);
		waitFor(() -> list.getAdapter().getCount() == 3);
		View first = list.getAdapter().getView(0, null, list);
		assertEquals(View.VISIBLE, first.findViewById(R.id.view_with_redpoint).getVisibility());
		assertEquals(5f, ((RatingBar) first.findViewById(R.id.handbook_studentlist_item_ratingbar_tea)).getRating(), 0);
		View third = list.getAdapter().getView(2, null, list);
		// The third student has no entry, so its rating bar is INVISIBLE and tapping the row only
		// shows a toast.
		assertEquals(View.INVISIBLE, third.findViewById(R.id.handbook_studentlist_item_ratingbar_tea).getVisibility());
		third.performClick();
		assertEquals("该学生没有任何评语！", ShadowToast.getTextOfLatestToast());

		third.findViewById(R.id.handbook_studentlist_item__write_tea).performClick();
		Intent write = shadowOf(activity).getNextStartedActivity();
		assertEquals(HandbookWriteActivity.class.getName(), write.getComponent().getClassName());
		// WRITETYPE 2 is what the write screen gets when a new entry is started from the student
		// list.
		assertEquals(2, write.getIntExtra("WRITETYPE", 0));
		assertEquals("3", write.getStringExtra("studentid"));

		first.performClick();
		Intent read = shadowOf(activity).getNextStartedActivity();
		assertEquals("1", read.getStringExtra("studentid"));
		assertEquals("李子涵", read.getStringExtra("studentname"));
		// The test expects opening the book to clear the unread state; waiting for its 2 entries
		// makes sure that load has finished before the list screen comes back.
		HandbookReadAdapter book = adapterOf(Robolectric.buildActivity(HandbookReadActivity.class, read).setup().get());
		waitFor(() -> book.getCount() == 2);
		// Returning to resume is expected to reload the list, after which row 0's red point is
		// GONE.
		controller.pause().stop().restart().start().resume();
		waitFor(() -> list.getAdapter().getView(0, null, list).findViewById(R.id.view_with_redpoint)
				.getVisibility() == View.GONE);
	}

	@Test
	public void bookShowsTheReplyAndOpensItsPicture() {
		login();
		HandbookReadActivity activity = openBook("1");
		HandbookReadAdapter adapter = adapterOf(activity);
		waitFor(() -> adapter.getCount() == 2);
		View replied = adapter.getView(0, null, (ListView) activity.findViewById(R.id.handbook_read_list));
		assertEquals("2024年第11周", ((TextView) replied.findViewById(R.id.handbook_read_item_title)).getText().toString());
		assertEquals("孩子回家说很喜欢幼儿园。",
				((TextView) replied.findViewById(R.id.handbook_read_item_content)).getText().toString());
		assertEquals(View.VISIBLE, replied.findViewById(R.id.handbook_read_item_par).getVisibility());
		// The write button of an entry the parent has replied to is not clickable.
		assertFalse(replied.findViewById(R.id.handbook_read_item__write_tea).isClickable());
		GridView parentPics = replied.findViewById(R.id.handbook_read_item_grid);
		assertEquals(1, parentPics.getAdapter().getCount());
		// A null view is enough here; the click is handled by position, and the viewer gets the
		// image URLs under ARRAY_STRING_IMAGES.
		parentPics.performItemClick(null, 0, 0);
		Intent viewer = shadowOf(activity).getNextStartedActivity();
		assertEquals(BaseChacheImagePageActivity.class.getName(), viewer.getComponent().getClassName());
		assertTrue(((List<?>) viewer.getSerializableExtra("ARRAY_STRING_IMAGES")).get(0).toString()
				.endsWith("/files/handbook_2.jpg"));
	}

	@Test
	public void bookPagesOlderEntriesAndAnUnrepliedOneCanBeRewritten() {
		login();
		// Adds six unreplied entries for student 4 with ids 101 to 106 for weeks 1 to 6, all rated
		// 3.
		for (int i = 1; i <= 6; i++) {
			Map<String, Object> e = new LinkedHashMap<>();
			e.put("id", String.valueOf(100 + i));
			e.put("student", "4");
			e.put("teacher", TEACHER);
			e.put("time", "2024年第" + i + "周");
			e.put("text", "第" + i + "周");
			e.put("rating", "3");
			server.list("handbooks").add(e);
		}
		Intent open = new Intent(RuntimeEnvironment.getApplication(), HandbookReadActivity.class);
		open.putExtra("studentid", "4");
		open.putExtra("studentname", "刘浩宇");
		HandbookReadActivity activity = Robolectric.buildActivity(HandbookReadActivity.class, open).setup().get();
		HandbookReadAdapter adapter = adapterOf(activity);
		// The first page holds 5 of the 6, newest first, so 106 is at index 0 and 101 is left for
		// the next page.
		waitFor(() -> adapter.getCount() == 5);
		assertEquals("106", adapter.getDataItem(0).messageid);
		PullToRefreshView pull = activity.findViewById(R.id.PullToRefreshView_handbook);
		// The first footer load appends only 101 at index 5; the second finds nothing older, shows
		// a toast and leaves the count at 6.
		pull.footerRefreshing();
		waitFor(() -> adapter.getCount() == 6);
		assertEquals("101", adapter.getDataItem(5).messageid);
		pull.footerRefreshing();
		waitFor(() -> "没有更多评语了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(6, adapter.getCount());

		View row = adapter.getView(5, null, (ListView) activity.findViewById(R.id.handbook_read_list));
		// Entry 101 has no reply, so its reply block is GONE and its write button still works.
		assertEquals(View.GONE, row.findViewById(R.id.handbook_read_item_par).getVisibility());
		row.findViewById(R.id.handbook_read_item__write_tea).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// The rewrite intent names the entry by messageid.
		assertEquals("101", intent.getStringExtra("messageid"));
		HandbookWriteActivity write = Robolectric.buildActivity(HandbookWriteActivity.class, intent).setup().get();
		assertEquals("刘浩宇", ((TextView) write.findViewById(R.id.handbook_write_comments_title)).getText().toString());
		EditText input = write.findViewById(R.id.handbook_write_comments_input);
		// The write screen is prefilled with the stored text of the entry.
		assertEquals("第1周", input.getText().toString());
		input.setText("改过的评语");
		write.findViewById(R.id.handbook_write_comments_ok).performClick();
		waitFor(write::isFinishing);
		// Only the text changes on a rewrite; rating and time keep their stored values.
		assertEquals("改过的评语", entry("101").get("text"));
		assertEquals("3", entry("101").get("rating"));
		assertEquals("2024年第1周", entry("101").get("time"));
	}

	@Test
	public void writtenEntryShowsInTheBookAndEmptyOrRepliedOnesAreRefused() throws IOException {
		login();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HandbookWriteActivity.class);
		intent.putExtra("studentid", "6");
		intent.putExtra("studentname", "赵俊熙");
		intent.putExtra("WRITETYPE", 2);
		HandbookWriteActivity write = Robolectric.buildActivity(HandbookWriteActivity.class, intent).setup().get();
		View ok = write.findViewById(R.id.handbook_write_comments_ok);
		// With empty input the screen refuses with a toast and stays open.
		ok.performClick();
		assertEquals("请输入评语内容！", ShadowToast.getTextOfLatestToast());
		assertFalse(write.isFinishing());
		GridView weeks = write.findViewById(R.id.handbook_write_tea_comments_gridview);
		// Grid position 11 gives week 12, so positions are week numbers minus one.
		weeks.performItemClick(null, 11, 11);
		assertEquals("第12周", ((TextView) write.findViewById(R.id.handbook_write_tea_comments_weeknum)).getText().toString());
		((RatingBar) write.findViewById(R.id.handbook_write_comments_starts)).setRating(4);
		((EditText) write.findViewById(R.id.handbook_write_comments_input)).setText("喜欢画画，能安静地听故事。");
		write.findViewById(R.id.handbook_write_comments_pic).performClick();
		Intent picker = shadowOf(write).getNextStartedActivity();
		assertEquals(ImageAlbumActivity.class.getName(), picker.getComponent().getClassName());
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "drawing.jpg");
		Files.write(file.toPath(), new byte[] { 1, 2, 3 });
		// The picker is not run; the path is put into the static Bimp.selectedPaths, which the
		// write screen reads when it gets RESULT_OK, as the label showing one picture confirms.
		Bimp.selectedPaths.add(file.getPath());
		shadowOf(write).receiveResult(picker, Activity.RESULT_OK, null);
		assertEquals("已选1张图片", ((TextView) write.findViewById(R.id.handbook_write_comments_pic)).getText().toString());
		ok.performClick();
		waitFor(write::isFinishing);
		// Saving starts UploadService; the test runs that service itself and waits until
		// MyApplication.isUpload is false again.
		Intent upload = shadowOf(write).getNextStartedService();
		Robolectric.buildService(UploadService.class, upload).create().startCommand(0, 1);
		waitFor(() -> !MyApplication.isUpload);

		HandbookReadAdapter book = adapterOf(openBook("6"));
		waitFor(() -> book.getCount() == 1);
		// The year comes from the clock at save time, so the expectation uses Calendar's current
		// year.
		assertEquals(Calendar.getInstance().get(Calendar.YEAR) + "年第12周", book.getDataItem(0).time);
		assertEquals("喜欢画画，能安静地听故事。", book.getDataItem(0).item1.text);
		assertEquals("4", book.getDataItem(0).item1.rating);
		// A new entry has no reply, so item2's isreply is "0".
		assertEquals("0", book.getDataItem(0).item2.isreply);
		assertEquals(1, book.getDataItem(0).item1.miniature.size());

		Intent edit = new Intent(RuntimeEnvironment.getApplication(), HandbookWriteActivity.class);
		// Entry 2 already has a parent reply, so saving new text is refused with a toast and the
		// screen stays open.
		edit.putExtra("messageid", "2");
		edit.putExtra("time", "2024年第11周");
		edit.putExtra("rating", "5");
		HandbookWriteActivity refused = Robolectric.buildActivity(HandbookWriteActivity.class, edit).setup().get();
		((EditText) refused.findViewById(R.id.handbook_write_comments_input)).setText("再改一次");
		refused.findViewById(R.id.handbook_write_comments_ok).performClick();
		waitFor(() -> "家长已回复，不能再修改".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(refused.isFinishing());
	}
}
