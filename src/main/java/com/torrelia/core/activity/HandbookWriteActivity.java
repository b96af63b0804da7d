/*
 * Collects a weekly comment (text, star rating, year and week) and saves it through
 * handbookWriteApp.action, either as a new entry for a student or as an edit of an existing one.
 * onCreate fixes the mode by setting studentid or messageid, and submit sends the matching key.
 * Picked pictures are held in the shared Bimp.selectedPaths list, which ImageAlbumActivity fills.
 * After a successful save, upload hands a copy of that list to UploadService with the new
 * messageid, before the screen finishes and onDestroy empties the list.
 */
package com.torrelia.core.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.torrelia.core.application.MyApplication;
import com.torrelia.core.entity.NetRequest;
import com.torrelia.core.service.UploadService;
import com.torrelia.core.service.WebService;
import com.torrelia.core.utils.Bimp;
import com.torrelia.core.utils.GUtils;
import com.torrelia.indergarten.core.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 写评语：WRITETYPE 为2时给 studentid 的学生写新的一周评语，否则修改 messageid 那条还没有家长回复的评语（带着它的内容、星级和周）；
 * 选好的图片在评语保存后交给UploadService上传
 */
public class HandbookWriteActivity extends BaseTitleActivity {
	/**
	 * onCreate sets only one of studentid and messageid, and a non-null messageid means edit mode
	 * throughout this class.
	 */
	private String studentid;
	private String messageid;
	private int year;
	private int weeknum;
	private TextView weeknumText;
	private RatingBar starts;
	private EditText input;
	private TextView pic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initConetntView(R.layout.handbook_write_tea_comments);
		setTitleShow(true, false);
		setTitleText(getString(R.string.handbook_title_write_comment_name));
		// Any WRITETYPE other than 2, including a missing extra, is treated as an edit.
		if (getIntent().getIntExtra("WRITETYPE", 0) == 2) {
			studentid = getIntent().getStringExtra("studentid");
		} else {
			messageid = getIntent().getStringExtra("messageid");
		}
		imageLoader.displayImage(getIntent().getStringExtra("icon"),
				(ImageView) findViewById(R.id.handbook_write_comments_icon));
		((TextView) findViewById(R.id.handbook_write_comments_title)).setText(getIntent().getStringExtra("studentname"));
		Calendar calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		int week = calendar.get(Calendar.WEEK_OF_YEAR);
		if (messageid != null) {
			// 修改时用这条评语自己的周，time 如"2024年第11周"
			String[] time = getIntent().getStringExtra("time").split("\\D+");
			// Splitting on runs of non-digits puts the year at index 0 and the week at index 1,
			// for example 2024 and 11.
			year = Integer.parseInt(time[0]);
			week = Integer.parseInt(time[1]);
		}
		((TextView) findViewById(R.id.handbook_write_tea_comments_year)).setText(year + "年");
		weeknumText = (TextView) findViewById(R.id.handbook_write_tea_comments_weeknum);
		setWeeknum(week);
		List<Integer> weeks = new ArrayList<Integer>();
		// Offers weeks from 1 up to the current calendar year's maximum week count, not that of
		// the edited entry's year.
		for (int i = 1; i <= calendar.getActualMaximum(Calendar.WEEK_OF_YEAR); i++) {
			weeks.add(i);
		}
		GridView grid = (GridView) findViewById(R.id.handbook_write_tea_comments_gridview);
		grid.setAdapter(new ArrayAdapter<Integer>(this, R.layout.handbook_write_comments_gridview_item,
				R.id.handbook_write_comments_gridview_num, weeks));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Grid positions start at 0, so tapping the first cell selects week 1.
				setWeeknum(position + 1);
			}
		});
		starts = (RatingBar) findViewById(R.id.handbook_write_comments_starts);
		input = (EditText) findViewById(R.id.handbook_write_comments_input);
		if (messageid != null) {
			// Edit mode expects a "rating" extra that parses as a float; for example, "4" shows
			// four stars.
			starts.setRating(Float.parseFloat(getIntent().getStringExtra("rating")));
			input.setText(getIntent().getStringExtra("text"));
		}
		pic = (TextView) findViewById(R.id.handbook_write_comments_pic);
		pic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(HandbookWriteActivity.this, ImageAlbumActivity.class), 0);
			}
		});
		findViewById(R.id.handbook_write_comments_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs for any result, including a cancelled picker, and shows how many paths the shared
		// Bimp list now holds.
		pic.setText("已选" + Bimp.selectedPaths.size() + "张图片");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Emptying the shared list here keeps these picks out of the next screen that reads
		// Bimp.selectedPaths. By this point upload has already taken its own copy.
		Bimp.selectedPaths.clear();
	}

	private void setWeeknum(int week) {
		weeknum = week;
		weeknumText.setText("第" + week + "周");
	}

	private void submit() {
		String text = input.getText().toString().trim();
		if (TextUtils.isEmpty(text)) {
			base.toast("请输入评语内容！");
			return;
		}
		// While pictures are waiting, no save starts if MyApplication.isUpload is set. Without
		// pictures, the save goes ahead regardless.
		if (!Bimp.selectedPaths.isEmpty() && MyApplication.isUpload) {
			base.toast("正在上传文件，请稍后再发");
			return;
		}
		NetRequest request = new NetRequest();
		request.map = WebService.getParams(this);
		if (studentid != null) {
			request.map.put("studentid", studentid);
		} else {
			request.map.put("messageid", messageid);
		}
		request.map.put("year", String.valueOf(year));
		request.map.put("weeknum", String.valueOf(weeknum));
		request.map.put("text", text);
		// The rating is truncated to an int, so 3.5 stars is sent as "3".
		request.map.put("rating", String.valueOf((int) starts.getRating()));
		request.setUrl("handbookWriteApp.action");
		WebService service = new WebService(this, request, new WebService.CallBack() {
			@Override
			public void success(JsonObject result) {
				base.toast("评语已保存");
				if (!Bimp.selectedPaths.isEmpty()) {
					// upload must run before finish, because onDestroy clears Bimp.selectedPaths.
					// The messageid is read from the server's reply, so a brand-new entry also
					// gets its pictures.
					upload(GUtils.getString(result, "messageid"));
				}
				finish();
			}

			@Override
			public void success2(JSONObject result) {
			}

			@Override
			public void failure(String message) {
				base.toast(message);
			}
		});
		service.setDialogMessage("正在提交...");
		service.startTask();
	}

	/**
	 * 把选好的图片上传到刚保存的评语
	 */
	private void upload(String messageid) {
		LinkedHashMap<String, String> map = WebService.getParams(this);
		map.put("messageid", messageid);
		Intent intent = new Intent(this, UploadService.class);
		intent.putExtra(UploadService.UPLOAD_URL, "handbookUploadApp.action");
		intent.putExtra(UploadService.UPLOAD_PARAMS, new HashMap<String, String>(map));
		intent.putStringArrayListExtra(UploadService.UPLOAD_FILEPATH, new ArrayList<String>(Bimp.selectedPaths));
		intent.putExtra(UploadService.UPLOAD_TYPE, "0");
		startService(intent);
	}
}
