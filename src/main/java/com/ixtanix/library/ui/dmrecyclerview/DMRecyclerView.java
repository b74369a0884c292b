/*
 * A FrameLayout that inflates a pull-to-refresh frame wrapping a RecyclerView, plus an empty-state
 * container, and shows one or the other depending on the adapter's item count. setAdapter hooks an
 * AdapterDataObserver that swaps the empty view and the list. It also installs a scroll listener
 * that fires OnLoadMoreListener at the bottom and appends a LoadMoreItem row. The isCanLoadMore
 * and isLoadingData flags are shared by that listener, the refresh handler, the observer,
 * forbidLoadMore and refreshComplete to gate load-more. setEmptyViewType picks the image, text and
 * button of the empty container. Scrolling requires a LinearLayoutManager set through
 * setLayoutManager.
 */
package com.ixtanix.library.ui.dmrecyclerview;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtanix.library.R;
import com.ixtanix.library.ui.dmrecyclerview.item.DisplayableItem;
import com.ixtanix.library.ui.dmrecyclerview.item.LoadMoreItem;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.HashMap;
import java.util.Map;

public class DMRecyclerView extends FrameLayout{


    /**
     * Receives the header and footer directly once set; until then they wait in mHeadView and
     * mFooterView.
     */
    private BaseRecycleAdapter mRecyclerAdapter;
    /**
     * Pending header inflated before any adapter existed; handed over and cleared in setAdapter.
     */
    private View mHeadView;
    private View mFooterView;
    private ImageView mEmptyImage;
    private Button mEmptyBtn;
    private TextView mEmptyText;

    private PtrHandler mPtrHandler;
    /**
     * Container toggled against mRecyclerView by emptyObserver; also the target of
     * setEmptyViewType.
     */
    private View mEmptyView;
    /**
     * Null until NO_LOGIN_USERCENTER is first shown, which is why setEmptyViewType null-checks it.
     */
    private View mEmptyNoLoginHead;
    /**
     * Kept so onScrolled can cast it to LinearLayoutManager; it must be one, or a subclass, before
     * the list scrolls.
     */
    private RecyclerView.LayoutManager mRecyclerViewManager;
    private PtrClassicFrameLayout mPtrFrameLayout;
    private RecyclerView mRecyclerView;
    /**
     * Starts true, so setFooterView throws until forbidLoadMore has been called; a pull-to-refresh
     * sets it back to true.
     */
    private boolean isCanLoadMore=true;
    /**
     * Set true when loadMore or a refresh starts and cleared by emptyObserver.onChanged or
     * refreshComplete. This keeps repeated idle scroll events at the bottom from calling loadMore
     * again.
     */
    private boolean isLoadingData=false;
    /**
     * Adapter position of the last visible row, refreshed on every onScrolled and compared with
     * the item count when scrolling stops.
     */
    private int lastVisibleItem;
    private Button mRegBtn;
    private Button mSuggestBtn;
    private Context mContext;
    /// 实现 LoadMoreListener 事件
    private OnLoadMoreListener mOnLoadMoreListener;
    private OnReloadListener mOnReloadListener;
    public DMRecyclerView(Context context) {
        this(context, null);
    }

    /**
     * Reads the rv_background attribute. A value of 0, which getColor also returns when the
     * attribute is absent, gives a fully transparent background.
     */
    public DMRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initUI(context);
        //设置属性值
        TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.DMRecyclerView);
        int color = typedArray.getColor(R.styleable.DMRecyclerView_rv_background,0);
        if(color!=0){
            mRecyclerView.setBackgroundColor(color);
        }else{
            mRecyclerView.setBackgroundColor(0x00000000);
        }
        typedArray.recycle();
    }

    /**
     * Inflates with attachToRoot true so the children belong to this FrameLayout and findViewById
     * finds them. The empty image starts spinning immediately, so the initial empty state looks
     * like loading.
     */
    private void initUI(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_custom_recyclerview, this, true);
        mEmptyView = findViewById(R.id.customempty_container);
        mEmptyText = (TextView) findViewById(R.id.customempty_text);
        mEmptyImage = (ImageView) findViewById(R.id.customempty_image);
        mEmptyBtn = (Button) findViewById(R.id.customempty_btn);
        mRecyclerView = (RecyclerView) findViewById(R.id.customrecyclerview_recyclerview);
        mPtrFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.customrecyclerview_ptr);
        // Pull-to-refresh stays off until setPtrHandler supplies a handler.
        mPtrFrameLayout.setEnabled(false);
        // Spins the image about its own centre (pivot 0.5 of its width and height), one turn every
        // 700 ms, repeating forever.
        RotateAnimation mRotateImageAnimation = new RotateAnimation(0f,359f,
                Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        mRotateImageAnimation.setInterpolator(new LinearInterpolator());
        mRotateImageAnimation.setDuration(700);//设置动画持续时间
        mRotateImageAnimation.setRepeatCount(Animation.INFINITE);//设置重复次数
        mRotateImageAnimation.setRepeatMode(Animation.RESTART);
        mEmptyImage.clearAnimation();
        mEmptyImage.startAnimation(mRotateImageAnimation);
    }

    /**
     * 添加头部
     */
    public View setHeadView(Activity context, int headRes) {
        // Inflated against mRecyclerView with attachToRoot false, so RecyclerView layout params
        // apply without attaching the view. Without an adapter, a later call replaces the pending
        // header.
        View headView = context.getLayoutInflater().inflate(headRes, mRecyclerView, false);
        if (mRecyclerAdapter != null) {
            mRecyclerAdapter.setHeadView(headView);
        } else {
            mHeadView = headView;
        }
        return headView;
    }

    /**
     * 添加 foot
     */
    public View setFooterView(Activity context, int footRes) {
        // Footer and the automatically appended LoadMoreItem would both claim the end of the list,
        // so load-more must be forbidden first.
        if(isCanLoadMore){
            throw new IllegalArgumentException("can't add footer view when RecyclerView can load more");
        }
        View footerView = context.getLayoutInflater().inflate(footRes, mRecyclerView, false);
        if(mRecyclerAdapter!=null){
            mRecyclerAdapter.setFooterView(footerView);
        }else {
            mFooterView = footerView;
        }
        return footerView;
    }

    /**
     * 设置显示形式
     */
    public void setLayoutManager(RecyclerView.LayoutManager layout) {
        // Stored as well as applied because the scroll listener needs it for
        // findLastVisibleItemPosition.
        mRecyclerViewManager = layout;
        mRecyclerView.setLayoutManager(layout);
    }

    /**
     * 设置动画
     *
     * @param animator 动画
     */
    public void setItemAnimator(RecyclerView.ItemAnimator animator) {
        mRecyclerView.setItemAnimator(animator);
    }

    /**
     * Overrides only onChanged, so only whole-set notifications such as notifyDataSetChanged
     * update the empty view; range notifications leave it as it was. Every call also clears
     * isLoadingData and ends any refresh. For example, 0 items shows the empty view and hides the
     * list.
     */
    private RecyclerView.AdapterDataObserver emptyObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            isLoadingData=false;
            RecyclerView.Adapter<?> adapter = mRecyclerView.getAdapter();
            if (adapter != null && mEmptyView != null) {
                if (adapter.getItemCount() == 0) {
                    mEmptyView.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.GONE);
                    mPtrFrameLayout.refreshComplete();
                } else {
                    mEmptyView.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                    mPtrFrameLayout.refreshComplete();
                }

            }
        }

    };

    /**
     * 设置数据
     */
    public void setAdapter(BaseRecycleAdapter adapter) {
        // A replaced adapter no longer drives the empty view.
        if (mRecyclerAdapter != null) {
            // Detaching first means only the current adapter's changes reach emptyObserver.
            mRecyclerAdapter.unregisterAdapterDataObserver(emptyObserver);
        }
        // The pending header and footer are moved onto the new adapter right after it is attached,
        // then cleared so they are applied once.
        mRecyclerAdapter = adapter;
            mRecyclerView.setAdapter(adapter);
            if (mHeadView != null) {
                mRecyclerAdapter.setHeadView(mHeadView);
                mHeadView = null;
            }
            if (mFooterView != null) {
                mRecyclerAdapter.setFooterView(mFooterView);
                mFooterView = null;
            }
            if (adapter != null) {
                adapter.registerAdapterDataObserver(emptyObserver);
            }
            // Runs the observer by hand so the empty view matches the new adapter at once; this
            // also resets isLoadingData.
            emptyObserver.onChanged();
            /// 实现 loadmore 事件
            // The listener of an earlier setAdapter is replaced, not kept beside this one.
            mRecyclerView.clearOnScrollListeners();
            // With 15 items, scrolling to the bottom makes lastVisibleItem 14. When scrolling goes
            // idle, 14 + 1 == 15, the count is at least 10, nothing is loading and load-more is
            // allowed, so isLoadingData is set and loadMore runs. Lists under 10 items never
            // trigger it, and the flag is set only when a listener exists.
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    if (mRecyclerAdapter == null) {
                        return;
                    }
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == mRecyclerAdapter.getItemCount()
                            && mRecyclerAdapter.getItemCount() >= 10 && !isLoadingData && isCanLoadMore) {
                        if (mOnLoadMoreListener != null) {
                            isLoadingData = true;
                            mOnLoadMoreListener.loadMore();
                        }
                    }
                    //判断是否最后一条
                    // 实现添加滚动到底部自动添加上拉刷新布局
                    if(isCanLoadMore && mRecyclerAdapter.getItemCount()>=10){
                        DisplayableItem displayItem=mRecyclerAdapter.getItem(mRecyclerAdapter.getItemCount()-1);
                        if (!(displayItem instanceof LoadMoreItem)) {
                            displayItem=new LoadMoreItem(mContext.getResources().getString(R.string.rl_loading),false);
                            mRecyclerAdapter.add(displayItem);
                        }
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // Casts on each scroll, so a layout manager other than LinearLayoutManager
                    // fails here.
                    lastVisibleItem = ((LinearLayoutManager) mRecyclerViewManager).findLastVisibleItemPosition();
                }
            });
    }

    /**
     * 加载更多
     */
    public void addOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        // Holds a single listener; a second call replaces the first.
        mOnLoadMoreListener = loadMoreListener;
    }

    /**
     * 刷新
     *
     * @param ptrHandler 刷新监听事件
     */
    public void setPtrHandler(PtrHandler ptrHandler) {
        mPtrHandler = ptrHandler;
        // Wraps the given handler so a refresh re-enables load-more and marks loading before
        // delegating. This undoes forbidLoadMore. The pull check keeps PtrDefaultHandler's default
        // behaviour.
        mPtrFrameLayout.setEnabled(true);
        mPtrFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                if(mPtrHandler!=null){
                    isCanLoadMore=true;
                    isLoadingData=true;
                    mPtrHandler.onRefreshBegin(ptrFrameLayout);
                }
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return super.checkCanDoRefresh(frame, content, header);
            }
        });
    }

    /**
     * 禁止加载更多
     */
    public void forbidLoadMore(){
        // Requires an adapter. If the last item is a LoadMoreItem, its progress is hidden and
        // notifyDataSetChanged runs emptyObserver, which also clears isLoadingData.
        isCanLoadMore=false;
        if(mRecyclerAdapter.getItemCount()>0 && mRecyclerAdapter.getItem(mRecyclerAdapter.getItemCount() - 1) instanceof LoadMoreItem){
            LoadMoreItem mLoadMoreItem= (LoadMoreItem) mRecyclerAdapter.getItem(mRecyclerAdapter.getItemCount() - 1);
            mLoadMoreItem.hideProgress();
            mRecyclerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 允许加载更多
     */
    public void allowLoadMore(){
        // Sets only the flag; the LoadMoreItem row is appended again on the next scroll-state
        // change once the list holds at least 10 items.
        isCanLoadMore=true;
    }

    /**
     * 滚动到指定位置
     * @param pos 位置
     */
    public void scrollToPosition(int pos){
        mRecyclerView.scrollToPosition(pos);
    }


    /**
     * 找到某个元素
     */
    public RecyclerView.ViewHolder findViewHolderForLayoutPosition(
            int i) {
        return mRecyclerView.findViewHolderForLayoutPosition(i);
    }

    /**
     * 水平移动的时候是否监听
     */
    public void disableWhenHorizontalMove(boolean isDisable) {
        mPtrFrameLayout.disableWhenHorizontalMove(isDisable);
    }

    /**
     * 自动刷新
     */
    public void autoRefresh() {
        mPtrFrameLayout.autoRefresh();
    }

    /**
     * 完成刷新
     */
    public final void refreshComplete() {
        // Clearing the flag lets the next idle scroll at the bottom call loadMore again.
        isLoadingData=false;
        mPtrFrameLayout.refreshComplete();
    }

    /**
     * 空布局
     * */
    public void setEmptyViewType(int type,String msg){
        // extraMsg must be stored before the switch, because the NO_BOOK_SUGGEST click handler
        // reads it later.
        this.extraMsg = msg;
        setEmptyViewType(type);
    }
    /**
     * Package-private; read only when the suggest button is clicked, and stays null if only the
     * one-argument overload has been used.
     */
    String extraMsg;
    /**
     * First resets shared state: ends the refresh, stops the spin, shows text and image, and hides
     * the login head, register and suggest buttons. Each case then sets the message, image and
     * button. Unknown types leave mEmptyBtn as it was and set empty text.
     */
    public void setEmptyViewType(int type){
        mPtrFrameLayout.refreshComplete();
        mEmptyImage.clearAnimation();
        mEmptyText.setVisibility(View.VISIBLE);
        if(!mEmptyImage.isShown()) {
            mEmptyImage.setVisibility(View.VISIBLE);
        }
        //未初始化时为空，需要判空
        if(mEmptyNoLoginHead!=null) {
            mEmptyNoLoginHead.setVisibility(View.INVISIBLE);
        }
        //注册按钮是没有的须判空，设置默认隐藏，需要的时候显示
        if(mRegBtn!=null){
            mRegBtn.setVisibility(View.GONE);
        }
        //建议上架（无此书）
        if(mSuggestBtn!=null){
            mSuggestBtn.setVisibility(View.GONE);
        }
        String msg="";
        switch (type) {
            // Stops an AnimationDrawable left in the image before swapping in the loading drawable
            // and restarting the rotation.
            case LOADING:
                msg = mContext.getResources().getString(R.string.rl_loading);
                RotateAnimation mRotateImageAnimation = new RotateAnimation(0f, 359f,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                mRotateImageAnimation.setInterpolator(new LinearInterpolator());
                mRotateImageAnimation.setDuration(700);//设置动画持续时间
                mRotateImageAnimation.setRepeatCount(Animation.INFINITE);//设置重复次数
                mRotateImageAnimation.setRepeatMode(Animation.RESTART);
                if(mEmptyImage.getDrawable() instanceof AnimationDrawable){
                    AnimationDrawable mAnimationDra= (AnimationDrawable) this.mEmptyImage.getDrawable();
                    mAnimationDra.stop();
                }
                mEmptyBtn.setVisibility(View.GONE);
                this.mEmptyImage.setImageResource(R.drawable.bg_rv_loading);
                this.mEmptyImage.startAnimation(mRotateImageAnimation);
                break;
            case NO_DATA:
                msg = mContext.getResources().getString(R.string.emptyview_no_data);
                mEmptyBtn.setVisibility(View.GONE);
                this.mEmptyImage.setImageResource(R.drawable.ic_no_order);
                break;
            // The reload button does nothing while pull-to-refresh is disabled, which is until
            // setPtrHandler is called. Otherwise the reload listener takes precedence over
            // autoRefresh.
            case NO_NETWORK:
                msg = mContext.getResources().getString(R.string.emptyview_no_network);
                this.mEmptyImage.setImageResource(R.drawable.ic_no_network);
                mEmptyBtn.setVisibility(View.VISIBLE);
                mEmptyBtn.setText("重新加载");
                mEmptyBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mPtrFrameLayout.isEnabled()) {
                            if(mOnReloadListener==null){
                                mPtrFrameLayout.autoRefresh();
                            }else {
                                mOnReloadListener.onReload();
                            }
                        }
                    }
                });
                break;
            case NO_FANS:
                msg = mContext.getResources().getString(R.string.emptyview_no_fans);
                mEmptyBtn.setVisibility(View.GONE);
                this.mEmptyImage.setImageResource(R.drawable.follow_def);
                break;
            case NO_FOLLOWS:
                msg = mContext.getResources().getString(R.string.emptyview_no_follows);
                mEmptyBtn.setVisibility(View.GONE);
                this.mEmptyImage.setImageResource(R.drawable.fans_def);
                break;
            // INVISIBLE rather than GONE keeps the image's space in the layout; the login head and
            // register button are looked up only on first use.
            case NO_LOGIN_USERCENTER:
                this.mEmptyImage.setVisibility(View.INVISIBLE);
                msg = "登录后才能看到个人中心呦~";
                if(mEmptyNoLoginHead == null) {
                    mEmptyNoLoginHead = findViewById(R.id.customempty_no_login_head);
                    mRegBtn = (Button) findViewById(R.id.customempty_btn_reg);
                    mRegBtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                }
                mEmptyNoLoginHead.setVisibility(View.VISIBLE);//空页面的登录注册
                mRegBtn.setVisibility(View.VISIBLE);//无账号？去注册（区域）
                mEmptyBtn.setText("登录");
                mEmptyBtn.setVisibility(View.VISIBLE);//页面主体登录按钮
                mEmptyBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                break;
            case NO_LOGIN:
                msg = "你还没有登录哦~";
                this.mEmptyImage.setImageResource(R.drawable.ic_no_order);
                mEmptyBtn.setVisibility(View.VISIBLE);
                mEmptyBtn.setText("登录");
                mEmptyBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                break;
            case NO_COLLECT:
                msg = mContext.getResources().getString(R.string.emptyview_no_collect);
                mEmptyBtn.setVisibility(View.GONE);
                break;
            case NO_CART:
                msg = mContext.getResources().getString(R.string.emptyview_no_cart);
                mEmptyBtn.setVisibility(View.GONE);
                break;
            case NO_SHOP:
                msg = mContext.getResources().getString(R.string.emptyview_no_shop);
                mEmptyBtn.setVisibility(View.GONE);
                break;
            case NO_ORDER:
                msg = mContext.getResources().getString(R.string.emptyview_no_order);
                mEmptyBtn.setVisibility(View.GONE);
                break;
            case NO_MESSAGE:
                msg = mContext.getResources().getString(R.string.emptyview_no_message);
                mEmptyBtn.setVisibility(View.GONE);
                break;
            // Both text and image are touched here, with the image GONE so its space collapses.
            // After one click the button shows a thank-you text and stops taking clicks, so later
            // taps do nothing.
            case NO_BOOK_SUGGEST:
                msg = mContext.getResources().getString(R.string.emptyview_no_search_book);
                mEmptyText.setVisibility(View.VISIBLE);
                mEmptyBtn.setVisibility(View.GONE);
                mEmptyImage.setVisibility(View.GONE);
                if (mSuggestBtn==null)mSuggestBtn = (Button) findViewById(R.id.customempty_btn_suggest_book11);
                mSuggestBtn.setVisibility(View.VISIBLE);
                mSuggestBtn.setText("建议商家采购此书");
                mSuggestBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mSuggestBtn.setText("感谢您的建议！");
                        mSuggestBtn.setClickable(false);
                        Map<String, String> paramMap = new HashMap<String, String>();
                        paramMap.put("content",extraMsg);
                    }

                });
                break;
            // Hides image, text and button together; msg stays empty.
            case NO_VIEW://隐藏空布局的图片、文字和按钮
                mEmptyBtn.setVisibility(View.GONE);
                mEmptyImage.setVisibility(View.GONE);
                mEmptyText.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        // Applied after the switch, so every type, including NO_VIEW and unknown ones, overwrites
        // the previous text.
        mEmptyText.setText(msg);
    }
    /**
     * Called from the scroll listener; not called again until isLoadingData is cleared by
     * refreshComplete or a data change.
     */
    public interface OnLoadMoreListener {
        void loadMore();
    }

    /**
     * Values are not contiguous; setEmptyViewType matches by value, so each must stay distinct.
     */
    public static final int LOADING = 0;
    public static final int NO_DATA = 1;
    public static final int NO_NETWORK = 2;
    public static final int NO_LOGIN_USERCENTER = 3;
    public static final int NO_LOGIN = 4;
    public static final int NO_COLLECT = 5;
    public static final int NO_CART = 6;
    public static final int NO_SHOP = 18;
    public static final int NO_ORDER = 7;
    public static final int NO_MESSAGE = 19;
    public static final int NO_FANS = 23;
    public static final int NO_FOLLOWS = 24;
    public static final int NO_BOOK_SUGGEST = 21;
    public static final int NO_VIEW = 22;

    public OnReloadListener getOnReloadListener() {
        return mOnReloadListener;
    }

    /**
     * 重新加载按钮的点击事件
     */
    public void setOnReloadListener(OnReloadListener onReloadListener) {
        // Read only by the NO_NETWORK button; null makes that button fall back to autoRefresh.
        this.mOnReloadListener = onReloadListener;
    }

    /**
     * Replaces the default autoRefresh for the NO_NETWORK reload button when set.
     */
    public interface OnReloadListener {
        void onReload();
    }
}
