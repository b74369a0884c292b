/*
 * Extends RecyclerView with a head view, a footer view, an empty view and scroll-driven paging for
 * a BaseRecycleAdapter. A head or footer set before setWAdapter is held, then handed to the
 * adapter when it is bound. emptyObserver toggles the empty view and clears the loading flag on
 * each full data change. The scroll listener installed by setWAdapter calls loadMore when
 * scrolling stops on the last row of a list with at least ten rows, and it appends a LoadMoreItem
 * row. Callers end each load with refreshComplete or a full notify, and they call forbidLoadMore
 * when no pages remain.
 */
package com.cydelix.moe.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.ixtanix.library.ui.dmrecyclerview.BaseRecycleAdapter;
import com.ixtanix.library.ui.dmrecyclerview.item.DisplayableItem;
import com.ixtanix.library.ui.dmrecyclerview.item.LoadMoreItem;
import com.cydelix.moe.R;

/**
 * @Description: 继承RecyclerView
 */

public class WRecyclerView extends RecyclerView {
    /**
     * Called when scrolling stops on the last item; isLoadingData keeps it from firing again until
     * the load ends.
     */
    public interface OnLoadMoreListener {
        void loadMore();
    }

    /**
     * Both pending views are held only while no adapter is bound, and setWAdapter hands them over
     * and clears them.
     */
    private View mHeadView;
    private View mFooterView;
    private View mEmptyView;
    private OnLoadMoreListener mOnLoadMoreListener;//RecyclerView数据加载listener
    private BaseRecycleAdapter mRecyclerAdapter;
    private OnScrollListener mLoadMoreScrollListener;
    private LayoutManager mRecyclerViewManager;
    /**
     * Holds the adapter position of the last visible row, refreshed on every scroll callback, and
     * starts at 0.
     */
    private int lastVisibleItem;
    private boolean isCanLoadMore = true;//当前页面调用者是否允许加载更多
    private boolean isLoadingData = false;//当前是否正在加载更多数据
    private Context mContext;
    public WRecyclerView(Context context) {
        super(context);
        mContext = context;
    }

    public WRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * 设置头部.只允许设置一个头部，若不加头部可以不用掉用该方法
     *
     * @param activity       使用者当前所在activity
     * @param headViewLayout 布局id
     * @return 返回inflate之后的View
     */
    public View setHeadView(Activity activity, int headViewLayout) {
        // The view is inflated against this view with attachToRoot false, so it gets RecyclerView
        // layout params but isn't added here; the adapter places it.
        View headView = activity.getLayoutInflater().inflate(headViewLayout, this, false);
        // With an adapter bound, the view goes straight to it, and otherwise it waits in
        // mHeadView, where a second call before binding replaces the first.
        if (mRecyclerAdapter != null) {
            mRecyclerAdapter.setHeadView(headView);
        } else {
            this.mHeadView = headView;
        }
        return headView;
    }

    /**
     * 设置footer.若不加底部可以不用掉用该方法
     *
     * @param activity
     * @param footerViewLayout 布局id
     * @return 返回inflate之后的View
     */
    public View setFooterView(Activity activity, int footerViewLayout) {
        // isCanLoadMore starts true, so forbidLoadMore must be called first or this throws
        // IllegalArgumentException.
        if (isCanLoadMore)
            throw new IllegalArgumentException("can't add footer view when RecyclerView can load more");
        View footerView = activity.getLayoutInflater().inflate(footerViewLayout, this, false);
        if (mRecyclerAdapter != null) {
            mRecyclerAdapter.setFooterView(footerView);
        } else {
            this.mFooterView = footerView;
        }
        return footerView;
    }


    @Override
    public void setLayoutManager(LayoutManager layoutManager) {
        super.setLayoutManager(layoutManager);
        // The manager is kept so onScrolled can ask it for the last visible position.
        mRecyclerViewManager = layoutManager;
    }

    @Override
    public void setItemAnimator(ItemAnimator animator) {
        super.setItemAnimator(animator);
    }


    /**
     * 绑定Adapter
     *
     * @param adapter
     */
    public void setWAdapter(BaseRecycleAdapter adapter) {
        // A replaced adapter stops reporting to this view.
        if (mRecyclerAdapter != null) {
            mRecyclerAdapter.unregisterAdapterDataObserver(emptyObserver);
        }
        // Each pending field is cleared after it is passed on, so a later rebind won't apply the
        // same view again.
        mRecyclerAdapter = adapter;
        setAdapter(adapter);
        if (mHeadView != null) {
            mRecyclerAdapter.setHeadView(mHeadView);
            mHeadView = null;
        }
        if (mFooterView != null) {
            mRecyclerAdapter.setFooterView(mFooterView);
            mFooterView = null;
        }
        if (null != adapter) {
            adapter.registerAdapterDataObserver(emptyObserver);
        }
        // This is called once by hand so the empty view and isLoadingData match the new adapter
        // right away.
        emptyObserver.onChanged();
        // The listener of an earlier call is replaced, so one scroll loads more once.
        if (mLoadMoreScrollListener != null) {
            removeOnScrollListener(mLoadMoreScrollListener);
        }
        mLoadMoreScrollListener = new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // loadMore fires only at rest on the final row: with 21 rows, lastVisibleItem must
                // be 20. Fewer than 10 rows, an ongoing load or a forbidLoadMore call blocks it.
                if (newState == RecyclerView.SCROLL_STATE_IDLE//滚动状态改变.已停止滚动
                        && lastVisibleItem + 1 == mRecyclerAdapter.getItemCount() && mRecyclerAdapter.getItemCount() >= 10
                        && !isLoadingData && isCanLoadMore) {
                    if (mOnLoadMoreListener != null) {
                        // The flag is set before calling out, so a loadMore that triggers a full
                        // change at once still ends with emptyObserver clearing it. Without a
                        // listener, the flag stays as it was.
                        isLoadingData = true;
                        mOnLoadMoreListener.loadMore();
                    }
                }

                // This runs on every scroll-state change, not only at idle, and the last-row check
                // keeps at most one LoadMoreItem at the end.
                if (isCanLoadMore //该页面允许加载更多
                        && mRecyclerAdapter.getItemCount() >= 10 //有数据的情况下才显示LoadMoreItem
                        && !(mRecyclerAdapter.getItem(mRecyclerAdapter.getItemCount() - 1) instanceof LoadMoreItem)//最后一项不是LoadMoreItem
                        ) {
                    DisplayableItem loadMoreItem = new LoadMoreItem(mContext.getResources().getString(R.string.rl_loading), false);
                    mRecyclerAdapter.add(loadMoreItem);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The cast needs a LinearLayoutManager or a subclass; any other manager makes the
                // first scroll throw ClassCastException.
                lastVisibleItem = ((LinearLayoutManager) (mRecyclerViewManager)).findLastVisibleItemPosition();
            }
        };
        addOnScrollListener(mLoadMoreScrollListener);
    }

    /**
     * 禁止加载更多
     */
    public void forbidLoadMore() {
        isCanLoadMore = false;
        // A trailing LoadMoreItem is kept but its progress hidden. Before setWAdapter (as when a
        // footer is added first) there are no rows yet.
        if (mRecyclerAdapter != null && mRecyclerAdapter.getItemCount() > 0
                && mRecyclerAdapter.getItem(mRecyclerAdapter.getItemCount() - 1) instanceof LoadMoreItem) {

            LoadMoreItem loadMoreItem = (LoadMoreItem) mRecyclerAdapter.getItem(mRecyclerAdapter.getItemCount() - 1);
            loadMoreItem.hideProgress();
            // A full notify also reaches emptyObserver, which clears isLoadingData.
            mRecyclerAdapter.notifyDataSetChanged();
        }
    }


    /**
     * 允许加载更多
     */
    public void allowLoadMore() {
        // This only reopens paging, so a LoadMoreItem whose progress forbidLoadMore hid stays
        // hidden.
        isCanLoadMore = true;
    }

    /**
     * 开始刷新时执行
     */
    public void onRefreshBegin() {
        // Setting isLoadingData also blocks loadMore while the refresh runs, until refreshComplete
        // or a full adapter change clears it.
        isCanLoadMore = true;
        isLoadingData = true;
    }

    /**
     * 完成刷新时执行
     */
    public final void refreshComplete() {
        // Because this is final, subclasses can't change how the loading flag is released.
        isLoadingData = false;
    }

    /**
     * 设置空界面
     *
     * @param emptyView
     */
    public void setmEmptyView(View emptyView) {
        // The view is only recorded here, and its visibility updates on the next full change.
        this.mEmptyView = emptyView;
    }

    /**
     * 添加滚动到底部的监听
     *
     * @param onLoadMoreListener
     */
    public void addOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        // This replaces any earlier listener, since only one is kept.
        this.mOnLoadMoreListener = onLoadMoreListener;
    }

    /**
     * adapter数据监听器,若没有数据时显示mEmptyView
     */
    private AdapterDataObserver emptyObserver = new AdapterDataObserver() {
        // Only full changes are handled; range inserts or removals leave the empty view and
        // isLoadingData untouched.
        @Override
        public void onChanged() {
            // Any full change ends a pending load, whether or not new rows arrived.
            isLoadingData = false;
            Adapter<?> adapter = getAdapter();
            // Nothing is toggled until both exist, so an empty view set after binding waits for
            // the next full change.
            if (adapter != null && mEmptyView != null) {
                if (adapter.getItemCount() == 0) {
                    Log.e("-----w-", "0000");
                    mEmptyView.setVisibility(View.VISIBLE);
                } else {
                    Log.e("-----w-", "1111");
                    mEmptyView.setVisibility(View.GONE);

                }
            }

        }
    };
}
