/*
 * Runs after a successful teacher login. It turns JPush delivery back on, tags the device with a
 * fixed school id and the user id, and installs a custom notification layout. It then closes the
 * login screen and opens TabMainActivity. onCreate caches the application object that this tagging
 * step relies on.
 */
package com.torrelia.indergarten.teacher;

import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.CustomPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.torrelia.core.activity.BaseLoginActivity;
import com.torrelia.core.type.RoleType;
import com.torrelia.indergarten.teacher.application.MyTeacherApplication;
import com.torrelia.mj.kindergarten.R;

public class LoginActivity extends BaseLoginActivity {

    private MyTeacherApplication application;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (MyTeacherApplication) getApplication();
    }

    @Override
    public RoleType roleType() {
        return RoleType.TEACHER;
    }


    @Override
    protected void loginSuccessOpenAvtivity() {
        String userid = pre.getUser().getUserid();
        String school_id = "wwwyouxintcom";
        // Push is resumed on every login, because PersonActivity.openLogin stops it before
        // returning here.
        JPushInterface.resumePush(getApplicationContext());
        // Tagging is skipped when there is no user id, but push stays resumed either way.
        if (userid != null) {
            application.initJPushTag(school_id, userid);
        }


        // Maps the custom row layout and its view ids for the icon, title and content into a JPush
        // notification builder.
        CustomPushNotificationBuilder builder = new CustomPushNotificationBuilder(
                LoginActivity.this, R.layout.jp_notification_item_info_row
                , R.id.id_notification_icon,
                R.id.id_jp_notification_title
                , R.id.id_jp_notification_list_item_txt_content);

        builder.statusBarDrawable = com.torrelia.hyphotoview.R.drawable.ic_launcher;
        builder.layoutIconDrawable = com.torrelia.hyphotoview.R.drawable.ic_launcher;

        // Registers the builder under id 2, so notifications sent with builder id 2 use this
        // layout.
        JPushInterface.setPushNotificationBuilder(2, builder);
        // finish only marks this activity to close, so the startActivity call below still works
        // from it.
        finish();
        Intent intent = new Intent(LoginActivity.this, TabMainActivity.class);
        startActivity(intent);
    }

}
