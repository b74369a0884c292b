/*
 * Builds the home screen: a start-side drawer for account actions, an image banner half as tall as
 * the screen is wide, and a tab strip over a ViewPager of ScrollableCommonFragment pages, all
 * inside a pull-to-refresh frame that wraps a ScrollableLayout. initView wires the views and sends
 * up to three POST requests (banner, sign-in status for a logged-in user, post categories), and
 * their listeners fill the UI as the responses arrive. The category response creates one fragment
 * per category in fragmentList, and only then does the pager get its adapter. fragmentList is
 * shared by the adapter, the page-change listener, the refresh handler and the new-post event, so
 * a tab position and a list index must always refer to the same category. EventBus subscriptions
 * keep the drawer header, the sign-in label and isSign in step with register, logout, profile and
 * point events.
 */
package com.cydelix.moe.ui.activity;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lightsky.infiniteindicator.InfiniteIndicator;
import cn.lightsky.infiniteindicator.page.OnPageClickListener;
import cn.lightsky.infiniteindicator.page.Page;

import com.ixtanix.library.event.BaseEvent;
import com.ixtanix.library.manager.DamaiApi;
import com.ixtanix.library.manager.ImageLoaderManager;
import com.ixtanix.library.manager.RequestManager;
import com.ixtanix.library.ui.CircleImageView;
import com.ixtanix.library.ui.PagerSlidingTabStrip;
import com.ixtanix.library.ui.Toaster;
import com.ixtanix.library.utils.ConvertUtils;
import com.ixtanix.library.utils.ResourceUtil;
import com.ixtanix.library.utils.TDevice;
import com.cydelix.moe.R;
import com.cydelix.moe.base.BaseActivity;
import com.cydelix.moe.event.Event;
import com.cydelix.moe.manager.UserManager;
import com.cydelix.moe.ui.fragment.ScrollableCommonFragment;
import com.cydelix.moe.ui.model.MainTabsModel;
import com.cydelix.moe.ui.widget.SignDialog;
import com.cydelix.moe.utils.CommonUtils;
import com.cydelix.moe.utils.JSONUtils;
import com.cydelix.moe.utils.UIHelper;
import com.cydelix.moe.utils.UILoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scrollablelayout.ScrollableLayout;
import com.zhy.http.okhttp.ResponseDataListener;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own PtrHandler, so the pull-to-refresh frame asks this class whether a pull may
 * start and then hands the refresh to the selected tab's fragment. The same instance is the click
 * listener for every drawer and toolbar view, and all clicks go through the one onClick switch.
 */
public class MainScrollableActivity extends BaseActivity implements PtrHandler {
    private PtrClassicFrameLayout pfl_root;
    private ScrollableLayout sl_root;
    private ViewPager mViewPager;
    private PagerSlidingTabStrip mPagerSlidingTabStrip;
    private MainPagerAdapter mMainPagerAdapter;
    private DrawerLayout mDrawerLayout;

    // left bar view item
    private ImageView home_nav_btn_more;
    private ImageView home_nav_btn_search;
    private ImageView iv_home_new;
    private TextView tv_leftbar_login;
    private TextView tv_leftbar_register;
    private TextView tv_leftbar_my_msg;
    private TextView tv_leftbar_my_topic;
    private TextView tv_leftbar_my_friend;
    private TextView tv_leftbar_my_moe;
    private TextView tv_leftbar_my_reply;
    private TextView tv_leftbar_setting;
    private TextView tv_name;
    private TextView tv_leftbar_sign_in;
    private TextView tv_leftbar_l_r_line;
    private RelativeLayout rl_user_info_header;
    private CircleImageView id_header_image;
    private InfiniteIndicator home_banner;

    /**
     * Holds one fragment per category, in server order; index i is the pager position and also the
     * category at index i of the adapter's title list. It stays empty until the category request
     * succeeds, and initMainTabs appends to it without clearing it first.
     */
    private final List<ScrollableCommonFragment> fragmentList = new ArrayList<>();
    /**
     * Becomes true when the status check reports today's sign-in, or when a sign request succeeds.
     * It decides whether a click sends a sign request or only a reminder, and whether point events
     * rewrite the label. Logout and a failed status check set it back to false.
     */
    private boolean isSign = false;
    /**
     * The first back press sets it and a Timer thread clears it 2 seconds later; volatile because
     * that thread writes it while the UI thread reads it.
     */
    private volatile Boolean isExit = false; // 再按一次退出应用标志位

    @Override
    public int initResource() {
        return R.layout.activity_main_scrollable_layout;
    }

    @Override
    public void initView() {
        // Each view that gets this activity as its click listener is handled by a case in onClick,
        // matched by its view id.
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        home_nav_btn_more = (ImageView) findViewById(R.id.home_nav_btn_more);
        home_nav_btn_search = (ImageView) findViewById(R.id.home_nav_btn_search);
        iv_home_new = (ImageView) findViewById(R.id.iv_home_new);
        home_nav_btn_more.setOnClickListener(this);
        home_nav_btn_search.setOnClickListener(this);
        iv_home_new.setOnClickListener(this);

        tv_leftbar_login = (TextView) findViewById(R.id.tv_leftbar_login);
        tv_leftbar_login.setOnClickListener(this);
        tv_leftbar_register = (TextView) findViewById(R.id.tv_leftbar_register);
        tv_leftbar_register.setOnClickListener(this);
        tv_leftbar_my_msg = (TextView) findViewById(R.id.tv_leftbar_my_msg);
        tv_leftbar_my_msg.setOnClickListener(this);
        tv_leftbar_my_topic = (TextView) findViewById(R.id.tv_leftbar_my_topic);
        tv_leftbar_my_topic.setOnClickListener(this);
        tv_leftbar_my_moe = (TextView) findViewById(R.id.tv_leftbar_my_moe);
        tv_leftbar_my_moe.setOnClickListener(this);
        tv_leftbar_my_friend = (TextView) findViewById(R.id.tv_leftbar_my_friend);
        tv_leftbar_my_friend.setOnClickListener(this);
        tv_leftbar_my_reply = (TextView) findViewById(R.id.tv_leftbar_my_reply);
        tv_leftbar_my_reply.setOnClickListener(this);
        tv_leftbar_setting = (TextView) findViewById(R.id.tv_leftbar_setting);
        tv_leftbar_setting.setOnClickListener(this);
        tv_leftbar_sign_in = (TextView) findViewById(R.id.tv_leftbar_sign_in);
        tv_leftbar_sign_in.setOnClickListener(this);

        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_leftbar_l_r_line = (TextView) findViewById(R.id.tv_leftbar_l_r_line);
        rl_user_info_header = (RelativeLayout) findViewById(R.id.rl_user_info_header);
        rl_user_info_header.setOnClickListener(this);
        id_header_image = (CircleImageView) findViewById(R.id.id_header_image);

        home_banner = (InfiniteIndicator) findViewById(R.id.home_banner);
        // The banner is always half the screen width in height, a 2:1 shape; for example a
        // 1080-pixel-wide screen gives a 540-pixel banner. LinearLayout params are used, so the
        // banner's parent in the layout has to be a LinearLayout.
        int height = TDevice.getScreenWidth() / 2;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        home_banner.setLayoutParams(params);

        // initMainTabs, reached from the category response, uses mViewPager, mMainPagerAdapter and
        // sl_root, which are assigned further down this method, so that response must not be
        // delivered before initView returns.
        initUserData();
        isCheckSign();
        getPostsCategories();
        initBanner();

        mPagerSlidingTabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        // The adapter starts with no titles and takes its page count from fragmentList, so it
        // reports zero pages until the categories arrive.
        mMainPagerAdapter = new MainPagerAdapter(this, getSupportFragmentManager());
        initTabsValue();

        pfl_root = (PtrClassicFrameLayout) findViewById(R.id.pfl_root);
        // Keeping the header visible while refreshing means the frame stays in the refreshing
        // state until refreshComplete is called, after the selected fragment has been told to
        // reload.
        pfl_root.setEnabledNextPtrAtOnce(true);
        pfl_root.setLastUpdateTimeRelateObject(this);
        pfl_root.setPtrHandler(this);
        pfl_root.setKeepHeaderWhenRefresh(true);

        sl_root = (ScrollableLayout) findViewById(R.id.sl_root);

        // Registered once here and unregistered in onDestroy; every @Subscribe method below runs
        // on the main thread, so it may change views directly.
        EventBus.getDefault().register(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        // Most account entries are gated by UserManager.isLogin(true); login, register, setting,
        // the drawer button, search and new post open without that check.
        switch (v.getId()) {
            case R.id.rl_user_info_header:
                if (UserManager.getInstance().isLogin(true)) {
                    UIHelper.showUserDetailActivity(MainScrollableActivity.this);
                }
                break;
            case R.id.tv_leftbar_login:
                UIHelper.showLoginActivity(MainScrollableActivity.this, false);
                break;
            case R.id.tv_leftbar_register:
                UIHelper.showRegisterActivity(MainScrollableActivity.this);
                break;
            case R.id.tv_leftbar_sign_in:
                // Signing needs both a network and a logged-in user. When isSign is already true,
                // only a reminder toast shows, so a user who has signed today gets no second
                // request from this click.
                if (isNetworkConnected() && UserManager.getInstance().isLogin(true)) {
                    if (isSign)
                        Toaster.toast(ResourceUtil.getString(R.string.sign_remind));
                    else
                        sign();
                }
                break;
            case R.id.tv_leftbar_my_friend:
                if (UserManager.getInstance().isLogin(true)) {
                    UIHelper.showMyFriendActivity(MainScrollableActivity.this);
                }
                break;
            case R.id.tv_leftbar_my_moe:
                if (UserManager.getInstance().isLogin(true)) {
                    UIHelper.showMyMoeActivity(MainScrollableActivity.this);
                }
                break;
            case R.id.tv_leftbar_my_topic:
                if (UserManager.getInstance().isLogin(true)) {
                    UIHelper.showTopicActivity(MainScrollableActivity.this);
                }
                break;
            case R.id.tv_leftbar_my_reply:
                if (UserManager.getInstance().isLogin(true)) {
                    UIHelper.showMyReplyActivity(MainScrollableActivity.this);
                }
                break;
            case R.id.tv_leftbar_my_msg:
                if (UserManager.getInstance().isLogin(true)) {
                    UIHelper.showMyMsgActivity(MainScrollableActivity.this);
                }
                break;
            case R.id.tv_leftbar_setting:
                UIHelper.showSettingActivity(MainScrollableActivity.this);
                break;
            case R.id.home_nav_btn_more:
                // Opens the drawer from the START side, the same side that onBackPressed, onStop
                // and sign check and close.
                mDrawerLayout.openDrawer(Gravity.START);
                break;
            case R.id.home_nav_btn_search:
                UIHelper.showSearchActivity(MainScrollableActivity.this);
                break;
            case R.id.iv_home_new:
                UIHelper.showNewPostsActivity(MainScrollableActivity.this);
                break;
        }
    }

    /**
     * Fetches the banner list with no parameters; the listener builds the pages and starts the
     * carousel.
     */
    private void initBanner() {
        String requestUrl = DamaiApi.API_BANNER_LIST;
        RequestManager.getInstance().startPostRequest(requestUrl, null, bannerResponseListener());
    }

    private ResponseDataListener bannerResponseListener() {
        return new ResponseDataListener() {
            @Override
            public void onFailed(String msg) {
                CommonUtils.onFailedRemind(msg);
            }

            @Override
            public void onSuccess(Object data) throws JSONException {
                // The cast expects the request layer to hand over a JSONArray. A null or empty
                // array leaves the banner with no pages and never started.
                final JSONArray jsonArray = (JSONArray) data;
                if (jsonArray != null && jsonArray.length() > 0) {
                    ArrayList<Page> pageViews = new ArrayList<>();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        final JSONObject jsonObject = jsonArray.getJSONObject(i);
                        final String pic = JSONUtils.getString(jsonObject, "pic");
                        // url_type comes as a string and is turned into an int. A value of 1 opens
                        // an external URL in a web view, 2 opens a post by its id, and any other
                        // value makes the page click do nothing.
                        final int url_type = ConvertUtils.getIntFromObject(JSONUtils.getString(jsonObject, "url_type"));

                        // Entries with no picture are skipped, so a page's position in the banner
                        // can differ from its array index. That is why the click handler uses the
                        // captured jsonObject rather than the position it is passed.
                        if (!TextUtils.isEmpty(pic)) {
                            pageViews.add(new Page("A", pic, new OnPageClickListener() {
                                @Override
                                public void onPageClick(int position, Page page) {
                                    if (url_type == 1) {
                                        //外链
                                        try {
                                            // url and title are read from the captured object when
                                            // the page is clicked, not while the pages are built;
                                            // an empty url makes the click do nothing.
                                            String url = JSONUtils.getString(jsonObject, "url");
                                            String title = JSONUtils.getString(jsonObject, "title");
                                            if (!TextUtils.isEmpty(url)) {
                                                UIHelper.showBaseWebviewActivity(
                                                        MainScrollableActivity.this,
                                                        url,
                                                        title
                                                );
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else if (url_type == 2) {
                                        //内链
                                        try {
                                            String post_id = JSONUtils.getString(jsonObject, "post_id");
                                            // An empty post_id makes the click do nothing, and a
                                            // JSONException while reading it is only printed.
                                            if (!TextUtils.isEmpty(post_id)) {
                                                UIHelper.showPostsDetailActivity(
                                                        MainScrollableActivity.this,
                                                        null,
                                                        2,
                                                        post_id
                                                );
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }));
                        }
                    }

                    // The loader, pages and indicator position are set before start(). If the
                    // array had entries but none had a picture, the banner still starts, with an
                    // empty page list.
                    home_banner.setImageLoader(new UILoader());
                    home_banner.addPages(pageViews);
                    home_banner.setPosition(InfiniteIndicator.IndicatorPosition.Right_Bottom);
                    home_banner.start();
                }
            }
        };
    }

    /**
     * Switches the drawer header between two states. Logged in, it shows the name and avatar and
     * hides the login and register links and the line between them. As a guest, it shows those
     * links and the default avatar. It runs at start and again after each RegisterEvent.
     */
    public void initUserData() {
        if (UserManager.getInstance().isLogin()) {
            tv_name.setVisibility(View.VISIBLE);
            tv_leftbar_login.setVisibility(View.GONE);
            tv_leftbar_register.setVisibility(View.GONE);
            tv_leftbar_l_r_line.setVisibility(View.GONE);
            ImageLoaderManager.getInstances()
                    .loadImage(UserManager.getInstance().getUserImage(), id_header_image, R.drawable.leftbar_headphoto_def);
            String nickname = UserManager.getInstance().getNickname();
            UserManager.getInstance().getPhone();
            // An empty or null nickname falls back to the fixed text "meo".
            tv_name.setText(TextUtils.isEmpty(nickname) ? "meo" : nickname);
        } else {
            tv_name.setVisibility(View.GONE);
            tv_leftbar_login.setVisibility(View.VISIBLE);
            tv_leftbar_register.setVisibility(View.VISIBLE);
            tv_leftbar_l_r_line.setVisibility(View.VISIBLE);
            id_header_image.setImageResource(R.drawable.leftbar_headphoto_def);
        }
    }

    /**
     * Asks the server whether today's sign-in is done, sending uid and token. For a guest no
     * request is made, so isSign keeps its current value.
     */
    private void isCheckSign() {
        if (UserManager.getInstance().isLogin(false)) {
            Map<String, String> params = new HashMap<>();
            params.put("uid", UserManager.getInstance().getUid());
            params.put("token", UserManager.getInstance().getToken());
            String requestUrl = DamaiApi.API_CHECK_IS_SIGN;
            RequestManager.getInstance().startPostRequest(requestUrl, params, isSignResponseListener());
        }
    }

    private ResponseDataListener isSignResponseListener() {
        return new ResponseDataListener() {
            @Override
            public void onFailed(String msg) {
                // A failed status check clears isSign, so the next click on the sign-in entry
                // tries a sign request.
                hideWaitDialog();
                CommonUtils.onFailedRemind(msg);
                isSign = false;
            }

            @Override
            public void onSuccess(Object data) throws JSONException {
                hideWaitDialog();
                final JSONObject jsonObject = (JSONObject) data;
                final int signStatus = JSONUtils.getInt(jsonObject, "isSign");
                // A status of 1 means already signed: the label is the sign_moe string formatted
                // with the point balance, for example 120. Any other value shows the daily sign-in
                // prompt.
                if (signStatus == 1) {
                    final int point = JSONUtils.getInt(jsonObject, "point");
                    tv_leftbar_sign_in.setText(ResourceUtil.getString(R.string.sign_moe, point));
                    isSign = true;
                } else {
                    tv_leftbar_sign_in.setText(ResourceUtil.getString(R.string.sign_in_everyday));
                    isSign = false;
                }
            }
        };
    }

    /**
     * The open drawer is closed before the request, so the SignDialog from the response shows over
     * the main content.
     */
    private void sign() {
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.START);
        }
        Map<String, String> params = new HashMap<>();
        params.put("uid", UserManager.getInstance().getUid());
        params.put("token", UserManager.getInstance().getToken());
        String requestUrl = DamaiApi.API_SIGN;
        RequestManager.getInstance().startPostRequest(requestUrl, params, signResponseListener());
    }

    private ResponseDataListener signResponseListener() {
        return new ResponseDataListener() {
            @Override
            public void onFailed(String msg) {
                hideWaitDialog();
                CommonUtils.onFailedRemind(msg);
            }

            @Override
            public void onSuccess(Object data) throws JSONException {
                hideWaitDialog();
                final JSONObject jsonObject = (JSONObject) data;
                // Reads the consecutive-day count from "continue", the balance from "point" and
                // the change from "pointChange"; each number is formatted into its own string
                // resource for the label or the dialog.
                final int days = JSONUtils.getInt(jsonObject, "continue");
                final int point = JSONUtils.getInt(jsonObject, "point");
                final int pointChange = JSONUtils.getInt(jsonObject, "pointChange");

                tv_leftbar_sign_in.setText(ResourceUtil.getString(R.string.sign_moe, point));
                // Set before the dialog is shown, so a repeat click from now on only shows the
                // reminder toast.
                isSign = true;

                SignDialog signDialog = new SignDialog(MainScrollableActivity.this);
                signDialog.setSignDays(ResourceUtil.getString(R.string.sign_in_consecutive_days, days));
                signDialog.setPoint(ResourceUtil.getString(R.string.point, point));
                signDialog.setChangePoint(ResourceUtil.getString(R.string.change_point, pointChange));
                signDialog.show();
            }
        };
    }

    private void getPostsCategories() {
        // Both callbacks of the category request hide the wait dialog shown here.
        showWaitDialog(R.string.irv_refreshing);

        String requestUrl = DamaiApi.API_CMS_CATEGORIES;
        RequestManager.getInstance().startPostRequest(requestUrl, null, postsCategoriesResponseListener());
    }

    private ResponseDataListener postsCategoriesResponseListener() {
        return new ResponseDataListener() {
            @Override
            public void onFailed(String msg) {
                hideWaitDialog();
                CommonUtils.onFailedRemind(msg);
            }

            @Override
            public void onSuccess(Object data) throws JSONException {
                hideWaitDialog();
                Gson gson = new Gson();
                // Gson parses the string form of the response into a MainTabsModel list; the
                // TypeToken keeps the element type, which a plain List.class would lose.
                List<MainTabsModel> mainTabsModels = gson.fromJson(data.toString(), new TypeToken<List<MainTabsModel>>() {
                }.getType());

                initMainTabs(mainTabsModels);
            }
        };
    }

    private void initMainTabs(List<MainTabsModel> mainTabsModels) {
        // Titles and fragments come from the same list, so pager position i maps to index i in
        // both mainTabsModels and fragmentList. The adapter is attached only after the fragments
        // exist, because getCount reads fragmentList.
        mMainPagerAdapter.setMainTabsModels(mainTabsModels);

        for (int i = 0; i < mainTabsModels.size(); i++) {
            fragmentList.add(ScrollableCommonFragment.newInstance(mainTabsModels.get(i).getId()));
        }

        mViewPager.setAdapter(mMainPagerAdapter);
        mPagerSlidingTabStrip.setViewPager(mViewPager);
        // On each page change, the ScrollableLayout is pointed at the selected fragment as its
        // current scrollable container.
        mPagerSlidingTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                sl_root.getHelper().setCurrentScrollableContainer(fragmentList.get(position));
                mViewPager.setCurrentItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        sl_root.setOnScrollListener(new ScrollableLayout.OnScrollListener() {
            @Override
            public void onScroll(int translationY, int maxY) {
            }
        });

        // ViewPager does not call onPageSelected for the first page when it is attached, so the
        // first container is set here by hand; the size check covers an empty category list.
        if (fragmentList.size() > 0) {
            sl_root.getHelper().setCurrentScrollableContainer(fragmentList.get(0));
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. Only when the drawer is closed does a press count
        // toward the double-press exit.
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.START);
        } else {
            exitBy2Click();
        }
    }

    @Subscribe(threadMode= ThreadMode.MAIN)
    public void register(BaseEvent.RegisterEvent event){
        Object userInfo = event.userInfo;
        if (userInfo != null) {
            try {
                UserManager.getInstance().setUserInfo((JSONObject) userInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        initUserData();
        isCheckSign();
    }

    @Subscribe(threadMode= ThreadMode.MAIN)
    public void logout(Event.LogoutEvent event){
        tv_name.setVisibility(View.GONE);
        tv_leftbar_login.setVisibility(View.VISIBLE);
        tv_leftbar_register.setVisibility(View.VISIBLE);
        tv_leftbar_l_r_line.setVisibility(View.VISIBLE);
        id_header_image.setImageResource(R.drawable.leftbar_headphoto_def);
        tv_leftbar_sign_in.setText(ResourceUtil.getString(R.string.sign_in_everyday));
        isSign = false;
    }

    @Subscribe(threadMode= ThreadMode.MAIN)
    public void modifyNickName(Event.ModifyEvent event) {
        // Empty names are ignored; a valid name is saved to UserManager as well as shown in the
        // header.
        if (!TextUtils.isEmpty(event.name)) {
            UserManager.getInstance().setNickname(event.name);
            tv_name.setText(event.name);
        }
    }

    @Subscribe(threadMode= ThreadMode.MAIN)
    public void modifyAvatar(Event.ModifyAvatarEvent event) {
        if (!TextUtils.isEmpty(event.avatar)) {
            UserManager.getInstance().setUserImage(event.avatar);
            ImageLoaderManager.getInstances().loadImage(event.avatar, id_header_image, R.drawable.leftbar_headphoto_def);
        }
    }

    @Subscribe(threadMode= ThreadMode.MAIN)
    public void updatePointEvent(Event.UpdatePointEvent event) {
        // Point updates change the label only while it shows the balance, that is, when isSign is
        // true; otherwise it keeps the daily sign-in prompt.
        if (isSign)
            tv_leftbar_sign_in.setText(ResourceUtil.getString(R.string.sign_moe, event.point));
    }

    @Subscribe(threadMode= ThreadMode.MAIN)
    public void addPoint(Event.AddPointEvent event) {
        if (isSign) {
            tv_leftbar_sign_in.setText(ResourceUtil.getString(R.string.sign_moe, event.point));
        }
    }

    @Subscribe(threadMode= ThreadMode.MAIN)
    public void newPostsSuccess(Event.NewPostsSuccessEvent event) {
        // event.category is used directly as both the fragmentList index and the pager position,
        // so it must be a valid tab position. The container and the page are switched before
        // pullToRefresh, so the tab that reloads is the one shown.
        sl_root.getHelper().setCurrentScrollableContainer(fragmentList.get(event.category));
        mViewPager.setCurrentItem(event.category);
        fragmentList.get(event.category).pullToRefresh();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen closes the drawer, so it is shut when the user comes back.
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.START);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in initView; after this the activity receives no more events.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Ends the frame's refreshing state, which onRefreshBegin leaves open while the selected
     * fragment reloads. The null check covers a call made before initView has assigned pfl_root.
     */
    public void refreshComplete() {
        if (pfl_root != null) {
            pfl_root.refreshComplete();
        }
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // A pull may start only when ScrollableLayout says it can and PtrDefaultHandler finds the
        // content scrolled to its top.
        return sl_root.isCanPullToRefresh() ? PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header) : false;
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // Refresh is delegated to the current tab's fragment; before the categories load (or
        // when they failed) there is no tab, and the refresh just ends.
        if (fragmentList.isEmpty()) {
            refreshComplete();
            return;
        }
        // getCurrentItem indexes fragmentList directly, which relies on there being exactly one
        // fragment per tab, in the same order.
        fragmentList.get(mViewPager.getCurrentItem()).pullToRefresh();
    }

    /**
     * Viewpage adapter
     */
    public class MainPagerAdapter extends FragmentPagerAdapter {

        private Context context;
        /**
         * Starts empty and is then replaced by the list passed to setMainTabsModels. getPageTitle
         * indexes it by pager position.
         */
        private List<MainTabsModel> mainTabsModels;

        public MainPagerAdapter(Context context, FragmentManager fm) {
            super(fm);
            this.context = context;
            mainTabsModels = new ArrayList<>();
        }

        public void setMainTabsModels(List<MainTabsModel> mainTabsModels) {
            this.mainTabsModels = mainTabsModels;
        }

        @Override
        public ScrollableCommonFragment getItem(int position) {
            // Returns null for a position past the end of fragmentList instead of throwing.
            return getCount() > position ? fragmentList.get(position) : null;
        }

        @Override
        public int getCount() {
            // The count comes from the outer fragmentList, not from mainTabsModels, so pages
            // appear only after initMainTabs has filled the list.
            return fragmentList != null ? fragmentList.size() : 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The tab text is the getZhTitle value of the category at the same index.
            return mainTabsModels.get(position).getZhTitle();
        }
    }

    /**
     * 再按一次退出应用
     */
    private void exitBy2Click() {
        // The first press sets the flag and shows the toast; a second press within 2000 ms
        // finishes the activity and kills the process. For example, presses at 0 s and 1.5 s exit.
        // With presses at 0 s and 2.5 s, the flag was cleared at 2 s, so the second press only
        // shows the toast again.
        if (!isExit) {
            isExit = true;
            Toaster.toast("再按一次退出程序");
            // Each first press creates its own Timer, and its background thread clears the flag.
            final Timer tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false;
                    // Its one task is done: the timer's thread ends.
                    tExit.cancel();
                }
            }, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务
        } else {
            finish();
            // After finish(), the process is killed outright, which ends every thread in it,
            // background work included.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    private void initTabsValue() {
        // 底部游标颜色
        mPagerSlidingTabStrip.setIndicatorColor(Color.BLUE);
        // tab的分割线颜色
        mPagerSlidingTabStrip.setDividerColor(Color.TRANSPARENT);
        // 设置背景颜色
        mPagerSlidingTabStrip.setBackgroundColor(Color.parseColor("#FFFFFF"));
        // 底部游标的高度
        mPagerSlidingTabStrip.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics()));
        // The underline and indicator heights are both 0 dp, which converts to 0 px on every
        // density, so neither line takes any height even though an indicator color was set above.
        mPagerSlidingTabStrip.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics()));
        mPagerSlidingTabStrip.setSelectedTextColor(Color.WHITE);
        mPagerSlidingTabStrip.setTextColor(Color.BLACK);
    }
}
