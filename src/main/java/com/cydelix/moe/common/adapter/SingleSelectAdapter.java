/*
 * Backs a single-choice list of strings, where each row shows its text and a check icon that is
 * visible only on the selected row. The selection lives in a SparseBooleanArray keyed by position.
 * Both setSelect overloads clear it before marking one position, so at most one entry is true.
 * getSelectedText and getSelectedPosition scan the list positions for that entry, and getView
 * reads it to toggle the icon.
 */
package com.cydelix.moe.common.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelix.moe.R;

import java.util.List;

/**
 * 自定义的SpinnerAdapter
 */

public class SingleSelectAdapter extends BaseAdapter {

    private Context context;
    private List<String> mArrayList;
    private SparseBooleanArray selectedItem;

    public SingleSelectAdapter(Context context, List<String> arrayList) {
        this.context = context;
        this.mArrayList = arrayList;
        selectedItem = new SparseBooleanArray();

    }

    public void setSelect(String selectString) {
        // Defaults to 0, so a string that is not in the list, such as "D" in [A, B, C], selects
        // the first row.
        int position = 0;
        for (int i = 0; i < mArrayList.size(); i++) {
            if (mArrayList.get(i).equals(selectString)) {
                position = i;
                break;
            }
        }
        selectedItem.clear();
        selectedItem.put(position, true);
        notifyDataSetChanged();
    }

    /**
     * There is no range check: a position past the end of the list is stored but matches no row,
     * so no row shows as selected and getSelectedPosition returns -1.
     */
    public void setSelect(int position) {
        selectedItem.clear();
        selectedItem.put(position, true);
        notifyDataSetChanged();
    }

    public String getSelectedText() {
        // Stays empty when no position within the list is selected.
        String selectText = "";
        for (int i = 0; i < mArrayList.size(); i++) {
            if (selectedItem.get(i, false)) {
                selectText = mArrayList.get(i);
                break;
            }
        }
        return selectText;
    }

    public int getSelectedPosition() {
        int position = -1;
        // Scans only 0..size-1, so a stored selection outside that range is ignored and -1 means
        // nothing is selected.
        for (int i = 0; i < mArrayList.size(); i++) {
            if (selectedItem.get(i, false)) {
                position = i;
                break;
            }
        }
        return position;
    }

    @Override
    public int getCount() {
        return mArrayList != null ? mArrayList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_multi_selected, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.mTvSelect.setText(mArrayList.get(position));
        // Both states are set on every bind, so a recycled row that was checked before does not
        // keep its icon.
        viewHolder.mIvSelect.setVisibility(selectedItem.get(position, false) ? View.VISIBLE : View.GONE);

        return convertView;
    }

    private static class ViewHolder {

        TextView mTvSelect;
        ImageView mIvSelect;


        public ViewHolder(View view) {
            mTvSelect = (TextView) view.findViewById(R.id.tv_options_select);
            mIvSelect = (ImageView) view.findViewById(R.id.iv_options_select);
        }
    }
}
