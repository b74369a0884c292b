/*
 * Adapts one list of DisplayableItem to a RecyclerView, with the optional header, footer and
 * load-more rows kept as marker items inside the same list as the content. Because the markers
 * live in items, every position and count includes them. getItemViewType maps each marker to a
 * private type. onCreateViewHolder returns the single prebuilt holder for the header or footer,
 * inflates a fresh row for load-more, and hands every other type to the subclass's
 * customCreateViewHolder and customBindViewHolder. The add methods insert around the header and
 * the trailing markers, and every change ends with a full notifyDataSetChanged.
 */
package com.ixtanix.library.ui.dmrecyclerview;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixtanix.library.R;
import com.ixtanix.library.ui.dmrecyclerview.item.DisplayableItem;
import com.ixtanix.library.ui.dmrecyclerview.item.FooterViewItem;
import com.ixtanix.library.ui.dmrecyclerview.item.HeadViewItem;
import com.ixtanix.library.ui.dmrecyclerview.item.LoadMoreItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 类型为DisplayableItem 的统一适配器.目前带有 headview,footviews,loadmore.
 * <p/>
 * （1）getitemViewType应该在对应的位置上返回对应的 type，通过 items
 * <p/>
 * （2）onCreateViewHolder 中增加判断
 */
public abstract class BaseRecycleAdapter extends RecyclerView.Adapter {
    /**
     * Content rows report 1002 unless a subclass overrides getItemViewType; the other three values
     * are routed away from customCreateViewHolder.
     */
    private static final int TYPE_LOAD_MORE = 1001;
    private static final int TYPE_ITEM = 1002;
    private static final int TYPE_HEAD = 1003;
    private static final int TYPE_FOOTER = 1004;
    //头部
    private HeadViewHolder headViewHolder;
    //脚
    private FooterViewHolder footerViewHolder;
    //头是否存在
    private boolean isAddHead = false;
    //脚步是否存在
    private boolean isAddFooter = false;
    //数据集合
    protected List<DisplayableItem> items = new ArrayList<>();
    //layoutInflater
    protected LayoutInflater inflater;

    /**
     * @param activity Activity 对象
     */
    public BaseRecycleAdapter(Activity activity) {
        inflater = activity.getLayoutInflater();
    }

    @Override
    public int getItemCount() {
        // Counts the header, footer and load-more markers as well as the content.
        return items.size();
    }

    //index 位置的对应的数据
    public DisplayableItem getItem(int position) {
        return items.get(position);
    }

    //返回数据源
    public List<DisplayableItem> getItems() {
        // Returns the live list, so a caller that changes it directly must call a notify method
        // itself.
        return items;
    }

    //移除指定的数据
    public void remove(int position) {
        // An index at or past the size is ignored, but notify still runs. Unlike the indexed adds,
        // this index is raw and is not shifted past the header.
        if (items.size() > position)
            items.remove(position);
        notifyDataSetChanged();
    }

    //移除全部数据
    public void removeAll() {
        // Clears everything, then adds back only the header and footer markers, so [Head, A, B,
        // Footer] becomes [Head, Footer] and any LoadMoreItem is dropped.
        items.clear();
        //如果添加了头部
        if (isAddHead) {
            DisplayableItem displayableItem = new HeadViewItem();
            items.add(0, displayableItem);
        }
        //如果添加了脚部
        if (isAddFooter) {
            DisplayableItem displayableItem = new FooterViewItem();
            items.add(items.size(), displayableItem);
        }
        notifyDataSetChanged();
    }

    //移除指定的数据集合
    public void removeAll(List<DisplayableItem> items) {
        // Removes by equals, so marker items in the given list are removed too and the head and
        // footer flags are left unchanged.
        this.items.removeAll(items);
        notifyDataSetChanged();
    }

    //添加一条数据
    public void add(DisplayableItem displayableItem) {
        // A new item goes in before a trailing LoadMoreItem, so the load-more row stays last, and
        // (unless it is a LoadMoreItem itself) before a trailing footer, so the footer stays last.
        if (items.size() > 0 && (items.get(items.size() - 1) instanceof LoadMoreItem || (isAddFooter
                && items.get(items.size() - 1) instanceof FooterViewItem && !(displayableItem instanceof LoadMoreItem))))
            items.add(items.size() - 1, displayableItem);
        else
            items.add(displayableItem);
        notifyDataSetChanged();
    }

    //在指定的位置添加一条数据
    public void add(int location, DisplayableItem displayableItem) {
        // location counts content only, so with a header add(0, x) goes in at index 1.
        if (isAddHead)
            location = location + 1;
        // A location at the very end goes before a trailing LoadMoreItem: [Head, A, LoadMore] with
        // add(1, B) gives location 2, then 3 equals the size, so B goes in at 2, giving [Head, A,
        // B, LoadMore]. A trailing footer is not checked here.
        if (items.size() > 0 && location == items.size() && items.get(items.size() - 1) instanceof LoadMoreItem)
            items.add(location - 1, displayableItem);
        else
            items.add(location, displayableItem);
        notifyDataSetChanged();
    }

    //添加全部的数据
    public void addAll(List<DisplayableItem> displayableItems) {
        // The whole list goes in before a trailing load-more or footer marker; unlike add, it does
        // not check whether the added items are LoadMoreItems themselves.
        if (items.size() > 0 && (items.get(items.size() - 1) instanceof LoadMoreItem
                || (isAddFooter && items.get(items.size() - 1) instanceof FooterViewItem)))
            items.addAll(items.size() - 1, displayableItems);
        else
            items.addAll(displayableItems);
        notifyDataSetChanged();
    }

    //在指定的位置添加全部的数据
    public void addAll(int location, List<DisplayableItem> displayableItems) {
        // This applies only the header shift and no trailing-marker check; a shifted location past
        // the size throws IndexOutOfBoundsException from ArrayList.addAll.
        if (isAddHead) {
            location = location + 1;
        }
        items.addAll(location, displayableItems);
        notifyDataSetChanged();
    }

    //设置headview
    public void setHeadView(View view) {
        // Inserts a marker at index 0 on each call and builds the holder that onCreateViewHolder
        // returns for TYPE_HEAD.
        DisplayableItem displayableItem = new HeadViewItem();
        items.add(0, displayableItem);
        headViewHolder = new HeadViewHolder(view);
        isAddHead = true;
        notifyDataSetChanged();
    }

    //添加foot view
    public void setFooterView(View view) {
        // Appends the marker at the current end; later add and addAll calls place content before
        // it while it is the last item.
        DisplayableItem displayableItem = new FooterViewItem();
        items.add(items.size(), displayableItem);
        footerViewHolder = new FooterViewHolder(view);
        isAddFooter = true;
        notifyDataSetChanged();
    }

    //根据不同的item ，设置不同的type
    @Override
    public int getItemViewType(int position) {
        int type;
        // The header is found by position 0 and the flag, not by the item's class.
        if (position == 0 && isAddHead)
            type = TYPE_HEAD;
        else if (items.get(position) instanceof LoadMoreItem)
            type = TYPE_LOAD_MORE;
        else if (items.get(position) instanceof FooterViewItem) {
            // A FooterViewItem counts as an ordinary content row unless setFooterView has been
            // called.
            if (isAddFooter)
                type = TYPE_FOOTER;
            else type = TYPE_ITEM;
        } else
            type = TYPE_ITEM;
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == TYPE_LOAD_MORE) {
            // Load-more rows are inflated fresh for each holder RecyclerView asks for, unlike the
            // single header and footer holders.
            holder = new LoadMoreViewHolder(inflater.inflate(R.layout.item_moudle_loadmore, parent, false));
        } else if (viewType == TYPE_HEAD) {
            holder = headViewHolder;
        } else if (viewType == TYPE_FOOTER) {
            holder = footerViewHolder;
        } else {
            holder = customCreateViewHolder(parent, viewType);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof LoadMoreViewHolder) {
            LoadMoreViewHolder vh = (LoadMoreViewHolder) holder;
            // The cast relies on getItemViewType giving TYPE_LOAD_MORE only where the item is a
            // LoadMoreItem.
            LoadMoreItem loadMoreItem = (LoadMoreItem) items.get(position);
            // A null or empty name leaves whatever text the view already shows.
            if (!TextUtils.isEmpty(loadMoreItem.getName())) {
                vh.mLoadmoreText.setText(loadMoreItem.getName());
            }
            vh.mLlClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            // Each LoadMoreItem decides whether the progress bar is shown, so one row can show
            // text alone.
            if (loadMoreItem.getIsHideProgress())
                vh.mProgressBar.setVisibility(View.GONE);
            else
                vh.mProgressBar.setVisibility(View.VISIBLE);
        } else if (holder instanceof HeadViewHolder) {
        } else if (holder instanceof FooterViewHolder) {
        } else {
            // The subclass gets the raw adapter position, header included, so with a header the
            // first content row arrives as 1; getItem(position) returns the matching item.
            customBindViewHolder(holder, position);
        }
    }

    //加载更多的ViewHolder
    static class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        private TextView mLoadmoreText;
        private ProgressBar mProgressBar;
        private LinearLayout mLlClick;

        public LoadMoreViewHolder(View itemView) {
            super(itemView);
            mLoadmoreText = (TextView) itemView.findViewById(R.id.tv_text_loadmore);
            mProgressBar = (ProgressBar) itemView.findViewById(R.id.progressbar);
            mLlClick = (LinearLayout) itemView.findViewById(R.id.rl_item_loadmore);
        }
    }

    //头部的viewHolderView
    static class HeadViewHolder extends RecyclerView.ViewHolder {
        public HeadViewHolder(View itemView) {
            super(itemView);
        }
    }

    //底部的ViewHolderView
    static class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    //内容View-------------------------------------------------------------
    public abstract RecyclerView.ViewHolder customCreateViewHolder(ViewGroup parent, int viewType);

    /**
     * Called only for positions that are not load-more, header or footer markers.
     */
    public abstract void customBindViewHolder(RecyclerView.ViewHolder holder, int position);
}
