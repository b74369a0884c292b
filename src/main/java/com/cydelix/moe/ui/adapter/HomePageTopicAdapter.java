/*
 * Lists topics on the home page, with one item_home_page_topic row for each TopicModel in the base
 * adapter's items. Each bind writes the title, a friendly publish time, and the like and comment
 * counts through ResourceUtil. A tap opens the post detail screen for that topic's id through
 * UIHelper.
 */
package com.cydelix.moe.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtanix.library.ui.dmrecyclerview.BaseRecycleAdapter;
import com.ixtanix.library.utils.ResourceUtil;
import com.ixtanix.library.utils.TimeUtils;
import com.cydelix.moe.R;
import com.cydelix.moe.ui.model.TopicModel;
import com.cydelix.moe.utils.UIHelper;

/**
 * 首页主题 <br>
 */
public class HomePageTopicAdapter extends BaseRecycleAdapter {

    private Activity activity;

    public HomePageTopicAdapter(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder customCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the inflater from BaseRecycleAdapter. Every view type gets this same row layout.
        return new ViewHolder(inflater.inflate(R.layout.item_home_page_topic, parent, false));
    }

    @Override
    public void customBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // Final so the click listener below captures the topic of this particular bind.
        final TopicModel topicModel = ((TopicModel) items.get(position));

        ResourceUtil.setTextViewText(viewHolder.tv_topic_title, topicModel.getTitle());
        ResourceUtil.setTextViewText(viewHolder.tv_topic_publish_time, TimeUtils.friendly_time(topicModel.getTime()));
        ResourceUtil.setTextViewText(viewHolder.tv_like_count, topicModel.getLikeCount());
        ResourceUtil.setTextViewText(viewHolder.tv_comment_count, topicModel.getCommentCount());

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the topic captured at bind time. Rebinding the holder swaps in a listener
                // for the new topic.
                UIHelper.showPostsDetailActivity(activity, null, 2, topicModel.getId());
            }
        });

    }

    /**
     * Static, so a holder keeps no reference to the adapter.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder {

        View itemView;
        TextView tv_topic_title;
        TextView tv_topic_publish_time;
        TextView tv_like_count;
        TextView tv_comment_count;

        public ViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;
            this.tv_topic_title = (TextView) itemView.findViewById(R.id.tv_topic_title);
            this.tv_topic_publish_time = (TextView) itemView.findViewById(R.id.tv_topic_publish_time);
            this.tv_like_count = (TextView) itemView.findViewById(R.id.tv_like_count);
            this.tv_comment_count = (TextView) itemView.findViewById(R.id.tv_comment_count);

        }
    }
}
