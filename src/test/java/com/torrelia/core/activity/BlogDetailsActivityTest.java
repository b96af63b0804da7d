/*
 * Tests the class blog details screen: opening from a list row, praise, comments, deletion and
 * WeChat sharing. Blogs are placed on the server with BlogData, and listBlogs runs the class blog
 * query first, since the details screen reads from the blogs that listing keeps. The points log is
 * cleared before each test, so integrals shows only the reports the test caused. WeChat answers
 * are produced by starting WXEntryActivity with response extras.
 */
package com.torrelia.core.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.torrelia.core.adapter.ListItemBlogAdapter;
import com.torrelia.core.service.BlogService;
import com.torrelia.core.type.QueryType;
import com.torrelia.indergarten.core.R;
import com.torrelia.indergarten.teacher.ClassBlogActivity;
import com.torrelia.mj.kindergarten.wxapi.WXEntryActivity;
import com.torrelia.test.ServerTestCase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BlogDetailsActivityTest extends ServerTestCase {
	@Before
	public void setUp() {
		login();
		// Cleared so earlier tests' points reports cannot satisfy the checks on integrals.
		server.list("integrallog").clear();
	}

	/** The types of the points reports the server logged. */
	private static List<String> integrals() {
		List<String> types = new ArrayList<>();
		for (Map<String, Object> e : server.list("integrallog")) {
			types.add((String) e.get("type"));
		}
		return types;
	}

	/** Lists the class blogs as the list screen does, which keeps them for the details. */
	private static void listBlogs() {
		// Asserting success stops the test here if the listing fails, not later on the details
		// screen.
		assertTrue(new BlogService(RuntimeEnvironment.getApplication()).queryClassBlog(0, QueryType.Big, TEACHER, "",
				"", "", "1").isSuccess);
	}

	/** Opens the details of a listed class blog with the extras a list row gives. */
	private static ActivityController<BlogDetailsActivity> open(Map<String, Object> blog) {
		// The server keeps ids as strings while the screen takes an int extra; ROLETYPE "2" and
		// the author's number as TEL are what a list row passes.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BlogDetailsActivity.class)
				.putExtra(BlogDetailsActivity.MESSAGEID, Integer.parseInt((String) blog.get("id")))
				.putExtra(BlogDetailsActivity.TYPE, "ClassBlog").putExtra(BlogDetailsActivity.ROLETYPE, "2")
				.putExtra(BlogDetailsActivity.TEL, (String) blog.get("userid"));
		return Robolectric.buildActivity(BlogDetailsActivity.class, intent).setup();
	}

	private static ListView comments(Activity details) {
		return (ListView) details.findViewById(R.id.listView);
	}

	private static int commentCount(Activity details) {
		// The list wraps the comments adapter with its header, so the wrapped count leaves the
		// header out.
		return ((HeaderViewListAdapter) comments(details).getAdapter()).getWrappedAdapter().getCount();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@SuppressWarnings("unchecked")
	private static List<Object> list(Map<String, Object> blog, String key) {
		// Returns the blog's live list, so changes made through it reach the server's state.
		return (List<Object>) blog.get(key);
	}

	@Test
	public void rowOpensDetailsWithTextPicturesPraiseAndComments() {
		Map<String, Object> blog = BlogData.addBlog(server, "ClassBlog", TEACHER, "1", "<b>运动会</b>", "blog_1.png",
				"blog_2.png");
		list(blog, "praises").add("13900000001");
		BlogData.addComment(server, blog, "13900000002", "加油！");
		ClassBlogActivity list = Robolectric.buildActivity(ClassBlogActivity.class).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.listView);
		ListItemBlogAdapter adapter = (ListItemBlogAdapter) ((HeaderViewListAdapter) rows.getAdapter())
				.getWrappedAdapter();
		// Waits for the first row to be this blog; the details then show the same text without the
		// markup tags.
		waitFor(() -> adapter.getCount() > 0 && "<b>运动会</b>".equals(adapter.getDataItem(0).text));
		adapter.getView(0, null, rows).performClick();

		BlogDetailsActivity details = Robolectric.buildActivity(BlogDetailsActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		waitFor(() -> commentCount(details) == 1);
		assertEquals("运动会", text(details, R.id.id_blog_detail_content));
		assertEquals("王晓燕", text(details, R.id.id_head_name_textView));
		assertEquals("来自：小一班", text(details, R.id.id_head_class_textView));
		assertEquals("李强等1人觉得很赞", text(details, R.id.praise_text));
		// The blog is the teacher's own, so delete and share are both shown.
		assertEquals(View.VISIBLE, details.findViewById(R.id.blog_delete_icon).getVisibility());
		assertEquals(View.VISIBLE, details.findViewById(R.id.id_share).getVisibility());
		// Position 0 is the header, so the first comment is at 1.
		View row = comments(details).getAdapter().getView(1, null, comments(details));
		assertEquals("加油！", ((TextView) row.findViewById(R.id.content)).getText().toString());
		assertEquals("张敏", ((TextView) row.findViewById(R.id.name)).getText().toString());

		GridView pictures = (GridView) details.findViewById(R.id.id_blog_detail_images);
		assertEquals(2, pictures.getAdapter().getCount());
		// Clicking the second picture opens the viewer at index 1 with both pictures.
		pictures.getAdapter().getView(1, null, pictures).performClick();
		Intent viewer = shadowOf(details).getNextStartedActivity();
		assertEquals(BaseChacheImagePageActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(2, ((List<?>) viewer.getSerializableExtra("ARRAY_STRING_IMAGES")).size());
		assertEquals(1, viewer.getIntExtra("CURRENTITEM", -1));
	}

	@Test
	public void praiseAddsTheTeacherOnceAndARefusalRestoresTheButton() {
		Map<String, Object> blog = BlogData.addBlog(server, "ClassBlog", "13800000002", "1", "手工课");
		list(blog, "praises").add("13900000001");
		Map<String, Object> praisedElsewhere = BlogData.addBlog(server, "ClassBlog", "13800000002", "1", "午睡");
		listBlogs();
		// This praise is added after the listing, so the screen offers the praise button while the
		// server already holds the teacher's praise and refuses it.
		list(praisedElsewhere, "praises").add(TEACHER);

		BlogDetailsActivity details = open(blog).get();
		waitFor(() -> text(details, R.id.praise_text).startsWith("李强"));
		details.findViewById(R.id.id_zan_num).performClick();
		// The server appends the teacher's praise after the existing one, and the text lists both
		// names in that order.
		waitFor(() -> text(details, R.id.praise_text).equals("李强,王晓燕等2人觉得很赞"));
		assertEquals(List.of("13900000001", TEACHER), list(blog, "praises"));
		assertEquals("已赞", text(details, R.id.id_zan_num));
		BlogDetailsActivity again = open(blog).get();
		assertEquals("已赞", text(again, R.id.id_zan_num));
		// Reopened, the button shows as praised with no click listener, so it cannot praise twice.
		assertFalse(again.findViewById(R.id.id_zan_num).hasOnClickListeners());

		BlogDetailsActivity refused = open(praisedElsewhere).get();
		refused.findViewById(R.id.id_zan_num).performClick();
		waitFor(() -> "您已经赞过了".equals(ShadowToast.getTextOfLatestToast()));
		// After a refusal the label goes back and the button stays clickable.
		assertEquals("赞", text(refused, R.id.id_zan_num));
		assertTrue(refused.findViewById(R.id.id_zan_num).isClickable());
	}

	@Test
	public void commentIsPostedAndShownInTheDetails() {
		Map<String, Object> blog = BlogData.addBlog(server, "ClassBlog", TEACHER, "1", "户外活动");
		listBlogs();
		BlogDetailsActivity details = open(blog).get();
		details.findViewById(R.id.id_comment).performClick();
		Intent write = shadowOf(details).getNextStartedActivity();
		assertTrue(write.getBooleanExtra(CommentWriteActivity.DETAILS, false));
		CommentWriteActivity activity = Robolectric.buildActivity(CommentWriteActivity.class, write).setup().get();
		// Sending an empty comment only shows a toast.
		activity.rightButtonOnClickListener(null);
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
		EditText content = (EditText) activity.findViewById(R.id.id_blog_write_content);
		// The phrase is 15 characters, so four copies make 60; the field keeps 50 and warns.
		content.setText("小朋友们都很开心，老师辛苦了！".repeat(4));
		assertEquals(50, content.length());
		assertEquals("最多只能输入50个字符哦", ShadowToast.getTextOfLatestToast());
		content.setText("老师辛苦了");
		activity.rightButtonOnClickListener(null);
		waitFor(activity::isFinishing);
		// Opened from the details, the writer returns result code 1 and starts nothing.
		assertEquals(1, shadowOf(activity).getResultCode());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(1, list(blog, "comments").size());

		// Passing that result back makes the details reload and show the new comment.
		shadowOf(details).receiveResult(write, 1, null);
		waitFor(() -> commentCount(details) == 1);
	}

	@Test
	public void commentWrittenOutsideTheDetailsOpensThemWithTheViewersRole() {
		Map<String, Object> blog = BlogData.addBlog(server, "ClassBlog", TEACHER, "1", "亲子阅读");
		listBlogs();
		// Without the DETAILS extra, the writer starts the details itself after posting, passing
		// role "2" from the viewer.
		Intent write = new Intent(RuntimeEnvironment.getApplication(), CommentWriteActivity.class)
				.putExtra(CommentWriteActivity.MESSAGEID, Integer.parseInt((String) blog.get("id")))
				.putExtra(CommentWriteActivity.TYPE, "ClassBlog");
		CommentWriteActivity activity = Robolectric.buildActivity(CommentWriteActivity.class, write).setup().get();
		((EditText) activity.findViewById(R.id.id_blog_write_content)).setText("好");
		activity.rightButtonOnClickListener(null);
		waitFor(activity::isFinishing);
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals("2", opened.getStringExtra(BlogDetailsActivity.ROLETYPE));
		BlogDetailsActivity details = Robolectric.buildActivity(BlogDetailsActivity.class, opened).setup().get();
		assertFalse(details.isFinishing());
		assertEquals("亲子阅读", text(details, R.id.id_blog_detail_content));
	}

	@Test
	public void detailsOpenedWithoutTheRoleSaySoAndClose() {
		// Leaving out ROLETYPE makes the screen show an error toast and finish during setup.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BlogDetailsActivity.class)
				.putExtra(BlogDetailsActivity.MESSAGEID, 1).putExtra(BlogDetailsActivity.TYPE, "ClassBlog")
				.putExtra(BlogDetailsActivity.TEL, TEACHER);
		ActivityController<BlogDetailsActivity> details = Robolectric.buildActivity(BlogDetailsActivity.class, intent)
				.setup();
		assertTrue(details.get().isFinishing());
		assertEquals("获取数据出错，请重试！", ShadowToast.getTextOfLatestToast());
		// Drives the finished activity through to destroy.
		details.pause().stop().destroy();
	}

	@Test
	public void ownBlogAndItsCommentsAreDeletedOthersAreNot() {
		Map<String, Object> own = BlogData.addBlog(server, "ClassBlog", TEACHER, "1", "要删除的博客");
		BlogData.addComment(server, own, "13900000001", "要删除的评论");
		Map<String, Object> other = BlogData.addBlog(server, "ClassBlog", "13800000002", "1", "陈老师的博客");
		listBlogs();

		BlogDetailsActivity notMine = open(other).get();
		assertEquals(View.GONE, notMine.findViewById(R.id.blog_delete_icon).getVisibility());

		BlogDetailsActivity details = open(own).get();
		waitFor(() -> commentCount(details) == 1);
		ListView listView = comments(details);
		// Long-clicking position 1, the first comment after the header, asks for confirmation
		// before deleting.
		listView.getOnItemLongClickListener().onItemLongClick(listView, null, 1, 1);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.id_alter_ok).performClick();
		waitFor(() -> commentCount(details) == 0);
		assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(list(own, "comments").isEmpty());

		details.findViewById(R.id.blog_delete_icon).performClick();
		waitFor(details::isFinishing);
		// Deleting the blog finishes the screen with RESULT_OK and removes it from the server.
		assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
		assertFalse(server.list("blogs").contains(own));
	}

	@Test
	public void picturesAreSharedToWeChatAndTheAnswerReported() {
		Map<String, Object> blog = BlogData.addBlog(server, "ClassBlog", TEACHER, "1", "分享", "blog_1.png",
				"blog_2.png");
		Map<String, Object> text = BlogData.addBlog(server, "ClassBlog", TEACHER, "1", "只有文字");
		Map<String, Object> video = BlogData.addBlog(server, "ClassBlog", TEACHER, "1", "视频", "blog_1.png",
				"clip.3gp");
		listBlogs();
		// A blog with no pictures, or one with a clip among its files, is refused with a toast and
		// shares nothing.
		open(text).get().findViewById(R.id.id_share).performClick();
		assertEquals("没有图片可以分享!", ShadowToast.getTextOfLatestToast());
		open(video).get().findViewById(R.id.id_share).performClick();
		assertEquals("只可以分享图片哦！", ShadowToast.getTextOfLatestToast());

		BlogDetailsActivity details = open(blog).get();
		details.findViewById(R.id.id_share).performClick();
		Intent intent = shadowOf(details).getNextStartedActivity();
		assertEquals(2, intent.getStringArrayExtra("PIC").length);
		// The share screen downloads the pictures and then shows a selection dialog, so the test
		// waits for its grid.
		BaseShareActivity share = Robolectric.buildActivity(BaseShareActivity.class, intent).setup().get();
		waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.share_pic_gridview) != null);
		Dialog select = ShadowDialog.getLatestDialog();
		GridView grid = (GridView) select.findViewById(R.id.share_pic_gridview);
		assertEquals(2, grid.getAdapter().getCount());
		// Choosing the second picture and confirming closes the dialog and sets the image that
		// will be shared.
		grid.getAdapter().getView(1, null, grid).performClick();
		select.findViewById(R.id.id_alter_ok).performClick();
		assertFalse(select.isShowing());
		assertTrue(((ImageView) share.findViewById(R.id.puzzle)).getDrawable() != null);

		share.rightButtonOnClickListener(null);
		Dialog send = ShadowDialog.getLatestDialog();
		send.findViewById(R.id.blog_share_layout_send).performClick();
		assertFalse(send.isShowing());
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sentRequests
				.get(WXAPIFactory.sentRequests.size() - 1);
		// The message goes to the WeChat timeline scene.
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);

		int shares = server.list("shares").size();
		// errCode -2 reports a cancel and 0 a success; only the success adds a share row and a
		// points report of type "2".
		answer(-2);
		assertEquals("分享已取消", ShadowToast.getTextOfLatestToast());
		answer(0);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		waitFor(() -> server.list("shares").size() == shares + 1 && integrals().contains("2"));
	}

	@Test
	public void aPictureThatFailsToDownloadIsLeftOutWithoutAFailure() {
		// The second file does not exist on the server, so only one picture reaches the grid and
		// no error toast appears.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseShareActivity.class).putExtra("PIC",
				new String[] { server.fileUrl("blog_1.png"), server.fileUrl("none.png") });
		Robolectric.buildActivity(BaseShareActivity.class, intent).setup();
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.share_pic_gridview) != null);
		GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.share_pic_gridview);
		assertEquals(1, grid.getAdapter().getCount());
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	/** WeChat's answer to the share, as it reaches the entry activity. */
	private static void answer(int errCode) {
		// These are the response extras the entry activity reads: a response type of 2 and the
		// given error code.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
				.putExtra("_wxapi_resp_type", 2).putExtra("_wxapi_resp_errcode", errCode);
		Robolectric.buildActivity(WXEntryActivity.class, intent).setup();
	}
}
