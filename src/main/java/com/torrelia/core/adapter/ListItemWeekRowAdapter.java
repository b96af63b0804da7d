/*
 * Draws one schedule entry inside a group's nested list, setting its time text and content text.
 * The time's background cycles through five drawables by position, and ListItemWeekListAdapter
 * fills it through init.
 */
package com.torrelia.core.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torrelia.core.entity.ScheduleRow;
import com.torrelia.indergarten.core.R;

@SuppressLint("InflateParams") public class ListItemWeekRowAdapter extends MyBaseAdapter<ScheduleRow>{
	private Context context;
	/**
	 * Indexed by position modulo 5, so position 7 takes index 2, the third drawable, and the
	 * pattern repeats every five entries.
	 */
	private int[] week_time_bgs ={R.drawable.schedule_time_1,R.drawable.schedule_time_2,R.drawable.schedule_time_3,R.drawable.schedule_time_4,R.drawable.schedule_time_5};
	
	public ListItemWeekRowAdapter(Context context){
		this.context=context;
	}
	@Override
	public View ininView(int position, View convertView, ViewGroup parent) {
		// A recycled view is kept as it is; only its texts and time background are replaced below.
		if(convertView==null){
			convertView=LayoutInflater.from(context).inflate(R.layout.list_item_schedule_row, null);
		}
		ViewHolder holder=buildHolder(convertView);
		ScheduleRow row =getDataItem(position);
		holder.id_week_time.setText(row.time);
		holder.id_week_content.setText(row.content);
		
		int index=position%week_time_bgs.length;
		holder.id_week_time.setBackgroundResource(week_time_bgs[index]);
		return convertView;
	}
	private ViewHolder buildHolder(View convertView){
		ViewHolder holder=new ViewHolder();
		holder.id_week_time=(TextView) convertView.findViewById(R.id.id_schedule_time);
		holder.id_week_content=(TextView) convertView.findViewById(R.id.id_schedule_content);
		return holder;
	}
	
	private class ViewHolder{
		TextView id_week_time;
		TextView id_week_content;
	}
}
