/*
 * Sets up BaseContentActivity for the teacher's food blog. onCreate sets the title from
 * tab_menu_food after the base setup, and the overrides report BlogType.FoodBlog and
 * RoleType.TEACHER. setNoDataView fills in the empty-state image and prompt for when the list has
 * nothing to show.
 */
package com.torrelia.indergarten.teacher;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrelia.core.activity.BaseContentActivity;
import com.torrelia.core.type.BlogType;
import com.torrelia.core.type.RoleType;
import com.torrelia.mj.kindergarten.R;

public class FoodBlogActivity extends BaseContentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(getString(R.string.tab_menu_food));
        setTitleShow(false, true);

    }

    @Override
    protected BlogType getBlogType() {
        return BlogType.FoodBlog;
    }


    @Override
    protected RoleType getRoleType() {
        return RoleType.TEACHER;
    }

    @Override
    protected void setNoDataView(View view, ImageView mDataImageView, TextView mDataTextView) {

        mDataImageView.setBackgroundResource(R.drawable.no_data_food_blog);
        // The embedded \n breaks show the prompt as three lines in the TextView.
        mDataTextView.setText("都这个点了，怎么还不发布吃什么呀！\n赶紧发布爱心餐点吧！\n（请点击右上角）");

    }

}
