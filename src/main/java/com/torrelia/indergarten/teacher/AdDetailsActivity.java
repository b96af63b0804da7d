/*
 * Shows an ad detail screen with a fixed title and one styled button; tapping the button clears
 * the shared MyApplication.isShowAding flag and moves on to IntegrationTaskActivity.
 */
package com.torrelia.indergarten.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torrelia.core.activity.BaseTitleActivity;
import com.torrelia.core.application.MyApplication;
import com.torrelia.core.utils.Utils;
import com.torrelia.core.utils.ViewUtils;
import com.torrelia.core.view.MyImageView;
import com.torrelia.mj.kindergarten.R;

public class AdDetailsActivity extends BaseTitleActivity {
	MyImageView ad_img;
	TextView ad_ok;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initConetntView(R.layout.ad_details_layout);
		setTitleShow(true, false);
		setTitleText("活动详情");
		ad_img = (MyImageView) findViewById(R.id.ad_img);
		ad_ok = (TextView) findViewById(R.id.ad_ok);
		// The button's edge styling comes from ViewUtils with a 40 dp value converted to pixels
		// for this screen's density.
		ViewUtils.setEdgeWithView(this, ad_ok, Utils.dp2px(this, 40), 0, "#bf0823", "#e93153", true);
		ad_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MyApplication.isShowAding = false;
				Intent intent = new Intent(AdDetailsActivity.this, IntegrationTaskActivity.class);
				startActivity(intent);
				// Finishing after the start keeps this details screen off the back stack, so Back
				// from the task screen skips it.
				finish();
			}
		});
	}
}
