/*
 * Builds the student list rows seen by a dean or a teacher, choosing one of two layouts by the
 * isDean flag, which affects rows built after setDean is called. Both layouts show the student's
 * icon, name and star rating. A tap on the row opens HandbookReadActivity only when the student
 * has a star value; otherwise a toast says there are no comments. The teacher layout adds a
 * comment text, a red-point marker for the teacher role, and a button that opens
 * HandbookWriteActivity for that student.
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
import android.widget.RatingBar;
import android.widget.TextView;

import com.torrelia.core.activity.Base;
import com.torrelia.core.activity.HandbookReadActivity;
import com.torrelia.core.activity.HandbookWriteActivity;
import com.torrelia.core.entity.HandbookStudentListEntrty;
import com.torrelia.core.type.RoleType;
import com.torrelia.core.utils.PropertiesUtil;
import com.torrelia.core.view.RedPointImageView;
import com.torrelia.indergarten.core.R;

// 园长和老师的学生列表

public class HandbookStudentListAdapter extends MyBaseAdapter<HandbookStudentListEntrty> {
	private boolean isDean = false;
	private Activity activity;

	public HandbookStudentListAdapter(Activity activity) {
		this.activity = activity;
	}

	public void setDean(boolean isDean) {
		this.isDean = isDean;
	}

	@SuppressLint("InflateParams")
	@Override
	public View ininView(int position, View convertView, ViewGroup parent) {
		final HandbookStudentListEntrty entity = getDataItem(position);
		if (isDean) {
			LayoutInflater inflater = LayoutInflater.from(activity);
			convertView = inflater.inflate(R.layout.handbook_dean_studentlist_item, null);
			ImageView img = (ImageView) convertView.findViewById(R.id.handbook_dean_studentlist_item_img_tea);
			TextView name = (TextView) convertView.findViewById(R.id.handbook_dean_studentlist_item_name_tea);
			RatingBar bar = (RatingBar) convertView.findViewById(R.id.handbook_dean_studentlist_item_ratingbar_tea);
			imageLoader.displayImage(entity.icon, img, fadeIn_options);
			name.setText(entity.name);
			// An empty starts means no rating yet, and the bar becomes INVISIBLE so its space
			// stays; otherwise e.g. "3.5" shows three and a half stars, while a non-numeric value
			// makes parseFloat throw.
			if (TextUtils.isEmpty(entity.starts)) {
				bar.setVisibility(View.INVISIBLE);
			} else {
				bar.setVisibility(View.VISIBLE);
				bar.setRating(Float.parseFloat(entity.starts));
			}
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 园长点击进入查看详情
					if (!TextUtils.isEmpty(entity.starts)) {
						Intent intent = new Intent(activity, HandbookReadActivity.class);
						intent.putExtra("studentid", entity.messageid);
						intent.putExtra("ISDEAN", true);
						activity.startActivity(intent);
					} else {
						new Base(activity).toast("该学生没有任何评语！");
					}

				}
			});
		} else {
			LayoutInflater inflater = LayoutInflater.from(activity);
			convertView = inflater.inflate(R.layout.handbook_studentlist_item, null);
			// 教师
			final TextView write = (TextView) convertView.findViewById(R.id.handbook_studentlist_item__write_tea);
			RedPointImageView img = (RedPointImageView) convertView
					.findViewById(R.id.handbook_studentlist_item_img_tea);
			final TextView name = (TextView) convertView.findViewById(R.id.handbook_studentlist_item_name_tea);
			RatingBar bar = (RatingBar) convertView.findViewById(R.id.handbook_studentlist_item_ratingbar_tea);
			final TextView comme = (TextView) convertView.findViewById(R.id.handbook_studentlist_item__message_tea);
			imageLoader.displayImage(entity.icon, img.getImg(), fadeIn_options);
			PropertiesUtil pro = PropertiesUtil.getInstance(activity);
			// The marker is only set when the stored role code equals the teacher code; for other
			// roles the RedPointImageView is left as inflated. Under the teacher role, isRedPoint
			// must be non-null, and "0" shows the point.
			if (pro.getRolecode().equals(RoleType.TEACHER.ecode)) {
				if (entity.isRedPoint.equals("0")) {

					img.setShowPoint(true);

				} else {

					img.setShowPoint(false);

				}
			}
			name.setText(entity.name);
			if (TextUtils.isEmpty(entity.starts)) {
				bar.setVisibility(View.INVISIBLE);
			} else {
				bar.setVisibility(View.VISIBLE);
				bar.setRating(Float.parseFloat(entity.starts));
			}
			comme.setText(entity.haveComments);
			write.setBackgroundResource(R.drawable.handbook_shape_green);
			write.setText("写评语");

			// Sends WRITETYPE 2 plus the student's id, name and icon to the writer.
			write.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(activity, HandbookWriteActivity.class);
					intent.putExtra("studentid", entity.messageid);
					intent.putExtra("studentname", entity.name);
					intent.putExtra("icon", entity.icon);
					intent.putExtra("WRITETYPE", 2);
					activity.startActivity(intent);
				}
			});
			// 教师点击进入查看详情
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// studentname and icon ride on the read page's intent, and HandbookReadAdapter
					// copies that intent's extras into the writer intent it builds.
					if (!TextUtils.isEmpty(entity.starts)) {
						Intent intent = new Intent();
						intent.putExtra("studentid", entity.messageid);
						intent.putExtra("studentname", entity.name);
						intent.putExtra("icon", entity.icon);
						intent.setClass(activity, HandbookReadActivity.class);
						activity.startActivity(intent);
					} else {
						new Base(activity).toast("该学生没有任何评语！");
					}

				}
			});
		}

		return convertView;
	}
}
