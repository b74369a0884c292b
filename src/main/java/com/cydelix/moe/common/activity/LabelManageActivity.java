/*
 * Lets the user edit a list of tag strings and save it to the server. initData seeds
 * LabelManageAdapter from the "label_list" extra. Tapping a row removes it, and the add button
 * opens a CommentDialog whose text is appended, so every edit stays local in the adapter until the
 * title bar save action runs. Saving joins the adapter's list into one "tags" parameter and posts
 * it with the user's uid and token. On success the current list is broadcast as a ChangeLabelEvent
 * over EventBus and the page closes; on failure it stays open with the edits intact.
 */
package com.cydelix.moe.common.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixtanix.library.manager.DamaiApi;
import com.ixtanix.library.manager.RequestManager;
import com.ixtanix.library.ui.TitleBar;
import com.ixtanix.library.ui.dialog.CommentDialog;
import com.ixtanix.library.utils.ResourceUtil;
import com.cydelix.moe.R;
import com.cydelix.moe.base.BaseActivity;
import com.cydelix.moe.common.adapter.LabelManageAdapter;
import com.cydelix.moe.event.Event;
import com.cydelix.moe.manager.UserManager;
import com.cydelix.moe.utils.CommonUtils;
import com.zhy.http.okhttp.ResponseDataListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

/**
 * 标签管理页
 */
public class LabelManageActivity extends BaseActivity {
    private RecyclerView rv_label_manage;
    /**
     * Holds the working tag list; the save request and the success event both read it from here,
     * so it is the only copy of the edits.
     */
    private LabelManageAdapter labelManageAdapter;
    private TextView tv_add_new_label;
    private TitleBar titlebar;
    /**
     * Replaced with a new dialog on each tap of the add button; the send callback dismisses
     * whichever instance the field holds when it runs.
     */
    private CommentDialog mCommentDialog;

    @Override
    public int initResource() {
        return R.layout.activity_label_manage;
    }

    @Override
    public void initView() {
        initTitleBar();
        rv_label_manage = (RecyclerView) findViewById(R.id.rv_label_manage);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        rv_label_manage.setLayoutManager(linearLayoutManager);
        tv_add_new_label = (TextView) findViewById(R.id.tv_add_new_label);
    }

    @Override
    public void initData() {
        labelManageAdapter = new LabelManageAdapter(this);
        rv_label_manage.setAdapter(labelManageAdapter);
        Intent intent = getIntent();
        // The click listeners are wired only inside this check, so without an intent the page
        // shows an empty list and neither remove nor add responds.
        if (intent != null) {
            ArrayList<String> labelStrings = intent.getStringArrayListExtra("label_list");
            labelManageAdapter.addLabelModels(labelStrings);
            labelManageAdapter.setClickListener(new LabelManageAdapter.ClickListener() {
                @Override
                public void onItemClicked(int position) {
                    // Removing only changes the local list; nothing reaches the server until save
                    // runs.
                    labelManageAdapter.removeLabelModel(position);
                }
            });
            tv_add_new_label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCommentDialog = new CommentDialog(LabelManageActivity.this);
                    mCommentDialog.setCancelable(true);
                    mCommentDialog.setCanceledOnTouchOutside(true);
                    mCommentDialog.setCommentTitle(ResourceUtil.getString(R.string.add_tag));
                    mCommentDialog.setCommentRightBtnText(ResourceUtil.getString(R.string.new_add));
                    mCommentDialog.setOnSendClickListener(new CommentDialog.OnSendClickListener() {
                        @Override
                        public void onSendClick(String commentContent) {
                            // The typed text is appended as given, and only then is the dialog
                            // closed.
                            addLabel(commentContent);
                            mCommentDialog.dismiss();
                        }
                    });
                    if (!mCommentDialog.isShowing()) {
                        mCommentDialog.show();
                    }
                }
            });
        }
    }

    /**
     * 本地添加标签
     */
    private void addLabel(String commentContent) {
        labelManageAdapter.addLabelModel(commentContent);
    }

    /**
     * 保存标签回调
     */
    private ResponseDataListener addTagResponseListener() {
        return new ResponseDataListener() {

            @Override
            public void onFailed(String msg) {
                hideWaitDialog();
                CommonUtils.onFailedRemind(msg);
            }

            @Override
            public void onSuccess(Object result) throws JSONException {
                hideWaitDialog();
                // Read from the adapter at callback time, so subscribers get the list as it stands
                // when the save succeeds.
                List<String> labelModels = labelManageAdapter.getLabelModels();
                EventBus.getDefault().post(new Event.ChangeLabelEvent(labelModels));
                finish();
            }
        };
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        titlebar = (TitleBar) findViewById(R.id.title_bar);
        titlebar.setTitle(ResourceUtil.getString(R.string.info_tag));
        titlebar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titlebar.setDividerHeight(0);
        titlebar.setLeftImageResource(R.drawable.common_nav_btn_back_n);
        titlebar.setActionTextColor(ResourceUtil.getColor(R.color.white));
        titlebar.addAction(new TitleBar.TextAction(ResourceUtil.getString(R.string.str_save)) {
            @Override
            public void performAction(View view) {
                // With no network or no login nothing is sent and no wait dialog appears.
                if (isNetworkConnected() && UserManager.getInstance().isLogin(false)) {
                    Map<String, String> params = new HashMap<>();
                    params.put("uid", UserManager.getInstance().getUid());
                    params.put("token", UserManager.getInstance().getToken());
                    String requestUrl = DamaiApi.API_ADD_ALL_TAG;
                    List<String> labelModels = labelManageAdapter.getLabelModels();
                    StringBuilder stringBuilder = new StringBuilder();
                    // Tags are joined with "|0|" and no trailing separator: ["a","b","c"] becomes
                    // "a|0|b|0|c" and ["a"] becomes "a", while an empty list still posts a tags
                    // parameter with an empty value.
                    if (labelModels.size() > 0) {
                        for (int i = 0; i < labelModels.size(); i++) {
                            if (i != labelModels.size()-1) {
                                stringBuilder.append(labelModels.get(i)).append("|0|");
                            } else {
                                stringBuilder.append(labelModels.get(i));
                            }
                        }
                    } else {
                        stringBuilder.append("");
                    }
                    params.put("tags", stringBuilder.toString());
                    // Both callbacks of addTagResponseListener hide this dialog, so it closes
                    // whether the post succeeds or fails.
                    showWaitDialog(R.string.saving);
                    RequestManager.getInstance().startPostRequest(requestUrl, params, addTagResponseListener());
                }
            }
        });
    }
}
