/*
 * Checks that the phone book lists exactly the contacts stored for the teacher and that tapping a
 * row opens the dialer with that row's number. The UserService login runs before the screen opens,
 * and the expected count is read back through queryAddressBooks rather than fixed.
 */
package com.torrelia.core.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torrelia.core.service.UserService;
import com.torrelia.indergarten.core.R;
import com.torrelia.test.ServerTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class TelBookActivityTest extends ServerTestCase {

	@Test
	public void phoneBookListsTheStoredAddressBookAndDials() {
		// The test expects this login to store the teacher's address book that the screen then
		// shows.
		new UserService(RuntimeEnvironment.getApplication()).login(TEACHER, PASSWORD, "imei", "1.0", "test");
		login();
		TelBookActivity book = Robolectric.buildActivity(TelBookActivity.class).setup().get();
		ListView list = book.findViewById(R.id.listView);
		int count = new UserService(book).queryAddressBooks(TEACHER, null).size();
		assertEquals(count, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		String tel = ((TextView) row.findViewById(R.id.id_contact_tel)).getText().toString();
		list.performItemClick(row, 0, 0);
		Intent dial = shadowOf(book).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// ACTION_DIAL with a tel: URI opens the dialer without placing a call.
		assertEquals("tel:" + tel, dial.getData().toString());
	}
}
