/*
 * Binds each schedule group to a row with a title, a top icon and a nested ListView. A
 * ListItemWeekRowAdapter draws the group's entries inside that inner list. The list background and
 * the icon cycle with the row position, so neighbouring groups look different.
 */
package com.torrelia.core.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torrelia.core.entity.ScheduleList;
import com.torrelia.indergarten.core.R;

@SuppressLint("InflateParams") 
public class ListItemWeekListAdapter extends MyBaseAdapter<ScheduleList>{
	private Context context;
	/**
	 * Three colors chosen by position modulo 3, so position 4 gives index 1, the second color, and
	 * the pattern repeats every three groups.
	 */
	private int[] week_list_bgs ={R.color.schedule_list_bg_color_1,R.color.week_list_bg_color_2,R.color.week_list_bg_color_3};
	private int[] week_top_icon={R.drawable.schedule_top_1,R.drawable.schedule_top_2,R.drawable.schedule_top_3};
	public ListItemWeekListAdapter(Context context){
		this.context=context;
	}
	@Override
	public View ininView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView=LayoutInflater.from(context).inflate(R.layout.list_item_schedule_list_row, null);
		}
		ViewHolder holder=buildHolder(convertView);
		ListItemWeekRowAdapter adapter;
		Adapter baseAdapter=holder.listView.getAdapter();
		// A recycled row view already carries its inner adapter, so that adapter is reused and
		// refilled; a fresh view gets a new one.
		if(baseAdapter==null){
			adapter=new ListItemWeekRowAdapter(context);
		}else{
			adapter=(ListItemWeekRowAdapter) baseAdapter;
		}
		ScheduleList weekList=getDataItem(position);
		// The inner adapter is loaded, attached and then notified, so the nested list redraws with
		// this group's entries instead of those of the group the view showed before.
		adapter.init(weekList.getData());
		holder.listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		holder.id_week_title.setText(weekList.title);
		int index_bg=position%week_list_bgs.length;
		holder.listView.setBackgroundResource(week_list_bgs[index_bg]);
		int index_icon=position%week_top_icon.length;
		holder.id_week_icon.setBackgroundResource(week_top_icon[index_icon]);
		return convertView;
	}
	/**
	 * The child views are looked up again on every bind, because the holder is not stored on the
	 * view and nothing is cached between calls.
	 */
	private ViewHolder buildHolder(View convertView){
		ViewHolder holder=new ViewHolder();
		holder.id_week_title=(TextView) convertView.findViewById(R.id.id_schedule_title);
		holder.listView=(ListView) convertView.findViewById(R.id.id_schedule_listView);
		holder.id_week_icon=(ImageView) convertView.findViewById(R.id.id_schedule_top_icon);
		return holder;
	}
	private class ViewHolder{
		TextView id_week_title;
		ListView listView;
		ImageView id_week_icon;
	}
}
