/*
 * Shows the signed-in user's topic list in a pull-to-refresh, load-more recycler view. initView
 * builds the list and adapter, and initData wires pull and load more to getData. getData posts the
 * user's uid and a last_id cursor and hands the reply to responseListener. isRefresh, mCurrentPage
 * and last_id are shared state. A refresh resets the cursor to 0 and the page to 1, load more sets
 * last_id from the shown rows, and every reply or offline attempt clears isRefresh again.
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
import com.cydelix.moe.manager.UserManager;
import com.cydelix.moe.ui.adapter.TopicAdapter;
import com.cydelix.moe.ui.model.TopicModel;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @描述 话题列表页面
 */
public class TopicActivity extends BaseActivity {
    private int mCurrentType;//当前显示页面类型
    /**
     * Counts pages only to decide when load more stops and to roll back a failed load; the request
     * itself pages by last_id.
     */
    protected int mCurrentPage = 1;
    private boolean isRefresh = false;

    private DMRecyclerView mRvTopic;//话题列表
    private List<DisplayableItem> mModules;
    private TopicAdapter mTopicAdapter;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Cursor sent as last_id; 0 asks for the newest rows.
     */
    private int last_id = 0;


    @Override
    public int initResource() {
        return R.layout.activity_topic;
    }

    @Override
    public void initView() {
        initTitleBar();
        mRvTopic = (DMRecyclerView) findViewById(R.id.dmrv_topic);
        mLinearLayoutManager = new LinearLayoutManager(this);
        mRvTopic.setLayoutManager(mLinearLayoutManager);
        mRvTopic.setItemAnimator(new DefaultItemAnimator());
        mCurrentPage = 1;
        mTopicAdapter = new TopicAdapter(this);
        mRvTopic.setAdapter(mTopicAdapter);

    }

    @Override
    public void initData() {
        mRvTopic.setPtrHandler(new PtrDefaultHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Set before getData so that getData resets the cursor and page for this pull.
                isRefresh = true;
                getData();
            }
        });
        mRvTopic.addOnLoadMoreListener(new DMRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // The item second from the end supplies the cursor, its id parsed with
                // Integer.parseInt; with an empty adapter last_id keeps its previous value.
                if (mTopicAdapter.getItemCount() > 0) {
                    DisplayableItem item = mTopicAdapter.getItem(mTopicAdapter
                            .getItemCount() - 2);
                    TopicModel topicModel = (TopicModel) item;
                    last_id = Integer.parseInt(topicModel.getId());
                }
                // The page is counted up before the request, so each failure path below steps it
                // back.
                mCurrentPage++;
                getData();
            }
        });

        getData();
    }

    /**
     * 获取帖子列表数据
     */
    private void getData() {
        // isLogin(true) gates the whole call; when it is false nothing is sent and no state
        // changes.
        if (UserManager.getInstance().isLogin(true)) {

            if (isNetworkConnected()) {
                if (isRefresh) {
                    last_id = 0;
                    mCurrentPage = 1;
                }
                Map<String, String> params = params();

                String requestUrl = DamaiApi.API_POST_LIST_BY_UID;
                RequestManager.getInstance().startPostRequest(requestUrl, params, responseListener());
            } else {
                mRvTopic.refreshComplete();
                // Example: offline on load more at page 3 steps back to 2, so the next load more
                // counts page 3 again; a refresh or page 1 is left alone.
                if (!isRefresh && mCurrentPage != 1) {
                    mCurrentPage--;
                }
                isRefresh = false;
            }
        }
    }

    /**
     * responseListener
     */
    private ResponseDataListener responseListener() {
        return new ResponseDataListener() {
            @Override
            public void onFailed(String msg) {
                CommonUtils.onFailedRemind(msg);
                // As offline: the refresh ends and a failed load-more steps its page back.
                mRvTopic.refreshComplete();
                if (!isRefresh && mCurrentPage != 1) {
                    mCurrentPage--;
                }
                isRefresh = false;
            }

            @Override
            public void onSuccess(Object result) throws JSONException {
                // Any reply switches the empty view to the no-data type.
                mRvTopic.setEmptyViewType(DMRecyclerView.NO_DATA);
                mModules = new ArrayList<>();
                JSONObject jsonObject = (JSONObject) result;

                JSONArray jsonArray = JSONUtils.getJSONArray(jsonObject, "list");
                if (jsonArray != null) {
                    Gson gson = new Gson();
                    // Gson maps each element of the list array to a TopicModel through the
                    // TypeToken's generic list type.
                    List<TopicModel> topicModelList = gson.fromJson(jsonArray.toString(), new TypeToken<List<TopicModel>>() {
                    }.getType());

                    mModules.addAll(topicModelList);
                    // A short page ends load more only after page 1: fewer than PAGE_SIZE rows on
                    // page 2 forbids further loads, while a short first page leaves load more on.
                    if (topicModelList.size() < DamaiLibraryApplication.PAGE_SIZE && mCurrentPage != 1) {
                        mRvTopic.forbidLoadMore();
                    }
                    if (mModules != null && mModules.size() > 0) {
                        // Old rows are cleared only on a refresh that returned at least one item.
                        // An empty refresh keeps the current rows.
                        if (isRefresh && mTopicAdapter.getItemCount() > 0) {
                            mTopicAdapter.removeAll();
                        }
                        mTopicAdapter.addAll(mModules);
                    }
                }
                // Answered, the refresh is over, so load more goes on from the rows shown.
                isRefresh = false;
            }
        };
    }

    /**
     * 添加业务参数
     */
    private Map<String, String> params() {
        // Only the uid and the cursor are sent; mCurrentPage is not a request parameter.
        Map<String, String> params = new HashMap<>();
        params.put("their_id", UserManager.getInstance().getUid());
        params.put("last_id", last_id + "");
        return params;
    }

    /**
     * 初始化titlebar
     */
    private void initTitleBar() {
        TitleBar titlebar = (TitleBar) findViewById(R.id.title_bar);
        titlebar.setBackgroundColor(ResourceUtil.getColor(R.color.colorAccent));
        titlebar.setTitle(ResourceUtil.getString(R.string.my_topic));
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
