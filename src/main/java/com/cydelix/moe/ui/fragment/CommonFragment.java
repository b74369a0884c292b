/*
 * Shows a vertical list of posts in a DMRecyclerView and fills it with nine PostsModel items built
 * locally in getData, without sending any request. The first load in initData, each load-more from
 * the list and each pullToRefresh call all go through getData, which appends another batch to
 * PostsAdapter. initData relies on mRvPosts and mPostsAdapter created in initUI, so initUI must
 * run first. ScrollableHelper gets the list through getScrollableView.
 */
package com.cydelix.moe.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.ixtanix.library.ui.dmrecyclerview.DMRecyclerView;
import com.ixtanix.library.ui.dmrecyclerview.item.DisplayableItem;
import com.cydelix.moe.R;
import com.cydelix.moe.base.BaseFragment;
import com.cydelix.moe.test.MainActivity;
import com.cydelix.moe.ui.adapter.PostsAdapter;
import com.cydelix.moe.ui.model.PostsModel;
import com.scrollablelayout.ScrollableHelper;
import com.zhy.http.okhttp.ResponseDataListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class CommonFragment extends BaseFragment implements ScrollableHelper.ScrollableContainer {
    public static final String ARG_PAGE = "ARG_PAGE";

    protected int mCurrentPage = 1;
    private DMRecyclerView mRvPosts;
    private int mCurrentType;
    private PostsAdapter mPostsAdapter;
    private boolean isRefresh = false;

    private LinearLayoutManager mLinearLayoutManager;
    private List<DisplayableItem> mModules;
    private int mPage;

    /**
     * The page number travels in the arguments Bundle under ARG_PAGE, which the framework keeps
     * when it re-creates the fragment; initData reads it back into mPage.
     */
    public static CommonFragment newInstance(int page) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        CommonFragment commonFragment = new CommonFragment();
        commonFragment.setArguments(args);
        return commonFragment;
    }

    @Override
    public int initResource() {
        return R.layout.fragment_common;
    }

    @Override
    public void initUI(View view) {
        mRvPosts = (DMRecyclerView) view.findViewById(R.id.dmrv_posts);

        mLinearLayoutManager = new LinearLayoutManager(mContext);
        mRvPosts.setLayoutManager(mLinearLayoutManager);
        mRvPosts.setItemAnimator(new DefaultItemAnimator());
        mCurrentPage = 1;
        // mContext must be an Activity here, or the cast throws ClassCastException.
        mPostsAdapter = new PostsAdapter((Activity) mContext);

        mRvPosts.setAdapter(mPostsAdapter);
    }

    @Override
    public void initData() {
        // Arguments exist only when the fragment comes from newInstance; a fragment built another
        // way has none to read here.
        mPage = getArguments().getInt(ARG_PAGE);

        // Each time the list asks for more, the page counter grows by one and getData appends
        // another batch.
        mRvPosts.addOnLoadMoreListener(new DMRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore() {
                mCurrentPage++;
                getData();
            }
        });
        getData();
    }



    public void pullToRefresh() {
        isRefresh = true;
        getData();
    }

    /**
     * Only a MainActivity host is told that the refresh ended; any other host gets no call.
     */
    public void refreshComplete() {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).refreshComplete();
        }
    }


    private void getData() {
        mModules = new ArrayList<>();
        // Builds nine items for i = 0..8. Only i 0 to 3 get a marker equal to i, and only even i
        // (0, 2, 4, 6, 8) get praise 1. The number is joined to text, so for i = 3 the audio time
        // is 31'' and the comment and like counts are 3.
        for (int i = 0; i < 9; i++) {
            PostsModel postsModel = new PostsModel();
            postsModel.setAvatar("");
            if (i <= 3) {
                postsModel.setMarker(i);
            }
            if (i % 2 == 0) {
                postsModel.setPraise(1);
            }
            postsModel.setUserName("脸庞侧颜");
            postsModel.setTime(i + "分钟前");
            postsModel.setTitle("男神都在二次元");
            postsModel.setContent("男神都在二次元,男神都在二次元");
            postsModel.setAudioTime(i + "1''");
            postsModel.setCommentCount("" + i);
            postsModel.setLikeCount("" + i);
            mModules.add(postsModel);
        }
        mPostsAdapter.addAll(mModules);
    }

    private ResponseDataListener responseListener() {
        return new ResponseDataListener() {
            @Override
            public void onSuccess(Object o) throws JSONException {
            }

            @Override
            public void onFailed(String msg) {

            }
        };
    }


    private Map<String, String> shopParams() {
        Map<String, String> params = new HashMap<>();
        return params;
    }

    /**
     * ScrollableHelper reads the scroll state of this list through the ScrollableContainer
     * contract.
     */
    @Override
    public View getScrollableView() {
        return mRvPosts;
    }
}
