/*
 * Holds a menu's icons, labels, height and anchor layout, and builds a PulldownMenuView from them
 * on demand.
 */
package com.torrelia.navigation.utility;

import android.content.Context;
import android.widget.RelativeLayout;

import com.torrelia.navigation.view.PulldownMenuView;

/**
 * 创建标题栏的下拉菜单
 */
public class MenuUtility {
	private final Context context;
	private final int[] imageRes;
	private final String[] texts;
	private final int height;
	private final RelativeLayout anchor;

	public MenuUtility(Context context, int[] imageRes, int[] imageResSelected, String[] texts, int height,
			RelativeLayout anchor) {
		this.context = context;
		this.imageRes = imageRes;
		this.texts = texts;
		this.height = height;
		this.anchor = anchor;
	}

	public PulldownMenuView getPulldownMenuView(String tag) {
		// Each call builds a new popup, so a listener set on an earlier one does not carry over.
		return new PulldownMenuView(context, anchor, imageRes, texts, height);
	}
}
