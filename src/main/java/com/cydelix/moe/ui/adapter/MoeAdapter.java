/*
 * Shows a history of moe value entries, with one item_moe row for each MoeModel giving a title, a
 * formatted time and the value. The first row hides its separator line, so lines appear only
 * between entries.
 */
package com.cydelix.moe.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtanix.library.ui.dmrecyclerview.BaseRecycleAdapter;
import com.ixtanix.library.utils.ResourceUtil;
import com.ixtanix.library.utils.TimeUtils;
import com.cydelix.moe.R;
import com.cydelix.moe.ui.model.MoeModel;

/**
 * 萌值明细 <br>
 */
public class MoeAdapter extends BaseRecycleAdapter {

    private Activity mActivity;

    public MoeAdapter(Activity activity) {
        super(activity);
        this.mActivity = activity;
    }

    @Override
    public RecyclerView.ViewHolder customCreateViewHolder(ViewGroup parent, int viewType) {

        return new ViewHolder(mActivity.getLayoutInflater().inflate(R.layout.item_moe, parent, false));
    }

    @Override
    public void customBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        MoeModel moeModel = (MoeModel) items.get(position);
        // Example: position 0 hides tv_line, and positions 1 and above show it, so a separator
        // sits only above rows that follow another row.
        viewHolder.tv_line.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        String time = moeModel.getTime();
        ResourceUtil.setTextViewText(viewHolder.tv_moe_title, moeModel.getTitle());
        // The time must be a numeric timestamp string. A null or empty time shows blank text, and
        // a non-numeric one makes Long.parseLong throw NumberFormatException.
        ResourceUtil.setTextViewText(viewHolder.tv_moe_time, !TextUtils.isEmpty(time) ? TimeUtils.timestamp2String(Long.parseLong(time)) : "");
        // Appending an empty string turns the value into text for the TextView.
        ResourceUtil.setTextViewText(viewHolder.tv_moe, moeModel.getMoe() + "");
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        View itemView;
        TextView tv_line;
        TextView tv_moe_title;
        TextView tv_moe_time;
        TextView tv_moe;

        public ViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;
            tv_line = (TextView) itemView.findViewById(R.id.tv_line);
            tv_moe_title = (TextView) itemView.findViewById(R.id.tv_moe_title);
            tv_moe_time = (TextView) itemView.findViewById(R.id.tv_moe_time);
            tv_moe = (TextView) itemView.findViewById(R.id.tv_moe);

        }
    }
}
