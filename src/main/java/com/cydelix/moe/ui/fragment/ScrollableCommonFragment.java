/*
 * Shows the posts of one category in a WRecyclerView, loaded page by page from the post-list API
 * with a last_id cursor. initData reads the category id and makes the first request. Load-more
 * takes the cursor from a row's id, and pullToRefresh, called from outside, starts the list's
 * refresh indicator and reloads from the start. Replies are parsed with Gson into PostsModel rows.
 * Every reply or failure ends the refresh both in the list and in a MainScrollableActivity or
 * MainActivity host.
 */
package com.cydelix.moe.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;

import com.ixtanix.library.DamaiLibraryApplication;
import com.ixtanix.library.manager.DamaiApi;
import com.ixtanix.library.manager.RequestManager;
import com.ixtanix.library.ui.dmrecyclerview.item.DisplayableItem;
import com.cydelix.moe.R;
import com.cydelix.moe.base.BaseFragment;
import com.cydelix.moe.manager.UserManager;
import com.cydelix.moe.test.MainActivity;
import com.cydelix.moe.ui.activity.MainScrollableActivity;
import com.cydelix.moe.ui.adapter.PostsAdapter;
import com.cydelix.moe.ui.model.PostsModel;
import com.cydelix.moe.ui.widget.WRecyclerView;
import com.cydelix.moe.utils.CommonUtils;
import com.cydelix.moe.utils.JSONUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scrollablelayout.ScrollableHelper;
import com.zhy.http.okhttp.ResponseDataListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScrollableCommonFragment extends BaseFragment implements ScrollableHelper.ScrollableContainer {
    /**
     * Bundle key for the category id; params writes the request parameter of the same name as a
     * literal.
     */
    public static final String CATEGORY_ID = "category_id";

    protected int mCurrentPage = 1;
    protected int last_id = 0;
    private WRecyclerView mRvPosts;
    private int mCurrentType;
    private PostsAdapter mPostsAdapter;
    private boolean isRefresh = false;
    private String categoryId;
    private LinearLayoutManager mLinearLayoutManager;
    private List<DisplayableItem> mModules;

    public static ScrollableCommonFragment newInstance(String categoryId) {
        Bundle args = new Bundle();
        args.putString(CATEGORY_ID, categoryId);
        ScrollableCommonFragment commonFragment = new ScrollableCommonFragment();
        commonFragment.setArguments(args);
        return commonFragment;
    }

    @Override
    public int initResource() {
        return R.layout.fragment_common_scrollable_layout;
    }

    @Override
    public void initUI(View view) {
        mRvPosts = (WRecyclerView) view.findViewById(R.id.rv_posts);

        mLinearLayoutManager = new LinearLayoutManager(mContext);
        mRvPosts.setLayoutManager(mLinearLayoutManager);
        mRvPosts.setItemAnimator(new DefaultItemAnimator());
        mCurrentPage = 1;
        mPostsAdapter = new PostsAdapter((Activity) mContext);

        mRvPosts.setWAdapter(mPostsAdapter);
    }

    @Override
    public void initData() {
        // Read before the first getData because params sends it; a missing argument becomes the
        // text null through string concatenation.
        categoryId = getArguments().getString(CATEGORY_ID);
        mRvPosts.addOnLoadMoreListener(new WRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore() {
                if (mPostsAdapter.getItemCount() > 0) {
                    Log.e("=====", "----" + mPostsAdapter.getItemCount());
                    // The cursor is the id of the item at count - 2, which must be a PostsModel
                    // with a numeric id, or the cast or Integer.parseInt throws.
                    DisplayableItem displayableItem = mPostsAdapter.getItem(mPostsAdapter.getItemCount() - 2);
                    PostsModel postsModel = (PostsModel) displayableItem;
                    last_id = Integer.parseInt(postsModel.getId());
                }
                mCurrentPage++;
                getData();
            }
        });
        getData();
    }

    public void pullToRefresh() {
        isRefresh = true;
        // Starts the list's refresh indicator, which refreshComplete stops when the reply or
        // failure arrives.
        mRvPosts.onRefreshBegin();
        getData();
    }

    public void refreshComplete() {
        mRvPosts.refreshComplete();
        // The host is checked for MainScrollableActivity first; a host of neither type is not
        // told.
        if (getActivity() instanceof MainScrollableActivity) {
            ((MainScrollableActivity) getActivity()).refreshComplete();
        } else if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).refreshComplete();
        }
    }

    private void getData() {
        Log.e("-----", last_id + "");
        if (isNetworkConnected()) {
            if (isRefresh) {
                mCurrentPage = 1;
            }
            Map<String, String> requestParams = params();
            String requestUrl = DamaiApi.API_POST_LIST;
            RequestManager.getInstance().startPostRequest(requestUrl, requestParams, responseListener());
        } else {
            mRvPosts.refreshComplete();
            refreshComplete();
            // Undoes the load-more increment, e.g. page 3 back to 2; a refresh or page 1 stays as
            // it is.
            if (!isRefresh && mCurrentPage != 1)
                mCurrentPage--;
            isRefresh = false;
        }
    }

    private ResponseDataListener responseListener() {
        return new ResponseDataListener() {
            @Override
            public void onSuccess(Object o) throws JSONException {
                // The indicators and any wait dialog are closed first, whatever the reply
                // contains.
                refreshComplete();
                hideWaitDialog();
                mModules = new ArrayList<>();
                JSONObject jsonObject = (JSONObject) o;

                JSONArray jsonArray = JSONUtils.getJSONArray(jsonObject, "list");

                if (jsonArray != null) {
                    Gson gson = new Gson();
                    List<PostsModel> postsModelList = gson.fromJson(jsonArray.toString(),
                            new TypeToken<List<PostsModel>>() {
                            }.getType());
                    mModules.addAll(postsModelList);

                    // A short page after the first stops load-more; a short first page does not.
                    if (postsModelList.size() < DamaiLibraryApplication.PAGE_SIZE && mCurrentPage != 1) {
                        mRvPosts.forbidLoadMore();
                    }
                    if (mModules != null && mModules.size() > 0) {
                        // Old rows are cleared whenever the reply is for page 1, which covers the
                        // first load and every refresh. An empty or missing list leaves the rows
                        // and isRefresh as they were.
                        if (mCurrentPage == 1 && mPostsAdapter.getItemCount() > 0) {
                            mPostsAdapter.removeAll();
                        }
                        mPostsAdapter.addAll(mModules);

                        isRefresh = false;
                    }
                }
            }

            @Override
            public void onFailed(String msg) {
                refreshComplete();
                hideWaitDialog();
                // As without network: the load-more increment is undone and the next call is a
                // plain load.
                if (!isRefresh && mCurrentPage != 1)
                    mCurrentPage--;
                isRefresh = false;
                CommonUtils.onFailedRemind(msg);
            }
        };
    }

    private Map<String, String> params() {
        Map<String, String> params = new HashMap<>();
        // uid and token are sent only with a login, so posts also load for a guest.
        if (UserManager.getInstance().isLogin(false)) {
            params.put("uid", UserManager.getInstance().getUid());
            params.put("token", UserManager.getInstance().getToken());
        }
        // A refresh asks from last_id 0; other loads use the cursor set by load-more.
        params.put("last_id", !isRefresh ? last_id + "" : "0");
        params.put("category_id", categoryId + "");
        return params;
    }

    /**
     * ScrollableHelper reads the scroll position of the post list through this view.
     */
    @Override
    public View getScrollableView() {
        return mRvPosts;
    }
}
