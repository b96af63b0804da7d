/*
 * Lists students for physical quality records, each with a photo, a name, gender and age, and a
 * button whose state follows isWrite. A value of "0" greys the button out and makes the row open
 * the read screen. Any other value makes the button open the write screen and makes the row show a
 * toast. Every call inflates a new row and ignores convertView, so no listener or text carries
 * over from another student.
 */
package com.torrelia.core.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrelia.core.activity.Base;
import com.torrelia.core.activity.PhysicalQualityReadActivity;
import com.torrelia.core.activity.PhysicalQualityWriteActivity;
import com.torrelia.core.entity.PhysicalStudentListEntity;
import com.torrelia.indergarten.core.R;

public class PhysicalStudentListAdapter extends MyBaseAdapter<PhysicalStudentListEntity> {

	private Activity activity;
	public PhysicalStudentListAdapter(Activity activity) {
		this.activity=activity;
	}

	@SuppressLint("InflateParams")
	@Override
	public View ininView(int position, View convertView, ViewGroup parent) {
		final PhysicalStudentListEntity entity=getDataItem(position);
		View view=LayoutInflater.from(activity).inflate(R.layout.physicalquality_list_item, null);
		TextView write=(TextView) view.findViewById(R.id.physical_studentlist_item__write_tea);
		ImageView icon=(ImageView) view.findViewById(R.id.physical_studentlist_item_img_tea);
		TextView name=(TextView) view.findViewById(R.id.physical_studentlist_item_name_tea);
		TextView age_gender=(TextView) view.findViewById(R.id.physical_studentlist_item_ratingbar_tea);
		// Gender and age are shown only when both are non-empty, as the gender, a space, then the
		// age with a suffix; otherwise the layout's default text stays.
		if(!TextUtils.isEmpty(entity.gender)&&!TextUtils.isEmpty(entity.age)){
			age_gender.setText(entity.gender+" "+ entity.age+"岁");
		}
		imageLoader.displayImage(entity.icon, icon, fadeIn_options);
		name.setText(entity.name);
		// isWrite must not be null, since equals is called on it here and again in the row click.
		if(entity.isWrite.equals("0")){
            write.setClickable(false);
            write.setBackgroundResource(R.drawable.handbook_shape_gray);
            write.setText("已填");
        }else{
            write.setClickable(true);
            write.setBackgroundResource(R.drawable.handbook_shape_green);
            write.setText("填写");
            // The student's id and name are passed so the write screen knows whose record it fills
            // in.
            write.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent();
					intent.setClass(activity, PhysicalQualityWriteActivity.class);
					intent.putExtra("studentid", entity.messageid);
					intent.putExtra("studentname",entity.name);
					activity.startActivity(intent);
				}
			});
        }
		
		// The row and the button have separate listeners; for a student not yet filled in, tapping
		// the button opens the write screen while tapping elsewhere on the row shows a toast.
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(entity.isWrite.equals("0")){
					Intent intent=new Intent();
					intent.putExtra("studentid",entity.messageid);
					intent.setClass(activity, PhysicalQualityReadActivity.class);
					activity.startActivity(intent);
				}else{
					new Base(activity).toast("该学生没有人和信息，不可以查看！");
				}
				
			}
		});
		return view;
	}
	@Override
	public String getPrimaryKey(int position) {
		PhysicalStudentListEntity entity=getDataItem(position);
		return entity.messageid+position;
	}
}
