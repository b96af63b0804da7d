/*
 * Builds the teacher's "More" menu and opens the screen for a chosen entry. getDataMap uses each
 * drawable resource id as the key and a label as the value. Because LinkedHashMap keeps insertion
 * order, entries are listed in the order they are put. opneActivity receives one of those drawable
 * ids and uses it as the switch key to choose the activity class, so the icon id doubles as the
 * entry's identity.
 */
package com.torrelia.indergarten.teacher;

import android.content.Intent;

import com.torrelia.core.activity.BaseMoreActivity;
import com.torrelia.core.activity.FeedBackActivity;
import com.torrelia.core.activity.HandbookStudentListActivity;
import com.torrelia.core.activity.PhotoAlbumListActivity;
import com.torrelia.core.activity.PhysicalQualityListActivity;
import com.torrelia.core.activity.RecipeActivity;
import com.torrelia.core.activity.ScheduleActivity;
import com.torrelia.core.activity.WeekScheduleActivity;
import com.torrelia.mj.kindergarten.R;

import java.util.LinkedHashMap;

public class MoreActivity extends BaseMoreActivity {

    @Override
    protected LinkedHashMap<Integer, String> getDataMap() {
        // Keys must be unique; putting an id a second time would replace its label and keep the
        // first position.
        LinkedHashMap<Integer, String> map = new LinkedHashMap<Integer, String>();
        // There are twelve entries, and each key has a matching case in opneActivity; adding an
        // entry here also needs a case there, or a tap on it does nothing.
        map.put(R.drawable.icon_caram, "在线视频");
        map.put(R.drawable.photoalbum_icon, "班级相册");
        map.put(R.drawable.handbook_icon, "家园联系册");
        map.put(R.drawable.schedule_logo, "作息时间");
        map.put(R.drawable.recipe_logo, "每周食谱");
        map.put(R.drawable.take_pills, "服药提醒");
        map.put(R.drawable.leave_icon, "请假");
        map.put(R.drawable.physicalquality_icon, "身体素质");
        map.put(R.drawable.weekschedule_icon, "周计划");
        map.put(R.drawable.menupersonnormal, "个人资料");
        map.put(R.drawable.icon_feedback, "意见反馈");
        map.put(R.drawable.menuaboutnormal, "关于");
        return map;
    }

    @Override
    protected void opneActivity(int id) {
        // One explicit Intent serves all cases; each case sets its target class before starting
        // it.
        Intent intent = new Intent();

        // An id that matches no case falls through the switch, and nothing starts.
        switch (id) {
            case R.drawable.icon_caram:
                intent.setClass(MoreActivity.this, CaramActivity.class);
                MoreActivity.this.startActivity(intent);
                break;
            case R.drawable.handbook_icon:
                intent.setClass(MoreActivity.this, HandbookStudentListActivity.class);
                MoreActivity.this.startActivity(intent);
                break;
            case R.drawable.leave_icon:
                intent.setClass(MoreActivity.this, ShowLeaveTeacherActivity.class);
                MoreActivity.this.startActivity(intent);
                break;
            case R.drawable.photoalbum_icon:
                intent.setClass(MoreActivity.this, PhotoAlbumListActivity.class);
                MoreActivity.this.startActivity(intent);
                break;

            case R.drawable.recipe_logo:
                intent.setClass(MoreActivity.this, RecipeActivity.class);
                MoreActivity.this.startActivity(intent);
                break;
            case R.drawable.schedule_logo:
                intent.setClass(MoreActivity.this, ScheduleActivity.class);
                MoreActivity.this.startActivity(intent);
                break;
            case R.drawable.weekschedule_icon:
                intent.setClass(MoreActivity.this, WeekScheduleActivity.class);
                MoreActivity.this.startActivity(intent);
                break;
            case R.drawable.physicalquality_icon:
                intent.setClass(MoreActivity.this, PhysicalQualityListActivity.class);
                MoreActivity.this.startActivity(intent);
                break;
            case R.drawable.icon_feedback:
                intent.setClass(MoreActivity.this, FeedBackActivity.class);
                MoreActivity.this.startActivity(intent);
                break;
            case R.drawable.menuaboutnormal:
                intent.setClass(MoreActivity.this, AboutActivity.class);
                MoreActivity.this.startActivity(intent);
                break;
            // Opens the teacher PersonActivity; its openLogin stops push and returns to
            // LoginActivity.
            case R.drawable.menupersonnormal:
                intent.setClass(MoreActivity.this, PersonActivity.class);
                MoreActivity.this.startActivity(intent);
                break;
            case R.drawable.take_pills:
                intent.setClass(MoreActivity.this, ShowPillsTeacher.class);
                MoreActivity.this.startActivity(intent);
                break;
        }
    }
}
