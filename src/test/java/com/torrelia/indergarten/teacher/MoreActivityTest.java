/*
 * Checks that the More screen's grid has exactly twelve entries and that clicking each one, in
 * adapter order, starts the matching activity.
 */
package com.torrelia.indergarten.teacher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;

import com.torrelia.core.activity.FeedBackActivity;
import com.torrelia.core.activity.HandbookStudentListActivity;
import com.torrelia.core.activity.PhotoAlbumListActivity;
import com.torrelia.core.activity.PhysicalQualityListActivity;
import com.torrelia.core.activity.RecipeActivity;
import com.torrelia.core.activity.ScheduleActivity;
import com.torrelia.core.activity.WeekScheduleActivity;
import com.torrelia.indergarten.core.R;
import com.torrelia.test.ServerTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MoreActivityTest extends ServerTestCase {

	@Test
	public void eachOfTheTwelveItemsOpensItsScreen() {
		login();
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		GridView grid = (GridView) more.findViewById(R.id.gridView);
		// The order here must follow the adapter's item order; item i is expected to open
		// screens[i].
		Class<?>[] screens = { CaramActivity.class, PhotoAlbumListActivity.class, HandbookStudentListActivity.class,
				ScheduleActivity.class, RecipeActivity.class, ShowPillsTeacher.class, ShowLeaveTeacherActivity.class,
				PhysicalQualityListActivity.class, WeekScheduleActivity.class, PersonActivity.class,
				FeedBackActivity.class, AboutActivity.class };
		// Adding or removing a grid item fails this count until screens is updated to match.
		assertEquals(screens.length, grid.getAdapter().getCount());
		for (int i = 0; i < screens.length; i++) {
			shadowOf(grid).performItemClick(i);
			// getNextStartedActivity consumes the intent, so each round reads only the one its own
			// click started.
			assertEquals(screens[i].getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
