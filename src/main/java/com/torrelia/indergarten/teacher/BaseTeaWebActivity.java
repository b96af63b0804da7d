/*
 * Extends the shared web screen with the inherited ad_ok button, styled with a 12 dp value and
 * then hidden with GONE, so it neither shows nor takes space until something makes it visible.
 */
package com.torrelia.indergarten.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torrelia.core.activity.BaseWebActivity;
import com.torrelia.core.activity.PhotoWebActivity;
import com.torrelia.core.application.MyApplication;
import com.torrelia.core.utils.Utils;
import com.torrelia.core.utils.ViewUtils;
import com.torrelia.mj.kindergarten.R;

public class BaseTeaWebActivity extends BaseWebActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ad_ok = (TextView) findViewById(R.id.ad_ok);
		ViewUtils.setEdgeWithView(this, ad_ok, Utils.dp2px(this, 12), 0,
				"#bf0823", "#e93153", true);
		ad_ok.setVisibility(View.GONE);
		
		ad_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyApplication.isShowAding = false;
				Intent intent = new Intent(BaseTeaWebActivity.this,
						PhotoWebActivity.class);
				// The screen is not finished, so Back from PhotoWebActivity returns to this page.
				startActivity(intent);
			}
		});
	}
}
