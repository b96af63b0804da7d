/*
 * Checks the read-only schedule, recipe and week-plan screens. Each is a list whose row 0 holds a
 * text view that is hidden when data exists and shows 暂无数据 when there is none. open waits for the
 * loading dialog to close rather than for a row count, because the no-data case has only that one
 * row. loginAs stores just a user id and the business id, letting a test switch to a class without
 * data or to a user without a class.
 */
package com.torrelia.core.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torrelia.core.entity.UserIdAndPasswordInfo;
import com.torrelia.indergarten.core.R;
import com.torrelia.test.ServerTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ScheduleActivityTest extends ServerTestCase {

	/** Opens a screen and waits until the loading dialog has gone. */
	private ListView open(Class<? extends BaseActivity> type, int listId) {
		BaseActivity activity = Robolectric.buildActivity(type).setup().get();
		ListView list = activity.findViewById(listId);
		// Relies on the latest dialog being the screen's loading dialog.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return list;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private void loginAs(String userid) {
		UserIdAndPasswordInfo info = new UserIdAndPasswordInfo();
		info.setUserid(userid);
		info.setBusinessid(BUSINESSID);
		pre.setUserId(info);
	}

	@Test
	public void scheduleShowsTheClassBlocksAndTheirRows() {
		login();
		ListView list = open(ScheduleActivity.class, R.id.listView);
		// Row 0 plus one row per block, with 上午 at position 1.
		assertEquals(4, list.getCount());
		assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.text).getVisibility());
		View morning = list.getAdapter().getView(1, null, list);
		assertEquals("上午", text(morning, R.id.id_schedule_title));
		ListView rows = morning.findViewById(R.id.id_schedule_listView);
		// Each block holds its own nested ListView of time rows.
		assertEquals(5, rows.getCount());
		View first = rows.getAdapter().getView(0, null, rows);
		assertEquals("7:30-8:10", text(first, R.id.id_schedule_time));
		assertEquals("入园、晨检", text(first, R.id.id_schedule_content));
	}

	@Test
	public void recipeShowsEachDaysMeals() {
		login();
		ListView list = open(RecipeActivity.class, R.id.listView);
		// Row 0 plus one row per day, so 星期三 is at position 3.
		assertEquals(6, list.getCount());
		View wednesday = list.getAdapter().getView(3, null, list);
		assertEquals("星期三", text(wednesday, R.id.id_schedule_title));
		ListView meals = wednesday.findViewById(R.id.id_schedule_listView);
		View lunch = meals.getAdapter().getView(1, null, meals);
		assertEquals("午餐", text(lunch, R.id.id_schedule_time));
		assertEquals("米饭、清蒸鱼、炒西兰花", text(lunch, R.id.id_schedule_content));
	}

	@Test
	public void weekPlanShowsEachWeekAsATableOfDays() {
		login();
		ListView list = open(WeekScheduleActivity.class, R.id.week_schedule_listview);
		assertEquals(3, list.getCount());
		View week = list.getAdapter().getView(1, null, list);
		assertEquals("第十周（3月9日—3月13日）", text(week, R.id.scheudle_title));
		LinearLayout table = week.findViewById(R.id.scheudle_lin);
		// Row 0 of the table is the heading of times and days, and the 下午 row is at 2.
		assertEquals(3, table.getChildCount());
		assertEquals("时间", text(table.getChildAt(0), R.id.schedule_week_time));
		assertEquals("星期一", text(table.getChildAt(0), R.id.schedule_week_day_1));
		assertEquals("下午", text(table.getChildAt(2), R.id.schedule_week_time));
		assertEquals("体育：小兔跳跳", text(table.getChildAt(2), R.id.schedule_week_day_3));
	}

	@Test
	public void classWithoutDataShowsNoneAndAStrangerIsRefused() {
		loginAs("13800000003");
		for (Object[] screen : new Object[][] { { RecipeActivity.class, R.id.listView },
				{ WeekScheduleActivity.class, R.id.week_schedule_listview } }) {
			// The cast is needed because the screens are kept in an Object[][] table.
			@SuppressWarnings("unchecked")
			ListView list = open((Class<? extends BaseActivity>) screen[0], (Integer) screen[1]);
			assertEquals(1, list.getCount());
			View header = list.getAdapter().getView(0, null, list);
			assertEquals(View.VISIBLE, header.findViewById(R.id.text).getVisibility());
			assertEquals("暂无数据", text(header, R.id.text));
		}
		// This user has no class, so the week plan shows a toast instead of loading.
		loginAs("13700000000");
		open(WeekScheduleActivity.class, R.id.week_schedule_listview);
		assertEquals("未找到所在班级", ShadowToast.getTextOfLatestToast());
	}
}
