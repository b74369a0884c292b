/*
 * Shows the user's moe point balance above a paged list of point records from the point-detail
 * API. If a user is logged in at start, initData wires pull-to-refresh and load-more to getData
 * and loads the first page. Each request sends uid, token and a page built from mCurrentPage and
 * isRefresh, the two fields that the listeners and the reply handler share. A successful reply
 * sets the balance and either replaces the list after a refresh or appends to it after a
 * load-more.
 */
package com.cydelix.moe.ui.activity;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.ixtanix.library.DamaiLibraryApplication;
import com.ixtanix.library.manager.DamaiApi;
import com.ixtanix.library.manager.RequestManager;
import com.ixtanix.library.ui.TitleBar;
import com.ixtanix.library.ui.dmrecyclerview.DMRecyclerView;
import com.ixtanix.library.ui.dmrecyclerview.item.DisplayableItem;
import com.ixtanix.library.utils.ResourceUtil;
import com.cydelix.moe.R;
import com.cydelix.moe.base.BaseActivity;
import com.cydelix.moe.manager.UserManager;
import com.cydelix.moe.ui.adapter.MoeAdapter;
import com.cydelix.moe.ui.model.MoeModel;
import com.cydelix.moe.utils.CommonUtils;
import com.cydelix.moe.utils.JSONUtils;
import com.cydelix.moe.utils.UIHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.ResponseDataListener;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 我的萌点.
 */
public class MyMoeActivity extends BaseActivity {

    /**
     * Last page asked for, counting from 1; load-more raises it before the request, and a
     * successful refresh sets it back to 1.
     */
    protected int mCurrentPage = 1;// 接口分页参数
    /**
     * Set when a pull-to-refresh starts and cleared once its reply, failure or offline branch is
     * handled; while set, the request asks for page 1 and the reply replaces the list instead of
     * appending.
     */
    private boolean isRefresh = false;
    private DMRecyclerView mRvMoe;
    private int mCurrentType;
    private LinearLayoutManager mLinearLayoutManager;
    private List<DisplayableItem> mModules;
    private MoeAdapter mMoeAdapter;
    private TextView tv_moe_account_balance;// 账户萌点余额
    @Override
    public int initResource() {
        return R.layout.activity_my_moe;
    }

    @Override
    public void initView() {
        initTitleBar();
        tv_moe_account_balance = (TextView) findViewById(R.id.tv_moe_account_balance);
        mRvMoe = (DMRecyclerView) findViewById(R.id.dmrv_moe);
        mLinearLayoutManager = new LinearLayoutManager(this);
        mRvMoe.setLayoutManager(mLinearLayoutManager);
        mRvMoe.setItemAnimator(new DefaultItemAnimator());

        mCurrentPage = 1;
        mMoeAdapter = new MoeAdapter(this);
        mRvMoe.setAdapter(mMoeAdapter);

        // Shows a balance of 0 until the first reply arrives.
        tv_moe_account_balance.setText(getResources().getString(R.string.moe_account_balance,0));

    }

    @Override
    public void initData() {
        // Without a login at start, no listeners are attached and nothing is requested, so the
        // list stays empty and the balance stays at 0.
        if (UserManager.getInstance().isLogin(false)) {
            // 为列表设置下拉刷新.
            mRvMoe.setPtrHandler(new PtrDefaultHandler() {
                @Override
                public void onRefreshBegin(PtrFrameLayout frame) {
                    isRefresh = true;
                    // 刷新的时候请求下拉刷新接口
                    getData();
                }
            });
            mRvMoe.addOnLoadMoreListener(new DMRecyclerView.OnLoadMoreListener() {
                @Override
                public void loadMore() {
                    // Advanced before the request; e.g. from page 2 this asks for 3, and a failure
                    // or missing network steps it back to 2.
                    mCurrentPage++;
                    getData();
                }
            });
            getData();
        }

    }

    /**
     * 区分第一页 和 非第一页
     */
    private void getData() {
        if (UserManager.getInstance().isLogin(true)) {
            if (isNetworkConnected()) {
                Map<String, String> requestParams = pointParams();

                String requestUrl = DamaiApi.API_POINT_DETAIL;

                RequestManager.getInstance().startPostRequest(requestUrl, requestParams, responseListener());
            } else {
                mRvMoe.refreshComplete();// 结束刷新
                // 无网络的空视图
                mRvMoe.setEmptyViewType(DMRecyclerView.NO_NETWORK);
                // A load-more that cannot go out gives its page back, e.g. 3 returns to 2, so the
                // next scroll asks for the same page; a refresh never moved the counter.
                if (!isRefresh && mCurrentPage != 1) {
                    mCurrentPage--;
                }
                isRefresh = false;
            }
        }
    }

    /**
     * Each request gets a new listener, but all of them read and write the activity's
     * mCurrentPage, isRefresh and adapter.
     */
    private ResponseDataListener responseListener() {
        return new ResponseDataListener() {
            @Override
            public void onFailed(String error) {
                // 关闭等待加载框
                hideWaitDialog();
                CommonUtils.onFailedRemind(error);
                // As offline: the refresh ends and a failed load-more gives its page back.
                mRvMoe.refreshComplete();
                if (!isRefresh && mCurrentPage != 1) {
                    mCurrentPage--;
                }
                isRefresh = false;
            }

            @Override
            public void onSuccess(Object o) throws JSONException {
                // 关闭等待框
                hideWaitDialog();
                // A pull-to-refresh always restarts from page 1, whatever page was loaded last;
                // the counter follows once its answer has come, so a failed refresh keeps it.
                if (isRefresh) {
                    mCurrentPage = 1;
                }
                // After any successful reply, an empty list shows the no-data view instead of the
                // no-network one.
                mRvMoe.setEmptyViewType(DMRecyclerView.NO_DATA);
                mModules = new ArrayList<>();
                // The reply must be a JSONObject holding "point" and "list"; any other type fails
                // this cast.
                JSONObject info = (JSONObject) o;

                int point = JSONUtils.getInt(info, "point");
                tv_moe_account_balance.setText(getResources().getString(R.string.moe_account_balance,point));
                JSONArray data = JSONUtils.getJSONArray(info, "list");
                if (data != null) {
                    Gson gson = new Gson();
                    // Gson maps each element of "list" onto MoeModel; these rows are then added to
                    // the list of DisplayableItem.
                    List<MoeModel> moeModelList = gson.fromJson(data.toString(),
                            new TypeToken<List<MoeModel>>() {
                            }.getType());
                    mModules.addAll(moeModelList);
                    // A short page after the first ends paging: if page 3 brings fewer than
                    // PAGE_SIZE rows, load-more is switched off, while a short first page leaves
                    // it on.
                    if (moeModelList.size() < DamaiLibraryApplication.PAGE_SIZE && mCurrentPage != 1) {// 说明已经到底了...
                        mRvMoe.forbidLoadMore();
                    }
                } else {
                    // With no "list" the adapter is left unchanged; a refresh still ends.
                    isRefresh = false;
                    return;
                }

                if (mModules != null && mModules.size() > 0) {
                    // A refresh replaces the old items; an empty refresh clears them.
                    if (isRefresh && mMoeAdapter.getItemCount() > 0) {
                        mMoeAdapter.removeAll();
                    }
                    // On load-more the new rows are appended after those already shown.
                    mMoeAdapter.addAll(mModules);
                    isRefresh = false;
                } else if (isRefresh) {
                    mMoeAdapter.removeAll();
                    isRefresh = false;
                }
            }
        };
    }


    /**
     * 参数
     */
    private Map<String, String> pointParams() {
        // uid and token are read from the current login each time a request is built.
        Map<String, String> params = new HashMap<>();
        params.put("uid", UserManager.getInstance().getUid());
        params.put("token", UserManager.getInstance().getToken());
        // The page number is sent as a decimal string, starting at 1; a refresh asks for page 1.
        params.put("page", (isRefresh ? 1 : mCurrentPage) + "");
        return params;
    }

    private void initTitleBar() {
        TitleBar titlebar = (TitleBar) findViewById(R.id.title_bar);
        titlebar.setBackgroundColor(ResourceUtil.getColor(R.color.colorAccent));
        titlebar.setTitle(ResourceUtil.getString(R.string.my_moe));
        titlebar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titlebar.setDividerHeight(0);
        titlebar.setLeftImageResource(R.drawable.common_nav_btn_back_n);
        titlebar.setActionTextColor(ResourceUtil.getColor(R.color.white));
        // Opens the points-rules page in the shared web view screen, titled with the same string
        // as the action.
        titlebar.addAction(new TitleBar.TextAction(ResourceUtil.getString(R.string.moe_rules)) {
            @Override
            public void performAction(View view) {
                // 打开萌点规则
                UIHelper.showBaseWebviewActivity(MyMoeActivity.this, DamaiApi.API_POINT_RULE_CN, ResourceUtil.getString(R.string.moe_rules));
            }
        });
    }

}
