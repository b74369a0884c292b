/*
 * Shows search results as a list of post titles, one PostsModel per row taken from the base
 * adapter's items; tapping a row opens the detail screen for that post's id.
 */
package com.cydelix.moe.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtanix.library.ui.dmrecyclerview.BaseRecycleAdapter;
import com.ixtanix.library.utils.ResourceUtil;
import com.cydelix.moe.R;
import com.cydelix.moe.ui.model.PostsModel;
import com.cydelix.moe.utils.UIHelper;

public class SearchAdapter extends BaseRecycleAdapter {
    private Activity mActivity;

    public SearchAdapter(Activity activity) {
        super(activity);
        mActivity = activity;
    }

    @Override
    public RecyclerView.ViewHolder customCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mActivity.getLayoutInflater().inflate(R.layout.item_search, parent, false));
    }

    @Override
    public void customBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        final PostsModel postsModel = (PostsModel) items.get(position);
        ResourceUtil.setTextViewText(viewHolder.tv_posts_title, postsModel.getTitle());
        // Set on each bind so the listener captures the post of the current row, not one a reused
        // holder showed before.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes null, 2 and the id, as TopicAdapter does, but without its empty-id check.
                UIHelper.showPostsDetailActivity(mActivity, null, 2, postsModel.getId());
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        TextView tv_posts_title;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            tv_posts_title = (TextView) itemView.findViewById(R.id.tv_posts_title);
        }
    }
}
