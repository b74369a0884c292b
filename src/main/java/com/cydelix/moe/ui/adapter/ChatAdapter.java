/*
 * Renders a chat conversation in a RecyclerView, putting each MyMsgModel on the left or the right
 * depending on whether its uid matches the signed-in user's uid from UserManager. getItemViewType
 * picks the side, customCreateViewHolder inflates the matching layout, and customBindViewHolder
 * fills in the time, content and avatar. A tap on any message row goes out on the default EventBus
 * as a ChatViewClickEvent and is not handled here.
 */
package com.cydelix.moe.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtanix.library.manager.ImageLoaderManager;
import com.ixtanix.library.ui.CircleImageView;
import com.ixtanix.library.ui.dmrecyclerview.BaseRecycleAdapter;
import com.ixtanix.library.utils.TimeUtils;
import com.cydelix.moe.R;
import com.cydelix.moe.event.Event;
import com.cydelix.moe.manager.UserManager;
import com.cydelix.moe.ui.model.MyMsgModel;

import org.greenrobot.eventbus.EventBus;

/**
 * 聊天框适配器 <br>
 */
public class ChatAdapter extends BaseRecycleAdapter {

    /**
     * Kept so holders can be inflated with the activity's LayoutInflater.
     */
    private Activity mActivity;

    /**
     * View-type ids for messages from others (left) and from the signed-in user (right).
     * customCreateViewHolder checks only type_left, so any other id gets the right layout.
     */
    private int type_left = 1, type_right = 2;

    public ChatAdapter(Activity activity) {
        super(activity);
        this.mActivity = activity;
    }

    @Override
    public int getItemViewType(int position) {
        // Items that are not messages keep the base class's view type. Example: if the signed-in
        // uid is "42", a message with uid "7" gets type_left (1) and one with uid "42" gets
        // type_right (2).
        int type;
        if (items.get(position) instanceof MyMsgModel) {
            MyMsgModel itemData = (MyMsgModel) items.get(position);
            // The signed-in uid is the receiver of equals, so UserManager must hold a non-null uid
            // whenever a message row is laid out.
            if (!UserManager.getInstance().getUid().equals(itemData.getUid())) {
                type = type_left;
            } else {
                type = type_right;
            }
        } else {
            type = super.getItemViewType(position);
        }

        return type;
    }

    @Override
    public RecyclerView.ViewHolder customCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == type_left) {
            return new MessageLeftViewHolder(mActivity.getLayoutInflater().inflate(R.layout.item_msg_list_left, parent, false));
        } else {
            return new MessageRightViewHolder(mActivity.getLayoutInflater().inflate(R.layout.item_msg_list_right, parent, false));
        }
    }

    @Override
    public void customBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders are recycled, so each bind sets every view's state, visibility included, and
        // does not rely on what an earlier row left behind.
        if (holder instanceof MessageLeftViewHolder) {
            MessageLeftViewHolder viewHolder = (MessageLeftViewHolder) holder;
            MyMsgModel itemData = (MyMsgModel) items.get(position);

            // A null or empty time hides the time label and clears its text. Any other time is
            // shown as formatted by TimeUtils.friendly_time.
            if (!TextUtils.isEmpty(itemData.getTime())) {
                viewHolder.id_msg_item_time.setVisibility(View.VISIBLE);
                viewHolder.id_msg_item_time.setText(TimeUtils.friendly_time(itemData.getTime()));
            } else {
                viewHolder.id_msg_item_time.setText("");
                viewHolder.id_msg_item_time.setVisibility(View.GONE);
            }
            viewHolder.id_msg_item_content.setText(itemData.getContent());

            // This listener replaces the one from any earlier bind. The adapter only posts the
            // event, and subscribers decide what a tap does.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new Event.ChatViewClickEvent());
                }
            });

            // avatar_def is shown as the placeholder for the avatar.
            ImageLoaderManager.getInstances().loadImage(itemData.getImageUrl(), viewHolder.id_msg_item_avatar, R.drawable.avatar_def);

        } else {
            // Any holder that is not a MessageLeftViewHolder is bound as the right-hand one, which
            // matches customCreateViewHolder.
            MessageRightViewHolder viewHolder = (MessageRightViewHolder) holder;
            MyMsgModel itemData = (MyMsgModel) items.get(position);

            if (!TextUtils.isEmpty(itemData.getTime())) {
                viewHolder.id_msg_item_time.setVisibility(View.VISIBLE);
                viewHolder.id_msg_item_time.setText(TimeUtils.friendly_time(itemData.getTime()));
            } else {
                viewHolder.id_msg_item_time.setVisibility(View.GONE);
                viewHolder.id_msg_item_time.setText("");
            }
            viewHolder.id_msg_item_content.setText(itemData.getContent());

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new Event.ChatViewClickEvent());
                }
            });

            ImageLoaderManager.getInstances().loadImage(itemData.getImageUrl(), viewHolder.id_msg_item_avatar, R.drawable.avatar_def);
        }
    }

    /**
     * Caches the left layout's time, avatar and content views, so binding needs no findViewById
     * calls.
     */
    public class MessageLeftViewHolder extends RecyclerView.ViewHolder {

        View itemView;
        TextView id_msg_item_time;
        CircleImageView id_msg_item_avatar;
        TextView id_msg_item_content;

        public MessageLeftViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;

            id_msg_item_time = (TextView) itemView.findViewById(R.id.id_msg_item_time);
            id_msg_item_avatar = (CircleImageView) itemView.findViewById(R.id.id_msg_item_avatar);
            id_msg_item_content = (TextView) itemView.findViewById(R.id.id_msg_item_content);
        }

    }

    /**
     * Holds the same three views as the left holder, found by the same ids in the right-hand
     * layout.
     */
    public class MessageRightViewHolder extends RecyclerView.ViewHolder {

        View itemView;
        TextView id_msg_item_time;
        CircleImageView id_msg_item_avatar;
        TextView id_msg_item_content;

        public MessageRightViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;

            id_msg_item_time = (TextView) itemView.findViewById(R.id.id_msg_item_time);
            id_msg_item_avatar = (CircleImageView) itemView.findViewById(R.id.id_msg_item_avatar);
            id_msg_item_content = (TextView) itemView.findViewById(R.id.id_msg_item_content);
        }

    }
}
