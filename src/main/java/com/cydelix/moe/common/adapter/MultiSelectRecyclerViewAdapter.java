/*
 * RecyclerView adapter of strings with multiple selection. A row tap only reports its position to
 * the ClickListener. Selection changes only through switchSelectedState, which flips one position
 * and redraws that row, and getSelectedItemsText joins the chosen texts.
 */
package com.cydelix.moe.common.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelix.moe.R;

import java.util.List;

public class MultiSelectRecyclerViewAdapter extends RecyclerView.Adapter<MultiSelectRecyclerViewAdapter.ViewHolder> {

    private List<String> mList;
    private ClickListener clickListener;
    /**
     * Holds only selected positions, each mapped to true; deselected ones are deleted, so size()
     * is the selected count and keys stay in ascending position order.
     */
    private SparseBooleanArray selectedItems = new SparseBooleanArray();

    public MultiSelectRecyclerViewAdapter(List<String> list, Context context) {
        this.mList = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_multi_selected, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mTvSelect.setText(mList.get(position));
        // Rows are recycled, so visibility is set in both cases; otherwise a reused view could
        // keep another row's check mark.
        holder.mIvSelect.setVisibility(selectedItems.get(position, false) ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // Read at tap time instead of capturing position, so the index stays right
                    // after items move; it can be NO_POSITION (-1) while a layout is pending.
                    clickListener.onItemClicked(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList != null ? mList.size() : 0;
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void switchSelectedState(int position) {
        if (selectedItems.get(position, false)) {
            selectedItems.delete(position);
        } else {
            selectedItems.put(position, true);
        }
        notifyItemChanged(position);
    }

    public int getSelectedItemCount() {
        return selectedItems.size();
    }

    /**
     * The selected texts in list order, joined with "/" (the form MultiSelectActivity splits).
     */
    public String getSelectedItemsText() {
        StringBuilder text = new StringBuilder();
        // Keys come out ascending, so selecting position 3 then 0 over [a, x, y, b] yields "a/b"
        // whatever the tap order; no selection yields an empty string.
        for (int i = 0; i < selectedItems.size(); i++) {
            if (i > 0) {
                text.append('/');
            }
            text.append(mList.get(selectedItems.keyAt(i)));
        }
        return text.toString();
    }

    public interface ClickListener {
        void onItemClicked(int position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTvSelect;
        ImageView mIvSelect;

        ViewHolder(View view) {
            super(view);
            mTvSelect = (TextView) view.findViewById(R.id.tv_options_select);
            mIvSelect = (ImageView) view.findViewById(R.id.iv_options_select);
        }
    }
}
