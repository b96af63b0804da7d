/*
 * Drives the feedback screen against the test server. One test sends text and checks the success
 * toast, the cleared input, the new entry at position 1 ahead of the seeded one, and the version
 * stored on the server. The other checks that blank text is refused. Both read the shared
 * "feedback" list on the server, so the first removes what it added in a finally block to keep the
 * single stored entry the second counts on.
 */
package com.torrelia.core.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torrelia.indergarten.core.R;
import com.torrelia.test.ServerTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

public class FeedBackActivityTest extends ServerTestCase {

	/**
	 * The cast fails with ClassCastException if the id belongs to a view that is not a TextView.
	 */
	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void sentFeedbackShowsInTheList() {
		login();
		FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.id_blog_write_faceback_listview);
		// After loading, the seeded entry sits at position 1 and shows its faceback_chuli_lin
		// block.
		waitFor(() -> list.getAdapter().getCount() == 2);
		View seeded = list.getAdapter().getView(1, null, list);
		assertEquals(View.VISIBLE, seeded.findViewById(R.id.faceback_chuli_lin).getVisibility());

		List<Map<String, Object>> kept = server.list("feedback");
		EditText content = (EditText) activity.findViewById(R.id.faceback_header_content);
		content.setText("希望增加晨检记录");
		// faceback_header_img2 acts as the send button.
		activity.findViewById(R.id.faceback_header_img2).performClick();
		try {
			waitFor(() -> list.getAdapter().getCount() == 3);
			assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
			assertEquals("", content.getText().toString());
			View sent = list.getAdapter().getView(1, null, list);
			assertEquals("希望增加晨检记录", text(sent, R.id.faceback_message));
			assertEquals(View.GONE, sent.findViewById(R.id.faceback_chuli_lin).getVisibility());
			// The newest item of the server's list is the one just sent.
			assertEquals("1.0", kept.get(kept.size() - 1).get("version"));
		} finally {
			// Runs even when an assertion fails, so the store keeps its single seeded entry.
			kept.remove(kept.size() - 1);
		}
	}

	@Test
	public void emptyFeedbackIsRefused() {
		login();
		FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.faceback_header_content)).setText("  ");
		activity.findViewById(R.id.faceback_header_img2).performClick();
		// Whitespace-only text counts as empty, so nothing is added to the store.
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.list("feedback").size());
	}
}
