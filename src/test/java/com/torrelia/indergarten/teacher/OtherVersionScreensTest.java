package com.torrelia.indergarten.teacher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.torrelia.mj.kindergarten.R;
import com.torrelia.test.ServerTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class OtherVersionScreensTest extends ServerTestCase {

	private static String started(Activity a) {
		Intent intent = shadowOf(a).getNextStartedActivity();
		return intent == null ? null : intent.getComponent() == null ? intent.getAction() + " " + intent.getData()
				: intent.getComponent().getClassName();
	}

	@Test
	public void teacherWebPageAndCommunityGrowthEntryOpen() {
		login();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseTeaWebActivity.class);
		intent.putExtra("url", server.url() + "/files/integral_rule.html");
		intent.putExtra("title", "积分规则");
		BaseTeaWebActivity web = Robolectric.buildActivity(BaseTeaWebActivity.class, intent).setup().get();
		assertEquals(intent.getStringExtra("url"), shadowOf((WebView) web.findViewById(R.id.base_web_webview)).getLastLoadedUrl());
		assertEquals("积分规则", ((TextView) web.findViewById(R.id.id_title_name)).getText().toString());
		assertEquals(View.GONE, web.findViewById(R.id.ad_ok).getVisibility());

		TeaBabyCommunityActivity community = Robolectric.buildActivity(TeaBabyCommunityActivity.class).setup().get();
		community.onGrowthIntent();
		assertEquals(ClassBlogActivity.class.getName(), started(community));
	}
}
