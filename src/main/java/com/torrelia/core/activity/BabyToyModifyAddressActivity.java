/*
 * Edits the shared MyApplication.address and, on confirm, copies it into the order's address.
 * FIELDS, EMPTY and the values array in onCreate are matched by index, so their positions must
 * stay in step. save validates the fields, writes them back into the address, builds a
 * BabyAddressItem for MyApplication.entityObject and finishes.
 */
package com.torrelia.core.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.torrelia.core.application.MyApplication;
import com.torrelia.core.entity.Address;
import com.torrelia.core.entity.BabyAddressItem;
import com.torrelia.indergarten.core.R;

/**
 * 修改刚填写的收货地址（MyApplication.address），改好后作为订单的地址
 */
public class BabyToyModifyAddressActivity extends BaseTitleActivity {
	private static final int[] FIELDS = { R.id.baby_add_address_name, R.id.baby_add_address_tel,
			R.id.baby_add_address_province, R.id.baby_add_address_city, R.id.baby_add_address_district,
			R.id.baby_add_address_details, R.id.baby_add_address_code };
	/**
	 * There is one message per required field. Because EMPTY has one fewer entry than FIELDS, the
	 * last field, the postal code, is optional.
	 */
	private static final String[] EMPTY = { "收货姓名不可以为空！", "收货电话不可以为空！", "省市不可以为空！", "城市不可以为空！", "区县不可以为空！",
			"详细地址不可以为空！" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initConetntView(R.layout.activity_baby_toy_modified_address);
		setTitleShow(true, false);
		setTitleText(getString(R.string.baby_toy_modified_address_title));
		Address address = MyApplication.address;
		String[] values = { address.name, address.tel, address.province, address.city, address.distrct,
				address.details, address.postalcode };
		for (int i = 0; i < FIELDS.length; i++) {
			((EditText) findViewById(FIELDS[i])).setText(values[i]);
		}
		findViewById(R.id.baby_toy_address_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	/**
	 * 除邮编外都不可为空
	 */
	private void save() {
		String[] values = new String[FIELDS.length];
		for (int i = 0; i < FIELDS.length; i++) {
			values[i] = ((EditText) findViewById(FIELDS[i])).getText().toString().trim();
			// Stops at the first empty required field. A blank city shows the city message and
			// nothing is saved.
			if (i < EMPTY.length && TextUtils.isEmpty(values[i])) {
				base.toast(EMPTY[i]);
				return;
			}
		}
		// The shared address object is changed in place.
		Address address = MyApplication.address;
		address.name = values[0];
		address.tel = values[1];
		address.province = values[2];
		address.city = values[3];
		address.distrct = values[4];
		address.details = values[5];
		address.postalcode = values[6];
		BabyAddressItem item = new BabyAddressItem();
		item.setName(address.name);
		item.setPhone(address.tel);
		// Details come from address.getAddress(), called after all the fields are updated.
		item.setDetails(address.getAddress());
		item.setCode(address.postalcode);
		MyApplication.entityObject.setAddress(item);
		finish();
	}
}
