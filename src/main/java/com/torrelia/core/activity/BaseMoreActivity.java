/*
 * Base for the "more" page: a grid of entries taken from the subclass's ordered map. Each key is
 * both the drawable resource shown in the cell and the id passed to opneActivity when the cell is
 * tapped. The map's entries are copied into a list once in onCreate so that grid positions can
 * index them.
 */
package com.torrelia.core.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrelia.indergarten.core.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * "更多"页：图标网格，点击某项交给子类打开对应界面
 */
public abstract class BaseMoreActivity extends BaseTitleActivity {

	/**
	 * 图标 id 与名称，按显示顺序
	 */
	protected abstract LinkedHashMap<Integer, String> getDataMap();

	/**
	 * 打开图标 id 对应的界面
	 */
	protected abstract void opneActivity(int id);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initConetntView(R.layout.fragment_grid);
		setTitleText(getString(R.string.tab_menu_more));
		// Copying keeps the LinkedHashMap's insertion order, which becomes the grid order. Map
		// keys are unique, so no two cells can share an icon.
		final List<Map.Entry<Integer, String>> items = new ArrayList<Map.Entry<Integer, String>>(getDataMap().entrySet());
		GridView gridView = (GridView) findViewById(R.id.gridView);
		gridView.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return items.size();
			}

			@Override
			public Object getItem(int position) {
				return items.get(position);
			}

			@Override
			public long getItemId(int position) {
				// The key doubles as the item id, so the id given to click listeners equals the
				// icon resource.
				return items.get(position).getKey();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Recycled cells are reused, but their icon and text are set again on every call.
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.grid_item_more_row, parent, false);
				}
				((ImageView) convertView.findViewById(R.id.gridview_itemImage)).setImageResource(items.get(position).getKey());
				((TextView) convertView.findViewById(R.id.gridview_itemText)).setText(items.get(position).getValue());
				return convertView;
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Uses the same key that was shown as the icon.
				opneActivity(items.get(position).getKey());
			}
		});
	}
}
