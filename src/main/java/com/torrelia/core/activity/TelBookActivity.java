/*
 * Shows the logged-in user's address book entries, read once in onCreate through
 * UserService.queryAddressBooks with the current user id. Tapping a row opens the phone dialer
 * with that entry's mobile number. There is no network request or refresh here, so the list is
 * what the query returned when the screen opened.
 */
package com.torrelia.core.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torrelia.core.adapter.Tadapter;
import com.torrelia.core.entity.AddressBook;
import com.torrelia.core.service.UserService;
import com.torrelia.indergarten.core.R;

import java.util.List;

/**
 * 通讯录：登录时保存的通讯录，点击拨号
 */
public class TelBookActivity extends BaseTitleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initConetntView(R.layout.fragment_list);
		setTitleShow(true, false);
		setTitleText("通讯录");
		// Final so the click listener can index it; the same list backs the adapter, so a clicked
		// position maps straight to its entry.
		final List<AddressBook> books = new UserService(this).queryAddressBooks(pre.getUser().getUserid(), null);
		ListView list = (ListView) findViewById(R.id.listView);
		list.setAdapter(new Tadapter<AddressBook>(this, R.layout.list_item_contacts_row, books) {
			@Override
			public View handleView(ViewGroup parent, View converView, AddressBook t, int position, Activity activity) {
				diapaly(t.head, (ImageView) converView.findViewById(R.id.id_contact_head_imageView));
				((TextView) converView.findViewById(R.id.id_contact_name)).setText(t.name);
				((TextView) converView.findViewById(R.id.id_contact_tel)).setText(t.mobile);
				return converView;
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// ACTION_DIAL only fills the number into the dialer and leaves placing the call to
				// the user, so no call permission is needed here.
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + books.get(position).mobile)));
			}
		});
	}
}
