/*
 * Home screen: a drawer, a tab strip over a ViewPager of five scrollable fragments, and a
 * pull-to-refresh frame around a ScrollableLayout. initData needs the views and adapter that
 * initView creates. fragmentList is shared by the activity and its inner pager adapter, so page
 * count, page fragments and refresh targets all come from it. Selecting a tab points the
 * ScrollableLayout at that tab's fragment. A pull triggers that fragment's pullToRefresh, and
 * refreshComplete hides the header again. Back closes an open drawer first; otherwise two presses
 * within two seconds exit the process.
 */
package com.cydelix.moe.test;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.ixtanix.library.ui.PagerSlidingTabStrip;
import com.ixtanix.library.ui.Toaster;
import com.cydelix.moe.R;
import com.cydelix.moe.base.BaseActivity;
import com.cydelix.moe.ui.fragment.ScrollableCommonFragment;
import com.cydelix.moe.ui.model.MainTabsModel;
import com.scrollablelayout.ScrollableLayout;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseActivity implements PtrHandler {

    /**
     * volatile because the timer thread resets it while the UI thread reads it in exitBy2Click.
     */
    private volatile Boolean isExit = false;
    private DrawerLayout mDrawerLayout;
    private ImageView home_nav_btn_more;
    private ImageView home_nav_btn_search;
    private ImageView iv_home_new;
    private PagerSlidingTabStrip mPagerSlidingTabStrip;
    private MainPagerAdapter mMainPagerAdapter;
    private ViewPager mViewPager;
    private List<MainTabsModel> mainTabsModels;
    private PtrClassicFrameLayout pfl_root;
    private ScrollableLayout sl_root;
    /**
     * Index i holds the fragment for the tab titled by mainTabsModels index i; both lists are
     * filled with five entries in initData.
     */
    private final List<ScrollableCommonFragment> fragmentList = new ArrayList<>();

    @Override
    public int initResource() {
        return R.layout.activity_main_scrollable_layout;
    }

    @Override
    public void initView() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        home_nav_btn_more = (ImageView) findViewById(R.id.home_nav_btn_more);
        home_nav_btn_search = (ImageView) findViewById(R.id.home_nav_btn_search);
        iv_home_new = (ImageView) findViewById(R.id.iv_home_new);
        home_nav_btn_more.setOnClickListener(this);
        home_nav_btn_search.setOnClickListener(this);
        iv_home_new.setOnClickListener(this);

        mPagerSlidingTabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        // An inner (non-static) class, so it reads this activity's fragmentList for its count and
        // pages.
        mMainPagerAdapter = new MainPagerAdapter(this, getSupportFragmentManager());
        initTabsValue();

        pfl_root = (PtrClassicFrameLayout) findViewById(R.id.pfl_root);
        pfl_root.setEnabledNextPtrAtOnce(true);
        pfl_root.setLastUpdateTimeRelateObject(this);
        // Makes this activity the handler, so the frame calls checkCanDoRefresh before a pull and
        // onRefreshBegin when one starts.
        pfl_root.setPtrHandler(this);
        pfl_root.setKeepHeaderWhenRefresh(true);
        sl_root = (ScrollableLayout) findViewById(R.id.sl_root);
    }

    @Override
    public void initData() {
        mainTabsModels = new ArrayList<>();
        MainTabsModel mainTabsModel = new MainTabsModel();
        mainTabsModel.setZhTitle("灌水");
        MainTabsModel mainTabsModel1 = new MainTabsModel();
        mainTabsModel1.setZhTitle("同人");
        MainTabsModel mainTabsModel2 = new MainTabsModel();
        mainTabsModel2.setZhTitle("cosplay");
        MainTabsModel mainTabsModel3 = new MainTabsModel();
        mainTabsModel3.setZhTitle("二手交易");
        MainTabsModel mainTabsModel4 = new MainTabsModel();
        mainTabsModel4.setZhTitle("who is are");
        mainTabsModels.add(mainTabsModel);
        mainTabsModels.add(mainTabsModel1);
        mainTabsModels.add(mainTabsModel2);
        mainTabsModels.add(mainTabsModel3);
        mainTabsModels.add(mainTabsModel4);
        mMainPagerAdapter.setMainTabsModels(mainTabsModels);

        // The fragments are built in the same order as the tab models, so position 0 is "灌水",
        // position 4 is "who is are".
        fragmentList.add(ScrollableCommonFragment.newInstance("0"));
        fragmentList.add(ScrollableCommonFragment.newInstance("1"));
        fragmentList.add(ScrollableCommonFragment.newInstance("2"));
        fragmentList.add(ScrollableCommonFragment.newInstance("3"));
        fragmentList.add(ScrollableCommonFragment.newInstance("4"));

        // Set only after fragmentList is filled, so the first getCount the pager sees is 5, not 0.
        mViewPager.setAdapter(mMainPagerAdapter);
        mPagerSlidingTabStrip.setViewPager(mViewPager);
        mPagerSlidingTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Moves the ScrollableLayout's scroll tracking to the newly shown tab, so header
                // collapse and pull checks follow the visible list.
                sl_root.getHelper().setCurrentScrollableContainer(fragmentList.get(position));
                Log.e("-----", "" + position);
                mViewPager.setCurrentItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        sl_root.setOnScrollListener(new ScrollableLayout.OnScrollListener() {
            @Override
            public void onScroll(int currentY, int maxY) {

            }
        });
        // ViewPager sends no page-selected callback for the starting page, so tab 0 is wired up
        // here directly.
        sl_root.getHelper().setCurrentScrollableContainer(fragmentList.get(0));
    }

    /**
     * Page count and pages come from the activity's fragmentList, titles from its own
     * mainTabsModels. Titles must hold at least as many entries as fragmentList, or getPageTitle
     * indexes past the end.
     */
    public class MainPagerAdapter extends FragmentPagerAdapter {

        private Context context;
        private List<MainTabsModel> mainTabsModels;

        public MainPagerAdapter(Context context, FragmentManager fm) {
            super(fm);
            this.context = context;
            mainTabsModels = new ArrayList<MainTabsModel>();
        }

        public void setMainTabsModels(List<MainTabsModel> mainTabsModels) {
            this.mainTabsModels = mainTabsModels;
        }

        @Override
        public ScrollableCommonFragment getItem(int position) {
            // Returns null for any position at or past the count, for example position 5 with five
            // fragments.
            return getCount() > position ? fragmentList.get(position) : null;
        }

        @Override
        public int getCount() {
            return fragmentList == null ? 0 : fragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mainTabsModels.get(position).getZhTitle();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the more button has a case; it opens the drawer from the start edge.
        switch (v.getId()) {
            case R.id.home_nav_btn_more:
                mDrawerLayout.openDrawer(Gravity.START);
                break;
        }
    }

    /**
     * Public so a refreshing fragment can end the pull; the null check covers calls before
     * initView has found the frame.
     */
    public void refreshComplete() {
        if (pfl_root != null) pfl_root.refreshComplete();
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        Log.e("--1111---", "" + mViewPager.getCurrentItem());
        // A pull starts only if the ScrollableLayout says its header is at the top and the default
        // check confirms the content can move down.
        if (sl_root.isCanPullToRefresh()) {
            Log.e("--2222---", "" + mViewPager.getCurrentItem());
            return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
        }
        return false;
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        Log.e("-----", "" + mViewPager.getCurrentItem());
        // The current pager index selects the fragment, so a refresh always targets the visible
        // tab.
        fragmentList.get(mViewPager.getCurrentItem()).pullToRefresh();
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the back press, so the exit countdown never starts while it is
        // shown.
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.START);
        } else {
            exitBy2Click();
        }
    }

    private void exitBy2Click() {
        // A first press at t = 0 s arms the flag; a second press at 1.5 s exits, while one at 2.5
        // s finds the flag already reset and starts a new countdown.
        if (!isExit) {
            isExit = true;
            Toaster.toast("再按一次退出程序");
            // A new timer is made for each first press; the task cancels it after resetting the
            // flag.
            final Timer tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false; // 取消退出
                    // Its one task is done: the timer's thread ends.
                    tExit.cancel();
                }
            }, 2000); // 2秒内没有再次按下返回键则取消退出

        } else {
            finish();
            // Kills the whole process right after finishing, so no other activity or background
            // work of the app survives.
            android.os.Process.killProcess(android.os.Process.myPid()); // 结束进程
        }
    }

    /**
     * The underline and indicator heights are both 0 dp, so neither line is drawn; the text color
     * and the strip's own background for the selected tab mark it.
     */
    private void initTabsValue() {
        // 底部游标颜色
        mPagerSlidingTabStrip.setIndicatorColor(Color.BLUE);
        // tab的分割线颜色
        mPagerSlidingTabStrip.setDividerColor(Color.TRANSPARENT);
        // tab背景
        mPagerSlidingTabStrip.setBackgroundColor(Color.parseColor("#FFFFFF"));
        // tab底线高度
        mPagerSlidingTabStrip.setUnderlineHeight((int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0,
                        getResources().getDisplayMetrics()));
        // 游标高度
        mPagerSlidingTabStrip.setIndicatorHeight((int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0,
                        getResources().getDisplayMetrics()));
        // 选中的文字颜色
        mPagerSlidingTabStrip.setSelectedTextColor(Color.WHITE);
        // 正常文字颜色
        mPagerSlidingTabStrip.setTextColor(Color.BLACK);
    }
}
