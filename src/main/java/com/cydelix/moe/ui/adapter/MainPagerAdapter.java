/*
 * Supplies the main screen's tab pages to a ViewPager: one CommonFragment for each MainTabsModel,
 * labelled with the model's Chinese title.
 */
package com.cydelix.moe.ui.adapter;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.cydelix.moe.ui.fragment.CommonFragment;
import com.cydelix.moe.ui.model.MainTabsModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页Tab页面 <br>
 */
public class MainPagerAdapter extends FragmentPagerAdapter {

    private Context context;

    private List<MainTabsModel> mainTabsModels;

    public MainPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
        this.mainTabsModels = new ArrayList<>();
    }

    /**
     * Keeps the caller's list itself, and both the page count and the titles are read from it.
     */
    public void setMainTabsModels(List<MainTabsModel> mainTabsModels) {
        this.mainTabsModels = mainTabsModels;
    }

    @Override
    public CommonFragment getItem(int position) {
        // The fragment gets tab numbers that start at 1. For example, position 0 builds
        // CommonFragment.newInstance(1) and position 2 builds newInstance(3).
        return CommonFragment.newInstance(position + 1);
    }

    @Override
    public int getCount() {
        // A null list, as left by setMainTabsModels(null), gives zero pages.
        return mainTabsModels != null ? mainTabsModels.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mainTabsModels.get(position).getZhTitle();
    }
}
