/*
 * Shows a paged list of blogs whose kind and role come from subclasses through getBlogType and
 * getRoleType, loading them in a background task and feeding them to ListItemBlogAdapter. Every
 * reload goes through onRefresh, which the isRuning flag gates so only one QueryBlogAsyncTask runs
 * at a time; a Big query replaces the list and a Small query appends the next page, tracked by the
 * Next_messageid cursor. For the dean role, a filter bar is shown and loadDate first fetches
 * teachers, parents and classes into the date tree, from which the teacher and class dropdowns are
 * built; picking an entry sets findtype and parameter, and the time toggle flips order, all passed
 * to the class blog query. A pulldown menu opens the writing and recording screens, and returning
 * from any started screen, resuming or loadSuccess triggers a full refresh.
 */
package com.torrelia.core.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.torrelia.core.adapter.ListItemBlogAdapter;
import com.torrelia.core.entity.Blog;
import com.torrelia.core.entity.NetRequest;
import com.torrelia.core.entity.Node;
import com.torrelia.core.result.ResultBlog;
import com.torrelia.core.service.BlogService;
import com.torrelia.core.service.WebService;
import com.torrelia.core.type.BlogType;
import com.torrelia.core.type.QueryType;
import com.torrelia.core.type.RoleType;
import com.torrelia.core.utils.GUtils;
import com.torrelia.core.utils.PhoneUtil;
import com.torrelia.core.utils.ViewUtils;
import com.torrelia.core.view.PullToRefreshView;
import com.torrelia.indergarten.core.R;
import com.torrelia.navigation.view.PulldownMenuView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 基础内容展示界面
 */
@SuppressLint("InflateParams")
public abstract class BaseContentActivity extends BaseTitleActivity {

	private PullToRefreshView pullToRefreshView;
	protected ListView listView;
	protected ListItemBlogAdapter adapter;
	protected BlogService blogService = null;
	private String userid = null;
	private String imei = null;

	private View noDataView = null;// 无数据提示
	/**
	 * True while noDataView is attached as the list header, which happens only when the last
	 * loaded result was empty.
	 */
	private boolean isShowHeanderView = false;

	/**
	 * Request code for the comments list; onActivityResult refreshes on this code and on every
	 * other code too.
	 */
	public final static int COMMETENTS = 0x100;
	
	private LinearLayout teaText;
	private LinearLayout classText;
	private LinearLayout timeText;
	
	private WebService task;
	/**
	 * Appended to only by loadDate's success callback and never cleared; loadDate is called once,
	 * from onCreate.
	 */
	private ArrayList<Node> date = new ArrayList<Node>();// 存放老师,家长,班级数据集
	
	private ArrayList<String> array_tea = new ArrayList<String>(); // 教师数据集合
	private ArrayList<String> array_class = new ArrayList<String>();// 班级数据集合
	
	/**
	 * Empty means no filter, "1" filters by teacher and "2" by class; parameter holds the
	 * messageid of the chosen teacher or class node.
	 */
	private String findtype = "";
	private String parameter = "";
	private String order = "1";// 按时间排序(在1和0之间切换,默认1)
	private LinearLayout lin_top;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initConetntView(R.layout.blog_fragment_list);
		setRightDrawable(R.drawable.iconwrite_1);
		setRightBackgroundResource_1(R.drawable.comments_icon);
		listView = (ListView) findViewById(R.id.listView);
		// Sends a points request on every creation; its callbacks are empty, so the outcome is
		// ignored.
		addIntegral("1");

		initPopBlogViews();

		userid = pre.getUser().getUserid();
		imei = PhoneUtil.getImei(this);
		blogService = new BlogService(this);
		// The adapter takes userid and imei, so both must be read before it is built.
		adapter = new ListItemBlogAdapter(this, getBlogType(), getRoleType(),
				userid, imei, imageLoader);

		teaText = (LinearLayout) findViewById(R.id.basecontent_blog_spinner_tea_text_lin);
		classText = (LinearLayout) findViewById(R.id.basecontent_blog_spinner_class_text_lin);
		timeText = (LinearLayout) findViewById(R.id.basecontent_blog_spinner_time_text_lin);
		lin_top = (LinearLayout) findViewById(R.id.basecontent_top_lin);
		
		// In the teacher dropdown, position 0 is the "全部" entry that clears the filter; other
		// positions are shifted by one because getNameList puts "全部" first, so position 2 maps to
		// child index 1.
		teaText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The popup is a third of the screen width, so a 1080-pixel-wide screen gives 360.
				int withd = getResources().getDisplayMetrics().widthPixels;
				// array_tea stays empty until loadDate succeeds and replaces it.
				ViewUtils.ShowSpinnerView(BaseContentActivity.this, v, array_tea,withd / 3, new ViewUtils.SpinnerCallBack() {
					
					@Override
					public BaseAdapter initAdapter() {
						return null;
					}
					
					@Override
					public void onclick(String result, int position,PopupWindow pop) {
						
						if(position == 0)
						{
							findtype = "";
							parameter = "";
							base.showLoadingDialog("请稍候,正在加载......");
							onRefresh(QueryType.Big.ecode);
						}else
						{
							// findtype must be set before getParameterName runs, because that
							// method picks the teacher or class group by reading findtype.
							findtype = "1";
							parameter = getParameterName(position - 1,result);
							base.showLoadingDialog("请稍候,正在加载......");
							onRefresh(QueryType.Big.ecode);
						}
						
						if(pop.isShowing())
						{
							pop.dismiss();
						}
					}
				});
			}
		});
		
		// Same flow as the teacher filter, but findtype "2" looks the selection up among the
		// classes.
		classText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int withd = getResources().getDisplayMetrics().widthPixels;
				ViewUtils.ShowSpinnerView(BaseContentActivity.this, v, array_class,withd / 3, new ViewUtils.SpinnerCallBack() {
					
					@Override
					public BaseAdapter initAdapter() {
						return null;
					}
					
					@Override
					public void onclick(String result, int position,PopupWindow pop) {
						
						if(position == 0)
						{
							findtype = "";
							parameter = "";
							base.showLoadingDialog("请稍候,正在加载......");
							onRefresh(QueryType.Big.ecode);
						}
						else
						{
							findtype = "2";
							parameter = getParameterName(position - 1,result);
							base.showLoadingDialog("请稍候,正在加载......");
							onRefresh(QueryType.Big.ecode);
						}
						
						if(pop.isShowing())
						{
							pop.dismiss();
						}
					}
				});
			}
		});
		
		timeText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Toggles between "1" and "0"; any other value would be left unchanged, and each
				// toggle reloads from the top.
				if(order.equals("1"))
				{
					order = "0";
				}else if(order.equals("0"))
				{
					order = "1";
				}
				
				base.showLoadingDialog("请稍候,正在加载......");
				onRefresh(QueryType.Big.ecode);
				
			}
		});

		pullToRefreshView = (PullToRefreshView) findViewById(R.id.PullToRefreshView);
		pullToRefreshView.setOnHeaderRefreshListener(onRefreshListener);
		pullToRefreshView.setOnFooterRefreshListener(onRefreshListener);

		// Inflated without a parent so it can be attached later as a list header.
		noDataView = LayoutInflater.from(this).inflate(R.layout.no_data_view,
				null);
		isShowHeanderView = true;
		// The header is added before setAdapter because on older Android versions addHeaderView
		// after setAdapter throws.
		showHeader(isShowHeanderView);
		listView.setAdapter(adapter);
		
		// A dean gets the filter bar and waits for loadDate, whose success callback starts the
		// first refresh; other roles refresh at once.
		if(pro.getRolecode().equals(RoleType.DEAN.ecode))
		{
			base.showLoadingDialog("请稍候,正在加载......");
			lin_top.setVisibility(View.VISIBLE);
			loadDate();
		}else
		{
			lin_top.setVisibility(View.GONE);
			base.showLoadingDialog("请稍候,正在加载......");
			onRefresh(QueryType.Big.ecode);
		}
		
	}

	/*
	 * 右边按钮事件
	 */
	@Override
	protected void onRightButton_1Click(View v) {
		Intent intent = new Intent(this, CommentsListActivity.class);
		startActivityForResult(intent, COMMETENTS);
	}

	/**
	 * The view is removed before being added so it is never attached twice, and setNoDataView lets
	 * subclasses restyle it on each attach.
	 */
	private void showHeader(boolean isShowHeanderView) {// 刷新添加表头
		if (isShowHeanderView) {
			listView.removeHeaderView(noDataView);
			ImageView imageView = (ImageView) noDataView
					.findViewById(R.id.icon);
			TextView text = (TextView) noDataView.findViewById(R.id.text);
			setNoDataView(noDataView, imageView, text);
			listView.addHeaderView(noDataView);
		} else {
			listView.removeHeaderView(noDataView);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Also runs right after onCreate, so this is where a dean's list gets its first load
		// request; if a refresh is already running, isRuning drops this call.
		onRefresh(QueryType.Big.ecode);
	}

	/**
	 * 后台上传的博客发布成功后刷新列表
	 */
	@Override
	public void loadSuccess(Intent data) {
		onRefresh(QueryType.Big.ecode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == COMMETENTS) {
			onRefresh(QueryType.Big.ecode);
		} else {
			onRefresh(QueryType.Big.ecode);
		}
	}

	@Override
	protected void rightButtonOnClickListener(TextView rightButton) {
		// Menu positions 0, 1 and 2 open the blog writer, video recorder and voice recorder, each
		// passing the blog type and role codes.
		showPulldownMenu();
		pulldownMenuOnClickListener(new PulldownMenuView.OnMenuItemClickListener() {

			@Override
			public void onMenuItemClick(AdapterView<?> parent, View view,
					int position) {
				RoleType roleType = getRoleType();
				Intent intent = new Intent();
				switch (position) {
				case 0:
					intent.setClass(getApplicationContext(),
							BlogWriteActivity.class);
					intent.putExtra("Blog_Type", 0);
					intent.putExtra("Blog_Type", getBlogType().ecode);
					intent.putExtra("role_type", roleType.ecode);
					startActivityForResult(intent, 0x00);
					break;
				case 1:
					intent.setClass(getApplicationContext(),
							RecordVideoActivity.class);
					intent.putExtra("Blog_Type", getBlogType().ecode);
					intent.putExtra("role_type", roleType.ecode);
					startActivityForResult(intent, 0);
					break;
				case 2:
					intent.setClass(getApplicationContext(),
							RecordVoiceActivity.class);
					intent.putExtra("Blog_Type", getBlogType().ecode);
					intent.putExtra("role_type", roleType.ecode);
					startActivityForResult(intent, 0x00);
					break;
				default:
					break;
				}
			}

			@Override
			public void hideMenu() {
				hidePulldownMenu();
			}
		});
	}

	/**
	 * 设置无数据图标以及提示
	 */

	protected void setNoDataView(View view, ImageView imageView, TextView text) {
		text.setText("暂无消息");
	}
	/*******************************************下拉刷新逻辑***********************************************************/

	private PullToRefreshView.OnRefreshListener onRefreshListener = new PullToRefreshView.OnRefreshListener() {
		@Override
		public void onHeaderRefresh(PullToRefreshView view) {// 下拉刷新
			onRefresh(QueryType.Big.ecode);
		}

		@Override
		public void onFooterRefresh(PullToRefreshView view) {// 上拉加载更多
			onRefresh(QueryType.Small.ecode);
		}
	};
	/**
	 * 请求状态 ：true 正在请求中 false ： 请求结束
	 */
	private boolean isRuning = false;

	/**
	 * Calls made while a query runs are dropped rather than queued; the flag is cleared in
	 * onPostExecute, so a new query needs the previous one to finish.
	 */
	public void onRefresh(int queryType) {
		if (!isRuning) {
			isRuning = true;
			new QueryBlogAsyncTask().execute(queryType);
		}
	}

	private class QueryBlogAsyncTask extends
			AsyncTask<Integer, String, ResultBlog> {

		private QueryType type = null;

		@Override
		protected ResultBlog doInBackground(Integer... params) {
			ResultBlog result;
			// Kept in a field so onPostExecute can tell a full reload from a next-page load.
			type = QueryType.format(params[0]);
			Integer messageid = 0;
			switch (type) {
			case Big:
				messageid = UP_messageid;
				break;
			case Small:
				// When no cursor is held yet, the cursor is seeded from the messageid of the last
				// blog shown; on an empty list it stays 0.
				if (Next_messageid == 0 && adapter.getCount() > 0)
					Next_messageid = ((Blog) adapter.getDataItem(
							adapter.getCount() - 1)).messageid;
				messageid = Next_messageid;
				break;
			default:
				break;
			}

			// Only class blogs pass the filter and order values; food blogs ignore them, and any
			// other type returns a failed result without a request.
			switch (getBlogType()) {
			case ClassBlog:
				result = blogService.queryClassBlog(messageid, type, userid, imei,findtype,parameter,order);
				break;
			case FoodBlog:
				result = blogService.queryFoodBlogs(messageid, type, userid,
						imei);
				break;
			default:
				result = new ResultBlog();
				result.isSuccess = false;
				result.describe = "查询类型错误，请重试";
				break;
			}
			return result;
		}

		@Override
		protected void onPostExecute(ResultBlog result) {
			// The flag, loading dialog and both pull indicators are reset before the result is
			// checked, so the screen never stays stuck and the next refresh can start even after a
			// failure.
			isRuning = false;
			base.hideLoadingDialog();
			pullToRefreshView.onHeaderRefreshComplete();
			pullToRefreshView.onFooterRefreshComplete();

			if (result.isSuccess) {

				// Type "1" shows the red dot for new comments and "0" clears it; any other value
				// leaves the icon as it is.
				if (result.type.equals("1")) // 有新评论时候出现小红点
				{
					setRightBackgroundResource_1(R.drawable.comments_icon_redpoint);
				} else if (result.type.equals("0")) // 小红点消失
				{
					setRightBackgroundResource_1(R.drawable.comments_icon);
				}

				if (result.blogs != null && result.blogs.size() >= 0) {
					/**
					 * 无数据提示功能
					 */
					if(noDataView != null)
					{
						// The no-data header is shown only when this page came back empty.
						if (result.blogs.size() > 0) {
							isShowHeanderView = false;
						} else {

							isShowHeanderView = true;
						}
						showHeader(isShowHeanderView);
					}

					switch (type) {
					case Big:// 下拉刷新
						adapter.init(result.blogs);
						// After a full refresh the Big query keeps sending messageid 0, and the
						// next Small query re-seeds its cursor from the last blog shown.
						UP_messageid = 0;
						Next_messageid = 0;
						break;
					case Small:
						// Small results are discarded when the list is empty, since the cursor has
						// no last item to continue from.
						if (adapter.getCount() > 0) {
							// Example: with 10 items shown and 5 returned, item 10 is removed and
							// the 5 appended, giving 14, and the cursor becomes the messageid of
							// the fifth returned blog.
							if (result.blogs.size() > 1) {// 有更多数据
								adapter.remove(adapter.getCount() - 1);// 移除最后一条
								adapter.addAll(result.blogs);
								Next_messageid = result.blogs
										.get(result.blogs.size() - 1).messageid;

							} else if (result.blogs.size() == 1) {// 更多数据
								adapter.remove(adapter.getCount() - 1);// 移除最后一条
								adapter.addAll(result.blogs);
								// With a single result the cursor is reset to 0, so the next Small
								// query re-seeds it from the last blog shown.
								Next_messageid = 0;
							} else if (result.blogs.size() == 0) {// 没有数据
								// Hides the header that the empty check above just added, so
								// running out of pages does not show the no-data view over an
								// existing list.
								isShowHeanderView = false;
								showHeader(isShowHeanderView);
							}
						}
						break;
					default:
						break;
					}
					adapter.notifyDataSetChanged();
				}
			} else {
				// On failure the list is left unchanged and only the server's message is shown.
				base.toast(result.describe);
			}
		}
	}

	private Integer UP_messageid = 0;
	/**
	 * Holds the messageid a Small query continues from; 0 means it is re-seeded from the adapter's
	 * last item.
	 */
	private Integer Next_messageid = 0;

/**********************************************************************************************************/
	/**
	 * 网络请求：获取老师，家长，班级数据
	 */
	
	private void loadDate() {

		NetRequest request = new NetRequest();
		request.map = WebService.getParams(this);
		request.setUrl("getClassesAndUsersBySchoolApp.action");
		// The request runs without its own dialog, since onCreate has already shown the loading
		// dialog.
		request.isShowDialog = false;

		task = new WebService(this, request, new WebService.CallBack() {

			@Override
			public void success(JsonObject result) {
				
				// The blog refresh starts before the filter lists are built; with findtype still
				// empty it loads the unfiltered list.
				onRefresh(QueryType.Big.ecode);
				
				JsonObject json = GUtils.getAsJsonObject(result, "info");
				JsonArray json_teacher = GUtils.getAsJsonArray(json, "teachers");
				JsonArray json_pars = GUtils.getAsJsonArray(json, "parents");
				JsonArray json_classes = GUtils.getAsJsonArray(json, "classes");

				// Each group is added only when its array is present, so a missing group just
				// leaves its dropdown holding "全部" alone.
				if (json_teacher != null) {
					Node node_teacher = new Node(true, "老师", null);
					// Types 1, 2 and 3 mark the teacher, parent and class groups and their
					// children.
					node_teacher.setType(1);
					List<Node> list_tea = new ArrayList<Node>();
					for (int i = 0; i < json_teacher.size(); i++) {
						JsonObject json_s = json_teacher.get(i)
								.getAsJsonObject();
						String messageid = GUtils.getString(json_s, "messageid",
								"");
						String name = GUtils.getString(json_s, "name", "");
						String tel = GUtils.getString(json_s, "tel", "");
						String icon = GUtils.getString(json_s, "icon", "");
						Node node = new Node(false, name, node_teacher);
						node.setType(1);
						node.setIcon(icon);
						node.setMessageid(messageid);
						node.setTel(tel);
						list_tea.add(node);
					}// end for
					node_teacher.setChildren(list_tea);
					date.add(node_teacher);
				}
				if (json_pars != null) {
					Node node_pars = new Node(true, "家长", null);
					node_pars.setType(2);
					List<Node> list_par = new ArrayList<Node>();
					for (int i = 0; i < json_pars.size(); i++) {
						JsonObject json_s = json_pars.get(i).getAsJsonObject();
						String messageid = GUtils.getString(json_s, "messageid",
								"");
						String name = GUtils.getString(json_s, "name", "");
						String tel = GUtils.getString(json_s, "tel", "");
						String icon = GUtils.getString(json_s, "icon", "");
						Node node = new Node(false, name, node_pars);
						node.setType(2);
						node.setIcon(icon);
						node.setMessageid(messageid);
						node.setTel(tel);
						list_par.add(node);
					}
					node_pars.setChildren(list_par);
					date.add(node_pars);
				}
				if (json_classes != null) {
					Node node_classes = new Node(true, "班级", null);
					node_classes.setType(3);
					List<Node> list_classes = new ArrayList<Node>();
					for (int i = 0; i < json_classes.size(); i++) {
						JsonObject json_s = json_classes.get(i)
								.getAsJsonObject();
						String messageid = GUtils.getString(json_s, "messageid",
								"");
						// Class entries read their name from "classname" and carry no tel or icon.
						String name = GUtils.getString(json_s, "classname",
								"");
						Node node = new Node(false, name, node_classes);
						node.setType(3);
						node.setMessageid(messageid);
						list_classes.add(node);
					}
					node_classes.setChildren(list_classes);
					date.add(node_classes);
				}

				// Only the teacher and class groups get dropdown lists; the parent group stays in
				// date unused here.
				array_tea = getNameList("老师");
				array_class = getNameList("班级");
			}

			@Override
			public void failure(String result) 
			{
				// No refresh starts from here, but the list still loads through onResume.
				base.toast(result);
			}

			@Override
			public void success2(JSONObject result) {}

		});
		task.startTask();
	}
	/**
	 * @param src 传的参数
	 * @return 根据传的参数获取对应的数据集，老师获取老师的名字集合，班级获取班级名字的集合
	 */
	
	private ArrayList<String> getNameList(String src)
	{
		ArrayList<String> array = new ArrayList<String>();
		// Putting "全部" first makes dropdown position 0 mean no filter; teachers A and B give [全部,
		// A, B].
		array.add("全部");// 添加全部条目
		
		for (int i = 0; i < date.size(); i++) {
			Node node = date.get(i);

			// A group is matched by its name and getLevel() == 1; any src other than the two names
			// returns just ["全部"].
			if (src.equals("老师")) {
				if (node.getName().equals(src) && node.getLevel() == 1) {
					List<Node> child = node.getChildren();
					for (int j = 0; j < child.size(); j++) {
						array.add(child.get(j).getName());
					}
				}
			}else if(src.equals("班级")){
				if (node.getName().equals(src) && node.getLevel() == 1) {
					List<Node> child = node.getChildren();
					for (int j = 0; j < child.size(); j++) {
						array.add(child.get(j).getName());
					}
				}
			}
		}//end for
		
		return array;
	}
	
	/**
	 * position is the child index, already reduced by one for the "全部" entry, and src is the shown
	 * name.
	 */
	private String getParameterName(int position,String src)
	{
		String messageid = "";
		// Returns an empty string when nothing is loaded, findtype is empty, or no child matches
		// both index and name; so position 1 with name B yields B's messageid only if B sits at
		// index 1.
		if(date.size() > 0 && !TextUtils.isEmpty(findtype))
		{
			if(findtype.equals("1"))
			{
				for (int i = 0; i < date.size(); i++) {
					Node node = date.get(i);
					
					if(node.getName().equals("老师") && node.getLevel() == 1){
						List<Node> child = node.getChildren();
						for (int j = 0; j < child.size(); j++) {
							Node nodes = child.get(j);
							if(j == position && nodes.getName().equals(src))
							{
								messageid = nodes.getMessageid();
							}
						}
					}
				}// end for
			}else if(findtype.equals("2"))
			{
				for (int i = 0; i < date.size(); i++) {
					Node node = date.get(i);
					
					if(node.getName().equals("班级") && node.getLevel() == 1){
						List<Node> child = node.getChildren();
						for (int j = 0; j < child.size(); j++) {
							Node nodes = child.get(j);
							if(j == position && nodes.getName().equals(src))
							{
								messageid = nodes.getMessageid();
							}
						}
					}
				}// end for
			}
		}
		
		return messageid;
	}
	
	
	/**
	 * Picks which query QueryBlogAsyncTask runs and is passed to the adapter and the writing
	 * screens.
	 */
	protected abstract BlogType getBlogType();

	/**
	 * Passed to the adapter and, as its code, to the writing and recording screens.
	 */
	protected abstract RoleType getRoleType();
	
	/**
	 * 添加积分
	 */
	private void addIntegral(String type)
	{
		NetRequest request = new NetRequest();
		LinkedHashMap<String, String> map = WebService.getParams(this);
		// The type value is added to the common parameters from WebService.getParams before the
		// request is sent.
		map.put("type", type);
		request.map = map;
		request.isShowDialog = false;
		request.setUrl("integralApp.action");

		// All three callbacks are empty, so neither success nor failure changes the screen.
		WebService service = new WebService(this, request, new WebService.CallBack() {

			@Override
			public void success(JsonObject result) {}

			@Override
			public void failure(String result) {}

			@Override
			public void success2(JSONObject result) {}
		});
		service.startTask();
	}

}
