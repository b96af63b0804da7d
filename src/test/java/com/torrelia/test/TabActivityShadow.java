/*
 * Shadows TabActivity in Robolectric tests so that getTabHost() looks up the view whose id is
 * android.R.id.tabhost in the activity's own content.
 */
package com.torrelia.test;

import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;

/**
 * Robolectric's own TabActivity shadow answers getTabHost() with a new, empty TabHost; this one
 * answers the TabHost of the screen's layout, as Android does.
 */
@Implements(TabActivity.class)
public class TabActivityShadow extends ShadowActivityGroup {
	@RealObject
	private TabActivity realTabActivity;

	@Implementation
	protected TabHost getTabHost() {
		// This is null when the layout has no such view, and a view of another type throws
		// ClassCastException.
		return (TabHost) realTabActivity.findViewById(android.R.id.tabhost);
	}
}
