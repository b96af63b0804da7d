/*
 * Binds InSchool records to list rows that show an avatar, a name, a class label, and call,
 * message and attendance icons. Each call to ininView inflates the row layout only when no
 * recycled view is passed in. It then builds a fresh holder by looking up the child views. The
 * call and message icons share this adapter as their click listener and read the phone number
 * stored in each icon's tag. The attendance icon gets a listener per row that passes the student
 * id and a next state to the callback registered through setAttend.
 */
package com.torrelia.indergarten.teacher.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrelia.core.adapter.MyBaseAdapter;
import com.torrelia.core.entity.InSchool;
import com.torrelia.core.utils.StringUtils;
import com.torrelia.mj.kindergarten.R;

@SuppressLint("InflateParams") public class ListItemStudentAttendanceAdapter extends MyBaseAdapter<InSchool>
  implements View.OnClickListener
{
  /**
   * Receives (student id, new state) from attendance taps; the tap handler calls it with no null
   * check, so setAttend is expected to run before rows are tapped.
   */
  private attendComplete attend;
  private Context context;

  public ListItemStudentAttendanceAdapter(Context context)
  {
    this.context = context;
  }

  @Override
  public String getPrimaryKey(int position)
  {
    // The key joins phone and state, so phone "555" in state "0" gives "555_0"; when the state
    // changes, the same student gets a new key.
    return getDataItem(position).phone + "_" + getDataItem(position).state;
  }

  public void setAttend(attendComplete attend)
  {
    this.attend = attend;
  }

  @Override
  public View ininView(int position, View convertView, ViewGroup parent)
  {
    // Recycled rows are reused as they are; inflating with a null parent is why the class
    // suppresses the InflateParams lint warning.
    if (convertView == null)
      convertView = LayoutInflater.from(this.context).inflate(R.layout.list_item_school_row, null);
    // Declared final so the anonymous attendance listener below can capture this row's student.
    final InSchool student = getDataItem(position);
    // The holder is not cached on the view, so every bind repeats the findViewById lookups and
    // re-registers the call and message listeners.
    ViewHolder holder = buildHolder(convertView);
    // Toggles attendance: "1" (in school) -> "2", "0" (absent) -> "1"
    holder.attImageView.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        if (student.getState().equals("1"))
        {
          ListItemStudentAttendanceAdapter.this.attend.action(student.getId(), "2");
          return;
        }
        // Any state other than "1" or "0" falls through, and the callback is not invoked.
        if (student.getState().equals("0"))
        {
          ListItemStudentAttendanceAdapter.this.attend.action(student.getId(), "1");
          return;
        }
      }
    });
    // Every row sets its avatar (a blank icon shows the empty image), colour filter and attendance icon.
    this.imageLoader.displayImage(student.icon, holder.head, this.fadeIn_options);
    // A constant-first equals lets a null state fall to the else branch instead of throwing.
    if ("0".equals(student.state))
    {
      // Grey out the avatar of an absent student
      ColorMatrix colorMatrix = new ColorMatrix();
      // Saturation 0 strips all colour, leaving a greyscale image.
      colorMatrix.setSaturation(0.0F);
      ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);
      holder.head.setColorFilter(colorFilter);
      holder.attImageView.setImageResource(R.drawable.student_attendance_dao);
    }
    else
    {
      // The filter must be cleared because a recycled view may still carry the grey filter from an
      // absent student's row.
      holder.head.clearColorFilter();
      holder.attImageView.setImageResource(R.drawable.student_attendance_tui);
    }
    holder.title.setText(student.name);
    if (StringUtils.isNotBlank(student.classname))
    {
      String fromclass = "来自：" + student.classname;
      SpannableStringBuilder style = new SpannableStringBuilder(fromclass);
      // For class "A1", the text is "来自：A1"; indexOf returns 3, so the span covers characters 3 to
      // 5 and only the class name is coloured.
      int start = fromclass.indexOf(student.classname);
      style.setSpan(new ForegroundColorSpan(this.context.getResources().getColor(R.color.colorTextBlack)), start, start + student.classname.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      holder.fromclass.setText(style);
    }
    else
    {
      // Clearing the text keeps a recycled row from showing the previous student's class.
      holder.fromclass.setText("");
    }
    // The phone is stored as the tag on both icons so that the shared onClick can read it back
    // from the clicked view.
    holder.telImageView.setTag(student.phone);
    holder.msgImageView.setTag(student.phone);
    return convertView;
  }

  private ViewHolder buildHolder(View convertView)
  {
    ViewHolder holder = new ViewHolder();
    holder.head = (ImageView)convertView.findViewById(R.id.id_school_head_imageView);
    holder.title = (TextView)convertView.findViewById(R.id.id_school_name);
    holder.fromclass = (TextView)convertView.findViewById(R.id.id_school_classname);
    holder.telImageView = (ImageView)convertView.findViewById(R.id.id_school_right_tel);
    holder.msgImageView = (ImageView)convertView.findViewById(R.id.id_school_right_msg);
    holder.attImageView = (ImageView)convertView.findViewById(R.id.id_school_right_addendance);
    holder.telImageView.setOnClickListener(this);
    holder.msgImageView.setOnClickListener(this);
    return holder;
  }

  /**
   * The call button opens the dialer with the number filled in (ACTION_DIAL does not place the
   * call). The message button opens an SMS composer addressed to the number, with an empty body.
   */
  @Override
  public void onClick(View v)
  {
    // A blank or missing phone tag does nothing for either button.
    if (v.getId() == R.id.id_school_right_tel)
    {
      String phone = (String)v.getTag();
      if (StringUtils.isNotBlank(phone))
      {
        Uri uri = Uri.parse("tel:" + phone);
        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
        this.context.startActivity(intent);
        return;
      }
    }
    else if (v.getId() == R.id.id_school_right_msg)
    {
      String phone = (String)v.getTag();
      if (StringUtils.isNotBlank(phone))
      {
        Uri smsToUri = Uri.parse("smsto:" + phone);
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        intent.putExtra("sms_body", "");
        this.context.startActivity(intent);
      }
    }
  }

  private static class ViewHolder
  {
    ImageView attImageView;
    TextView fromclass;
    ImageView head;
    ImageView msgImageView;
    ImageView telImageView;
    TextView title;
  }

  /**
   * Implemented by the screen that owns the list; state is "2" for a student marked "1" and "1"
   * for a student marked "0".
   */
  public static abstract interface attendComplete
  {
    public abstract void action(String id, String state);
  }
}
