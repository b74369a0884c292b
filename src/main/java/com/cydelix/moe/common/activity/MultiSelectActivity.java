/*
 * Shows a list of strings from the "multi_select_data" extra and lets the user mark several of
 * them. Rows named in "multi_selected_data", a single "/"-separated string, are marked at start,
 * and each later tap switches the tapped row through the adapter. The title bar action returns the
 * adapter's selected text under "multi_selected_text" with RESULT_OK, or shows a toast and stays
 * open when nothing is marked.
 */
package com.cydelix.moe.common.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.ixtanix.library.ui.TitleBar;
import com.ixtanix.library.ui.Toaster;
import com.cydelix.moe.R;
import com.cydelix.moe.base.BaseActivity;
import com.cydelix.moe.common.adapter.MultiSelectRecyclerViewAdapter;

import java.util.Arrays;

/**
 * 多选Activity
 */
public class MultiSelectActivity extends BaseActivity {
    private RecyclerView mTvMultiSelect;
    /**
     * Stays null when "multi_select_data" is absent, and the list is then empty.
     */
    private MultiSelectRecyclerViewAdapter mMultiSelectRecyclerViewAdapter;
    private TitleBar titlebar;

    @Override
    public int initResource() {
        return R.layout.activity_multi_select;
    }

    @Override
    public void initView() {
        initTitleBar();
        mTvMultiSelect = (RecyclerView) findViewById(R.id.tv_multi_select);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mTvMultiSelect.setLayoutManager(linearLayoutManager);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            String[] strs = intent.getStringArrayExtra("multi_select_data");
            String title = intent.getStringExtra("multi_select_title");
            String multi_selected_data = intent.getStringExtra("multi_selected_data");
            // A title from the intent replaces the default set in initTitleBar; an empty or
            // missing title keeps "选择".
            titlebar.setTitle(TextUtils.isEmpty(title) ? "选择" : title);
            if (strs != null) {
                mMultiSelectRecyclerViewAdapter = new MultiSelectRecyclerViewAdapter(Arrays.asList(strs), this);
                mTvMultiSelect.setAdapter(mMultiSelectRecyclerViewAdapter);
                mMultiSelectRecyclerViewAdapter.setClickListener(new MultiSelectRecyclerViewAdapter.ClickListener() {
                    @Override
                    public void onItemClicked(int position) {
                        // The same adapter call is used below to mark the preselected rows.
                        mMultiSelectRecyclerViewAdapter.switchSelectedState(position);
                    }
                });
                // 字段没有值，或默认"选择"的时候，不作选中状态处理
                if (TextUtils.isEmpty(multi_selected_data) || multi_selected_data.contains("选择")) {
                } else {
                    // Each selected piece is compared to every row: with rows [A, B, C] and "A/C",
                    // rows 0 and 2 are switched. A piece matching no row is ignored, and a value
                    // that appears twice in the data is switched at each of its positions.
                    String[] selectedData = multi_selected_data.split("/");
                    for (int i = 0; i < selectedData.length; i++) {
                        for (int j = 0; j < strs.length; j++) {
                            String data = strs[j];
                            String selectData = selectedData[i];
                            if (selectData.equals(data)) {
                                mMultiSelectRecyclerViewAdapter.switchSelectedState(j);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        titlebar = (TitleBar) findViewById(R.id.title_bar);
        titlebar.setTitle("选择");
        titlebar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titlebar.setDividerColor(R.color.color_app_common_line);
        titlebar.setLeftImageResource(R.drawable.common_nav_btn_back_n);
        titlebar.setActionTextColor(getResources().getColor(R.color.white));
        titlebar.addAction(new TitleBar.TextAction("确定") {
            @Override
            public void performAction(View view) {
                // A result is returned only when at least one row is selected. Otherwise a toast
                // is shown and the page stays open; without a data array there is no adapter and
                // nothing is selected.
                int selectedItemCount = mMultiSelectRecyclerViewAdapter == null ? 0
                        : mMultiSelectRecyclerViewAdapter.getSelectedItemCount();
                if (selectedItemCount > 0) {
                    Intent intent = new Intent();
                    String selectedText = mMultiSelectRecyclerViewAdapter.getSelectedItemsText();
                    intent.putExtra("multi_selected_text", selectedText);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Toaster.toast("未选择");
                }
            }
        });
    }
}
