/*
 * Full-screen ad splash that shows the image at MyApplication.adImageUrl; tapping it clears
 * isShowAding and opens AdDetailsActivity, whose own button leads on to IntegrationTaskActivity.
 */
package com.torrelia.indergarten.teacher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.torrelia.core.application.MyApplication;
import com.torrelia.core.utils.ImageUtil;
import com.torrelia.mj.kindergarten.R;

public class FirstPageAdActivity extends Activity {
	private ImageView img;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, as Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.first_pager_ad_layout);
		img = (ImageView) findViewById(R.id.img);
		// With no ad address the image stays empty and gets no click handler.
		if (MyApplication.adImageUrl != null) {
			ImageUtil.Showbitmap(MyApplication.adImageUrl, img);
			img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MyApplication.isShowAding = false;
					Intent intent = new Intent(FirstPageAdActivity.this,
							AdDetailsActivity.class);
					startActivity(intent);
					finish();
				}
			});
		}
	}
}
