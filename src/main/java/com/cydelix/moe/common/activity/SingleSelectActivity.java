/*
 * Shows a list of strings from the "single_select_data" extra and lets the user pick one. What a
 * tap does depends on the int extra under SINGLE_SELECT_TYPE. For SINGLE_SELECT_TYPE_SEX or
 * SINGLE_SELECT_TYPE_CONSTELLATION it posts the choice to the user info API through changeSelect
 * and returns only after the server succeeds. Any other value, including the default 0, returns at
 * once. Either way the result carries the chosen string under "single_selected_text" with
 * RESULT_OK.
 */
package com.cydelix.moe.common.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixtanix.library.manager.DamaiApi;
import com.ixtanix.library.manager.RequestManager;
import com.ixtanix.library.ui.TitleBar;
import com.ixtanix.library.utils.ResourceUtil;
import com.cydelix.moe.R;
import com.cydelix.moe.base.BaseActivity;
import com.cydelix.moe.common.adapter.SingleSelectAdapter;
import com.cydelix.moe.manager.UserManager;
import com.cydelix.moe.utils.CommonUtils;
import com.zhy.http.okhttp.ResponseDataListener;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * 单选Activity
 */
public class SingleSelectActivity extends BaseActivity {
    private ListView lv_single_select;
    /**
     * Intent extra key read by initData to choose how a tap is handled; callers pass one of the
     * int constants below.
     */
    public static final String SINGLE_SELECT_TYPE = "single_select_type";

    public static enum SingleSelectType {
    }

    private SingleSelectAdapter mSingleSelectAdapter;
    private TitleBar titlebar;
    // 单选类型为性别
    public static final int SINGLE_SELECT_TYPE_SEX = 1;
    // 单选类型为星座
    public static final int SINGLE_SELECT_TYPE_CONSTELLATION = 2;

    @Override
    public int initResource() {
        return R.layout.activity_single_select;
    }

    @Override
    public void initView() {
        initTitleBar();
        lv_single_select = (ListView) findViewById(R.id.lv_single_select);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            String[] strs = intent.getStringArrayExtra("single_select_data");
            String title = intent.getStringExtra("single_select_title");
            // Final because the item click listener below reads both values.
            final String single_selected_data = intent.getStringExtra("single_selected_data");
            final int single_select_type = intent.getIntExtra(SINGLE_SELECT_TYPE, 0);
            titlebar.setTitle(TextUtils.isEmpty(title) ? ResourceUtil.getString(R.string.str_select) : title);
            if (strs != null) {
                mSingleSelectAdapter = new SingleSelectAdapter(this, Arrays.asList(strs));
                lv_single_select.setAdapter(mSingleSelectAdapter);
                lv_single_select.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        final String selectedText = (String) parent.getItemAtPosition(position);
                        // The row is marked before any request, so during a typed request the list
                        // already shows the new choice even if the post later fails.
                        mSingleSelectAdapter.setSelect(position);
                        switch (single_select_type) {
                            case SINGLE_SELECT_TYPE_SEX:
                                String sexUrl = DamaiApi.API_MODIFY_USER_INFO;
                                Map<String, String> sexParams = new HashMap<>();
                                // The row index itself is sent, so row 0 sends "0" and row 1 sends
                                // "1"; the value depends on the order of the data array.
                                sexParams.put("sex", position + "");
                                sexParams.put("type", "sex");
                                changeSelect(sexUrl, sexParams, selectedText);
                                break;
                            case SINGLE_SELECT_TYPE_CONSTELLATION:
                                String constellationUrl = DamaiApi.API_MODIFY_USER_INFO;
                                Map<String, String> constellationParams = new HashMap<>();
                                // Unlike sex, the value is one-based: row 0 sends "1" and row 11
                                // sends "12".
                                constellationParams.put("constellation", (position + 1) + "");
                                constellationParams.put("type", "constellation");
                                changeSelect(constellationUrl, constellationParams, selectedText);
                                break;
                            default:
                                Intent intent = new Intent();
                                intent.putExtra("single_selected_text", selectedText);
                                setResult(RESULT_OK, intent);
                                finish();
                                break;
                        }
                    }
                });
                // A missing preset, or one containing the placeholder select string, leaves every
                // row unmarked; otherwise the adapter marks the row by its text.
                if (TextUtils.isEmpty(single_selected_data) || single_selected_data.contains(ResourceUtil.getString(R.string.str_select))) {
                } else {
                    mSingleSelectAdapter.setSelect(single_selected_data);
                }
            }

        }
    }

    /**
     * 更改选项请求
     */
    private void changeSelect(String requestUrl, Map<String, String> params, final String selectedText) {
        // Offline or logged out, nothing is sent and the page stays open with the new row marked.
        if (isNetworkConnected() && UserManager.getInstance().isLogin(false)) {
            params.put("uid", UserManager.getInstance().getUid());
            params.put("token", UserManager.getInstance().getToken());
            RequestManager.getInstance().startPostRequest(requestUrl, params, responseListener(selectedText));
        }
    }

    /**
     * 获取回调
     */
    private ResponseDataListener responseListener(final String selectedText) {
        // Captures the chosen text so onSuccess can return it; onFailed only reports the message
        // and keeps the page open.
        return new ResponseDataListener() {
            @Override
            public void onFailed(String msg) {
                hideWaitDialog();
                CommonUtils.onFailedRemind(msg);
            }

            @Override
            public void onSuccess(Object result) throws JSONException {
                hideWaitDialog();
                Intent intent = new Intent();
                intent.putExtra("single_selected_text", selectedText);
                setResult(RESULT_OK, intent);
                finish();
            }
        };
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        titlebar = (TitleBar) findViewById(R.id.title_bar);
        titlebar.setTitle(ResourceUtil.getString(R.string.str_select));
        titlebar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titlebar.setDividerColor(R.color.color_app_common_line);
        titlebar.setLeftImageResource(R.drawable.btn_back);
    }
}
