/*
 * Runs the home screen: a left drawer with the user's name, avatar, menu links and a daily sign-in
 * entry, and a tab strip over a ViewPager of five fixed sections. The drawer follows UserManager:
 * initUserData picks the logged-in or logged-out layout, and isCheckSign asks the server whether
 * the user has already signed today. The isSign flag is shared by the sign-status and sign
 * responses, the sign-in click, addPoint and logout. It decides whether a click sends a sign
 * request or only shows a reminder. EventBus handlers keep the drawer in step with login, logout,
 * nickname, avatar and point changes made elsewhere.
 */
package com.cydelix.moe.ui.activity;

import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtanix.library.event.BaseEvent;
import com.ixtanix.library.manager.DamaiApi;
import com.ixtanix.library.manager.ImageLoaderManager;
import com.ixtanix.library.manager.RequestManager;
import com.ixtanix.library.ui.CircleImageView;
import com.ixtanix.library.ui.PagerSlidingTabStrip;
import com.ixtanix.library.ui.Toaster;
import com.ixtanix.library.utils.ResourceUtil;
import com.cydelix.moe.R;
import com.cydelix.moe.base.BaseActivity;
import com.cydelix.moe.event.Event;
import com.cydelix.moe.manager.UserManager;
import com.cydelix.moe.ui.adapter.MainPagerAdapter;
import com.cydelix.moe.ui.model.MainTabsModel;
import com.cydelix.moe.ui.widget.SignDialog;
import com.cydelix.moe.utils.CommonUtils;
import com.cydelix.moe.utils.JSONUtils;
import com.cydelix.moe.utils.UIHelper;
import com.zhy.http.okhttp.ResponseDataListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

    private DrawerLayout mDrawerLayout;

    private CircleImageView id_header_image;

    private RelativeLayout rl_user_info_header;

    private ImageView home_nav_btn_more, home_nav_btn_search, iv_home_new;

    private TextView tv_leftbar_login, tv_leftbar_register, tv_leftbar_my_msg, tv_leftbar_my_topic, tv_leftbar_my_reply, tv_leftbar_my_moe,
            tv_leftbar_my_friend, tv_leftbar_setting, tv_leftbar_sign_in, tv_name, tv_leftbar_l_r_line;

    /**
     * True once the server reports today's sign-in or a sign request succeeds; while true, the
     * sign-in label shows the point total and clicks only show a reminder.
     */
    private boolean isSign = false;

    private PagerSlidingTabStrip mPagerSlidingTabStrip;

    private ViewPager mViewPager;

    private MainPagerAdapter mMainPagerAdapter;

    @Override
    public int initResource() {
        return R.layout.activity_main;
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

        // Drawer content and the sign check start here, before the tab views are looked up.
        initUserData();
        isCheckSign();

        mPagerSlidingTabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);

        // initData uses this adapter together with mViewPager and mPagerSlidingTabStrip, so it
        // must run after all three are set here.
        mMainPagerAdapter = new MainPagerAdapter(this, getSupportFragmentManager());

        initTabsValue();
        EventBus.getDefault().register(this);
    }

    @Override
    public void initData() {
        // Five tab titles in fixed order; tab position 0 is the first title added.
        List<MainTabsModel> mainTabsModels = new ArrayList<>();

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

        // Models go to the adapter before it is attached, and then the strip is bound to the
        // pager, so its tabs come from that adapter.
        mMainPagerAdapter.setMainTabsModels(mainTabsModels);
        mViewPager.setAdapter(mMainPagerAdapter);
        mPagerSlidingTabStrip.setViewPager(mViewPager);

        // All three callbacks are empty, so page changes trigger nothing here.
        mPagerSlidingTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_user_info_header:
                // Opens the user detail only when isLogin(true) passes.
                if (UserManager.getInstance().isLogin(true)) {
                    UIHelper.showUserDetailActivity(this);
                }
                break;
            case R.id.tv_leftbar_login:
                UIHelper.showLoginActivity(this, false);
                break;
            case R.id.tv_leftbar_register:
                UIHelper.showRegisterActivity(this);
                break;
            case R.id.tv_leftbar_sign_in:
                // Offline clicks do nothing; when already signed, the reminder toast is shown and
                // the return leaves onClick without sending a request.
                if (isNetworkConnected()) {
                    if (isSign) {
                        Toaster.toast(ResourceUtil.getString(R.string.sign_remind));
                        return;
                    }
                    sign();
                }
                break;
            case R.id.tv_leftbar_my_friend:
                UIHelper.showMyFriendActivity(this);
                break;
            case R.id.tv_leftbar_my_moe:
                UIHelper.showMyMoeActivity(this);
                break;
            case R.id.tv_leftbar_my_topic:
                UIHelper.showTopicActivity(this);
                break;
            case R.id.tv_leftbar_my_reply:
                UIHelper.showMyReplyActivity(this);
                break;
            case R.id.tv_leftbar_my_msg:
                UIHelper.showMyMsgActivity(this);
                break;
            case R.id.tv_leftbar_setting:
                UIHelper.showSettingActivity(this);
                break;
            case R.id.home_nav_btn_more:
                mDrawerLayout.openDrawer(Gravity.START);
                break;
            case R.id.home_nav_btn_search:
                UIHelper.showSearchActivity(this);
                break;
            case R.id.iv_home_new:
                UIHelper.showNewPostsActivity(this);
                break;
        }
    }

    public void initUserData() {
        // Chooses between two exclusive drawer layouts: name and avatar when logged in, or the
        // login and register links with their divider when not.
        if (UserManager.getInstance().isLogin()) {
            tv_name.setVisibility(View.VISIBLE);
            tv_leftbar_login.setVisibility(View.GONE);
            tv_leftbar_register.setVisibility(View.GONE);
            tv_leftbar_l_r_line.setVisibility(View.GONE);
            ImageLoaderManager.getInstances().loadImage(UserManager.getInstance().getUserImage(),
                    id_header_image, R.drawable.leftbar_headphoto_def);
            String nickname = UserManager.getInstance().getNickname();
            UserManager.getInstance().getPhone();
            // An empty or null nickname falls back to the literal meo.
            tv_name.setText(TextUtils.isEmpty(nickname) ? "meo" : nickname);
        } else {
            tv_name.setVisibility(View.GONE);
            tv_leftbar_login.setVisibility(View.VISIBLE);
            tv_leftbar_register.setVisibility(View.VISIBLE);
            tv_leftbar_l_r_line.setVisibility(View.VISIBLE);
            id_header_image.setImageResource(R.drawable.leftbar_headphoto_def);
        }
    }

    private void isCheckSign() {
        // Only logged-in users are checked; for others, isSign keeps its value and the label is
        // not touched.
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
            public void onFailed(String message) {
                hideWaitDialog();
                CommonUtils.onFailedRemind(message);
                // A failed check clears the flag, so the next click tries to sign instead of
                // showing the reminder.
                isSign = false;
            }

            @Override
            public void onSuccess(Object obj) throws JSONException {
                hideWaitDialog();
                JSONObject jsonObject = (JSONObject) obj;
                int signStatus = JSONUtils.getInt(jsonObject, "isSign");
                // Only a value of 1 counts as signed, and any other value resets the label and the
                // flag; for example, isSign 1 with point 30 shows the sign_moe text formatted with
                // 30.
                if (signStatus == 1) {
                    int point = JSONUtils.getInt(jsonObject, "point");
                    tv_leftbar_sign_in.setText(ResourceUtil.getString(R.string.sign_moe, point));
                    isSign = true;
                } else {
                    tv_leftbar_sign_in.setText(ResourceUtil.getString(R.string.sign_in_everyday));
                    isSign = false;
                }
            }
        };
    }

    private void sign() {
        if (UserManager.getInstance().isLogin(false)) {
            // The drawer is closed before the request is posted.
            if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                mDrawerLayout.closeDrawer(Gravity.START);
            }
            Map<String, String> params = new HashMap<>();
            params.put("uid", UserManager.getInstance().getUid());
            params.put("token", UserManager.getInstance().getToken());
            String requestUrl = DamaiApi.API_SIGN;
            RequestManager.getInstance().startPostRequest(requestUrl, params, signResponseListener());
        }
    }

    private ResponseDataListener signResponseListener() {
        return new ResponseDataListener() {
            @Override
            public void onFailed(String message) {
                hideWaitDialog();
                CommonUtils.onFailedRemind(message);
            }

            @Override
            public void onSuccess(Object obj) throws JSONException {
                hideWaitDialog();
                JSONObject jsonObject = (JSONObject) obj;
                //连续签到天数
                int isContinue = JSONUtils.getInt(jsonObject, "continue");
                int point = JSONUtils.getInt(jsonObject, "point");
                int change_point = JSONUtils.getInt(jsonObject, "pointChange");
                // The label and flag are updated before the dialog opens, so a second click now
                // only shows the reminder; the dialog shows the consecutive days, the new point
                // total and pointChange.
                tv_leftbar_sign_in.setText(ResourceUtil.getString(R.string.sign_moe, point));
                isSign = true;
                SignDialog signDialog = new SignDialog(MainActivity.this);
                signDialog.setSignDays(ResourceUtil.getString(R.string.sign_in_consecutive_days, isContinue));
                signDialog.setPoint(ResourceUtil.getString(R.string.point, point));
                signDialog.setChangePoint(ResourceUtil.getString(R.string.change_point, change_point));
                signDialog.show();
            }
        };
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only with the drawer shut does it go to the
        // double-press exit.
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.START);
        } else {
            exitBy2Click();
        }
    }

    /**
     * Refreshes the drawer header and the sign state after a login elsewhere has stored the user.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void register(BaseEvent.RegisterEvent event) {
        initUserData();
        isCheckSign();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void logout(Event.LogoutEvent event) {
        // Same logged-out state as the else branch of initUserData, plus the sign label and flag
        // reset.
        tv_name.setVisibility(View.GONE);
        tv_leftbar_login.setVisibility(View.VISIBLE);
        tv_leftbar_register.setVisibility(View.VISIBLE);
        tv_leftbar_l_r_line.setVisibility(View.VISIBLE);
        id_header_image.setImageResource(R.drawable.leftbar_headphoto_def);
        tv_leftbar_sign_in.setText(ResourceUtil.getString(R.string.sign_in_everyday));
        isSign = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void modifyNickName(Event.ModifyEvent event) {
        // Empty names are ignored; otherwise the name is stored in UserManager and shown at once.
        if (!TextUtils.isEmpty(event.name)) {
            UserManager.getInstance().setNickname(event.name);
            tv_name.setText(event.name);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void modifyAvatar(Event.ModifyAvatarEvent event) {
        // Same rule as modifyNickName: an empty avatar is ignored; otherwise it is stored and
        // loaded with the default photo as placeholder.
        if (!TextUtils.isEmpty(event.avatar)) {
            UserManager.getInstance().setUserImage(event.avatar);
            ImageLoaderManager.getInstances().loadImage(event.avatar, id_header_image,
                    R.drawable.leftbar_headphoto_def);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void addPoint(Event.AddPointEvent event) {
        Log.e("----", "" + event.point);
        // Only a signed state shows the point total; when unsigned, the label keeps the daily
        // sign-in prompt and the new point is not shown.
        if (isSign) {
            tv_leftbar_sign_in.setText(ResourceUtil.getString(R.string.sign_moe, event.point));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen closes the drawer, so it is shut when the user returns.
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.START);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the register in initView so EventBus stops delivering events to a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Volatile because the Timer resets it from its own background thread while the UI thread
     * reads it.
     */
    private volatile Boolean isExit = false;

    /**
     * The first back press sets the flag and schedules a 2000 ms reset, and a second press while
     * the flag is set finishes and kills the process; for example, presses at 0 s and 1.5 s exit,
     * while presses at 0 s and 2.5 s each act as a first press because the timer cleared the flag
     * at 2 s.
     */
    private void exitBy2Click() {
        if (!isExit) {
            isExit = true;
            Toaster.toast("再按一次退出程序");
            final Timer tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false; // 取消退出
                    // Its one task is done: the timer's thread ends.
                    tExit.cancel();
                }
            }, 2000); // 2秒后重置退出标志
        } else {
            finish();
            // After finish, the whole app process is ended.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    private void initTabsValue() {
        mPagerSlidingTabStrip.setIndicatorColor(Color.BLUE);
        mPagerSlidingTabStrip.setDividerColor(Color.TRANSPARENT);
        mPagerSlidingTabStrip.setBackgroundColor(Color.parseColor("#FFFFFF"));
        // Both heights are 0 dp, which converts to 0 px on every density.
        mPagerSlidingTabStrip.setUnderlineHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics()));
        mPagerSlidingTabStrip.setIndicatorHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics()));
        // Selected tab text is white and the other tabs' text is black.
        mPagerSlidingTabStrip.setSelectedTextColor(Color.WHITE);
        mPagerSlidingTabStrip.setTextColor(Color.BLACK);
    }
}
