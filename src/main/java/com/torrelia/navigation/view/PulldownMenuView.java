/*
 * Shows a row of icon-and-label items in a PopupWindow below an anchor view. The constructor
 * builds a GridView with one column per label, fed by MenuAdapter, and wraps it in a focusable
 * popup that closes on outside touches. Item clicks and every dismissal are forwarded to the
 * listener. The listener is read when the event happens, so it may be set after construction and
 * cleared by releasePopupMenuView.
 */
package com.torrelia.navigation.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torrelia.hypulldownmenu.R;

/**
 * 标题栏下方弹出的菜单：一行图标加文字，点击某项回调 OnMenuItemClickListener
 */
public class PulldownMenuView {
	private final Context context;
	private final View anchor;
	private final int[] imageRes;
	private final String[] texts;
	private PopupWindow popupWindow;
	private OnMenuItemClickListener listener;

	public PulldownMenuView(Context context, View anchor, int[] imageRes, String[] texts, int height) {
		this.context = context;
		this.anchor = anchor;
		this.imageRes = imageRes;
		this.texts = texts;
		GridView grid = new GridView(context);
		// Four labels give four columns, so every item sits in a single row.
		grid.setNumColumns(texts.length);
		grid.setBackgroundResource(R.drawable.navigation_bg);
		grid.setAdapter(new MenuAdapter());
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listener != null) {
					listener.onMenuItemClick(parent, view, position);
				}
			}
		});
		// A height of zero or less falls back to WRAP_CONTENT.
		popupWindow = new PopupWindow(grid, ViewGroup.LayoutParams.MATCH_PARENT,
				height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(R.style.pulldown_in_out);
		// Every dismissal, whether from hide or from an outside touch, reaches hideMenu.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (listener != null) {
					listener.hideMenu();
				}
			}
		});
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		this.listener = listener;
	}

	public void show() {
		popupWindow.showAsDropDown(anchor);
	}

	public void hide() {
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	/**
	 * 释放菜单的监听
	 */
	public void releasePopupMenuView() {
		listener = null;
	}


	private class MenuAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return texts.length;
		}

		@Override
		public Object getItem(int position) {
			return texts[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView item = convertView == null ? new TextView(context) : (TextView) convertView;
			item.setGravity(Gravity.CENTER);
			item.setPadding(0, 16, 0, 16);
			item.setText(texts[position]);
			// imageRes needs an entry for every label; the icon is drawn above the text.
			item.setCompoundDrawablesWithIntrinsicBounds(0, imageRes[position], 0, 0);
			return item;
		}
	}

	/**
	 * 菜单点击与隐藏
	 */
	public interface OnMenuItemClickListener {
		void onMenuItemClick(AdapterView<?> parent, View view, int position);

		void hideMenu();
	}
}
