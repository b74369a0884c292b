/*
 * Lists message conversations, with one item_my_msg row for each MyMsgModel, and offers a
 * multi-select edit mode with checkboxes. Selection is stored in selectedItems, keyed by adapter
 * position, and survives rebinding. setShowCheckBox switches the mode on or off and rebinds every
 * row. A checkbox tap flips that row's state and posts a MsgSelectEvent saying whether every
 * message row is now selected. Tapping a row opens the chat with that conversation's user.
 */
package com.cydelix.moe.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixtanix.library.manager.ImageLoaderManager;
import com.ixtanix.library.ui.CircleImageView;
import com.ixtanix.library.ui.dmrecyclerview.BaseRecycleAdapter;
import com.ixtanix.library.ui.dmrecyclerview.item.HeadViewItem;
import com.ixtanix.library.utils.ResourceUtil;
import com.ixtanix.library.utils.TimeUtils;
import com.cydelix.moe.R;
import com.cydelix.moe.event.Event;
import com.cydelix.moe.ui.model.MyMsgModel;
import com.cydelix.moe.utils.UIHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 消息 <br>
 */
public class MyMsgAdapter extends BaseRecycleAdapter {

    private Activity mActivity;

    /**
     * Holds only selected positions. switchSelectedState deletes a key instead of storing false,
     * so size() is the selected count and the keys are the selected positions.
     */
    private SparseBooleanArray selectedItems;
    private boolean isShowCheckBox = false;

    public MyMsgAdapter(Activity activity) {
        super(activity);
        this.mActivity = activity;
        selectedItems = new SparseBooleanArray();
    }

    public boolean isSelected(int pos) {
        // Builds the whole list of selected positions on each call.
        return getSelectedItems().contains(pos);
    }

    public void switchSelectedState(int position) {
        // Example: selecting position 3 stores 3 → true, and tapping it again removes key 3, so
        // the count goes back to its earlier value.
        if (selectedItems.get(position, false)) {
            selectedItems.delete(position);
        } else {
            selectedItems.put(position, true);
        }
        // Rebinds only that row, so its checkbox shows the new state.
        notifyItemChanged(position);
    }

    public void clearSelectedState() {
        // The positions are copied before clearing so that each row that was selected can still be
        // refreshed afterwards.
        List<Integer> selection = getSelectedItems();
        selectedItems.clear();
        for (int i : selection) {
            notifyItemChanged(i);
        }
    }
    //全选
    public void setSelectedAll() {
        // Selects the message rows only, so the head and a load-more row are never selected.
        for (int i = 1; i < items.size(); i++) {
            if (items.get(i) instanceof MyMsgModel) {
                selectedItems.put(i, true);
            }
        }
        notifyDataSetChanged();
    }

    //消息条数
    public int getMsgCount() {
        // Counts only MyMsgModel items, so the head and any other row types are left out.
        int count = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof MyMsgModel) {
                count++;
            }
        }
        return count;
    }

    public void clearSelectedAll() {
        // Clears without notifying, so bound rows keep their checks until they are next rebound.
        selectedItems.clear();
    }

    public void clearSelectedAllChanged() {
        // Clears and then rebinds every row, so all checkboxes show as unchecked at once.
        selectedItems.clear();
        notifyDataSetChanged();
    }


    public void setShowCheckBox(boolean showCheckBox) {
        isShowCheckBox = showCheckBox;
        notifyDataSetChanged();
    }


    public int getSelectedItemCount() {
        return selectedItems.size();
    }


    public List<Integer> getSelectedItems() {
        // Keys come back in ascending position order because SparseBooleanArray keeps them sorted.
        // This local list hides the inherited items field inside the method.
        List<Integer> items = new ArrayList<>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            items.add(selectedItems.keyAt(i));
        }
        return items;
    }

    @Override
    public RecyclerView.ViewHolder customCreateViewHolder(ViewGroup parent, int viewType) {

        return new ViewHolder(mActivity.getLayoutInflater().inflate(R.layout.item_my_msg, parent, false));
    }


    @Override
    public void customBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // Head rows are not bound here. Every other item has to be a MyMsgModel for the cast below
        // to work.
        if (!(items.get(position) instanceof HeadViewItem)) {

            final MyMsgModel myMsgModel = (MyMsgModel) items.get(position);

            ImageLoaderManager.getInstances().loadImage(myMsgModel.getImageUrl(), viewHolder.civ_avatar, R.drawable.avatar_def);
            ResourceUtil.setTextViewText(viewHolder.tv_friend_nickname, myMsgModel.getUserName());
            ResourceUtil.setTextViewText(viewHolder.tv_msg_time, TimeUtils.friendly_time(myMsgModel.getTime()));

            if (!isShowCheckBox) {
                // A hidden checkbox may keep a listener from an earlier bind, but a GONE view gets
                // no clicks.
                viewHolder.mCheckBox.setVisibility(View.GONE);
            } else {
                // The checked state is set on every bind because a recycled holder may still be
                // checked from another row.
                if (isSelected(position)) {
                    viewHolder.mCheckBox.setChecked(true);
                } else {
                    viewHolder.mCheckBox.setChecked(false);
                }
                viewHolder.mCheckBox.setVisibility(View.VISIBLE);
                viewHolder.mCheckBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the position captured when this row was bound.
                        MyMsgAdapter.this.switchSelectedState(position);
                        // Only message rows are selected, so "all selected" means the count
                        // equals the number of message rows.
                        if (getSelectedItemCount() == getMsgCount()) {
                            EventBus.getDefault().post(new Event.MsgSelectEvent(true));
                        } else {
                            EventBus.getDefault().post(new Event.MsgSelectEvent(false));

                        }
                    }
                });
            }
            // Opens the chat using the uid and user name of the conversation captured at bind
            // time.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UIHelper.showChatActivity(mActivity, myMsgModel.getUid(), myMsgModel.getUserName());
                }
            });
        }

    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        View itemView;

        CheckBox mCheckBox;
        CircleImageView civ_avatar;
        TextView tv_friend_nickname;
        TextView tv_msg_time;

        public ViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;
            mCheckBox = (CheckBox) itemView.findViewById(R.id.checkbox_item_edit);
            civ_avatar = (CircleImageView) itemView.findViewById(R.id.civ_avatar);
            tv_friend_nickname = (TextView) itemView.findViewById(R.id.tv_friend_nickname);
            tv_msg_time = (TextView) itemView.findViewById(R.id.tv_msg_time);
        }

    }
}
