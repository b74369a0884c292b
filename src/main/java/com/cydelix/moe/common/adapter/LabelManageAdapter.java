/*
 * Lists text labels in a RecyclerView, with each row showing a label and a delete icon. The
 * adapter owns a list of strings that grows through addLabelModel or addLabelModels and shrinks
 * through removeLabelModel, and each of these calls a full notifyDataSetChanged. Tapping a row's
 * delete icon only reports that row's current adapter position to the ClickListener; removing the
 * label is left to the listener.
 */
package com.cydelix.moe.common.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelix.moe.R;

import java.util.ArrayList;
import java.util.List;

public class LabelManageAdapter extends RecyclerView.Adapter {

    private Context context;
    private LabelManageAdapter.ClickListener clickListener;
    private List<String> labelModels = new ArrayList<>();

    public LabelManageAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflating against the parent with attachToRoot false gives the row the RecyclerView's
        // layout params while leaving RecyclerView to attach it.
        View itemLayoutView = inflater.inflate(R.layout.item_label, parent, false);
        return new ViewHolder(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // onCreateViewHolder only ever creates this adapter's ViewHolder, so the cast holds.
        final ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.tv_label_title.setText(labelModels.get(position));
        viewHolder.iv_delete_label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // getAdapterPosition is read when the tap happens instead of using the bound
                    // position, so the index matches the list even if rows were inserted or
                    // removed since binding.
                    clickListener.onItemClicked(viewHolder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return labelModels != null ? labelModels.size() : 0;
    }

    public List<String> getLabelModels() {
        // Returns the live list; edits made through it skip notifyDataSetChanged, so the view does
        // not refresh until one of the adapter's own methods runs.
        return this.labelModels;
    }

    public void addLabelModel(String labelModel) {
        this.labelModels.add(labelModel);
        notifyDataSetChanged();
    }

    public void addLabelModels(List<String> labelModels) {
        // A null argument adds nothing but still triggers a refresh.
        if (labelModels != null) {
            this.labelModels.addAll(labelModels);
        }
        notifyDataSetChanged();
    }

    /**
     * 移除item
     *
     * @param position item的索引
     */
    public void removeLabelModel(int position) {
        // Removes by index, because an int argument selects remove(int); an index outside
        // 0..size-1 throws IndexOutOfBoundsException.
        labelModels.remove(position);
        notifyDataSetChanged();
    }

    public void setClickListener(LabelManageAdapter.ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ClickListener {
        void onItemClicked(int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View itemLayoutView;
        public TextView tv_label_title;
        public ImageView iv_delete_label;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            this.itemLayoutView = itemLayoutView;
            tv_label_title = (TextView) itemLayoutView.findViewById(R.id.tv_label_title);
            iv_delete_label = (ImageView) itemLayoutView.findViewById(R.id.iv_delete_label);
        }
    }
}
