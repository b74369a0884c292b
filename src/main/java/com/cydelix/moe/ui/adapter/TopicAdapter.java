/*
 * Lists topics: each row shows one TopicModel from the base adapter's items with a status marker,
 * category, title, publish time, like and comment counts, and opens the post's detail screen on
 * tap. The marker is picked by a fixed priority, and each view is set on every bind so recycled
 * holders show only the current topic.
 */
package com.cydelix.moe.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtanix.library.ui.dmrecyclerview.BaseRecycleAdapter;
import com.ixtanix.library.utils.ConvertUtils;
import com.ixtanix.library.utils.ResourceUtil;
import com.ixtanix.library.utils.TimeUtils;
import com.cydelix.moe.R;
import com.cydelix.moe.ui.model.TopicModel;
import com.cydelix.moe.utils.UIHelper;

public class TopicAdapter extends BaseRecycleAdapter {

    private Activity activity;

    public TopicAdapter(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder customCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the base class's inflater field rather than the activity's inflater.
        return new ViewHolder(inflater.inflate(R.layout.item_topic, parent, false));
    }

    @Override
    public void customBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        final TopicModel topicModel = (TopicModel) items.get(position);

        // At most one marker, by priority: great == 1 wins, then top == 1, then a time within 24
        // hours; e.g. a topic with great 0, top 1 and a recent time shows the top icon, not the
        // new one. Anything else hides the marker.
        int great = ConvertUtils.getIntFromObject(topicModel.getGreat());
        if (great == 1) { // 热门
            viewHolder.iv_marker.setVisibility(View.VISIBLE);
            viewHolder.iv_marker.setImageResource(R.drawable.topic_hot_icon);
        } else {
            int top = ConvertUtils.getIntFromObject(topicModel.getTop());
            if (top == 1) { // 置顶
                viewHolder.iv_marker.setVisibility(View.VISIBLE);
                viewHolder.iv_marker.setImageResource(R.drawable.topic_top_icon);
            } else {
                // Reached only when neither flag is 1; TimeUtils.within24Hours decides on the
                // new-topic icon from the raw time string.
                boolean within24Hours = TimeUtils.within24Hours(topicModel.getTime());
                if (within24Hours) { // 新帖
                    viewHolder.iv_marker.setVisibility(View.VISIBLE);
                    viewHolder.iv_marker.setImageResource(R.drawable.topic_newtopic_icon);
                } else {  // 普通帖
                    viewHolder.iv_marker.setVisibility(View.GONE);
                }
            }
        }

        ResourceUtil.setTextViewText(viewHolder.tv_topic_category, topicModel.getCategory());
        ResourceUtil.setTextViewText(viewHolder.tv_topic_title, topicModel.getTitle());

        // An empty or null time shows blank text instead of being passed to friendly_time; the
        // text is still set so a reused holder drops the old time.
        if (!TextUtils.isEmpty(topicModel.getTime())) {
            ResourceUtil.setTextViewText(viewHolder.tv_topic_publish_time, TimeUtils.friendly_time(topicModel.getTime()));
        } else {
            ResourceUtil.setTextViewText(viewHolder.tv_topic_publish_time, "");
        }
        ResourceUtil.setTextViewText(viewHolder.tv_like_count, topicModel.getLikeCount());
        ResourceUtil.setTextViewText(viewHolder.tv_comment_count, topicModel.getCommentCount());
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String post_id = topicModel.getId();
                // A row whose post id is null or empty does nothing on tap.
                if (!TextUtils.isEmpty(post_id)) {
                    UIHelper.showPostsDetailActivity(activity, null, 2, post_id);
                }
            }
        });
    }

    /**
     * Caches the row's views once per holder; the ids must exist in item_topic.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        ImageView iv_marker;
        TextView tv_topic_category;
        TextView tv_topic_title;
        TextView tv_topic_publish_time;
        TextView tv_like_count;
        TextView tv_comment_count;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            iv_marker = (ImageView) itemView.findViewById(R.id.iv_marker);
            tv_topic_category = (TextView) itemView.findViewById(R.id.tv_topic_category);
            tv_topic_title = (TextView) itemView.findViewById(R.id.tv_topic_title);
            tv_topic_publish_time = (TextView) itemView.findViewById(R.id.tv_topic_publish_time);
            tv_like_count = (TextView) itemView.findViewById(R.id.tv_like_count);
            tv_comment_count = (TextView) itemView.findViewById(R.id.tv_comment_count);
        }
    }
}
