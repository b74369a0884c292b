/*
 * Lists the MainTabsModel tags passed in the launch intent, highlights the previously chosen index
 * and returns the tapped position to the caller as the activity result.
 */
package com.cydelix.moe.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixtanix.library.ui.TitleBar;
import com.ixtanix.library.utils.ResourceUtil;
import com.cydelix.moe.R;
import com.cydelix.moe.base.BaseActivity;
import com.cydelix.moe.ui.adapter.PostsTagSelectAdapter;
import com.cydelix.moe.ui.model.MainTabsModel;

import java.util.ArrayList;

//动态标签选择
public class PostsTagSelectActivity extends BaseActivity {

    private ListView lv_single_select;
    private PostsTagSelectAdapter mPostsTagSelectAdapter;

    @Override
    public int initResource() {
        // Reuses the single-select layout, which supplies the lv_single_select list and the title
        // bar.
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
            ArrayList<MainTabsModel> single_select_data =
                    (ArrayList<MainTabsModel>) intent.getSerializableExtra("single_select_data");
            // Defaults to 0 when the extra is absent, so the first tag is highlighted unless the
            // caller passes -1.
            int single_selected_data_position = intent.getIntExtra("single_selected_data_position", 0);
            // Without tag data the list stays empty and no position can be returned.
            if (single_select_data != null) {
                mPostsTagSelectAdapter = new PostsTagSelectAdapter(this, single_select_data);
                lv_single_select.setAdapter(mPostsTagSelectAdapter);
                lv_single_select.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        mPostsTagSelectAdapter.setSelect(position);
                        Intent intent = new Intent();
                        // Only the index travels back, under the same key used for the incoming
                        // selection, so the caller indexes its own list with it.
                        intent.putExtra("single_selected_data_position", position);
                        PostsTagSelectActivity.this.setResult(RESULT_OK, intent);
                        finish();
                    }
                });
                // -1 means there is no prior selection to highlight.
                if (single_selected_data_position != -1) {
                    mPostsTagSelectAdapter.setSelect(single_selected_data_position);
                }
            }
        }
    }

    //标题栏
    private void initTitleBar() {
        TitleBar titlebar = (TitleBar) findViewById(R.id.title_bar);
        titlebar.setTitle(ResourceUtil.getString(R.string.info_tag));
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
