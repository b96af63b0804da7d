/*
 * Wraps a subclass's content in a shared title-bar layout and offers helpers to configure that
 * bar. initConetntView takes or inflates the content and places it inside the base_title layout.
 * It then looks up every title view and routes their clicks through one listener, which calls
 * overridable hooks such as leftButtonOnClickListener and rightButtonOnClickListener. The title
 * fields are only assigned there, so initConetntView must run before any setter or getter here. A
 * pull-down menu is built from Constants arrays; it must be created and then shown before its
 * listener can be set or it can be hidden.
 */
package com.torrelia.core.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrelia.core.Constants;
import com.torrelia.core.view.MyOnClickListener;
import com.torrelia.indergarten.core.R;
import com.torrelia.navigation.utility.MenuUtility;
import com.torrelia.navigation.view.PulldownMenuView;

public class BaseTitleActivity extends BaseActivity {
    /**
     * Title bar; also handed to MenuUtility when the pull-down menu is built.
     */
    private RelativeLayout containLayout;
    private TextView topTitle;
    private TextView leftButton;
    private TextView rightButton_2;
    private TextView rightButton_1;
    /**
     * Clickable containers around the two right buttons. Clicks for rightButton_1 and
     * rightButton_2 are recognised by these containers' ids, not the buttons' own ids.
     */
    private RelativeLayout rea_2;
    private RelativeLayout rea_1;
    /**
     * Two halves of the attendance switch that showTitleLayout reveals.
     */
    private TextView left;
    private TextView right;

    private MenuUtility menuUtility = null;
    private PulldownMenuView pullDownMenu = null;

    private int height = 0;
    private View contentView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void initConetntView(View layoutView) {
        // Replaces the whole window content with the title layout, so calling this again discards
        // the earlier content view.
        setContentView(R.layout.base_title);
        LinearLayout content = (LinearLayout) this.findViewById(R.id.contentView);
        // Gives the content full width and height, using the params class that matches its own
        // type. A view of any other type keeps whatever params it already has.
        if (layoutView instanceof LinearLayout) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            layoutView.setLayoutParams(layoutParams);
        } else if (layoutView instanceof RelativeLayout) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            layoutView.setLayoutParams(layoutParams);
        } else if (layoutView instanceof FrameLayout) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            layoutView.setLayoutParams(layoutParams);
        }

        content.addView(layoutView);
        contentView = layoutView;
        containLayout = (RelativeLayout) findViewById(R.id.id_title_layout);
        topTitle = (TextView) findViewById(R.id.id_title_name);
        leftButton = (TextView) findViewById(R.id.id_title_left);
        rightButton_2 = (TextView) findViewById(R.id.id_title_right_2);
        rightButton_1 = (TextView) findViewById(R.id.id_title_right_1);
        rea_1 = (RelativeLayout) findViewById(R.id.id_title_right_1_lin);
        rea_2 = (RelativeLayout) findViewById(R.id.id_title_right_2_lin);

        left = (TextView) findViewById(R.id.attentance_left);
        right = (TextView) findViewById(R.id.attentance_right);

        // All five clickable title views share title_clickListener, which dispatches on the view
        // id.
        left.setOnClickListener(title_clickListener);
        right.setOnClickListener(title_clickListener);
        leftButton.setOnClickListener(title_clickListener);
        rea_2.setOnClickListener(title_clickListener);
        rea_1.setOnClickListener(title_clickListener);

        // Both title buttons start hidden; subclasses call setTitleShow to reveal them.
        setTitleShow(false, false);
    }

    protected void initPopBlogViews() // 初始化弹出框
    {
        // Builds the menu from the news icon and text arrays in Constants, the height field and
        // the title bar containLayout.
        menuUtility = new MenuUtility(this, Constants.newsImageRes, Constants.newsImageRes, Constants.newsMenuTexts,
                height, containLayout);
    }

    protected void showPulldownMenu() { // 显示弹出框
        // Needs initPopBlogViews first. A new menu view is fetched on each show and kept for
        // hidePulldownMenu and the listener setter.
        pullDownMenu = menuUtility.getPulldownMenuView("");
        pullDownMenu.show();
    }

    protected void hidePulldownMenu() { // 隐藏弹出框
        // Releases the popup view before hiding it. It relies on showPulldownMenu having assigned
        // pullDownMenu.
        pullDownMenu.releasePopupMenuView();
        pullDownMenu.hide();
    }

    protected void pulldownMenuOnClickListener(final PulldownMenuView.OnMenuItemClickListener listener) {
        // A null listener is replaced by one whose callbacks do nothing, so the menu always ends
        // up with a listener.
        if (listener == null) {
            pullDownMenu.setOnMenuItemClickListener(new PulldownMenuView.OnMenuItemClickListener() {

                @Override
                public void onMenuItemClick(AdapterView<?> parent, View view, int position) {
                }

                @Override
                public void hideMenu() {
                }
            });
        } else {
            pullDownMenu.setOnMenuItemClickListener(listener);
        }
    }

    /**
     * 初始化父布局View
     * 
     * @param layoutResID
     */
    protected void initConetntView(int layoutResID) {
        // Inflating with a null parent leaves the root without parent layout params. The View
        // overload then supplies match-parent params for the three layout types it checks.
        contentView = LayoutInflater.from(this).inflate(layoutResID, null);
        initConetntView(contentView);
    }

    protected TextView getRightButton() {
        // The main right button is rightButton_2; rightButton_1 has no getter.
        return rightButton_2;
    }

    protected View getTitleLayout() {
        // Looked up on each call rather than read from containLayout.
        return findViewById(R.id.id_title_layout);
    }

    protected TextView getleftButton() {
        return leftButton;
    }

    protected TextView getTopTitle() {
        return topTitle;
    }

    protected View getContentView() {
        return contentView;
    }

    protected void rightButtonOnEnable(boolean enabled) {
        // Sets the clickable and enabled flags together.
        rightButton_2.setClickable(enabled);
        rightButton_2.setEnabled(enabled);
    }

    protected void leftButtonOnEnable(boolean enabled) {
        leftButton.setClickable(enabled);
        leftButton.setEnabled(enabled);
    }

    protected void setBackgroundColor(int color) {
        // Applies the same colour to both the outer title container and the inner title bar.
        RelativeLayout titleContainer = (RelativeLayout) findViewById(R.id.id_title_contain_rl);
        RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.id_title_layout);
        titleContainer.setBackgroundColor(color);
        titleBar.setBackgroundColor(color);
    }

    /**
     * Empty hook called when the rea_1 container is clicked; override it to handle the second
     * right button.
     */
    protected void onRightButton_1Click(View v) {
    }

    protected void setRightButton_1Visiable() {
        rea_1.setVisibility(View.VISIBLE);
    }

    /**
     * Default left-button behaviour: reports RESULT_CANCELED to the caller, closes the keyboard
     * and base's loading dialog, then finishes. An override replaces all of these steps.
     */
    protected void leftButtonOnClickListener(TextView leftButton) {
        setResult(RESULT_CANCELED);
        this.hideInputMethod();
        base.hideLoadingDialog();
        this.finish();
    }

    protected void rightButtonOnClickListener(TextView rightButton) {

    }

    protected void setTitleShow(boolean leftButtonShow, boolean rightButtonShow) {
        // A false flag uses GONE rather than INVISIBLE, so a hidden button takes no space in the
        // bar.
        if (!leftButtonShow) {
            leftButton.setVisibility(View.GONE);
        } else {
            leftButton.setVisibility(View.VISIBLE);
        }

        if (!rightButtonShow) {
            rightButton_2.setVisibility(View.GONE);
        } else {
            rightButton_2.setVisibility(View.VISIBLE);
        }
    }

    protected void setTitleText(CharSequence title) {
        topTitle.setText(title);
    }

    protected void setLeftDrawable(Drawable background) {
        // The single-drawable overload places the image to the right of the left button's text.
        leftButton.setCompoundDrawablesWithIntrinsicBounds(null, null, background, null);
    }

    protected void setLeftDrawable(Drawable left, Drawable top, Drawable right, Drawable buttom) {
        leftButton.setCompoundDrawablesWithIntrinsicBounds(left, top, right, buttom);
    }

    protected void setLeftDrawable(int right) {
        // An id of 0 means no drawable on that side.
        leftButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, right, 0);
    }

    protected void setLeftDrawable(int left, int top, int right, int buttom) {
        leftButton.setCompoundDrawablesWithIntrinsicBounds(left, top, right, buttom);
    }

    protected void setLeftBackgroundDrawable(Drawable background) {
        leftButton.setBackgroundDrawable(background);
    }

    protected void setLeftBackgroundColor(int color) {
        leftButton.setBackgroundColor(color);
    }

    protected void setLeftBackgroundResource(int resid) {
        leftButton.setBackgroundResource(resid);
    }

    protected void setRightDrawable(Drawable background) {
        rightButton_2.setCompoundDrawablesWithIntrinsicBounds(null, null, background, null);
    }

    protected void setRightDrawable(Drawable left, Drawable top, Drawable right, Drawable buttom) {
        rightButton_2.setCompoundDrawablesWithIntrinsicBounds(left, top, right, buttom);
    }

    protected void setRightDrawable(int right) {
        // Unlike the other setRightDrawable overloads, this one sets the id as the button's
        // background, not as a compound drawable.
        rightButton_2.setBackgroundResource(right);
    }

    protected void setRightDrawable(int left, int top, int right, int buttom) {
        rightButton_2.setCompoundDrawablesWithIntrinsicBounds(left, top, right, buttom);
    }

    protected void setRightBackgroundDrawable(Drawable background) {
        rightButton_2.setBackgroundDrawable(background);
    }

    protected void setRightBackgroundColor(int color) {
        rightButton_2.setBackgroundColor(color);
    }

    protected void setRightBackgroundResource(int resid) {
        // Clearing first drops any drawable set through setRightBackgroundDrawable before the
        // resource is applied.
        rightButton_2.setBackgroundDrawable(null);
        rightButton_2.setBackgroundResource(resid);
    }

    /**
     * @param resid
     */
    protected void setRightBackgroundResource_1(int resid) {
        // Also reveals the second right button's container, so no separate
        // setRightButton_1Visiable call is needed.
        rea_1.setVisibility(View.VISIBLE);
        rightButton_1.setBackgroundDrawable(null);
        rightButton_1.setBackgroundResource(resid);
    }

    protected void setRightText(CharSequence text) {
        // Removes the background image so that only the text shows.
        rightButton_2.setBackgroundDrawable(null);
        rightButton_2.setText(text);
    }

    protected void setRightText_1(CharSequence text) {
        // Does not make rea_1 visible; pair it with setRightButton_1Visiable or
        // setRightBackgroundResource_1.
        rightButton_1.setBackgroundDrawable(null);
        rightButton_1.setText(text);
    }

    protected void setRightTextColor(int color) {
        rightButton_2.setTextColor(color);
    }

    protected void showTitleLayout() {
        TextView title = (TextView) findViewById(R.id.id_title_name);
        LinearLayout lin = (LinearLayout) findViewById(R.id.attentance_lin);
        // INVISIBLE keeps the title's space in the layout, unlike GONE.
        title.setVisibility(View.INVISIBLE);
        lin.setVisibility(View.VISIBLE);
    }

    protected void onTitleLayoutLeftListener(View v) {

    }

    protected void onTitleLayoutrightListener(View v) {

    }

    protected void switchTitleLayout(int index) {
        // Sets the same drawable pair a click would, with 1 matching the left half and 2 the
        // right, but calls no hook. Any other index changes nothing.
        switch (index) {
        case 1:
            left.setBackgroundResource(R.drawable.attendance_title_left_2);
            right.setBackgroundResource(R.drawable.attendance_title_right_1);
            break;
        case 2:
            left.setBackgroundResource(R.drawable.attendance_title_left_1);
            right.setBackgroundResource(R.drawable.attendance_title_right_2);
            break;

        }
    }

    // 点击切换页面
    protected View.OnClickListener title_clickListener = new MyOnClickListener() {

        @Override
        public void myOnClick(View v) {
            // Right-button clicks arrive with the container ids, because rea_1 and rea_2 hold this
            // listener.
            if (v.getId() == R.id.id_title_left) {
                leftButtonOnClickListener(leftButton);
            } else if (v.getId() == R.id.id_title_right_2_lin) {
                rightButtonOnClickListener(rightButton_2);
            } else if (v.getId() == R.id.id_title_right_1_lin) {
                onRightButton_1Click(v);
            }
            // 日志考勤 1
            else if (v.getId() == R.id.attentance_left) {
                // The background pair is swapped before the hook runs, so the highlighted half
                // already matches the choice inside the hook.
                left.setBackgroundResource(R.drawable.attendance_title_left_2);
                right.setBackgroundResource(R.drawable.attendance_title_right_1);
                onTitleLayoutLeftListener(v);
            }// 日志考勤 2
            else if (v.getId() == R.id.attentance_right) {
                left.setBackgroundResource(R.drawable.attendance_title_left_1);
                right.setBackgroundResource(R.drawable.attendance_title_right_2);
                onTitleLayoutrightListener(v);
            }
        }
    };

    /**
     * 隐藏输入法
     */
    private void hideInputMethod() {
        InputMethodManager manger = (InputMethodManager) BaseTitleActivity.this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no focused view there is no window token to pass, so the keyboard is left as it is.
        if (BaseTitleActivity.this.getCurrentFocus() != null) {
            manger.hideSoftInputFromWindow(BaseTitleActivity.this.getCurrentFocus().getWindowToken(), 0);
        }
    }

}
