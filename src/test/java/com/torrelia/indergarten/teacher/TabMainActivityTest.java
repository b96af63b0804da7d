/*
 * Checks the teacher tab screen: the bottom buttons switch tabs, a "tab" extra picks the starting
 * tab, a missing user sends the app to login, and back must be pressed twice to leave.
 * TabActivityShadow replaces the platform tab activity behaviour under Robolectric for every test
 * here.
 */
package com.torrelia.indergarten.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.RadioButton;

import com.torrelia.indergarten.core.R;
import com.torrelia.test.ServerTestCase;
import com.torrelia.test.TabActivityShadow;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@Config(shadows = TabActivityShadow.class)
public class TabMainActivityTest extends ServerTestCase {

	@Test
	public void theBottomBarSwitchesTheFiveTabs() {
		login();
		TabMainActivity main = Robolectric.buildActivity(TabMainActivity.class).setup().get();
		// Without a "tab" extra the screen opens on CLASS_BLOG.
		assertEquals("CLASS_BLOG", main.getTabHost().getCurrentTabTag());
		assertEquals("学生出勤", ((RadioButton) main.findViewById(R.id.id_tab_menu_inschool)).getText().toString());
		int[] buttons = { R.id.id_tab_menu_food, R.id.id_tab_menu_school_notice, R.id.id_tab_menu_inschool,
				R.id.id_tab_menu_more, R.id.id_tab_menu_blog };
		String[] tabs = { "FOOD_BLOG", "SCHOOL_NOTICE", "INSCHOOL", "MORE", "CLASS_BLOG" };
		// The order starts away from CLASS_BLOG and ends back on it, so every check follows a real
		// tab change.
		for (int i = 0; i < buttons.length; i++) {
			((RadioButton) main.findViewById(buttons[i])).setChecked(true);
			assertEquals(tabs[i], main.getTabHost().getCurrentTabTag());
		}
	}

	@Test
	public void theTabExtraOpensNoticesOrAttendance() {
		login();
		// The extra value is the tab tag itself.
		Intent intent = new Intent().putExtra("tab", "INSCHOOL");
		TabMainActivity main = Robolectric.buildActivity(TabMainActivity.class, intent).setup().get();
		assertEquals("INSCHOOL", main.getTabHost().getCurrentTabTag());
		intent = new Intent().putExtra("tab", "SCHOOL_NOTICE");
		main = Robolectric.buildActivity(TabMainActivity.class, intent).setup().get();
		assertEquals("SCHOOL_NOTICE", main.getTabHost().getCurrentTabTag());
	}

	@Test
	public void withoutAStoredUserItGoesToLogin() {
		pre.clearUserIdInfo();
		// No user is stored, so the screen must finish at once, start LoginActivity and show the
		// not-logged-in toast.
		TabMainActivity main = Robolectric.buildActivity(TabMainActivity.class).setup().get();
		assertTrue(main.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf((Activity) main).getNextStartedActivity().getComponent().getClassName());
		assertEquals("您尚未登录，请重新登录...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backTwiceLeaves() {
		login();
		TabMainActivity main = Robolectric.buildActivity(TabMainActivity.class).setup().get();
		// The first back only warns with a toast; a second back sent straight after it finishes
		// the screen.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertTrue(!main.isFinishing());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}
}
