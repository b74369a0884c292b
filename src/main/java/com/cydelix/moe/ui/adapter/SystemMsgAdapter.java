/*
 * Lists system messages: each row shows one SystemMsgModel from the base adapter's items with its
 * image, title, relative time and content. Binding here only fills in views and sets no click
 * listeners.
 */
package com.cydelix.moe.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtanix.library.manager.ImageLoaderManager;
import com.ixtanix.library.ui.CircleImageView;
import com.ixtanix.library.ui.dmrecyclerview.BaseRecycleAdapter;
import com.ixtanix.library.utils.ResourceUtil;
import com.ixtanix.library.utils.TimeUtils;
import com.cydelix.moe.R;
import com.cydelix.moe.ui.model.SystemMsgModel;

/**
 * 类描述：系统消息
 */

public class SystemMsgAdapter extends BaseRecycleAdapter {

    private Activity mActivity;

    public SystemMsgAdapter(Activity activity) {
        super(activity);
        mActivity = activity;
    }

    @Override
    public RecyclerView.ViewHolder customCreateViewHolder(ViewGroup parent, int viewType) {
        // Each row is inflated from item_system_msg; viewType is not used.
        return new ViewHolder(mActivity.getLayoutInflater().inflate(R.layout.item_system_msg, parent, false));
    }

    @Override
    public void customBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        SystemMsgModel msgModel = (SystemMsgModel) items.get(position);
        // Every field is written on each bind, so a reused holder keeps nothing of the previous
        // message; avatar_def is the placeholder for the image load.
        ImageLoaderManager.getInstances().loadImage(msgModel.getImageUrl(), viewHolder.headImage, R.drawable.avatar_def);
        ResourceUtil.setTextViewText(viewHolder.tv_msg_title, msgModel.getTitle());
        // The raw time goes through TimeUtils.friendly_time and is shown as the relative string it
        // returns.
        ResourceUtil.setTextViewText(viewHolder.tv_msg_time, TimeUtils.friendly_time(msgModel.getTime()));
        ResourceUtil.setTextViewText(viewHolder.id_msg_content, msgModel.getContent());
    }

    /**
     * Looks up the four child views once per holder; the ids must exist in item_system_msg.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        CircleImageView headImage; // 头像
        TextView tv_msg_title; // 消息标题
        TextView tv_msg_time; // 消息时间
        TextView id_msg_content; // 消息内容


        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            headImage = (CircleImageView) itemView.findViewById(R.id.id_msg_item_head);
            tv_msg_title = (TextView) itemView.findViewById(R.id.tv_msg_title);
            tv_msg_time = (TextView) itemView.findViewById(R.id.tv_msg_time);
            id_msg_content = (TextView) itemView.findViewById(R.id.id_msg_content);
        }
    }
}
