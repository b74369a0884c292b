/*
 * Supplies the friends screen's tabs to a ViewPager: one MyFriendFragment for each MainTabsModel,
 * titled with the model's Chinese title.
 */
package com.cydelix.moe.ui.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.cydelix.moe.ui.fragment.MyFriendFragment;
import com.cydelix.moe.ui.model.MainTabsModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友页面tab <br>
 */
public class MyFriendPagerAdapter extends FragmentPagerAdapter {

    private Context context;

    private List<MainTabsModel> mainTabsModels;

    public MyFriendPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
        this.mainTabsModels = new ArrayList<>();
    }

    public void setMainTabsModels(List<MainTabsModel> mainTabsModels) {
        // Keeps the caller's list itself, and the page count and titles are read from it.
        this.mainTabsModels = mainTabsModels;
    }

    @Override
    public Fragment getItem(int position) {

        // Passes the position unchanged, counting from 0, so position 0 builds
        // MyFriendFragment.newInstance(0).
        return MyFriendFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        // A null list gives zero pages.
        return mainTabsModels != null ? mainTabsModels.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mainTabsModels.get(position).getZhTitle();
    }
}
