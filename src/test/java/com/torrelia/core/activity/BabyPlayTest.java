/*
 * Plays goods the logged-in teacher has bought: each test opens the goods details, presses the
 * button and builds the player screen from the intent it started. Media runs on Robolectric
 * shadows: a ShadowMediaPlayer entry gives the sound its length, the main looper is advanced by
 * hand to move playback time, and the VideoView shadow records the URI it was given and its state.
 * tap sends raw touch events so paging follows the touch's x position.
 */
package com.torrelia.core.activity;

import static com.torrelia.core.activity.BabyCommunityTest.goods;
import static com.torrelia.core.activity.BabyCommunityTest.open;
import static com.torrelia.core.activity.BabyCommunityTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.torrelia.core.entity.BabyGoodsDetailsEntity;
import com.torrelia.indergarten.core.R;
import com.torrelia.test.ServerTestCase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/** Playing what was bought: sound with lyrics, a book with bookmarks, an animation. */
public class BabyPlayTest extends ServerTestCase {
	@Before
	public void logIn() {
		login();
	}

	/** Opens the details of a bought goods, presses play and answers the screen it starts. */
	private Intent play(String id, int type, Class<?> player) {
		BabyGoodsDetailsActivity details = open(BabyGoodsDetailsActivity.class,
				new Intent().putExtra("BABYGOODSDETAILSACTIVITY", goods(id, type)));
		// The button appears only once the details have loaded from the server.
		waitFor(() -> details.findViewById(R.id.baby_goods_datails_ok) != null);
		details.findViewById(R.id.baby_goods_datails_ok).performClick();
		return started(details, player);
	}

	private static String text(android.app.Activity root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void soundPlaysPausesSeeksAndShowsTheLyricLine() {
		Intent intent = play("203", 1, BabyPlaySoundActivity.class);
		BabyGoodsDetailsEntity entity = (BabyGoodsDetailsEntity) intent.getSerializableExtra("BABYPLAYSOUNDACTIVITY");
		// The media info must be registered for the entity's link before the player prepares it;
		// 8000 ms is shown as 00:08.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(entity.getLink()), new ShadowMediaPlayer.MediaInfo(8000, 0));
		BabyPlaySoundActivity player = open(BabyPlaySoundActivity.class, intent);
		// Runs the work the player posted on creation, so the length and the playing state are
		// shown.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("00:08", text(player, R.id.baby_play_end_time));
		Button button = player.findViewById(R.id.baby_play_sound_play_btn);
		assertEquals("暂 停", button.getText().toString());
		// Advancing 2500 ms moves playback to 2.5 s, shown as 00:02 along with the lyric line for
		// that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		assertEquals("弯弯的月亮像小船", text(player, R.id.lrcView));
		assertEquals("00:02", text(player, R.id.baby_play_sound_time_cur));
		button.performClick();
		assertEquals("播 放", button.getText().toString());
		SeekBar seekBar = player.findViewById(R.id.baby_play_sound_seekbar);
		// Calls the listener as a user drag to 6500 ms would, with fromUser true; the lyric line
		// follows the new position even while paused.
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 6500, true);
		assertEquals("宝宝睡着了", text(player, R.id.lrcView));
		assertEquals(6500, seekBar.getProgress());
	}

	/**
	 * A down and an up at the same time and point, 10 px from the top. In the book test, x near
	 * the right edge pages forward and x near the left pages back.
	 */
	private static void tap(View view, float x) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 10, 0));
	}

	@Test
	public void bookPagesAndJumpsToABookmark() {
		// The reader is opened without the intent that play returned.
		play("103", 2, BabyReadBookActivity.class);
		BabyReadBookActivity book = open(BabyReadBookActivity.class);
		TextView content = book.findViewById(R.id.baby_read_book_content);
		String first = content.getText().toString();
		assertTrue(first.startsWith("爸爸的手很大很大"));
		// A tap 5 px from the right edge turns to the second page, and the title ends with page 2
		// of 2.
		tap(content, content.getWidth() - 5);
		String second = content.getText().toString();
		assertFalse(second.equals(first));
		assertTrue(text(book, R.id.id_title_name).endsWith("（2/2）"));

		book.findViewById(R.id.id_title_right_2_lin).performClick();
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// The bookmark is added on the second page, and confirming the dialog shows the added
		// toast.
		pop.findViewById(R.id.baby_bookmark_add).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.baby_read_bookmark_ok).performClick();
		assertEquals("书签已添加", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		tap(content, 5);
		assertEquals(first, content.getText().toString());

		book.findViewById(R.id.id_title_right_2_lin).performClick();
		// The same popup content view is used again, since the title button shows the same popup.
		pop.findViewById(R.id.baby_bookmark_see).performClick();
		ListView marks = ShadowDialog.getLatestDialog().findViewById(R.id.baby_bookmark_listview);
		assertEquals(1, marks.getAdapter().getCount());
		// Choosing the only bookmark returns the reader to the second page.
		shadowOf(marks).performItemClick(0);
		assertEquals(second, content.getText().toString());
	}

	@Test
	public void animationPlaysItsLinkOnTheSurface() {
		Intent intent = play("303", 3, BabyPlayAnimationActivity.class);
		// The player gets the file's full server URL, sets it on its VideoView and starts it.
		assertEquals(server.url() + "/files/animation_301.mp4", intent.getStringExtra("PlayUrl"));
		BabyPlayAnimationActivity animation = open(BabyPlayAnimationActivity.class, intent);
		ShadowVideoView video = shadowOf((VideoView) animation.findViewById(R.id.surface_view));
		assertEquals(server.url() + "/files/animation_301.mp4", video.getVideoURIString());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
	}
}
