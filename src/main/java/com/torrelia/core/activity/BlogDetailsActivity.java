/*
 * Shows one class or food blog post and its comments, and lets the user praise it, write a
 * comment, share its images, and delete the post or a comment. onCreate reads the intent extras,
 * wires the header, buttons and listeners, then calls onLoad, which fills the header from a local
 * BlogService lookup and starts QueryCommentDataAsyncTask to fetch the comment list and praise
 * line. The praise, comment and delete tasks all branch on blogType, and only ClassBlog and
 * FoodBlog reach the services. Deleting the post reports RESULT_OK and closes the screen, while
 * deleting a comment reloads the comments. The fields messageid, blogType, roleType and isDelete
 * are set once in onCreate and read by every listener and task.
 */
package com.torrelia.core.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torrelia.core.adapter.GridItemImageAdapter;
import com.torrelia.core.adapter.ListItemBlogCommentAdapter;
import com.torrelia.core.entity.Blog;
import com.torrelia.core.entity.BlogComment;
import com.torrelia.core.result.Result;
import com.torrelia.core.result.ResultComment;
import com.torrelia.core.result.ResultPraise;
import com.torrelia.core.service.BlogService;
import com.torrelia.core.service.CommentService;
import com.torrelia.core.type.BlogType;
import com.torrelia.core.type.RoleType;
import com.torrelia.core.utils.PhoneUtil;
import com.torrelia.core.utils.StringUtils;
import com.torrelia.core.utils.Utils;
import com.torrelia.core.view.PullToRefreshView;
import com.torrelia.core.view.PullToRefreshView.OnRefreshListener;
import com.torrelia.indergarten.core.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class BlogDetailsActivity extends BaseTitleActivity {
	/**
	 * Intent extra keys. MESSAGEID and TYPE are read here and also put on the intent sent to the
	 * comment editor.
	 */
	public static final String MESSAGEID = "MESSAGEID";
	public static final String DELETE = "DELETE";
	public static final String TYPE = "TYPE";
	public static final String ROLETYPE = "ROLETYPE";
	public static final String TEL = "tel";
	private BlogService blogService;
	/**
	 * Post id from the intent. It is passed to every service call, and as a string to the praise
	 * and delete requests.
	 */
	private Integer messageid;
	private String userid = null;
	private String imei = null;
	private GridView imgsGridView = null;
	private ImageView headImageView = null;
	private DisplayImageOptions options = null;
	private GridItemImageAdapter gridItemImageAdapter;
	private TextView titleTextView;
	private TextView timeTextView;
	private TextView fromclassTextView;
	private TextView contentTextView;
	protected ListView listView;
	private TextView zannumberTextView;
	private TextView btn_comment;
	private String roleType = "";
	private TextView share;
	/**
	 * Full-size image paths of the post, filled in onLoad. The share button sends them only when
	 * every entry passes Utils.isBitmap.
	 */
	private String[] bigimages;
	private BlogType blogType;

	// 评论
	private TextView praise_text;// 表扬
	private ListItemBlogCommentAdapter blogCommentAdapter;

	private CommentService commentService;
	private PullToRefreshView pullToRefreshView;
	private View header;

	/**
	 * Deletable flag from the stored post. Only the string "1" enables deleting the post or its
	 * comments, and only for roles other than the patriarch code.
	 */
	private String isDelete;
	/**
	 * Delete code sent to the service: "1" or "2" delete a class or food post, and "1.1" or "2.1"
	 * delete a comment on one. For any other blog type it keeps its previous value.
	 */
	private String deleteType;
	private ImageView delete;
	private String tel;

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initConetntView(R.layout.activity_blog_details_par);
		this.setTitleShow(true, false);

		blogService = new BlogService(this);
		listView = (ListView) findViewById(R.id.listView);
		messageid = getIntent().getIntExtra(MESSAGEID, 0);// 获取博客消息ID
		blogType = BlogType.format(getIntent().getStringExtra(TYPE));// 获取博客类型
		roleType = getIntent().getStringExtra(ROLETYPE);
		tel = getIntent().getStringExtra(TEL);
		// A missing MESSAGEID extra reads as 0, which is treated as invalid, as is a missing
		// ROLETYPE. The screen then closes without building its views.
		if (messageid == 0 || roleType == null) {
			base.toast("获取数据出错，请重试！");
			finish();
			return;
		}

		// If no record is found, isDelete stays null, which keeps the delete icon hidden and
		// long-press deletion off.
		Blog blog = blogService.queryBlogByMessageid(messageid, blogType);

		if (blog != null) {
			isDelete = blogService.queryBlogByMessageid(messageid, blogType)
					.getIsdelete();
		}
		switch (blogType) {
		case ClassBlog:
			this.setTitleText(getString(R.string.tab_menu_blog));
			break;
		case FoodBlog:
			this.setTitleText(getString(R.string.tab_menu_food));
			break;
		default:
			this.setTitleText(getString(R.string.tab_menu_detail));
			break;
		}
		// 获取用户ID和IMEI
		userid = pre.getUser().getUserid();
		imei = PhoneUtil.getImei(this);

		commentService = new CommentService(this);

		// ListView上拉刷新Listener
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.PullToRefreshView);
		pullToRefreshView.setOnHeaderRefreshListener(onRefreshListener);
		pullToRefreshView.setOnFooterRefreshListener(onRefreshListener);
		// Only the pull-down header refresh reloads comments; footer refresh is switched off.
		pullToRefreshView.setFooterRefreshEnable(false);

		// Inflated without a parent because it is attached to the list below as a header row.
		header = LayoutInflater.from(this).inflate(
				R.layout.blog_details_header, null);
		delete = (ImageView) header.findViewById(R.id.blog_delete_icon);

		if (!roleType.equals(RoleType.PATRIARCH.ecode) && isDelete != null
				&& !TextUtils.isEmpty(isDelete) && isDelete.equals("1")) {
			/**
			 * 当身份不等于家长(屏蔽家长看到删除功能)，并且 博客是否可以删除：isDelete == 1 时
			 * 
			 */
			delete.setVisibility(View.VISIBLE);
		}

		delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Re-checks the same role and flag condition that controls the icon's visibility
				// before any request is sent.
				if (!roleType.equals(RoleType.PATRIARCH.ecode) && isDelete != null
						&& !TextUtils.isEmpty(isDelete) && isDelete.equals("1")) {
					if (blogType.ecode.equals("ClassBlog")) {
						deleteType = "1";
					} else if (blogType.ecode.equals("FoodBlog")) {
						deleteType = "2";
					}

					deleteBlog(deleteType, "" + messageid);
				}
			}
		});

		// The header is added before setAdapter further down, an order that older ListView
		// versions require.
		listView.addHeaderView(header);
		imgsGridView = ((GridView) header
				.findViewById(R.id.id_blog_detail_images));
		headImageView = ((ImageView) header
				.findViewById(R.id.id_blog_detail_head));
		titleTextView = ((TextView) header.findViewById(R.id.id_head_name_textView));
		timeTextView = ((TextView) header.findViewById(R.id.id_head_time_textView));
		fromclassTextView = ((TextView) header
				.findViewById(R.id.id_head_class_textView));
		contentTextView = ((TextView) header.findViewById(R.id.id_blog_detail_content));

		zannumberTextView = (TextView) findViewById(R.id.id_zan_num);
		btn_comment = (TextView) findViewById(R.id.id_comment);
		btn_comment.setOnClickListener(commentOnClickListener);
		zannumberTextView.setOnClickListener(zanOnClickListener);
		// 表扬Name存储
		praise_text = (TextView) findViewById(R.id.praise_text);
		share = (TextView) findViewById(R.id.id_share);

		// When the tel extra equals "10000", the comment and share buttons are hidden but still
		// present in the layout.
		if (tel.equals("10000")) {
			btn_comment.setVisibility(View.INVISIBLE);
			share.setVisibility(View.INVISIBLE);
		} else {
			btn_comment.setVisibility(View.VISIBLE);
			share.setVisibility(View.VISIBLE);
		}

		share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// One non-image path cancels the whole share. For example, with three paths where
				// the second fails isBitmap, the user sees a toast and no intent is started.
				if (bigimages != null && bigimages.length > 0) {
					for (int i = 0; i < bigimages.length; i++) {
						if (!Utils.isBitmap(bigimages[i])) {
							base.toast("只可以分享图片哦！");
							return;
						}
					}
					Intent intent = new Intent(BlogDetailsActivity.this,
							BaseShareActivity.class);
					intent.putExtra("PIC", bigimages);
					startActivity(intent);
				} else {
					base.toast("没有图片可以分享!");
				}
			}
		});

		blogCommentAdapter = new ListItemBlogCommentAdapter(this);
		listView.setAdapter(blogCommentAdapter);
		listView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Position 0 is the header row, whose item is null, so the null check below stops
				// a long press on the header from sending a delete. Returning false leaves the
				// event unconsumed.
				if (!roleType.equals(RoleType.PATRIARCH.ecode)
						&& "1".equals(isDelete)) {
					BlogComment blogComment = (BlogComment) parent
							.getItemAtPosition(position);

					if (blogType.ecode.equals("ClassBlog")) {
						deleteType = "1.1";
					} else if (blogType.ecode.equals("FoodBlog")) {
						deleteType = "2.1";
					}

					if (blogComment != null)
						deleteBlog(deleteType, "" + blogComment.commentid);
				}
				return false;
			}
		});

		// Options for the author's head image: placeholders for an empty or failed URI, disk
		// caching, RGB_565 bitmaps (two bytes per pixel) and a 300 ms fade-in.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error).resetViewBeforeLoading(
						true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(
						Bitmap.Config.RGB_565).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300)).build();

		// Shows the zero-count praise line until the comment query returns real numbers.
		updatePraise("", 0);

		onLoad();
	}

	/**
	 * Comment deletions ("1.1", "2.1") wait for the user to confirm in a dialog. Post deletions
	 * ("1", "2") start at once. Any other code does nothing.
	 */
	private void deleteBlog(final String type, final String messId) {

		if (type.equals("1.1") || type.equals("2.1")) {
			final Dialog dialog = new Dialog(this, R.style.MyDialogStyle);
			dialog.setContentView(R.layout.alert_dialog);
			// The dialog is full width and as tall as its content.
			dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

			TextView title = (TextView) dialog.findViewById(R.id.id_alter_title);
			Button cancle = (Button) dialog.findViewById(R.id.id_alter_cancel);
			Button ok = (Button) dialog.findViewById(R.id.id_alter_ok);

			cancle.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			ok.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Arguments go in the order userid, imei, type, id, which matches the params
					// indexes read in deleteTask.
					new deleteTask().execute(userid, imei, type, messId);
					dialog.dismiss();

				}
			});

			title.setText(getString(R.string.alert_dialog_title));

			dialog.show();
		}

		if (type.equals("1") || type.equals("2")) {
			new deleteTask().execute(userid, imei, type, messId);
		}
	}

	/**
	 * 加载数据
	 */
	private void onLoad() {
		// The loading dialog shown here is hidden in QueryCommentDataAsyncTask.onPostExecute. The
		// comment query starts before the post is looked up, so it runs even when the post turns
		// out to be missing.
		base.showLoadingDialog("请稍候,正在加载评论......");
		new QueryCommentDataAsyncTask().execute();
		Blog blog = blogService.queryBlogByMessageid(messageid, blogType);

		if (blog == null) {
			base.toast("博客信息不存在");
			finish();
		} else {
			String[] images = blogService.queryImagesThumbByBlog(messageid,
					blogType);
			bigimages = blogService.queryImagesByBlog(messageid, blogType);
			// An empty or null thumbnail list hides the grid. Otherwise the adapter gets both
			// thumbnails and full-size paths, which are paired by index.
			if (images == null || images.length == 0) {
				imgsGridView.setVisibility(View.GONE);
			} else {
				gridItemImageAdapter = new GridItemImageAdapter(images,
						bigimages, this, imageLoader);
				imgsGridView.setAdapter(gridItemImageAdapter);
			}
			if (StringUtils.isNotBlank(blog.icon)) {
				imageLoader.displayImage(blog.icon, headImageView, options);
			}
			if (StringUtils.isNotBlank(blog.name)) {
				titleTextView.setText(blog.name);
			} else {
				titleTextView.setText("");
			}

			if (StringUtils.isNotBlank(blog.date)) {
				timeTextView.setText(blog.date);
			} else {
				timeTextView.setText("");
			}

			if (StringUtils.isNotBlank(blog.classname)) {
				String fromclass = "来自：" + blog.classname;
				fromclassTextView.setText(fromclass);
			} else {
				fromclassTextView.setText("");
			}

			if (StringUtils.isNotBlank(blog.text)) {
				// The text is parsed as HTML, and LinkMovementMethod makes its link spans respond
				// to taps.
				contentTextView.setText(Html.fromHtml(blog.text));
				contentTextView.setAutoLinkMask(Linkify.WEB_URLS);
				contentTextView.setMovementMethod(LinkMovementMethod
						.getInstance());
			} else {
				contentTextView.setText("");
			}

			// 判断可否点赞
			if (blog.isPraise) {
				zannumberTextView.setOnClickListener(null);
				zannumberTextView.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.praise_sel, 0, 0, 0);
				zannumberTextView.setText("已赞");
				zannumberTextView.setTextColor(getResources().getColor(
						R.color.use_praise_textColor));
			}

		}
	}

	/**
	 * Header refresh reloads the comments. Footer refresh only ends both indicators, so it never
	 * leaves a spinner running.
	 */
	private OnRefreshListener onRefreshListener = new OnRefreshListener() {

		@Override
		public void onHeaderRefresh(PullToRefreshView view) {
			new QueryCommentDataAsyncTask().execute();
		}

		@Override
		public void onFooterRefresh(PullToRefreshView view) {
			pullToRefreshView.onFooterRefreshComplete();
			pullToRefreshView.onHeaderRefreshComplete();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		new QueryCommentDataAsyncTask().execute();
	}

	/**
	 * 赞处理
	 */
	private View.OnClickListener zanOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			new PriseAsyncTask().execute(String.valueOf(messageid));
		}
	};

	private View.OnClickListener commentOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// DETAILS=true goes with the post id and type. The result comes back through
			// onActivityResult.
			Intent intent = new Intent(BlogDetailsActivity.this.getApplication(), CommentWriteActivity.class);
			intent.putExtra(MESSAGEID, messageid);
			intent.putExtra(TYPE, blogType.ecode);
			intent.putExtra("DETAILS", true);
			startActivityForResult(intent, 11);
		}
	};

	/**
	 * 更新赞显示
	 */
	private void updatePraise(String praisenams, Integer praisenumber) {
		StringBuffer temp_praisenams = new StringBuffer();
		if (StringUtils.isNotBlank(praisenams)) {
			temp_praisenams.append(praisenams.toString());
		} else {
			praisenams = "";
		}
		StringBuffer sumPraise = new StringBuffer();
		if (praisenumber != null && praisenumber > 0) {
			sumPraise.append("等");
			sumPraise.append(praisenumber);
			sumPraise.append("人觉得很赞");
		} else {
			sumPraise.append("0人觉得很赞");
		}
		temp_praisenams.append(sumPraise);
		String strPraise = temp_praisenams.toString();
		SpannableStringBuilder style = new SpannableStringBuilder(strPraise);
		style.setSpan(new ForegroundColorSpan(getResources().getColor(
						R.color.userNameTextColor)), 0, praisenams.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		style
				.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorTextBlack)),
						strPraise.indexOf(sumPraise.toString()), strPraise
								.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		praise_text.setText(style);
	}

	/**
	 * 赞异步加载数据
	 *
	 */
	public class PriseAsyncTask extends AsyncTask<String, String, ResultPraise> {

		@Override
		protected void onPreExecute() {
			zannumberTextView.setClickable(false);
			zannumberTextView.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.praise_sel, 0, 0, 0);
			zannumberTextView.setText("已赞");
			zannumberTextView.setTextColor(getResources().getColor(
					R.color.use_praise_textColor));
			super.onPreExecute();
		}

		@Override
		protected ResultPraise doInBackground(String... params) {
			ResultPraise result = null;
			switch (blogType) {
				case ClassBlog:
					result = commentService.blogPraise(messageid, userid, imei);
					break;
				case FoodBlog:
					result = commentService.foodPraise(messageid, userid, imei);
					break;
				default:
					result = new ResultPraise(false, "不存在的博客");
					break;
			}
			return result;
		}

		@Override
		protected void onPostExecute(ResultPraise result) {
			if (result.isSuccess) {

				updatePraise(result.praisenames, result.praisenumber);
				// On success the listener is removed, so the post cannot be praised again while
				// this screen is open.
				zannumberTextView.setOnClickListener(null);
				zannumberTextView.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.praise_sel, 0, 0, 0);
				zannumberTextView.setText("已赞");
				zannumberTextView.setTextColor(getResources().getColor(
						R.color.use_praise_textColor));
			} else {
				base.toast(result.describe);
				// On failure the service message is shown and the button returns to its clickable,
				// unpraised look.
				zannumberTextView.setClickable(true);
				zannumberTextView.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.selector_bottom_blog_praise_icon, 0, 0, 0);
				zannumberTextView.setText("赞");
				zannumberTextView.setTextColor(getResources().getColor(
						R.color.selector_praise_text_color));
			}
		}
	}

	/**
	 * 加载评论数据
	 *
	 */
	public class QueryCommentDataAsyncTask extends
			AsyncTask<String, String, ResultComment> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected ResultComment doInBackground(String... params) {
			ResultComment resultComment = null;
			switch (blogType) {
				case ClassBlog:
					resultComment = commentService.queryBlogComment(String.valueOf(
							messageid), userid, imei);
					break;
				case FoodBlog:
					resultComment = commentService.queryFoodComment(String.valueOf(
							messageid), userid, imei);
					break;
				default:
					resultComment = new ResultComment(false, "不存在的博客");
					break;
			}
			return resultComment;
		}

		@Override
		protected void onPostExecute(ResultComment result) {
			// Both refresh indicators and the loading dialog are cleared before the success check,
			// so a failed load never leaves them showing.
			pullToRefreshView.onHeaderRefreshComplete();
			pullToRefreshView.onFooterRefreshComplete();
			base.hideLoadingDialog();
			if (result.isSuccess) {
				updatePraise(result.praisenames, result.praisenumber);
				// init replaces the adapter's contents with the new comment list, and
				// notifyDataSetChanged redraws the rows.
				blogCommentAdapter.init(result.comments);
				blogCommentAdapter.notifyDataSetChanged();
			} else {
				base.toast(result.describe);
			}
		}
	}

	/**
	 * Runs one delete request. params are userid, imei, delete code and target id. The code is
	 * saved in doInBackground so onPostExecute can choose its follow-up. This field hides the
	 * activity's field of the same name.
	 */
	class deleteTask extends AsyncTask<String, Void, Result> {
		private String deleteType;

		@Override
		protected Result doInBackground(String... params) {
			deleteType = params[2];
			BlogService service = new BlogService(BlogDetailsActivity.this);
			return service.delete(params[0], params[1], params[2], params[3]);
		}

		@Override
		protected void onPostExecute(Result result) {
			super.onPostExecute(result);
			if (result.isSuccess) {
				// The request counts as a deletion only when the service reports success and its
				// content is "1". Any other outcome is ignored without a message.
				if (result.content.equals("1")) {
					base.toast("删除成功！");
					// This branches on the type passed to this task, not on the most recent click.
					if (deleteType.equals("1.1")
							|| deleteType.equals("2.1")) {
						new QueryCommentDataAsyncTask().execute();

					}

					// After a post is deleted, RESULT_OK goes back to the starting activity and
					// this screen closes.
					if (deleteType.equals("1")
							|| deleteType.equals("2")) {
						Intent intent = new Intent();
						setResult(RESULT_OK, intent);
						finish();
					}

				}
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (delete != null)
			delete.setVisibility(View.INVISIBLE);
	}
}
