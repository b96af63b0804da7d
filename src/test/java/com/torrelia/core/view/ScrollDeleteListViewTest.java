/*
 * Drives ScrollDeleteListView with synthetic touch events inside a Robolectric activity. A plain
 * tap still reaches the item click listener. A horizontal drag on the first row slides that row
 * left and is not reported as a click. After the release, computeScroll is pumped frame by frame
 * to check that the row only ever moves further left and comes to rest at least a third of the
 * screen width in. A drag released exactly at a third stays there.
 */
package com.torrelia.core.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScrollDeleteListViewTest {
	private ScrollDeleteListView list;
	/**
	 * Positions delivered to the item click listener, in arrival order; a drag must add nothing
	 * here.
	 */
	private final List<Integer> clicks = new ArrayList<Integer>();
	/**
	 * Screen width in pixels; drag distances and the expected resting offset are fractions of it.
	 */
	private int width;

	@Before
	public void showList() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		list = new ScrollDeleteListView(activity, null);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new String[] { "一", "二", "三" }));
		list.setOnItemClickListener((parent, view, position, id) -> clicks.add(position));
		activity.setContentView(list);
		// Idling the main looper lets the list lay out its rows before any touch event arrives.
		shadowOf(Looper.getMainLooper()).idle();
		width = activity.getResources().getDisplayMetrics().widthPixels;
	}

	private void touch(int action, int x) {
		// Every event is at y=10, which falls on the first row, and uses downTime 0.
		MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 10, 0);
		list.dispatchTouchEvent(event);
		event.recycle();
		// Advancing the looper 50 ms after each event runs posted callbacks such as tap detection,
		// and spaces the moves so the drag counts as slow.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** Drags the first row slowly left by the given offset and releases it where the drag stopped. */
	private View drag(int offset) {
		touch(MotionEvent.ACTION_DOWN, 200);
		touch(MotionEvent.ACTION_MOVE, 190);
		touch(MotionEvent.ACTION_MOVE, 200 - offset);
		touch(MotionEvent.ACTION_UP, 200 - offset);
		return list.getChildAt(0);
	}

	@Test
	public void releasedRowSlidesLeftToAThirdAndIsNoTap() {
		touch(MotionEvent.ACTION_DOWN, 200);
		touch(MotionEvent.ACTION_UP, 200);
		// One second is enough for the tap to be delivered, giving exactly one click at position
		// 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(List.of(0), clicks);

		// For example, with a width of 1080 the drag runs from x=200 to x=-70, releasing the row
		// at a scroll of 270, and it must settle at 360 or more.
		View row = drag(width / 4);
		// 200 frames of 16 ms each, about 3.2 seconds. On every frame the offset must not fall
		// back below the quarter it was released at.
		for (int i = 0; i < 200; i++) {
			list.computeScroll();
			assertTrue("row moved right to " + row.getScrollX(), row.getScrollX() >= width / 4);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
		assertTrue(row.getScrollX() >= width / 3);
		assertEquals("the drag is no tap", List.of(0), clicks);

		// The row is reset to 0, then released exactly at width / 3 using integer division. A
		// single computeScroll must leave it at exactly that offset.
		row.scrollTo(0, 0);
		drag(width / 3);
		list.computeScroll();
		assertEquals(width / 3, row.getScrollX());
	}
}
