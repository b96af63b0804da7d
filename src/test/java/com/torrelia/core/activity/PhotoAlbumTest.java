/*
 * Tests the class photo album: the album list, the dated groups of one album, the viewer opened
 * from a thumbnail, and uploading picked photos. openAlbum builds the read screen with the same
 * photoid and classid extras the list screen sends for class 1. Paging is driven by calling the
 * PullToRefreshView footer and header methods directly, and uploads by running UploadService on
 * the intent the screen started.
 */
package com.torrelia.core.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torrelia.core.adapter.PhotoAlbumReadAdapter;
import com.torrelia.core.entity.PhotoAlbumReadEntity;
import com.torrelia.core.service.UploadService;
import com.torrelia.core.utils.Bimp;
import com.torrelia.core.view.PullToRefreshView;
import com.torrelia.indergarten.core.R;
import com.torrelia.test.ServerTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;

public class PhotoAlbumTest extends ServerTestCase {

	private static PhotoAlbumReadActivity openAlbum(String photoid) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoAlbumReadActivity.class);
		intent.putExtra("photoid", photoid);
		intent.putExtra("classid", "1");
		return Robolectric.buildActivity(PhotoAlbumReadActivity.class, intent).setup().get();
	}

	@Test
	public void albumListShowsTheClassAlbumsAndOpensOne() {
		login();
		PhotoAlbumListActivity activity = Robolectric.buildActivity(PhotoAlbumListActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.photoalbum_list_listview);
		waitFor(() -> list.getAdapter().getCount() == 2);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("春游踏青", ((TextView) row.findViewById(R.id.photoalbum_list_item_name)).getText().toString());
		// The count label is the number of photos followed by 张.
		assertEquals("6张", ((TextView) row.findViewById(R.id.photoalbum_list_item_num)).getText().toString());
		row.performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(PhotoAlbumReadActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("photoid"));
		assertEquals("1", next.getStringExtra("classid"));
	}

	@Test
	public void albumPagesOlderDatesUntilNoneAreLeft() {
		login();
		PhotoAlbumReadActivity activity = openAlbum("1");
		PhotoAlbumReadAdapter adapter = (PhotoAlbumReadAdapter) ((ListView) activity
				.findViewById(R.id.photoalbum_read_listview)).getAdapter();
		// Album 1 first shows 3 dated groups, newest first.
		waitFor(() -> adapter.getCount() == 3);
		// This reference is read again after paging, so the test relies on the adapter appending
		// to this same list.
		List<PhotoAlbumReadEntity> days = adapter.getDate();
		assertEquals("2024-04-09", days.get(0).getTime());
		assertEquals(2, days.get(0).getImages_list().size());
		PullToRefreshView pull = activity.findViewById(R.id.PullToRefreshView_photoalbum_read);
		// One footer load adds the single older date; a second finds none, shows a toast and
		// leaves 4 groups.
		pull.footerRefreshing();
		waitFor(() -> adapter.getCount() == 4);
		assertEquals("2024-04-02", days.get(3).getTime());
		pull.footerRefreshing();
		waitFor(() -> "没有更多照片了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(4, adapter.getCount());
		// A header refresh reloads from the start, dropping back to the first page of 3.
		pull.headerRefreshing();
		waitFor(() -> adapter.getCount() == 3);
	}

	@Test
	public void tappedPhotoOpensTheViewerThere() {
		login();
		PhotoAlbumReadActivity activity = openAlbum("1");
		ListView list = activity.findViewById(R.id.photoalbum_read_listview);
		waitFor(() -> list.getAdapter().getCount() == 3);
		GridView grid = list.getAdapter().getView(0, null, list).findViewById(R.id.photoalbum_read_item_gridview);
		ListAdapter thumbs = grid.getAdapter();
		assertEquals(2, thumbs.getCount());
		// Tapping the second of the two thumbnails opens the viewer with CURRENTITEM 1.
		grid.performItemClick(null, 1, 1);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(BaseChacheImagePageActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra("CURRENTITEM", -1));

		BaseChacheImagePageActivity viewer = Robolectric.buildActivity(BaseChacheImagePageActivity.class, intent)
				.setup().get();
		ViewPager pager = viewer.findViewById(R.id.viewPager);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(2, pager.getAdapter().getCount());
		// viewGroup holds one indicator child per image, 2 here.
		assertEquals(2, ((LinearLayout) viewer.findViewById(R.id.viewGroup)).getChildCount());
		pager.setCurrentItem(0);
		assertEquals(0, pager.getCurrentItem());
		assertFalse(viewer.isFinishing());
	}

	@Test
	public void pickedPhotosAreUploadedIntoTheAlbum() throws IOException {
		login();
		PhotoAlbumReadActivity activity = openAlbum("2");
		PhotoAlbumReadAdapter adapter = (PhotoAlbumReadAdapter) ((ListView) activity
				.findViewById(R.id.photoalbum_read_listview)).getAdapter();
		// Album 2 starts with a single dated group.
		waitFor(() -> adapter.getCount() == 1);
		activity.findViewById(R.id.photoalbum_read_upload).performClick();
		Intent picker = shadowOf(activity).getNextStartedActivity();
		assertEquals(ImageAlbumActivity.class.getName(), picker.getComponent().getClassName());
		for (String name : new String[] { "a.jpg", "b.jpg" }) {
			File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
			Files.write(file.toPath(), new byte[] { 1, 2, 3 });
			// The picker is not run; picked paths go straight into the static Bimp.selectedPaths.
			Bimp.selectedPaths.add(file.getPath());
		}
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, null);
		// Taking the result empties the static selection, so these paths do not carry over into
		// the next pick.
		assertTrue(Bimp.selectedPaths.isEmpty());
		Intent upload = shadowOf(activity).getNextStartedService();
		assertEquals("2", ((Map<?, ?>) upload.getSerializableExtra(UploadService.UPLOAD_PARAMS)).get("photoid"));
		Robolectric.buildService(UploadService.class, upload).create().startCommand(0, 1);
		waitFor(() -> adapter.getCount() == 2);
		// The upload adds a group for today, by the JVM clock, at the head of the list holding
		// both photos.
		assertEquals(LocalDate.now().toString(), adapter.getDate().get(0).getTime());
		assertEquals(2, adapter.getDate().get(0).getImages_list().size());
	}
}
