/*
 * Hosts the logged-in main screen as a TabHost whose tabs come from the subclass and are switched
 * by a bottom RadioGroup. onCreate first checks the stored user id. Without one it finishes and
 * hands off to the subclass's login screen. Otherwise it relabels two radio buttons by role,
 * builds one tab per map entry, registers the activity with MyApplication and may preselect a tab
 * from the "tab" intent extra. onCheckedChanged maps radio ids to the tag constants, and back
 * presses are intercepted for a double-press exit.
 */
package com.torrelia.core.activity;

import android.annotation.SuppressLint;
import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

import com.torrelia.core.application.MyApplication;
import com.torrelia.core.type.RoleType;
import com.torrelia.core.utils.PreferenceUtil;
import com.torrelia.core.utils.StringUtils;
import com.torrelia.indergarten.core.R;

import java.util.Map;

@SuppressLint("CutPasteId")
public abstract class BaseTabMainActivity extends TabActivity implements OnCheckedChangeListener {
    /**
     * Log tag used by every lifecycle log line; the runtime class is appended on each call so
     * subclasses can be told apart.
     */
    private final static String tag = "BaseActivity";

    protected PreferenceUtil pre = null;
    protected Base base = null;
    /**
     * Time in ms of the last back press that showed the exit hint. It is 0 until the first press,
     * so the first press always shows the hint.
     */
    private long mkeyTime;

    /**
     * These strings serve as TabHost tab tags, as the keys onCheckedChanged looks up in
     * getTabIntents' map, and as values of the "tab" intent extra read in onCreate.
     */
    public static final String CLASS_BLOG       = "CLASS_BLOG";
    public static final String FOOD_BLOG       = "FOOD_BLOG";
    public static final String INSCHOOL         = "INSCHOOL";
    public static final String SCHOOL_NOTICE    = "SCHOOL_NOTICE";
    public static final String MORE             = "MORE";

    private Map<String, Intent> tags;

    private RadioGroup radioGroup;
    private RadioButton id_tab_menu_inschool;
    private RadioButton id_tab_menu_blog_food;

    private TabHost tabHost;

    public abstract RoleType roleType();

    public abstract void openLogin();

    /**
     * Keys become tab tags and each Intent becomes that tab's content. Only keys equal to the
     * constants above can be reached through the radio buttons.
     */
    public abstract Map<String, Intent> getTabIntents();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(tag, "onCreate:" + getClass());

        // Must run before super.onCreate and setContentView, because window features can't be
        // requested once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_main_tab);

        pre = PreferenceUtil.getInstance(this);
        base = new Base(this);

        // A blank user id means nobody is logged in. Tab setup is skipped entirely on that path,
        // so tabHost and radioGroup stay null.
        if(!StringUtils.isBlank(pre.getUser().getUserid())){
            tabHost = getTabHost();

            radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
            id_tab_menu_inschool = (RadioButton) findViewById(R.id.id_tab_menu_inschool);
            id_tab_menu_blog_food = (RadioButton) findViewById(R.id.id_tab_menu_food);

            // Only PATRIARCH changes the inschool button's icon; TEACHER and DEAN change only its
            // label. All three give the food button the baby-community label and icon, and any
            // other role leaves both buttons as the layout defines them.
            switch (roleType()) {
                case PATRIARCH:
                    Drawable paraDrawable = this.getResources().getDrawable(R.drawable.selector_bottom_school_para_background);
                    id_tab_menu_inschool.setCompoundDrawablesWithIntrinsicBounds(null, paraDrawable, null, null);
                    id_tab_menu_inschool.setText(getString(R.string.tab_menu_inschool));
                    id_tab_menu_blog_food.setText(R.string.tab_menu_baby_community);
                    Drawable babyBackground = this.getResources().getDrawable(R.drawable.selector_bottom_baby_background);
                    id_tab_menu_blog_food.setCompoundDrawablesWithIntrinsicBounds(null, babyBackground, null, null);
                    break;
                case TEACHER:
                    id_tab_menu_inschool.setText(getString(R.string.student_attendance));
                    id_tab_menu_blog_food.setText(R.string.tab_menu_baby_community);
                    Drawable babyBackground2 = this.getResources().getDrawable(R.drawable.selector_bottom_baby_background);
                    id_tab_menu_blog_food.setCompoundDrawablesWithIntrinsicBounds(null, babyBackground2, null, null);
                    break;
                case DEAN:
                    id_tab_menu_inschool.setText(getString(R.string.attendance_count));
                    id_tab_menu_blog_food.setText(R.string.tab_menu_baby_community);
                    Drawable babyBackground3 = this.getResources().getDrawable(R.drawable.selector_bottom_baby_background);
                    id_tab_menu_blog_food.setCompoundDrawablesWithIntrinsicBounds(null, babyBackground3, null, null);
                    break;
            }

            tabHost.setup();
            tags = getTabIntents();
            // Tabs are added in the map's key iteration order. The indicator is "tab" plus the
            // key, e.g. "tabMORE".
            for (String key : tags.keySet()) {
                TabSpec tab = tabHost.newTabSpec(key);
                tab.setContent(tags.get(key));
                tab.setIndicator("tab" + key);

                tabHost.addTab(tab);
            }

            // The listener is attached before the extra is applied below, so setChecked fires
            // onCheckedChanged and actually switches the tab.
            radioGroup.setOnCheckedChangeListener(this);

            MyApplication.addActivity(this);

            // Only SCHOOL_NOTICE and INSCHOOL are honoured here; any other value leaves the
            // default tab showing.
            String tab = this.getIntent().getStringExtra("tab");
            if (StringUtils.isNotBlank(tab)) {
                if (SCHOOL_NOTICE.equals(tab)) {
                    RadioButton Radio = (RadioButton) findViewById(R.id.id_tab_menu_school_notice);
                    Radio.setChecked(true);
                } else if (INSCHOOL.equals(tab)) {
                    RadioButton Radio = (RadioButton) findViewById(R.id.id_tab_menu_inschool);
                    Radio.setChecked(true);
                }
            }

        }else{
            // Finishes this activity first, then opens the subclass's login screen and shows a
            // not-logged-in toast.
            finish();
            openLogin();
            base.toast("您尚未登录，请重新登录...");
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Radio ids with no matching branch leave the current tab unchanged.
        if (checkedId == R.id.id_tab_menu_blog) {
            tabHost.setCurrentTabByTag(CLASS_BLOG);
        } else if (checkedId == R.id.id_tab_menu_food) {
            tabHost.setCurrentTabByTag(FOOD_BLOG);
        } else if (checkedId == R.id.id_tab_menu_inschool) {
            tabHost.setCurrentTabByTag(INSCHOOL);
        } else if (checkedId == R.id.id_tab_menu_more) {
            tabHost.setCurrentTabByTag(MORE);
        } else if (checkedId == R.id.id_tab_menu_school_notice) {
            tabHost.setCurrentTabByTag(SCHOOL_NOTICE);
        }
    }

    @Override
    protected void onResume() {
        Log.d(tag, "onResume:" + getClass());

        // Portrait is locked on every resume; the check avoids re-requesting it when it is already
        // set.
        if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        super.onResume();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.d(tag, "dispatchKeyEvent:" + getClass());

        boolean ret;
        // Only the first ACTION_DOWN of a press counts; held repeats and the up event go to super.
        // Example: a press at 10000 ms records that time and shows the hint. A press at 11500 ms
        // is 1500 ms later, not over 2000, so MyApplication.exit runs. A press at 12500 ms would
        // show the hint again instead.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)
                && (event.getRepeatCount() == 0)) {
            if ((System.currentTimeMillis() - mkeyTime) > 2000) {
                mkeyTime = System.currentTimeMillis();
                base.toast("再按一次退出程序");
            } else {
                MyApplication.exit();
            }

            // Returning true consumes the back press, so the default finish never runs.
            ret = true;
        } else {
            ret = super.dispatchKeyEvent(event);
        }

        return ret;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(tag, "onActivityResult:" + getClass());
    }

    @Override
    protected void onDestroy() {
        Log.d(tag, "onDestroy:" + getClass());
        super.onDestroy();

        // Undoes the addActivity from onCreate. It also runs on the not-logged-in path, where no
        // add took place.
        MyApplication.removeActivity(this);
    }

}
