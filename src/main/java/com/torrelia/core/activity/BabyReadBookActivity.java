/*
 * Splits a book's text into fixed 300-character pages and turns pages when the content view is
 * tapped. Bookmarks are stored in the local BookMark table. The book comes from
 * MyApplication.entity and the starting page from MyApplication.markEntity's x; both must be set
 * before this screen opens, since onCreate reads them directly. page is the only reading state:
 * showPage validates and updates it, bookmarks save it as x, and picking a bookmark jumps to the
 * saved page. The title's right button toggles a popup that leads to the add-bookmark and
 * bookmark-list dialogs.
 */
package com.torrelia.core.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torrelia.core.adapter.MyBaseAdapter;
import com.torrelia.core.application.MyApplication;
import com.torrelia.core.db.DatabaseHelper;
import com.torrelia.core.entity.BabyGoodsDetailsEntity;
import com.torrelia.core.entity.BookMarkEntity;
import com.torrelia.indergarten.core.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 读书：MyApplication.entity 的正文分页显示，点左边三分之一翻到上一页、其余翻到下一页；书签存在表 BookMark，
 * 从 MyApplication.markEntity 的页码开始
 */
public class BabyReadBookActivity extends BaseTitleActivity {
	/** 每页字数 */
	private static final int PAGE_SIZE = 300;
	private BabyGoodsDetailsEntity entity;
	private TextView content;
	/**
	 * Zero-based index of the page on screen, changed only through showPage.
	 */
	private int page = 0;
	private PopupWindow markPop;
	private DatabaseHelper helper;

	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initConetntView(R.layout.activity_baby_read_book);
		entity = MyApplication.entity;
		// The helper stays open for the activity's life and is closed in onDestroy.
		helper = new DatabaseHelper(this, getPackageName());
		setTitleShow(true, true);
		setTitleText(entity.getName());
		setRightDrawable(R.drawable.baby_read_markbook_white_icom);
		content = (TextView) findViewById(R.id.baby_read_book_content);
		content.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Only finger-up is acted on. A tap in the left third goes back a page and
					// anywhere else goes forward. Returning true consumes every touch.
					showPage(event.getX() < v.getWidth() / 3 ? page - 1 : page + 1);
				}
				return true;
			}
		});
		initPop();
		String x = MyApplication.markEntity.getX();
		// A null x starts at page 0; any other value must parse as an integer.
		showPage(x == null ? 0 : Integer.parseInt(x));
	}

	private int pageCount() {
		// Ceiling division with a minimum of one page: 650 characters give (650+299)/300 = 3
		// pages, and empty text still counts as 1.
		return Math.max(1, (entity.getContent().length() + PAGE_SIZE - 1) / PAGE_SIZE);
	}

	/**
	 * 显示第 index 页（从 0 起），超出范围时不动
	 */
	private void showPage(int index) {
		// Out-of-range requests, such as back on page 0 or forward on the last page, leave the
		// current page as it is.
		if (index < 0 || index >= pageCount()) {
			return;
		}
		page = index;
		String text = entity.getContent();
		// The last page may be shorter: with 650 characters, page 2 shows characters 600 to 649.
		content.setText(text.substring(page * PAGE_SIZE, Math.min(text.length(), (page + 1) * PAGE_SIZE)));
		// The title shows a 1-based position, so index 2 of 3 pages reads "（3/3）".
		setTitleText(entity.getName() + "（" + (page + 1) + "/" + pageCount() + "）");
	}

	@Override
	protected void rightButtonOnClickListener(TextView rightButton) {
		if (markPop.isShowing()) {
			markPop.dismiss();
		} else {
			// The popup drops below the title bar. A tap outside dismisses it because initPop set
			// a transparent background and made it outside-touchable.
			markPop.showAsDropDown(getTitleLayout(), 0, 0);
		}
	}

	@SuppressLint("InflateParams")
	private void initPop() {
		View view = LayoutInflater.from(this).inflate(R.layout.baby_read_bookmark_pop, null);
		markPop = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		markPop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		markPop.setOutsideTouchable(true);
		view.findViewById(R.id.baby_bookmark_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				markPop.dismiss();
				showAddDialog();
			}
		});
		view.findViewById(R.id.baby_bookmark_see).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				markPop.dismiss();
				showMarks();
			}
		});
	}

	/**
	 * 书签名默认为本页开头的文字
	 */
	@SuppressLint("InflateParams")
	private void showAddDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.setTitle(getString(R.string.baby_read_bookmark_dialog_title));
		View view = LayoutInflater.from(this).inflate(R.layout.baby_bookmark_dialog, null);
		dialog.setContentView(view);
		final EditText name = (EditText) view.findViewById(R.id.baby_bookmark_edittext);
		String text = content.getText().toString().trim();
		// The default name is the first 10 characters of the visible page text after trimming.
		name.setText(text.length() > 10 ? text.substring(0, 10) : text);
		view.findViewById(R.id.baby_read_bookmark_cacel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		view.findViewById(R.id.baby_read_bookmark_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ContentValues values = new ContentValues();
				// The bookname column holds the book's messageid, which loadMarks filters on.
				values.put("bookname", entity.getMessageid());
				values.put("markname", name.getText().toString().trim());
				// The page index is stored as text and read back with Integer.parseInt when a mark
				// is chosen.
				values.put("x", String.valueOf(page));
				values.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()));
				helper.getWritableDatabase().insert("BookMark", null, values);
				dialog.dismiss();
				base.toast("书签已添加");
			}
		});
		dialog.show();
	}

	/**
	 * 本书的书签列表，点一个跳到它的页
	 */
	private void showMarks() {
		final Dialog dialog = new Dialog(this);
		dialog.setTitle(getString(R.string.baby_book_mark_title));
		dialog.setContentView(R.layout.activity_baby_book_mark);
		ListView list = (ListView) dialog.findViewById(R.id.baby_bookmark_listview);
		MyBaseAdapter<BookMarkEntity> adapter = new MyBaseAdapter<BookMarkEntity>() {
			@Override
			public View ininView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(BabyReadBookActivity.this).inflate(R.layout.baby_bookmark_item,
							parent, false);
				}
				BookMarkEntity mark = getDataItem(position);
				((TextView) convertView.findViewById(R.id.baby_bookmark_title)).setText(mark.getMarkname());
				((TextView) convertView.findViewById(R.id.baby_bookmark_time)).setText(mark.getTime());
				return convertView;
			}
		};
		adapter.init(loadMarks());
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The chosen mark also becomes the shared MyApplication.markEntity, not just the
				// jump target.
				MyApplication.markEntity = (BookMarkEntity) parent.getItemAtPosition(position);
				showPage(Integer.parseInt(MyApplication.markEntity.getX()));
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private List<BookMarkEntity> loadMarks() {
		List<BookMarkEntity> marks = new ArrayList<BookMarkEntity>();
		SQLiteDatabase db = helper.getReadableDatabase();
		// Selects only this book's marks, ordered by BookMark's messageid column.
		Cursor cursor = db.query("BookMark", new String[] { "markname", "x", "time" }, "bookname = ?",
				new String[] { entity.getMessageid() }, null, null, "messageid");
		try {
			while (cursor.moveToNext()) {
				BookMarkEntity mark = new BookMarkEntity();
				mark.setMarkname(cursor.getString(0));
				mark.setX(cursor.getString(1));
				mark.setTime(cursor.getString(2));
				marks.add(mark);
			}
		} finally {
			cursor.close();
		}
		return marks;
	}

	@Override
	protected void onDestroy() {
		// The popup is dismissed so its window is not left attached to a finished activity.
		markPop.dismiss();
		helper.close();
		super.onDestroy();
	}
}
