/*
 * Displays a points history list with a total, a rank badge and a link to a rules page, all filled
 * from one paged server call. loadData builds the request through BaseActivity's parameter
 * callback and reads the JSON reply in success, which updates the header views and appends rows to
 * the list shared with the adapter. Pull-down reloads from the top, and pull-up continues from the
 * messid cursor, which each reply with rows moves to its last row. The rules link only opens once
 * a reply has supplied url.
 */
package com.torrelia.indergarten.teacher;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.torrelia.core.activity.BaseActivity;
import com.torrelia.core.activity.BaseTitleActivity;
import com.torrelia.core.adapter.MyIntegrationAdapter;
import com.torrelia.core.entity.MyIntegrationEntity;
import com.torrelia.core.service.WebService;
import com.torrelia.core.utils.GUtils;
import com.torrelia.core.utils.Utils;
import com.torrelia.core.utils.ViewUtils;
import com.torrelia.core.view.PullToRefreshView;
import com.torrelia.core.view.RefreshListView;
import com.torrelia.mj.kindergarten.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

public class BabyMyIntegralActivity extends BaseTitleActivity {
    /**
     * The same list instance is handed to the adapter, so rows are added and cleared here and the
     * adapter is told to refresh afterwards.
     */
    private List<MyIntegrationEntity> data = new ArrayList<MyIntegrationEntity>();
    private MyIntegrationAdapter adapter;
    private RefreshListView listview;
    private TextView text_1, text_3, text_4;
    /**
     * Set only from a reply carrying a url key, so it stays null until then, which the rules
     * button checks for.
     */
    private String url;
    /**
     * Paging cursor holding the messageid of the last row received; it is 0 until the first page
     * with rows arrives.
     */
    private int messid = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initConetntView(R.layout.my_integeration_layout);
        setTitleShow(true, false);
        setTitleText(getString(R.string.base_myintegral_title));
        initView();
        // messid is still 0 here, so the first call is a fresh load that clears the list.
        loadData(1, messid);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        adapter = new MyIntegrationAdapter(this, R.layout.baby_integeration_item, data);
        listview = (RefreshListView) findViewById(R.id.refreshlist);
        text_3 = (TextView) findViewById(R.id.text_3);
        text_1 = (TextView) findViewById(R.id.text_1);
        text_4 = (TextView) findViewById(R.id.text_4);
        ViewUtils.setEdgeWithView(this, text_4, Utils.dp2px(this, 10), 0, "#f1053c", "#ff4200", true);

        listview.getListView().setAdapter(adapter);
        listview.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // Pull-down always passes 0, which empties the list and asks for the first page;
                // messid itself is only replaced when the new reply has rows.
                loadData(1, 0);
            }
        });
        listview.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // If no page with rows has arrived yet, messid is 0 and this pull-up also clears
                // the list instead of appending.
                loadData(0, messid);
            }
        });
        text_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against a tap before any reply has provided the rules address.
                if (!TextUtils.isEmpty(url)) {
                    Intent intent = new Intent();
                    intent.setClass(BabyMyIntegralActivity.this, IntegrationRuleActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("title", "积分规则");
                    startActivity(intent);
                } else {
                    base.toast("获取不到网页数据！");
                }
            }
        });
    }

    /**
     * A messageid of 0 means a fresh load and anything else appends a page. sizetype 1 asks for the
     * first page, 0 for the page after messageid.
     */
    public void loadData(int sizetype, final int messageid) {
        loadDateFromNet("integralDetailApp.action", new BaseActivity.ParamsListener() {

            @Override
            public void onAddParamsListener(LinkedHashMap<String, String> params) {
                // Clearing sits in the parameter callback, so the old rows are dropped when a
                // fresh-load request is built rather than when its reply arrives.
                if (messageid == 0) {
                    data.clear();
                }
                params.put("sizetype", sizetype + "");
                params.put("messageid", messageid + "");
            }

            @Override
            public void onAddIntercalateListener(BaseActivity.WebServiceParams intercalate) {
                intercalate.pullToRefreshView = listview.getPullToRefreshView();
            }
        }, new WebService.CallBack() {
            @Override
            public void success2(JSONObject result) {


            }

            @Override
            public void success(JsonObject result) {
                if (result.has("total")) {
                    // Parsing and re-printing normalises the number, e.g. "042" is shown as 42.
                    int scroe = Integer.parseInt(GUtils.getString(result, "total", "0"));
                    text_3.setText(scroe + "");
                }
                if (result.has("url")) {
                    url = GUtils.getString(result, "url", "-1");
                }
                if (result.has("ranking")) {
                    String rang = GUtils.getString(result, "ranking", "-1");
                    // An empty ranking leaves text_1 as it was, while "-1", also the fallback
                    // handed to GUtils, hides it but keeps its space in the layout.
                    if (!TextUtils.isEmpty(rang)) {
                        if (!rang.equals("-1")) {
                            text_1.setVisibility(View.VISIBLE);
                            int r = Integer.parseInt(rang);
                            // Ranks 1 to 3 show a gold, silver or bronze background with no text;
                            // any other rank, e.g. 7, is shown as the text 7.
                            switch (r) {
                                case 1:
                                    text_1.setText("");
                                    text_1.setBackgroundResource(R.drawable.glod_icon);
                                    break;
                                case 2:
                                    text_1.setText("");
                                    text_1.setBackgroundResource(R.drawable.sliver_icon);
                                    break;
                                case 3:
                                    text_1.setText("");
                                    text_1.setBackgroundResource(R.drawable.bronze_icon);
                                    break;
                                default:
                                    text_1.setText("" + r);
                                    break;
                            }
                        } else {
                            text_1.setVisibility(View.INVISIBLE);
                        }
                    }
                }
                if (result.has("detail")) {
                    JsonArray detail = GUtils.getAsJsonArray(result, "detail");
                    if (detail != null) {
                        for (int i = 0; i < detail.size(); i++) {
                            MyIntegrationEntity entity = new MyIntegrationEntity();
                            // Each field stays null on the entity when its key is absent from the
                            // entry.
                            String type = null, time = null, score = null,messageid=null;
                            JsonObject json = detail.get(i).getAsJsonObject();
                            if (json.has("type")) {
                                type = GUtils.getString(json, "type", "");
                            }
                            if (json.has("time")) {
                                time = GUtils.getString(json, "time", "");
                            }
                            if (json.has("score")) {
                                score = GUtils.getString(json, "score", "");
                            }
                            if (json.has("messageid")) {
                                messageid = GUtils.getString(json, "messageid", "");
                            }
                            entity.score = score;
                            entity.time = time;
                            entity.type = type;
                            entity.messageid=messageid;
                            // Only the last row of the page updates messid; e.g. rows with
                            // messageids 57, 56, 55 leave messid at 55, so the next pull-up sends
                            // sizetype 0 and messageid 55.
                            if(i==detail.size()-1)
                            {
                                messid=Integer.parseInt(messageid);
                            }
                            data.add(entity);
                        }
                    }

                }
                // Runs on every successful reply, so a fresh load without a detail array still
                // refreshes the adapter with the emptied list.
                adapter.initRefresh(data);
            }

            @Override
            public void failure(String result) {

            }
        });
    }
}
