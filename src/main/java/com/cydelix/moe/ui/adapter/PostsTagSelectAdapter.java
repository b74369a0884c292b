/*
 * Feeds SingleSelectAdapter one title per tab, taken from getZhTitle.
 */
package com.cydelix.moe.ui.adapter;

import android.content.Context;

import com.cydelix.moe.common.adapter.SingleSelectAdapter;
import com.cydelix.moe.ui.model.MainTabsModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The tag list is the single-select list over the tabs' titles.
 */
public class PostsTagSelectAdapter extends SingleSelectAdapter {

    public PostsTagSelectAdapter(Context context, ArrayList<MainTabsModel> tabs) {
        super(context, titles(tabs));
    }

    /**
     * Keeps the order of tabs, so title i belongs to tab i; an empty tab list gives an empty list.
     */
    private static List<String> titles(List<MainTabsModel> tabs) {
        List<String> titles = new ArrayList<>();
        for (MainTabsModel tab : tabs) {
            titles.add(tab.getZhTitle());
        }
        return titles;
    }
}
