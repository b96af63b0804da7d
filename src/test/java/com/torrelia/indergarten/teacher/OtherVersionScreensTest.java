/*
 * Exercises the home screen's paged icon grids, pop-out buttons and ad banner, then the teacher
 * web page and the community growth entry. Every click is checked through started, which takes the
 * next started intent and reduces it to one string. Because that read consumes the intent, each
 * check sees only what the click just before it started.
 */
package com.torrelia.indergarten.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.torrelia.core.activity.PhotoWebActivity;
import com.torrelia.core.activity.TelBookActivity;
import com.torrelia.core.application.MyApplication;
import com.torrelia.core.service.UserService;
import com.torrelia.mj.kindergarten.R;
import com.torrelia.test.ServerTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class OtherVersionScreensTest extends ServerTestCase {

	/**
	 * Gives null when nothing was started, the class name for an explicit intent, and "action
	 * data" for an implicit one such as a call, for example "android.intent.action.CALL tel:...".
	 */
	private static String started(Activity a) {
		Intent intent = shadowOf(a).getNextStartedActivity();
		return intent == null ? null : intent.getComponent() == null ? intent.getAction() + " " + intent.getData()
				: intent.getComponent().getClassName();
	}

	@Test
	public void homeIconsPopButtonsInteractionAndAd() {
		// The teacher is logged in on the server through UserService, as well as being stored
		// locally by login().
		new UserService(RuntimeEnvironment.getApplication()).login(TEACHER, PASSWORD, "imei", "1.0", "test");
		login();
		TeaBaseContentActivity home = Robolectric.buildActivity(TeaBaseContentActivity.class).setup().get();
		ViewPager pager = home.findViewById(R.id.viewPager);
		// The pager holds three pages, and the first page's grid holds six icons.
		assertEquals(3, pager.getAdapter().getCount());
		GridView first = (GridView) pager.getChildAt(0);
		assertEquals(6, first.getAdapter().getCount());
		// Positions 0, 2 and 4 must open class blog, camera and phone book; no view is passed,
		// only position and id.
		first.performItemClick(null, 0, 0);
		assertEquals(ClassBlogActivity.class.getName(), started(home));
		first.performItemClick(null, 2, 2);
		assertEquals(CaramActivity.class.getName(), started(home));
		first.performItemClick(null, 4, 4);
		assertEquals(TelBookActivity.class.getName(), started(home));

		ViewGroup pops = home.findViewById(R.id.icon_content_pop_layout);
		View tel = pops.getChildAt(2);
		// The third child of the pop layout stays hidden until the pop toggle is clicked.
		assertEquals(View.GONE, tel.getVisibility());
		home.findViewById(R.id.icon_content_pop).performClick();
		assertEquals(View.VISIBLE, tel.getVisibility());
		tel.performClick();
		assertEquals("android.intent.action.CALL tel:0571-86012345", started(home));

		home.findViewById(R.id.id_title_right_2_lin).performClick();
		assertEquals(SchoolNoticeActivity.class.getName(), started(home));
		// With no ad URL a click starts nothing; once one is set, the click opens
		// PhotoWebActivity, which must load that same URL.
		MyApplication.ADUrl = null;
		home.findViewById(R.id.icon_content_ad).performClick();
		assertNull(started(home));
		MyApplication.ADUrl = server.url() + "/files/integral_rule.html";
		home.findViewById(R.id.icon_content_ad).performClick();
		assertEquals(PhotoWebActivity.class.getName(), started(home));
		PhotoWebActivity web = Robolectric.buildActivity(PhotoWebActivity.class).setup().get();
		assertEquals(MyApplication.ADUrl, shadowOf((WebView) web.findViewById(R.id.base_web_webview)).getLastLoadedUrl());
		// ADUrl is static, so it is cleared again to keep it out of later tests.
		MyApplication.ADUrl = null;
	}

	@Test
	public void teacherWebPageAndCommunityGrowthEntryOpen() {
		login();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseTeaWebActivity.class);
		intent.putExtra("url", server.url() + "/files/integral_rule.html");
		intent.putExtra("title", "积分规则");
		// BaseTeaWebActivity takes its page from the "url" extra and its title from "title", and
		// must hide the ad_ok button.
		BaseTeaWebActivity web = Robolectric.buildActivity(BaseTeaWebActivity.class, intent).setup().get();
		assertEquals(intent.getStringExtra("url"), shadowOf((WebView) web.findViewById(R.id.base_web_webview)).getLastLoadedUrl());
		assertEquals("积分规则", ((TextView) web.findViewById(R.id.id_title_name)).getText().toString());
		assertEquals(View.GONE, web.findViewById(R.id.ad_ok).getVisibility());

		TeaBabyCommunityActivity community = Robolectric.buildActivity(TeaBabyCommunityActivity.class).setup().get();
		// The growth entry is called directly rather than through a view.
		community.onGrowthIntent();
		assertEquals(ClassBlogActivity.class.getName(), started(community));
	}
}
