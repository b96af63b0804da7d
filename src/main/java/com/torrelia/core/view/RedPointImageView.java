/*
 * Inflates view_with_redpoint into this FrameLayout and keeps its image and dot views; callers
 * load pictures through getImg and toggle the dot with setShowPoint.
 */
package com.torrelia.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.torrelia.indergarten.core.R;

/**
 * 右上角可以显示小红点的图片
 */
public class RedPointImageView extends FrameLayout {
	private ImageView img;
	private View point;

	public RedPointImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_with_redpoint, this, true);
		img = (ImageView) findViewById(R.id.view_with_img);
		point = findViewById(R.id.view_with_redpoint);
	}

	public ImageView getImg() {
		return img;
	}

	public void setShowPoint(boolean show) {
		// GONE rather than INVISIBLE, so a hidden dot takes no layout space.
		point.setVisibility(show ? View.VISIBLE : View.GONE);
	}
}
