/*
 * Shows the user's fans and follows as two tabs in a ViewPager driven by a sliding tab strip.
 * initView styles the strip, builds the adapter with two tab models whose titles start at a count
 * of 0, and registers for EventBus. initData then attaches the adapter to the pager and binds the
 * strip to it. A count event rewrites the matching tab title with the new total, and the
 * registration is dropped in onDestroy.
 */
package com.cydelix.moe.ui.activity;

import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtanix.library.ui.PagerSlidingTabStrip;
import com.ixtanix.library.ui.TitleBar;
import com.ixtanix.library.utils.ResourceUtil;
import com.cydelix.moe.R;
import com.cydelix.moe.base.BaseActivity;
import com.cydelix.moe.event.Event;
import com.cydelix.moe.ui.adapter.MyFriendPagerAdapter;
import com.cydelix.moe.ui.model.MainTabsModel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Description: 我的好友列表。
 */
public class MyFriendActivity extends BaseActivity {

    private PagerSlidingTabStrip mPagerSlidingTabStrip;
    private ViewPager mViewPager;
    private MyFriendPagerAdapter mMyFriendPagerAdapter;


    @Override
    public int initResource() {
        return R.layout.activity_my_friend;
    }

    @Override
    public void initView() {
        initTitleBar();

        mPagerSlidingTabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mMyFriendPagerAdapter = new MyFriendPagerAdapter(this, getSupportFragmentManager());
        initTabsValue();
        // 设置标题数据 .

        List<MainTabsModel> mainTabsModels = new ArrayList<>();
        // List order fixes the tab positions: fans is tab 0 and follows is tab 1, which the two
        // title getters below rely on.
        MainTabsModel mainTabsModel = new MainTabsModel();
        mainTabsModel.setZhTitle(ResourceUtil.getString(R.string.friend_my_fans, "0"));
        MainTabsModel mainTabsModel1 = new MainTabsModel();
        mainTabsModel1.setZhTitle(ResourceUtil.getString(R.string.friend_my_follows, "0"));
        mainTabsModels.add(mainTabsModel);
        mainTabsModels.add(mainTabsModel1);
        mMyFriendPagerAdapter.setMainTabsModels(mainTabsModels);

        // Registered here and unregistered in onDestroy, so count events reach the screen only
        // while it is alive.
        EventBus.getDefault().register(this);
    }

    @Override
    public void initData() {
        mViewPager.setAdapter(mMyFriendPagerAdapter);
        mPagerSlidingTabStrip.setViewPager(mViewPager);
        mPagerSlidingTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Walks the strip's tab container: child 0 is the fans tab layout and its first child is the
     * title TextView; if the strip lays out its tabs differently, these casts throw
     * ClassCastException.
     */
    private TextView getFansTextView() {
        LinearLayout linearLayout = this.mPagerSlidingTabStrip.getTabsContainer();
        LinearLayout fansLinearLayout = (LinearLayout) linearLayout.getChildAt(0);
        return (TextView) fansLinearLayout.getChildAt(0);
    }

    /**
     * Same lookup as the fans getter, at tab 1, the follows tab.
     */
    private TextView getFollowsTextView() {
        LinearLayout linearLayout = this.mPagerSlidingTabStrip.getTabsContainer();
        LinearLayout followsLinearLayout = (LinearLayout) linearLayout.getChildAt(1);
        return (TextView) followsLinearLayout.getChildAt(0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void friendCancelFollow(Event.FriendCancelFollowEvent event) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void friendFollow(Event.FriendFollowEvent event) {
    }

    /**
     * Delivered on the main thread, so the tab text can be set directly; type 0 updates fans and
     * any other type updates follows, e.g. type 1 with total 12 formats friend_my_follows with 12.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void fansOrFollowsCountEvent(Event.FansOrFollowsCountEvent event) {
        if (event.type == 0) {
            getFansTextView().setText(ResourceUtil.getString(R.string.friend_my_fans, event.total));
        } else {
            getFollowsTextView().setText(ResourceUtil.getString(R.string.friend_my_follows, event.total));
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Once unregistered, no further count event can touch the destroyed tab views.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Title bar with a back arrow that finishes the activity; no actions are added.
     */
    private void initTitleBar() {
        TitleBar titlebar = (TitleBar) findViewById(R.id.title_bar);
        titlebar.setBackgroundColor(ResourceUtil.getColor(R.color.colorAccent));
        titlebar.setTitle(ResourceUtil.getString(R.string.my_friend));
        titlebar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titlebar.setDividerHeight(0);
        titlebar.setLeftImageResource(R.drawable.common_nav_btn_back_n);
    }

    /**
     * Underline and indicator heights are both converted from 0 dp, which gives 0 px, so the blue
     * indicator bar has no height; selected and unselected tabs share one text colour, all in
     * bold.
     */
    private void initTabsValue() {
        //底部游标颜色
        mPagerSlidingTabStrip.setIndicatorColor(Color.BLUE);
        //tab的分割线颜色
        mPagerSlidingTabStrip.setDividerColor(Color.TRANSPARENT);
        //tab底线高度
        mPagerSlidingTabStrip.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics()));
        //游标高度
        mPagerSlidingTabStrip.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics()));

        mPagerSlidingTabStrip.setSelectedTextColor(Color.parseColor("#393939"));
        mPagerSlidingTabStrip.setTextColor(Color.parseColor("#393939"));
        mPagerSlidingTabStrip.setTypeface(null, Typeface.BOLD);
    }
}
