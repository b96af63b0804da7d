/*
 * Lets a teacher write a school notice, choose who receives it and post it to the server. onCreate
 * starts loadDate, which fills date with up to three group nodes (teachers, parents, classes),
 * each holding its members. The select button hands date to NotifacationSelectActivity with
 * request code 17. The picked nodes come back into temp, and onActivityResult turns them into the
 * displayed names and, outside search mode, the group code string type. The send button checks
 * names and the text, then submitTask posts the text, type and the comma-joined message ids of
 * each group.
 */
package com.torrelia.indergarten.teacher;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.torrelia.core.activity.BaseTitleActivity;
import com.torrelia.core.activity.NotifacationSelectActivity;
import com.torrelia.core.entity.NetRequest;
import com.torrelia.core.entity.Node;
import com.torrelia.core.service.BlogService;
import com.torrelia.core.service.WebService;
import com.torrelia.core.utils.GUtils;
import com.torrelia.core.utils.PhoneUtil;
import com.torrelia.core.utils.StringUtils;
import com.torrelia.mj.kindergarten.R;
import com.tencent.mm.sdk.platformtools.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

public class SchoolNoticeWriteActivity extends BaseTitleActivity implements View.OnClickListener {
	private EditText write_content;
	private ImageButton select_people;
	private TextView notice_people;
	private BlogService blogService;
	private WebService task;
	/** 可选的通知对象 **/
	private ArrayList<Node> date = new ArrayList<Node>();
	/**
	 * Nodes returned by the picker for request 17. Each result replaces them, and every name and
	 * id builder below reads them, so sending uses whatever the last pick returned.
	 */
	private ArrayList<Node> temp = new ArrayList<Node>();
	/**群发者类型**/
	private String type = "0,";
	/**
	 * True when the picker returned a flat search list instead of the group tree; it decides both
	 * how names are built and which id builders onClick uses.
	 */
	private boolean isSearch = false;
	/**
	 * Comma-separated recipient text; onClick refuses to send while it is blank, so it doubles as
	 * the has-recipients check.
	 */
	private String names = "";
	private String tels = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initConetntView(R.layout.activity_notice_write);
		setTitleShow(true, false);
		setTitleText(getString(R.string.tab_menu_school_notice));
		notice_people = (TextView) findViewById(R.id.id_notice_people);
		// Lets the recipient line scroll when many names are picked.
		notice_people.setMovementMethod(ScrollingMovementMethod.getInstance());
		select_people = (ImageButton) findViewById(R.id.id_notice_select_people);
		write_content = (EditText) findViewById(R.id.id_blog_write_content);
		findViewById(R.id.id_blog_write_ok_btn).setOnClickListener(this);
		select_people.setOnClickListener(this);
		blogService = new BlogService(this);
		// Loading runs asynchronously, so the picker button does nothing until date has at least
		// one group.
		loadDate();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1192227 is checked before the request code, so such a result never reaches
		// the picker branch even for request 17; it only sets names and tels.
		if (resultCode == 1192227) {
			if (data != null) {
				names = data.getStringExtra("NAMES");
				tels = data.getStringExtra("TELS");
				notice_people.setText(names);
			}
		} else if (requestCode == 17) {
			if (data != null) {
				Bundle bundle = data.getBundleExtra("noticebudle2");
				List<Node> nodes = (ArrayList<Node>) bundle.getSerializable("notice2");
				isSearch = data.getBooleanExtra("ISSEARCH", false);
				temp.clear();
				temp.addAll(nodes);
				if (isSearch) {
					Log.i("notice_debug", "-1-isSearch-->"+isSearch);
					// In search mode temp is a flat list, so names is every selected node joined
					// with commas, and type is not touched here.
					String src = getSearchName();
					names = src;
					if (!TextUtils.isEmpty(src)) {
						// Drops the trailing comma for display only, so names keeps it; with A and
						// B selected, names is "A,B," and the view shows "A,B".
						notice_people.setText(src.substring(0, src.length() - 1));
					}
				} else {
					Log.i("notice_debug", "-1-isSearch-->"+isSearch);
					// getNames adds the group codes of this selection only.
					type = "0,";
					// Each helper returns either an all-of-group label or the selected member
					// names, each ending in a comma, so they can be joined directly; for example
					// all parents plus class C gives "所有家长,C,".
					String par = getTypeNames(1);// 群发家长
					String tea = getTypeNames(2);// 群发老师
					String classes = getTypeNames(3);// 群发班级
					String selectedNames = "";
					if (!TextUtils.isEmpty(par)) {
						selectedNames += par;
					}
					if (!TextUtils.isEmpty(tea)) {
						selectedNames += tea;
					}
					if (!TextUtils.isEmpty(classes)) {
						selectedNames += classes;
					}
					// names was cleared when the picker opened, so an empty result leaves nothing
					// to send to.
					if (!TextUtils.isEmpty(selectedNames)) {
						names = selectedNames;
						notice_people.setText(selectedNames.substring(0, selectedNames.length() - 1));
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_blog_write_ok_btn:
			if (StringUtils.isBlank(names)) {
				base.toast("请选择要通知的对象");
				return;
			}

			if (StringUtils.isBlank(write_content.getText().toString())) {
				base.toast("请输入通知内容");
				return;
			}
			
			// Search ids come from node types, where 2 is parent and 1 is teacher, so
			// getSearchMessageid(2) fills parentids; type is fixed at "0,", which submitTask sends
			// as "0".
			if (isSearch) {
				submitTask(write_content.getText().toString(), "0,", getSearchMessageid(2), getSearchMessageid(1),
						getSearchMessageid(3));
			} else {
				// Group mode indexes by group name instead (1 parents, 2 teachers, 3 classes), so
				// the argument order matches the parameter names; a group picked as a whole adds
				// no ids because its code is carried in type.
				submitTask(write_content.getText().toString(), type, getMessageid(1), getMessageid(2), getMessageid(3));
			}
			break;
		case R.id.id_notice_select_people:
			// The picker opens only once loadDate has added at least one group to date.
			if (date.size() > 0) {
				notice_people.setText("");
				names = "";
				
				Intent intent = new Intent(this, NotifacationSelectActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("notice", date);
				intent.putExtra("noticebudle", bundle);
				startActivityForResult(intent, 17);
			}
			break;
		default:
			break;
		}
	}

	/** 加载通知人员列表 **/
	private void loadDate() {
		NetRequest request = new NetRequest();
		request.map = WebService.getParams(SchoolNoticeWriteActivity.this);
		request.setUrl("getClassesAndUsersBySchoolApp.action");
		task = new WebService(this, request, new WebService.CallBack() {

			@Override
			public void success2(JSONObject result) {

			}

			@Override
			public void success(JsonObject result) {
				// Each of the three arrays may be null, which leaves that group out of date; each
				// call appends, so running this twice would repeat the groups.
				JsonObject json = GUtils.getAsJsonObject(result, "info");
				JsonArray json_teacher = GUtils.getAsJsonArray(json, "teachers");
				JsonArray json_pars = GUtils.getAsJsonArray(json, "parents");
				JsonArray json_classes = GUtils.getAsJsonArray(json, "classes");
				if (json_teacher != null) {
					// Group headers have a null parent and carry the type code (teachers 1,
					// parents 2, classes 3) that getSearchMessageid relies on; each member gets
					// the same type as its header.
					Node node_teacher = new Node(true, "老师", null);
					node_teacher.setType(1);
					List<Node> list_tea = new ArrayList<Node>();
					for (int i = 0; i < json_teacher.size(); i++) {
						JsonObject json_s = json_teacher.get(i).getAsJsonObject();
						String messageid = GUtils.getString(json_s, "messageid", "");
						String name = GUtils.getString(json_s, "name", "");
						String tel = GUtils.getString(json_s, "tel", "");
						String icon = GUtils.getString(json_s, "icon", "");
						Node node = new Node(false, name, node_teacher);
						node.setType(1);
						node.setIcon(icon);
						node.setMessageid(messageid);
						node.setTel(tel);
						list_tea.add(node);
					}
					node_teacher.setChildren(list_tea);
					date.add(node_teacher);
				}

				if (json_pars != null) {
					Node node_pars = new Node(true, "家长", null);
					node_pars.setType(2);
					List<Node> list_par = new ArrayList<Node>();
					for (int i = 0; i < json_pars.size(); i++) {
						JsonObject json_s = json_pars.get(i).getAsJsonObject();
						String messageid = GUtils.getString(json_s, "messageid", "");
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
						JsonObject json_s = json_classes.get(i).getAsJsonObject();
						String messageid = GUtils.getString(json_s, "messageid", "");
						// Class entries read their label from classname and have no tel or icon.
						String name = GUtils.getString(json_s, "classname", "");
						Node node = new Node(false, name, node_classes);
						node.setType(3);
						node.setMessageid(messageid);
						list_classes.add(node);
					}
					node_classes.setChildren(list_classes);
					date.add(node_classes);
				}

			}

			@Override
			public void failure(String result) {
				base.toast(result);
			}

		});
		task.startTask();
	}

	/**
	 * Finds the first top-level group in temp whose name matches index (1 parents, 2 teachers, 3
	 * classes) and returns getNames for it; returns "" when temp is empty or that group is absent.
	 */
	private String getTypeNames(int index) {
		String result = "";
		if (temp.size() > 0) {
			for (int i = 0; i < temp.size(); i++) {
				Node node = temp.get(i);
				if (index == 1) {
					if (node.getLevel() == 1 && node.getName().equals("家长")) {
						result = getNames(node, 1);
						break;
					}
				} else if (index == 2) {
					if (node.getLevel() == 1 && node.getName().equals("老师")) {
						result = getNames(node, 2);
						break;
					}
				} else if (index == 3) {
					if (node.getLevel() == 1 && node.getName().equals("班级")) {
						result = getNames(node, 3);
						break;
					}
				}

			}
		}
		return result;
	}

	/**
	 * Joins every selected node in temp, leaving a trailing comma; returns "" when none is
	 * selected.
	 */
	private String getSearchName() {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < temp.size(); i++) {
			Node node = temp.get(i);
			if (node.isSelected()) {
				buf.append(node.getName());
				buf.append(",");
			}
		}
		return buf.toString();
	}

	/**
	 * Like getSearchName, but filters by node type and collects message ids; for example, selected
	 * parents p1 and p2 with index 2 give "p1,p2,".
	 */
	private String getSearchMessageid(int index) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < temp.size(); i++) {
			Node node = temp.get(i);
			if (node.isSelected()) {
				if (node.getType() == index) {
					buf.append(node.getMessageid());
					buf.append(",");
				}
			}
		}
		return buf.toString();
	}

	/**
	 * Same group lookup as getTypeNames, but returns member ids through getMessageidList.
	 */
	private String getMessageid(int index) {

		String result = "";
		if (temp.size() > 0) {
			for (int i = 0; i < temp.size(); i++) {
				Node node = temp.get(i);
				if (index == 1) {
					if (node.getLevel() == 1 && node.getName().equals("家长")) {
						result = getMessageidList(node, 1);
						break;
					}
				} else if (index == 2) {
					if (node.getLevel() == 1 && node.getName().equals("老师")) {
						result = getMessageidList(node, 2);
						break;
					}
				} else if (index == 3) {
					if (node.getLevel() == 1 && node.getName().equals("班级")) {
						result = getMessageidList(node, 3);
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * When the group header itself is selected, returns the all-of-group label and appends that
	 * group's code to type, first removing the "0," placeholder; otherwise it joins the selected
	 * children's names. Starting from "0,", all parents then all classes give "2," and then
	 * "2,3,". Index 1 (parents) adds code 2 and index 2 (teachers) adds 1, matching the node
	 * types.
	 */
	private String getNames(Node node, int index) {
		String result = "";
		StringBuffer buf = new StringBuffer();
		if (node.isSelected() && node.getLevel() == 1) {
			if (type.contains("0,")) {
				type = type.replace("0,", "");
			}
			if (index == 1) {
				result = "所有家长,";
				type += "2,";
			} else if (index == 2) {
				result = "所有教师,";
				type += "1,";
			} else if (index == 3) {
				result = "所有班级,";
				type += "3,";
			}

		} else {
			List<Node> child = node.getChildren();
			if (child.size() > 0) {
				for (int i = 0; i < child.size(); i++) {
					if (child.get(i).isSelected()) {
						buf.append(child.get(i).getName());
						buf.append(",");
					}
				}
				result = buf.toString();
			}
		}

		return result;

	}

	/**
	 * Collects selected children's ids only when the header is not selected, because a fully
	 * chosen group is sent as a code in type instead.
	 */
	private String getMessageidList(Node node, int index) {
		String result = "";
		StringBuffer buf = new StringBuffer();
		if (!node.isSelected()) {
			List<Node> child = node.getChildren();
			if (child.size() > 0) {
				for (int i = 0; i < child.size(); i++) {
					if (child.get(i).isSelected()) {
						buf.append(child.get(i).getMessageid());
						buf.append(",");
					}
				}
				result = buf.toString();
			}
		}

		return result;
	}

	/**
	 * Each non-empty argument loses its last character, the trailing comma, before being sent, and
	 * empty ones are left out of the request; "2,3," is sent as type=2,3.
	 */
	private void submitTask(String text, String type, String parentids, String teacherids, String classids) {
		NetRequest request = new NetRequest();
		LinkedHashMap<String, String> map = WebService.getParams(this);
		map.put("text", text);
		if (!TextUtils.isEmpty(type)) {
			map.put("type", type.substring(0, type.length() - 1));
		}
		if (!TextUtils.isEmpty(parentids)) {
			map.put("parentids", parentids.substring(0, parentids.length() - 1));
		}
		if (!TextUtils.isEmpty(teacherids)) {
			map.put("teacherids", teacherids.substring(0, teacherids.length() - 1));
		}
		if (!TextUtils.isEmpty(classids)) {
			map.put("classids", classids.substring(0, classids.length() - 1));
		}

		request.map = map;
		request.setUrl("publicInteractionToAllApp.action");

		task = new WebService(this, request, new WebService.CallBack() {

			@Override
			public void success2(JSONObject result) {

			}

			@Override
			public void success(JsonObject result) {
				// On success the screen closes; on failure it stays open so the text can be sent
				// again.
				base.toast("发送成功！");
				SchoolNoticeWriteActivity.this.finish();
			}

			@Override
			public void failure(String result) {
				base.toast("发送失败！");
			}

		});
		task.setDialogMessage("正在发送...");
		task.startTask();
	}

	/**
	 * Sender that goes through BlogService and passes the tels string from the 1192227 result. It
	 * shows its own loading dialog, and on success it sets result code 1 before closing.
	 */
	private class ReleaseSchoolNoticeAsyncTask extends
			AsyncTask<String, String, com.torrelia.core.result.Result> {

		@Override
		protected com.torrelia.core.result.Result doInBackground(String... params) {
			return blogService.releaseSchoolNotice(
					pre.getUser().getUserid(), PhoneUtil.getImei(getApplication()), write_content
							.getText().toString(), tels, "2",
					"0");
		}

		@Override
		protected void onPostExecute(com.torrelia.core.result.Result result) {
			base.hideLoadingDialog();
			if (result.isSuccess) {
				base.toast("通知发送成功");
                setResult(1);
                finish();
			} else {
				base.toast(result.describe);
			}
		}

		@Override
		protected void onPreExecute() {
			base.showLoadingDialog("请稍候,正在发布通知......");
		}
	}
}
