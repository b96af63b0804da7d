/*
 * Drives the blog-writing screens through Robolectric against the shared fake server, covering
 * text posts, gallery pictures, recorded video and voice, the upload service and the message
 * board. Each test builds a screen from an intent made by write, clicks through it, then reads the
 * newest record from the server lists to check what arrived. Media posts go through runUpload,
 * which takes the service intent the screen started and runs UploadService until it stops itself.
 * The static Bimp selection and record flag are shared by all screens and tests, so setUp resets
 * them before every test.
 */
package com.torrelia.core.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torrelia.core.service.UploadService;
import com.torrelia.core.utils.Bimp;
import com.torrelia.core.utils.MediaUtils;
import com.torrelia.indergarten.core.R;
import com.torrelia.test.ServerTestCase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.Map;

public class BlogWritingTest extends ServerTestCase {

	@Before
	public void setUp() {
		// The text test later expects the posted blog's userid to be TEACHER, so every test starts
		// logged in.
		login();
		// Set before any screen is built, for the tests that record to or write files at the
		// MediaUtils default paths.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Bimp fields are static and outlive a test; this is the same state the video test expects
		// the writer to restore when it is destroyed.
		Bimp.selectedPaths.clear();
		Bimp.openWriterAfterRecord = true;
	}

	/**
	 * Every screen here starts from this intent: the blog type under Blog_Type and role_type 2.
	 * The type comes back as the posted blog's type, as the text and voice tests check.
	 */
	private static Intent write(Class<?> screen, String blogType) {
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("Blog_Type", blogType)
				.putExtra("role_type", "2");
	}

	/** The newest blog on the server. */
	private static Map<String, Object> lastBlog() {
		// Assumes the server appends new blogs at the end; on an empty list get(-1) throws
		// IndexOutOfBoundsException.
		List<Map<String, Object>> blogs = server.list("blogs");
		return blogs.get(blogs.size() - 1);
	}

	/**
	 * The server keeps blogs as untyped maps, so the file list has to be cast.
	 */
	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> files(Map<String, Object> blog) {
		return (List<Map<String, Object>>) blog.get("files");
	}

	/** Runs the upload the screen started, until the service stops. */
	private static void runUpload(Activity activity) {
		// getNextStartedService removes the intent from the queue, so each call consumes one
		// started service; the class check fails the test if the screen started anything else.
		Intent intent = shadowOf(activity).getNextStartedService();
		assertEquals(UploadService.class.getName(), intent.getComponent().getClassName());
		// startCommand(0, 1) passes flags 0 and start id 1, as the system would for a first start.
		UploadService service = Robolectric.buildService(UploadService.class, intent).create().startCommand(0, 1)
				.get();
		// The service stops itself both after a successful upload and when its file is missing, so
		// this wait ends in both tests that use it.
		waitFor(() -> shadowOf(service).isStoppedBySelf());
	}

	private static File file(String name) throws IOException {
		// A real three-byte file in the cache directory, so the gallery paths point at something
		// the upload can read.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[] { 1, 2, 3 });
		}
		return file;
	}

	@Test
	public void textBlogIsPublishedAndEmptyOneRefused() {
		BlogWriteActivity activity = Robolectric.buildActivity(BlogWriteActivity.class,
				write(BlogWriteActivity.class, "FoodBlog")).setup().get();
		int before = server.list("blogs").size();
		// With no text and no pictures, sending shows the empty-content toast and adds no blog.
		activity.findViewById(R.id.id_blog_write_ok_btn).performClick();
		assertEquals("请输入内容或添加图片", ShadowToast.getTextOfLatestToast());
		assertEquals(before, server.list("blogs").size());

		((EditText) activity.findViewById(R.id.id_blog_write_content)).setText("今日午餐：红烧鱼");
		activity.findViewById(R.id.id_blog_write_ok_btn).performClick();
		// A text-only post is sent without UploadService; the screen finishes itself once the
		// server has the blog, and sets RESULT_OK.
		waitFor(activity::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("FoodBlog", lastBlog().get("type"));
		assertEquals("今日午餐：红烧鱼", lastBlog().get("text"));
		assertEquals(TEACHER, lastBlog().get("userid"));
	}

	/** Two pictures of a fake gallery. */
	public static class Gallery extends ContentProvider {
		/**
		 * Set by the test before the provider is registered; a null array makes query throw
		 * NullPointerException.
		 */
		static String[] paths;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			for (String path : paths) {
				cursor.addRow(new Object[] { path, "Camera" });
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void picturesFromTheGalleryAreUploadedWithTheText() throws IOException {
		Gallery.paths = new String[] { file("a.jpg").getPath(), file("b.png").getPath() };
		// Registering under MediaStore.AUTHORITY routes the album screen's MediaStore queries to
		// Gallery.
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		BlogWriteActivity activity = Robolectric.buildActivity(BlogWriteActivity.class,
				write(BlogWriteActivity.class, "ClassBlog")).setup().get();
		GridView grid = (GridView) activity.findViewById(R.id.id_blog_thumb_noscrollgv);
		// With nothing picked yet, the thumbnail grid holds only the add cell.
		assertEquals(1, grid.getAdapter().getCount());
		// Tapping the add cell opens a popup; its take-photo item starts the album screen.
		grid.performItemClick(null, 0, 0);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.id_blog_take_photo).performClick();

		Intent albumIntent = shadowOf(activity).getNextStartedActivity();
		ImageAlbumActivity album = Robolectric.buildActivity(ImageAlbumActivity.class, albumIntent).setup().get();
		GridView albums = (GridView) album.findViewById(R.id.gridview);
		// Both pictures share the bucket Camera, so the album lists a single folder.
		assertEquals(1, albums.getAdapter().getCount());
		albums.performItemClick(null, 0, 0);
		Intent gridIntent = shadowOf(album).getNextStartedActivity();
		ImageGridActivity pictures = Robolectric.buildActivity(ImageGridActivity.class, gridIntent).setup().get();
		GridView images = (GridView) pictures.findViewById(R.id.gridview);
		// Selects positions 0 and 1; the right button then confirms them into Bimp.selectedPaths.
		images.performItemClick(null, 0, 0);
		images.performItemClick(null, 1, 1);
		pictures.rightButtonOnClickListener(null);
		assertEquals(2, Bimp.selectedPaths.size());
		// Results are delivered by hand, innermost screen first: the album finishes on the grid's
		// OK, then the writer rebuilds its grid from Bimp, two pictures plus the add cell making
		// 3.
		shadowOf(album).receiveResult(gridIntent, Activity.RESULT_OK, null);
		assertTrue(album.isFinishing());
		shadowOf(activity).receiveResult(albumIntent, Activity.RESULT_OK, null);
		assertEquals(3, grid.getAdapter().getCount());

		((EditText) activity.findViewById(R.id.id_blog_write_content)).setText("秋游照片");
		activity.findViewById(R.id.id_blog_write_ok_btn).performClick();
		// With pictures attached the screen finishes at once and leaves the post to UploadService.
		assertTrue(activity.isFinishing());
		runUpload(activity);
		Map<String, Object> blog = lastBlog();
		assertEquals("秋游照片", blog.get("text"));
		assertEquals(2, files(blog).size());
		// The service reports success with a broadcast whose action is UPLOADSUCCESS.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "UPLOADSUCCESS".equals(i.getAction())));
	}

	@Test
	public void recordedVideoGoesToTheBlogAndIsUploaded() throws IOException {
		RecordVideoActivity recorder = Robolectric.buildActivity(RecordVideoActivity.class,
				write(RecordVideoActivity.class, "ClassBlog")).setup().get();
		// Called directly because no real surface is ever created in the test.
		recorder.surfaceCreated(((android.view.SurfaceView) recorder.findViewById(R.id.id_record_video_sv))
				.getHolder());
		View button = recorder.findViewById(R.id.id_record_btn);
		long down = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// The screen times the take with the wall clock.
		long start = System.currentTimeMillis();
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		// The time is set from a background thread that ticks every 500 ms, which can lag behind the clock.
		TextView time = (TextView) recorder.findViewById(R.id.id_record_time);
		// Both conditions are needed: the wall time decides the length the screen measures, and
		// the label only shows 00:03 once the ticking thread has caught up.
		waitFor(() -> System.currentTimeMillis() - start > 3300 && "00:03".equals(time.getText().toString()));
		// The up event's time is down + 3300, matching the real time waited above.
		button.dispatchTouchEvent(MotionEvent.obtain(down, down + 3300, MotionEvent.ACTION_UP, 0, 0, 0));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		View ok = recorder.findViewById(R.id.id_record_control_ok);
		assertTrue(ok.isEnabled());
		ok.performClick();
		// Confirming the take puts the single video path into Bimp and clears
		// openWriterAfterRecord, then starts the writer with Blog_CType 1.
		assertEquals(List.of(MediaUtils.getVideoDefaultPath()), Bimp.selectedPaths);
		assertFalse(Bimp.openWriterAfterRecord);
		Intent writeIntent = shadowOf(recorder).getNextStartedActivity();
		assertEquals(1, writeIntent.getIntExtra("Blog_CType", 0));

		// Four bytes at the default path give the upload a file to send.
		try (FileOutputStream out = new FileOutputStream(MediaUtils.getVideoDefaultPath())) {
			out.write(new byte[] { 0, 0, 0, 0x18 });
		}
		ActivityController<BlogWriteActivity> controller = Robolectric.buildActivity(BlogWriteActivity.class,
				writeIntent).setup();
		BlogWriteActivity activity = controller.get();
		GridView grid = (GridView) activity.findViewById(R.id.id_blog_thumb_noscrollgv);
		assertEquals("the video has no add cell beside it", 1, grid.getAdapter().getCount());
		activity.findViewById(R.id.id_blog_write_ok_btn).performClick();
		runUpload(activity);
		// The uploaded URL ends with the default video file name and the file has an empty thumb.
		assertTrue(files(lastBlog()).get(0).get("url").toString().endsWith("blog_video.3gp"));
		assertEquals("", files(lastBlog()).get(0).get("thumb"));
		// Destroying the writer must put Bimp back to the state setUp sets: no selection and
		// openWriterAfterRecord true.
		controller.pause().stop().destroy();
		assertTrue(Bimp.selectedPaths.isEmpty());
		assertTrue(Bimp.openWriterAfterRecord);
	}

	@Test
	public void losingTheSurfaceWhileRecordingStopsTheTimer() throws InterruptedException {
		RecordVideoActivity recorder = Robolectric.buildActivity(RecordVideoActivity.class,
				write(RecordVideoActivity.class, "ClassBlog")).setup().get();
		SurfaceHolder holder = ((SurfaceView) recorder.findViewById(R.id.id_record_video_sv)).getHolder();
		recorder.surfaceCreated(holder);
		long down = SystemClock.uptimeMillis();
		recorder.findViewById(R.id.id_record_btn)
				.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 0, 0, 0));
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		// The press has started the timer thread.
		assertTrue(recorder.threadTime.isAlive());
		// Losing the surface mid-take finishes the screen; join waits at most two seconds and the
		// assertion checks that the thread has really ended.
		recorder.surfaceDestroyed(holder);
		assertTrue(recorder.isFinishing());
		recorder.threadTime.join(2000);
		assertFalse(recorder.threadTime.isAlive());
	}

	/**
	 * Holds the button for millis of looper time, not wall time: the main looper runs its posted
	 * callbacks for that span, and the up event carries down + millis as its event time.
	 */
	private static void press(View button, long millis) {
		long down = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 0, 0, 0));
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		button.dispatchTouchEvent(MotionEvent.obtain(down, down + millis, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	@Test
	public void voiceIsRecordedPlayedBackAndSent() throws IOException {
		RecordVoiceActivity activity = Robolectric.buildActivity(RecordVoiceActivity.class,
				write(RecordVoiceActivity.class, "ClassBlog")).setup().get();
		View button = activity.findViewById(R.id.id_rec_voice_btn);
		TextView play = (TextView) activity.findViewById(R.id.id_play_btn);
		// Sending before any recording shows the record-first toast.
		activity.rightButtonOnClickListener(null);
		assertEquals("请先录音", ShadowToast.getTextOfLatestToast());
		// 500 ms is refused as too short and leaves play disabled; the 3000 ms take below shows
		// 00:03 and enables it.
		press(button, 500);
		assertEquals("录音时间太短!", ShadowToast.getTextOfLatestToast());
		assertFalse(play.isEnabled());

		press(button, 3000);
		assertEquals("00:03", ((TextView) activity.findViewById(R.id.id_rec_voice_time)).getText().toString());
		assertTrue(play.isEnabled());
		// The recorder's file gets a minimal AMR header, and ShadowMediaPlayer is told the source
		// lasts 3000 ms with no preparation delay, so playback can start.
		try (FileOutputStream out = new FileOutputStream(MediaUtils.getVoiceDefaultPath())) {
			out.write("#!AMR\n".getBytes());
		}
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MediaUtils.getVoiceDefaultPath()),
				new ShadowMediaPlayer.MediaInfo(3000, 0));
		play.performClick();
		assertTrue(play.isSelected());

		// Sending stops playback, so play is no longer selected, and starts the upload.
		activity.rightButtonOnClickListener(null);
		assertFalse(play.isSelected());
		runUpload(activity);
		Map<String, Object> blog = lastBlog();
		assertEquals("ClassBlog", blog.get("type"));
		assertTrue(files(blog).get(0).get("url").toString().endsWith("blog_voice.amr"));
	}

	@Test
	public void uploadWithoutItsFileOrItsIntentStops() {
		RecordVoiceActivity activity = Robolectric.buildActivity(RecordVoiceActivity.class,
				write(RecordVoiceActivity.class, "ClassBlog")).setup().get();
		// Deleting the recorded file before sending makes the service show the missing-file toast
		// and still stop itself.
		press(activity.findViewById(R.id.id_rec_voice_btn), 3000);
		new File(MediaUtils.getVoiceDefaultPath()).delete();
		activity.rightButtonOnClickListener(null);
		runUpload(activity);
		assertEquals("上传文件不存在", ShadowToast.getTextOfLatestToast());
		// Restarted by the system after its process was killed.
		UploadService service = Robolectric.buildService(UploadService.class).create().get();
		// A null intent must also make the service stop at once.
		service.onStartCommand(null, 0, 1);
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void messageBoardListsPeoplePagesAndSends() {
		// Twelve unread messages from one sender to TEACHER, more than one chat page.
		for (int i = 0; i < 12; i++) {
			Map<String, Object> m = new java.util.LinkedHashMap<>();
			m.put("id", server.newId());
			m.put("from", "13900000003");
			m.put("to", TEACHER);
			m.put("text", "留言" + i);
			m.put("read", false);
			server.list("messages").add(m);
		}
		CommentsListActivity list = Robolectric.buildActivity(CommentsListActivity.class).setup().get();
		android.widget.ListView rows = (android.widget.ListView) list.findViewById(R.id.comments_list_listview);
		// The list settles at three rows; the sender's row shows 12 unread.
		waitFor(() -> rows.getAdapter().getCount() == 3);
		View first = rows.getAdapter().getView(0, null, rows);
		assertEquals("王磊", ((TextView) first.findViewById(R.id.treelist_name)).getText().toString());
		assertEquals("12", ((TextView) first.findViewById(R.id.treelist_red_num)).getText().toString());
		rows.performItemClick(first, 0, 0);

		CommentsChatActivity chat = Robolectric.buildActivity(CommentsChatActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		android.widget.ListView talk = (android.widget.ListView) chat.findViewById(R.id.comments_chatlist_listview);
		waitFor(() -> talk.getAdapter().getCount() == 11); // 10 messages and the blank footer
		((com.torrelia.core.view.PullToRefreshView) chat.findViewById(R.id.PullToRefreshView)).headerRefreshing();
		waitFor(() -> talk.getAdapter().getCount() == 13);
		assertEquals("留言0", ((com.torrelia.core.entity.CommentsChatEntity) talk.getAdapter().getItem(0)).content);
		// Opening the chat marks all of the sender's messages read.
		assertEquals(0, countUnread("13900000003"));

		// An empty message is refused with a toast and nothing is sent.
		chat.findViewById(R.id.comments_chatlist_send).performClick();
		assertEquals("发送内容不可以为空！", ShadowToast.getTextOfLatestToast());
		((EditText) chat.findViewById(R.id.comments_chatlist_edit)).setText("周五见");
		chat.findViewById(R.id.comments_chatlist_send).performClick();
		// The sent message adds one item at index 12, just before the footer, shown in the
		// own-message layout comments_chat_real_2.
		waitFor(() -> talk.getAdapter().getCount() == 14);
		Map<String, Object> sent = server.list("messages").get(server.list("messages").size() - 1);
		assertEquals("13900000003", sent.get("to"));
		assertEquals("周五见", sent.get("text"));
		View mine = talk.getAdapter().getView(12, null, talk);
		assertEquals(View.VISIBLE, mine.findViewById(R.id.comments_chat_real_2).getVisibility());
	}

	/**
	 * A message counts as unread when its read flag is not Boolean.TRUE, so a missing flag also
	 * counts.
	 */
	private static int countUnread(String from) {
		int n = 0;
		for (Map<String, Object> m : server.list("messages")) {
			if (from.equals(m.get("from")) && !Boolean.TRUE.equals(m.get("read"))) {
				n++;
			}
		}
		return n;
	}
}
