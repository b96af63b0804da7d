/*
 * Builds the teacher home screen that BaseIconContentActivity lays out: three pages of icons, a
 * set of pop-up buttons, and handlers for the interaction entry and the ad tap. getViewPagerList
 * fills each page through setIconToList, pairing a label and drawable with a BuildIntent callback
 * that later points an intent at the target screen. initPopButtonList collects ViewEntity buttons
 * through addPopButton, and the base class calls interactionTo and onAdClick when those areas are
 * tapped.
 */
package com.torrelia.indergarten.teacher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.JsonArray;
import com.torrelia.core.activity.BaseIconContentActivity;
import com.torrelia.core.activity.BuildIntent;
import com.torrelia.core.activity.HandbookStudentListActivity;
import com.torrelia.core.activity.PhotoAlbumListActivity;
import com.torrelia.core.activity.PhotoWebActivity;
import com.torrelia.core.activity.PhysicalQualityListActivity;
import com.torrelia.core.activity.RecipeActivity;
import com.torrelia.core.activity.ScheduleActivity;
import com.torrelia.core.activity.TelBookActivity;
import com.torrelia.core.activity.WeekScheduleActivity;
import com.torrelia.core.application.MyApplication;
import com.torrelia.core.entity.IconEntity;
import com.torrelia.core.entity.ViewEntity;
import com.torrelia.core.utils.Utils;
import com.torrelia.mj.kindergarten.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Teacher-side home screen. It supplies the icon pages, the pop-up buttons and the click targets
 * that BaseIconContentActivity lays out.
 */
public class TeaBaseContentActivity extends BaseIconContentActivity {

    /**
     * Returns the pages in display order: the first page gets six icons, the second six, and the
     * third only the leave icon.
     */
    @Override
    public List<List<IconEntity>> getViewPagerList(JsonArray appFuns) {
        List<List<IconEntity>> iconList=new ArrayList<List<IconEntity>>();
        List<IconEntity> pager_1=new ArrayList<IconEntity>();
        List<IconEntity> pager_2=new ArrayList<IconEntity>();
        List<IconEntity> pager_3=new ArrayList<IconEntity>();
        // Each BuildIntent only sets the target class on the intent it is handed and returns that
        // same intent, so any extras the caller already put on it are kept.
        setIconToList(pager_1,"", "班级空间", R.drawable.banjigongjian_icon, new BuildIntent() {
            @Override
            public Intent onBuild(Intent intent, Context context) {
                intent.setClass(context, ClassBlogActivity.class);
                return intent;
            }
        });
        setIconToList(pager_1,"", "学校通知", R.drawable.xuexiaotongzhi_icon, new BuildIntent() {
            @Override
            public Intent onBuild(Intent intent, Context context) {
                intent.setClass(context, SchoolNoticeActivity.class);
                return intent;
            }
        });
        setIconToList(pager_1,"", "在线视频", R.drawable.zaixianshipin_icon, new BuildIntent() {
            @Override
            public Intent onBuild(Intent intent, Context context) {
                intent.setClass(context, CaramActivity.class);
                return intent;
            }
        });
        setIconToList(pager_1,"", "学生出勤", R.drawable.chuqintongji_icon, new BuildIntent() {
            @Override
            public Intent onBuild(Intent intent, Context context) {
                intent.setClass(context, StudentAttendanceActivity.class);
                return intent;
            }
        });
        setIconToList(pager_1,"", "通讯录", R.drawable.tongxunlu_icon, new BuildIntent() {
            @Override
            public Intent onBuild(Intent intent, Context context) {
                intent.setClass(context, TelBookActivity.class);
                return intent;
            }
        });
        setIconToList(pager_1,"", "服药提醒", R.drawable.fuyaotixing_icon, new BuildIntent() {
            @Override
            public Intent onBuild(Intent intent, Context context) {
                intent.setClass(context, ShowPillsTeacher.class);
                return intent;
            }
        });

        // The second page covers physical quality, weekly recipes, class albums, the home contact
        // book, daily schedule and weekly plan.
        setIconToList(pager_2,"", "身体素质", R.drawable.shentisuzhi_icon, new BuildIntent() {
            @Override
            public Intent onBuild(Intent intent, Context context) {
                intent.setClass(context, PhysicalQualityListActivity.class);
                return intent;
            }
        });
        setIconToList(pager_2,"", "每周食谱", R.drawable.meizhoushipu_icon, new BuildIntent() {
            @Override
            public Intent onBuild(Intent intent, Context context) {
                intent.setClass(context, RecipeActivity.class);
                return intent;
            }
        });
        setIconToList(pager_2,"", "班级相册", R.drawable.banjixiangce_icon, new BuildIntent() {
            @Override
            public Intent onBuild(Intent intent, Context context) {
                intent.setClass(context, PhotoAlbumListActivity.class);
                return intent;
            }
        });
        setIconToList(pager_2,"", "家园联系册", R.drawable.jiayuanlianxice_icon, new BuildIntent() {
            @Override
            public Intent onBuild(Intent intent, Context context) {
                intent.setClass(context, HandbookStudentListActivity.class);
                return intent;
            }
        });
        setIconToList(pager_2,"", "作息时间", R.drawable.zuoxishijian_icon, new BuildIntent() {
            @Override
            public Intent onBuild(Intent intent, Context context) {
                intent.setClass(context, ScheduleActivity.class);
                return intent;
            }
        });
        setIconToList(pager_2,"", "周计划", R.drawable.zhoujihua_icon, new BuildIntent() {
            @Override
            public Intent onBuild(Intent intent, Context context) {
                intent.setClass(context, WeekScheduleActivity.class);
                return intent;
            }
        });

        // The leave icon is the only entry on the third page and opens the teacher's leave list.
        setIconToList(pager_3,"", "请假", R.drawable.qingjia2_icon, new BuildIntent() {
            @Override
            public Intent onBuild(Intent intent, Context context) {
                intent.setClass(context, ShowLeaveTeacherActivity.class);
                return intent;
            }
        });

        // The pages are added in the order they were filled, so list index 0, 1 and 2 match
        // pager_1, pager_2 and pager_3.
        iconList.add(pager_1);
        iconList.add(pager_2);
        iconList.add(pager_3);
        return iconList;
    }

    /**
     * Builds three buttons with the same 300 and dp2px(70) arguments, differing only in icon,
     * listener and the 90, 135 or 180 value. hasQingjaButton is passed unchanged to each
     * addPopButton call.
     */
    @Override
    public List<ViewEntity> initPopButtonList(final String tel, boolean hasQingjaButton) {
        List<ViewEntity> viewList=new ArrayList<ViewEntity>();
        addPopButton(viewList, R.drawable.tel_icon, 90, 300, Utils.dp2px(this, 70),hasQingjaButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // tel is captured as a final parameter, so the number used is the one given when
                // the list was built, not when the button is tapped.
                Intent intent = new Intent();
                // ACTION_CALL places the call directly instead of only opening the dialer with the
                // number filled in.
                intent.setAction(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + tel));
                startActivity(intent);
            }
        });
        addPopButton(viewList, R.drawable.qingjia_icon, 135, 300, Utils.dp2px(this, 70),hasQingjaButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        addPopButton(viewList, R.drawable.liuyan_icon, 180, 300, Utils.dp2px(this, 70),hasQingjaButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        return viewList;
    }

    /**
     * Opens the school notice screen, started from this activity.
     */
    @Override
    public void interactionTo(Activity context) {
        this.startActivity(new Intent(this,SchoolNoticeActivity.class));
    }

    @Override
    public void onAdClick() {
        // TextUtils.isEmpty is true for both null and "", so without an ad URL the tap does
        // nothing.
        if (!TextUtils.isEmpty(MyApplication.ADUrl)){
            Intent intent = new Intent(this, PhotoWebActivity.class);
            this.startActivity(intent);
        }
    }
}
