/*
 * Adds nothing to ImageView; it only passes the layout-inflation constructor through.
 */
package com.torrelia.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 活动详情的图片
 */
public class MyImageView extends ImageView {

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
