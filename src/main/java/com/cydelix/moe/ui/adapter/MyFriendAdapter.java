/*
 * Lists users on the friends screens, with one item_my_friend row for each UserModel showing the
 * avatar, name, space-joined tags and a follow button. The mode set through setType decides what
 * the button does. In mode 0 it follows each user's follow state, and in any other mode it always
 * offers to unfollow. Button taps post FriendFollowEvent or FriendCancelFollowEvent on the default
 * EventBus with the row position, the mode and the user, and subscribers make the actual follow
 * change.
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
import com.cydelix.moe.R;
import com.cydelix.moe.event.Event;
import com.cydelix.moe.ui.model.UserModel;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 我的好友 <br>
 */
public class MyFriendAdapter extends BaseRecycleAdapter {

    private Activity mActivity;

    /**
     * Defaults to 0 until setType is called. It is read at bind time, so rows bound before a
     * change keep their old button until they are rebound.
     */
    private int type;

    public MyFriendAdapter(Activity activity) {
        super(activity);
        this.mActivity = activity;
    }

    /**
     * Only stores the mode and does not refresh rows that are already bound.
     */
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public RecyclerView.ViewHolder customCreateViewHolder(ViewGroup parent, int viewType) {

        return new ViewHolder(mActivity.getLayoutInflater().inflate(R.layout.item_my_friend, parent, false));
    }

    @Override
    public void customBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // Final so the click listeners capture this row's user, along with the final position.
        final UserModel userModel = (UserModel) items.get(position);

        ImageLoaderManager.getInstances().loadImage(userModel.getAvatar(), viewHolder.civ_avatar, R.drawable.avatar_def);
        ResourceUtil.setTextViewText(viewHolder.tv_friend_title, userModel.getName());

        // A null or empty tag list clears the tag view's text.
        setTag(viewHolder.tv_friend_tag, userModel.getTags());


        int followState = userModel.getFollowState();
        // In mode 0, followState 1 means the user is already followed: the button reads
        // friend_followed and a tap asks to cancel. Any other state makes it read
        // friend_following, and a tap asks to follow.
        if (type == 0) {
            if (followState == 1) {
                viewHolder.tv_follow.setText(ResourceUtil.getString(R.string.friend_followed));
                viewHolder.tv_follow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventBus.getDefault().post(new Event.FriendCancelFollowEvent(position, type, userModel));
                    }
                });
            } else {
                viewHolder.tv_follow.setText(ResourceUtil.getString(R.string.friend_following));
                viewHolder.tv_follow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventBus.getDefault().post(new Event.FriendFollowEvent(position, type, userModel));
                    }
                });
            }
        } else {
            // Outside mode 0, every row is treated as followed, whatever followState holds.
            viewHolder.tv_follow.setText(ResourceUtil.getString(R.string.friend_followed));
            viewHolder.tv_follow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new Event.FriendCancelFollowEvent(position, type, userModel));
                }
            });
        }
    }

    /**
     * Joins tags with single spaces and leaves no trailing separator. For example, ["cat", "art",
     * "game"] becomes "cat art game".
     */
    private void setTag(TextView tv_tag, List<String> tagList) {

        if (tagList != null && tagList.size() > 0) {
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < tagList.size(); i++) {
                // Every element except the last gets a space after it.
                if (i != tagList.size() - 1) {
                    stringBuilder.append(tagList.get(i)).append(" ");
                } else {
                    stringBuilder.append(tagList.get(i));
                }
            }
            tv_tag.setText(stringBuilder.toString());
        } else {
            tv_tag.setText("");
        }

    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        View itemView;
        CircleImageView civ_avatar;
        TextView tv_friend_title;
        TextView tv_friend_tag;
        TextView tv_follow;

        public ViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;
            civ_avatar = (CircleImageView) itemView.findViewById(R.id.civ_avatar);
            tv_friend_title = (TextView) itemView.findViewById(R.id.tv_friend_title);
            tv_friend_tag = (TextView) itemView.findViewById(R.id.tv_friend_tag);
            tv_follow = (TextView) itemView.findViewById(R.id.tv_follow);

        }
    }
}
