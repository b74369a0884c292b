/*
 * Shows the signed-in user's replies in a list with pull-to-refresh and load more, paging by a
 * last_id cursor instead of a page number. initData wires the refresh and load-more listeners and
 * makes the first request. getData, params and responseListener share last_id, mCurrentPage and
 * isRefresh. A refresh resets the cursor to 0 and replaces the rows, while load more takes the
 * cursor from a loaded reply's posts id and appends the next batch.
 */
package com.cydelix.moe.ui.activity;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.ixtanix.library.DamaiLibraryApplication;
import com.ixtanix.library.manager.DamaiApi;
import com.ixtanix.library.manager.RequestManager;
import com.ixtanix.library.ui.TitleBar;
import com.ixtanix.library.ui.dmrecyclerview.DMRecyclerView;
import com.ixtanix.library.ui.dmrecyclerview.item.DisplayableItem;
import com.ixtanix.library.utils.ResourceUtil;
import com.cydelix.moe.R;
import com.cydelix.moe.base.BaseActivity;
import com.cydelix.moe.event.Event;
import com.cydelix.moe.manager.UserManager;
import com.cydelix.moe.ui.adapter.MyReplyAdapter;
import com.cydelix.moe.ui.model.MyReplyModel;
import com.cydelix.moe.utils.CommonUtils;
import com.cydelix.moe.utils.JSONUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.ResponseDataListener;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyReplyActivity extends BaseActivity {


    private DMRecyclerView mRvReply;
    private MyReplyAdapter mMyReplyAdapter;
    private List<DisplayableItem> mModules;
    private LinearLayoutManager mLinearLayoutManager;
    private int mCurrentType;
    /**
     * Counted as in the message list but never sent. It only decides whether a short batch turns
     * off load more and whether a failure rolls a page back.
     */
    protected int mCurrentPage = 1;
    private boolean isRefresh = false;
    /**
     * Cursor sent as last_id. A value of 0 asks for the first batch, and load more sets it to a
     * loaded reply's posts id.
     */
    private int last_id = 0;

    @Override
    public int initResource() {
        return R.layout.activity_my_reply;
    }

    @Override
    public void initView() {
        initTitleBar();
        mRvReply = (DMRecyclerView) findViewById(R.id.dmrv_reply);
        mLinearLayoutManager = new LinearLayoutManager(this);
        mRvReply.setLayoutManager(mLinearLayoutManager);
        mRvReply.setItemAnimator(new DefaultItemAnimator());
        mCurrentPage = 1;
        mMyReplyAdapter = new MyReplyAdapter(this);
        mRvReply.setAdapter(mMyReplyAdapter);
        // Unregistered in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void initData() {

        mRvReply.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                isRefresh = true;
                getData();
            }
        });

        mRvReply.addOnLoadMoreListener(new DMRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore() {

                // Runs only when the adapter has rows; otherwise last_id keeps its value. The row
                // is read two places below the adapter's count and cast to MyReplyModel.
                if (mMyReplyAdapter.getItemCount() > 0) {
                    DisplayableItem item = mMyReplyAdapter.getItem(mMyReplyAdapter.getItemCount() - 2);
                    MyReplyModel replyModel = (MyReplyModel) item;
                    last_id = replyModel.getPostsId();
                }

                mCurrentPage++;
                getData();
            }
        });
        getData();
    }

    private void getData(){
        if (!UserManager.getInstance().isLogin(true)) {
            return;
        }

        if (isNetworkConnected()){
            // A refresh resets the cursor and the page before params reads them, so the request
            // asks for the first batch.
            if (isRefresh) {
                last_id = 0;
                mCurrentPage = 1; //重置 page为1
            }
            Map<String, String> params = params();
            String url = DamaiApi.API_REPLY_LIST;
            RequestManager.getInstance().startPostRequest(url, params, responseListener());
        }else {
            // Ends the refresh indicator. Example: a load more that moved the page from 2 to 3
            // sets it back to 2, but last_id keeps the cursor it was given.
            mRvReply.refreshComplete();
            if (!isRefresh && mCurrentPage != 1) {
                mCurrentPage--;
            }
            isRefresh = false;
        }

    }

    private ResponseDataListener responseListener(){
        return new ResponseDataListener() {
            @Override
            public void onFailed(String msg) {
                CommonUtils.onFailedRemind(msg);
                // As offline: the refresh ends and a failed load more gives its page back;
                // the next load more takes its cursor from the last reply shown.
                mRvReply.refreshComplete();
                if (!isRefresh && mCurrentPage != 1) {
                    mCurrentPage--;
                }
                isRefresh = false;
            }

            @Override
            public void onSuccess(Object response) throws JSONException {
                //请求成功
                mRvReply.setEmptyViewType(DMRecyclerView.NO_DATA);
                // A new list for each response, holding only this batch's replies.
                mModules = new ArrayList<>();
                JSONArray jsonArray = JSONUtils.getJSONArray((JSONObject) response, "list");

                if (jsonArray != null) {
                    Gson gson = new Gson();
                    List<MyReplyModel> replyModelList = gson.fromJson(jsonArray.toString(), new TypeToken<List<MyReplyModel>>() {}.getType());
                    mModules.addAll(replyModelList);
                    // A batch smaller than PAGE_SIZE after page 1 turns off load more.
                    if (replyModelList.size() < DamaiLibraryApplication.PAGE_SIZE && mCurrentPage != 1) {
                        mRvReply.forbidLoadMore();
                    }

                    if (mModules != null && mModules.size() > 0) {
                        // A refresh replaces the old rows (one with no reply clears them below).
                        if (isRefresh) {
                            if (mMyReplyAdapter.getItemCount() > 0) {
                                mMyReplyAdapter.removeAll();
                            }
                        }
                        mMyReplyAdapter.addAll(mModules);
                        isRefresh = false;
                    }
                }
                // A refresh that brought no reply (an empty list or none) clears the old rows.
                if (isRefresh) {
                    mMyReplyAdapter.removeAll();
                    isRefresh = false;
                }


            }
        };
    }

    private Map<String, String> params() {
        Map<String, String> params = new HashMap<>();
        params.put("uid", UserManager.getInstance().getUid());
        params.put("token", UserManager.getInstance().getToken());
        // Only the cursor goes with uid and token; no page number is sent.
        params.put("last_id",last_id + "");
        return params;
    }

    @Override
    public void onClick(View v) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectAll(Event.MsgSelectEvent event){

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initView.
        EventBus.getDefault().unregister(this);
    }

    private void initTitleBar(){
        TitleBar titlebar = (TitleBar) findViewById(R.id.title_bar);
        titlebar.setBackgroundColor(ResourceUtil.getColor(R.color.colorAccent));

        titlebar.setTitle(ResourceUtil.getString(R.string.my_reply));

        titlebar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titlebar.setDividerHeight(0);
        titlebar.setLeftImageResource(R.drawable.common_nav_btn_back_n);
    }

}
