/*
 * Lets the user pick notification recipients from the group Nodes passed in the "noticebudle"
 * extra, then returns that same list with its selection flags changed. showTree binds each group
 * to one of three fixed layout slots chosen by its type. search swaps the tree for a flat ListView
 * of matching child nodes. selectAll and the OK button act on whichever view isSearch says is
 * showing. The search list holds the very child Node objects from date, so flags set while
 * searching also change the tree.
 */
package com.torrelia.core.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torrelia.core.adapter.NotificationTreeAdapter;
import com.torrelia.core.entity.Node;
import com.torrelia.indergarten.core.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择通知对象：老师、家长、班级三组，可整组选择，也可展开后逐个选择，或按姓名搜索。
 * 确定时把整棵树（搜索时为搜索结果）放在 "noticebudle2" 的 "notice2" 中返回，"ISSEARCH" 说明是哪一种。
 */
public class NotifacationSelectActivity extends BaseTitleActivity implements View.OnClickListener {
	/** 分组的界面，下标为 Node.type - 1：老师、家长、班级 **/
	private static final int[] LIN = { R.id.noti_lin_1, R.id.noti_lin_2, R.id.noti_lin_3 };
	/**
	 * The arrays here are parallel: one index picks a group's row, icon, name, count, tap area,
	 * check box, child container and icon drawable, so each must keep three entries in the same
	 * order.
	 */
	private static final int[] IMG = { R.id.treelist_img_1, R.id.treelist_img_2, R.id.treelist_img_3 };
	private static final int[] NAME = { R.id.treelist_name_1, R.id.treelist_name_2, R.id.treelist_name_3 };
	private static final int[] TEL = { R.id.treelist_tel_1, R.id.treelist_tel_2, R.id.treelist_tel_3 };
	private static final int[] CLICK_LIN = { R.id.treelist_click_lin_1, R.id.treelist_click_lin_2,
			R.id.treelist_click_lin_3 };
	private static final int[] CLICK = { R.id.treelist_click_1, R.id.treelist_click_2, R.id.treelist_click_3 };
	private static final int[] CHILDREN = { R.id.treelist_children_1, R.id.treelist_children_2,
			R.id.treelist_children_3 };
	private static final int[] ICON = { R.drawable.notifacation_teacher_icon, R.drawable.notifacation_par_icon,
			R.drawable.notifacation_class_icon };

	/**
	 * Group nodes from the caller; each group's children are the selectable entries.
	 */
	private ArrayList<Node> date;
	private ArrayList<Node> search = new ArrayList<Node>();
	/**
	 * True while the search list is showing; it decides which list selectAll changes and which
	 * list OK returns.
	 */
	private boolean isSearch = false;
	private EditText search_text;
	private View tree;
	private ListView listView;
	private NotificationTreeAdapter searchAdapter;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initConetntView(R.layout.notifacation_send_layout);
		setTitleShow(true, false);
		setTitleText("选择通知对象");
		date = (ArrayList<Node>) getIntent().getBundleExtra("noticebudle").getSerializable("notice");
		search_text = (EditText) findViewById(R.id.notifacation_search_);
		tree = findViewById(R.id.notifacation_rala_1);
		listView = (ListView) findViewById(R.id.notifacation_listview);
		findViewById(R.id.notifacation_search_click).setOnClickListener(this);
		findViewById(R.id.notifacation_all).setOnClickListener(this);
		findViewById(R.id.notifacation_cancel).setOnClickListener(this);
		findViewById(R.id.notifacation_ok).setOnClickListener(this);
		// All three slots start hidden, so a group type missing from date leaves no empty row.
		for (int i = 0; i < LIN.length; i++) {
			findViewById(LIN[i]).setVisibility(View.GONE);
		}
		showTree();
	}

	/** 显示分组树，各行按节点当前的选择状态重新绑定 **/
	private void showTree() {
		isSearch = false;
		listView.setVisibility(View.GONE);
		tree.setVisibility(View.VISIBLE);
		for (final Node group : date) {
			// The type must be 1 to 3; any other value indexes outside the slot arrays and throws.
			final int i = group.getType() - 1;
			findViewById(LIN[i]).setVisibility(View.VISIBLE);
			((ImageView) findViewById(IMG[i])).setImageResource(ICON[i]);
			((TextView) findViewById(NAME[i])).setText(group.getName());
			((TextView) findViewById(TEL[i])).setText("(" + group.getChildren().size() + ")");
			final LinearLayout children = (LinearLayout) findViewById(CHILDREN[i]);
			// showTree runs again whenever an empty search returns to the tree, so old rows are
			// dropped first or each return would add another copy of every child.
			children.removeAllViews();
			NotificationTreeAdapter adapter = new NotificationTreeAdapter(this, R.layout.notification_layout_item,
					group.getChildren());
			for (int j = 0; j < adapter.getCount(); j++) {
				children.addView(adapter.getView(j, null, children));
			}
			children.setVisibility(group.isExpand() ? View.VISIBLE : View.GONE);
			showSelected(i, group);
			// 点分组名展开或收起，点右侧的选择框选中整组
			findViewById(NAME[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					group.setExpand(!group.isExpand());
					children.setVisibility(group.isExpand() ? View.VISIBLE : View.GONE);
				}
			});
			findViewById(CLICK_LIN[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only the group's own flag flips here; its child nodes keep their flags.
					group.setSelected(!group.isSelected());
					showSelected(i, group);
				}
			});
		}
	}

	private void showSelected(int i, Node group) {
		findViewById(CLICK[i]).setBackgroundResource(
				group.isSelected() ? R.drawable.notifacation_select_ok : R.drawable.notifacation_select_no);
	}

	/** 按姓名搜索各组下的人和班级，搜索框为空时回到分组树 **/
	private void search() {
		String key = search_text.getText().toString().trim();
		// A key of only spaces trims to empty and also returns to the tree.
		if (key.length() == 0) {
			showTree();
			return;
		}
		search.clear();
		for (Node group : date) {
			for (Node node : group.getChildren()) {
				// Plain case-sensitive substring match; a matching node is listed once for each
				// group it appears in.
				if (node.getName().contains(key)) {
					search.add(node);
				}
			}
		}
		isSearch = true;
		tree.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		searchAdapter = new NotificationTreeAdapter(this, R.layout.notification_layout_item, search);
		listView.setAdapter(searchAdapter);
	}

	/** 全选：都已选中时全部取消，否则全部选中；搜索时作用于搜索结果，否则作用于各组 **/
	private void selectAll() {
		List<Node> nodes = isSearch ? search : date;
		// Example: with three groups where two are selected, all ends false and all three become
		// selected; with all three selected, all are cleared. An empty list leaves all true and
		// changes nothing.
		boolean all = true;
		for (Node node : nodes) {
			all &= node.isSelected();
		}
		for (Node node : nodes) {
			node.setSelected(!all);
		}
		if (isSearch) {
			searchAdapter.notifyDataSetChanged();
		} else {
			// In tree mode only the group check boxes are redrawn, since only group flags were
			// changed.
			for (Node group : date) {
				showSelected(group.getType() - 1, group);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.notifacation_search_click) {
			search();
		} else if (v.getId() == R.id.notifacation_all) {
			selectAll();
		} else if (v.getId() == R.id.notifacation_cancel) {
			finish();
		} else if (v.getId() == R.id.notifacation_ok) {
			Intent data = new Intent();
			Bundle bundle = new Bundle();
			// The caller reads ISSEARCH to tell whether notice2 holds the group nodes or the flat
			// search matches.
			bundle.putSerializable("notice2", isSearch ? search : date);
			data.putExtra("noticebudle2", bundle);
			data.putExtra("ISSEARCH", isSearch);
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
