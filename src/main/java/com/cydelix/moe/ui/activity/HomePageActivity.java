/*
 * Shows one user's profile header and that user's topic list, identified by the intent_uid extra.
 * initData compares that id with the logged-in uid to choose between the own-profile endpoint,
 * which hides the message and follow bar, and the other-user endpoint. It then loads the first
 * page of topics. Paging is driven by last_id, taken from the adapter before each load-more.
 * getData and responseListener share mCurrentPage and isRefresh to roll back failed pages, stop
 * further loading and decide whether to clear the list. The follow button toggles is_concern
 * locally after the server accepts a request that carries its current value.
 */
package com.cydelix.moe.ui.activity;

import android.content.Intent;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtanix.library.DamaiLibraryApplication;
import com.ixtanix.library.manager.DamaiApi;
import com.ixtanix.library.manager.ImageLoaderManager;
import com.ixtanix.library.manager.RequestManager;
import com.ixtanix.library.ui.CircleImageView;
import com.ixtanix.library.ui.TitleBar;
import com.ixtanix.library.ui.dmrecyclerview.DMRecyclerView;
import com.ixtanix.library.ui.dmrecyclerview.item.DisplayableItem;
import com.ixtanix.library.utils.ConvertUtils;
import com.ixtanix.library.utils.JsonUtil;
import com.ixtanix.library.utils.ResourceUtil;
import com.cydelix.moe.R;
import com.cydelix.moe.base.BaseActivity;
import com.cydelix.moe.manager.UserManager;
import com.cydelix.moe.ui.adapter.HomePageTopicAdapter;
import com.cydelix.moe.ui.model.TopicModel;
import com.cydelix.moe.utils.CommonUtils;
import com.cydelix.moe.utils.JSONUtils;
import com.cydelix.moe.utils.UIHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.ResponseDataListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Header views are created inside the recycler by initHeadView, so they must exist before
 * initData's profile response fills them.
 */
public class HomePageActivity extends BaseActivity {

    // 用户头像
    private CircleImageView iv_user_avatar;
    // 用户名
    private TextView tv_name;
    // 用户信息
    private TextView tv_user_info;
    // 用户标签
    private TextView tv_user_tag;
    // 话题类型
    private TextView tv_topic_type;
    // 回收RecyclerView
    private DMRecyclerView mRvTopic;
    // 私信、关注操作栏
    private LinearLayout layout_user_options;
    // 话题适配
    private HomePageTopicAdapter mTopicAdapter;
    // 当前页数
    protected int mCurrentPage = 1;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * When true, a load resets to page 1, sends last_id as "0" and clears the adapter before
     * adding results; it is cleared again once a page with items arrives.
     */
    private boolean isRefresh = false;

    // RecyclerView数据集合
    private List<DisplayableItem> mModules;
    // 发布私信
    private TextView tv_send_direct_messages;
    // 关注
    private TextView tv_follow;
    // 首页用户id
    private String mUid;
    // 用户是否关注
    private int is_concern;
    // 请求的文章ID
    private int last_id = 0;


    @Override
    public int initResource() {
        return R.layout.activity_home_page;
    }

    @Override
    public void initView() {
        initTitleBar();
        mRvTopic = (DMRecyclerView) findViewById(R.id.rv_topic);
        mLinearLayoutManager = new LinearLayoutManager(this);
        mRvTopic.setLayoutManager(mLinearLayoutManager);
        mRvTopic.setItemAnimator(new DefaultItemAnimator());
        // The page counter and follow state start fresh each time the views are built.
        mCurrentPage = 1;
        is_concern = 0;

        layout_user_options = (LinearLayout) findViewById(R.id.layout_user_options);
        tv_send_direct_messages = (TextView) findViewById(R.id.tv_send_direct_messages);
        tv_follow = (TextView) findViewById(R.id.tv_follow);
        tv_follow.setOnClickListener(this);
        tv_send_direct_messages.setOnClickListener(this);

        initHeadView();
        mTopicAdapter = new HomePageTopicAdapter(this);
        mRvTopic.setAdapter(mTopicAdapter);
    }


    // 当前DMRecyclerView添加头布局
    private void initHeadView() {
        // The header is attached to mRvTopic, and its child views are looked up on the returned
        // view rather than through the activity.
        View headView = mRvTopic.setHeadView(this, R.layout.header_home_page);
        iv_user_avatar = (CircleImageView) headView.findViewById(R.id.iv_user_avatar);
        tv_name = (TextView) headView.findViewById(R.id.tv_name);
        tv_user_info = (TextView) headView.findViewById(R.id.tv_user_info);
        tv_user_tag = (TextView) headView.findViewById(R.id.tv_user_tag);
        tv_topic_type = (TextView) headView.findViewById(R.id.tv_topic_type);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        // A null intent, or an empty intent_uid, leaves the screen without a profile request, a
        // load-more listener or a topic load.
        if (intent != null) {
            mUid = intent.getStringExtra("intent_uid");
        } else {
            return;
        }
        if (!TextUtils.isEmpty(mUid)) {
            String uid = UserManager.getInstance().getUid();
            showWaitDialog(R.string.rl_loading);
            Map<String, String> params = new HashMap<>();
            String requestUrl;
            //true表示是自己的首页
            if (!TextUtils.isEmpty(uid) && uid.equals(mUid)) {
                // Own profile: the uid/token pair both authenticates and selects the user, so
                // their_id is not sent.
                requestUrl = DamaiApi.API_USER_INFO;
                params.put("uid", UserManager.getInstance().getUid());
                params.put("token", UserManager.getInstance().getToken());
                tv_topic_type.setText(ResourceUtil.getString(R.string.my_topic));

                layout_user_options.setVisibility(View.GONE);
            } else {
                requestUrl = DamaiApi.API_THEIR_INFO;
                // Viewing someone else works logged out; credentials are added only when
                // available, so the server can report is_concern for the viewer.
                if (UserManager.getInstance().isLogin(false)) {
                    params.put("uid", UserManager.getInstance().getUid());
                    params.put("token", UserManager.getInstance().getToken());
                }
                params.put("their_id", mUid);

                tv_topic_type.setText(ResourceUtil.getString(R.string.his_topic));

                layout_user_options.setVisibility(View.VISIBLE);
            }

            RequestManager.getInstance().startPostRequest(requestUrl, params, new ResponseDataListener() {

                @Override
                public void onFailed(String msg) {
                    hideWaitDialog();
                    CommonUtils.onFailedRemind(msg);

                }

                @Override
                public void onSuccess(Object o) throws JSONException {
                    hideWaitDialog();
                    JSONObject jsonObject = (JSONObject) o;
                    String user_img = JSONUtils.getString(jsonObject, "user_img");
                    String username = JSONUtils.getString(jsonObject, "username");
                    // sex arrives as a string and is converted to an int for getSex.
                    int sex = ConvertUtils.getIntFromObject(JSONUtils.getString(jsonObject, "sex"));

                    int concern_num = ConvertUtils.getIntFromObject(JSONUtils.get(jsonObject, "concern_num"));
                    // Stored for onClick, which sends it as the follow request's type.
                    is_concern = ConvertUtils.getIntFromObject(JSONUtils.get(jsonObject, "is_concern"));
                    String address = JSONUtils.getString(jsonObject, "address");
                    JSONArray tags = JSONUtils.getJSONArray(jsonObject, "tags");
                    tv_name.setText(TextUtils.isEmpty(username) ? "" : username);
                    // Builds "sex | place | fans"; for sex 1, an empty address and concern_num 5
                    // this is the gender_boy text, the gender_secret text, then fans_count
                    // formatted with 5, joined by " | ".
                    tv_user_info.setText(getSex(sex) + " | " + (TextUtils.isEmpty(address) ? ResourceUtil.getString(R.string.gender_secret) : address) + " | " + ResourceUtil.getString(R.string.fans_count, concern_num));

                    // Tags are turned into a string list and joined with spaces; a missing tags
                    // array leaves the line blank.
                    tv_user_tag.setText(tags != null ? formatTag(JsonUtil.getList(tags.toString())) : "");
                    ImageLoaderManager.getInstances().loadImage(user_img, iv_user_avatar, R.drawable.avatar_def);
                    tv_follow.setText(is_concern == 1 ? ResourceUtil.getString(R.string.friend_followed) : ResourceUtil.getString(R.string.friend_following));
                }
            });

            //listener monitor
            mRvTopic.addOnLoadMoreListener(new DMRecyclerView.OnLoadMoreListener() {
                @Override
                public void loadMore() {
                    // last_id is refreshed only when the adapter has items; otherwise the previous
                    // value, initially 0, is sent.
                    if (mTopicAdapter.getItemCount() > 0) {
                        // Reads the item two positions before the end, for example position 10
                        // when getItemCount returns 12, and parses its id; a non-numeric id throws
                        // NumberFormatException here.
                        last_id = Integer.parseInt(((TopicModel) mTopicAdapter.getItem(mTopicAdapter.getItemCount() - 2)).getId());
                    }

                    // The page number is not sent to the server; it only tracks whether this is
                    // the first page, for rollback and stopping load-more.
                    mCurrentPage++;
                    getData();
                }
            });

            // First topic load, issued alongside the profile request; both responses call
            // hideWaitDialog.
            getData();

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_send_direct_messages: //发私信
                if (UserManager.getInstance().isLogin(true))
                    UIHelper.showChatActivity(this, mUid, tv_name.getText().toString());
                break;
            case R.id.tv_follow:
                // Following requires both a connection and a login; isLogin(true) is the variant
                // used for user-initiated actions here.
                if (isNetworkConnected()) {
                    if (UserManager.getInstance().isLogin(true)) {
                        Map<String, String> params = new HashMap<>();
                        params.put("uid", UserManager.getInstance().getUid());
                        params.put("token", UserManager.getInstance().getToken());
                        params.put("their_id", mUid);                               // howTo 被关注的用户ID
                        // Sends the state before the toggle, for example "0" when not yet
                        // following; the server's result is not read, and the local state is
                        // flipped only on success.
                        params.put("type", is_concern + "");
                        String requestUrl = DamaiApi.API_FOLLOW;
                        RequestManager.getInstance().startPostRequest(requestUrl, params, followResponseListener());
                    }
                }
                break;
        }
    }

    //关注用户返回
    private ResponseDataListener followResponseListener() {
        return new ResponseDataListener() {

            @Override
            public void onFailed(String msg) {
                CommonUtils.onFailedRemind(msg);
            }

            @Override
            public void onSuccess(Object o) throws JSONException {
                // Flips between 0 and 1 and updates the button text, so a second tap sends the new
                // state.
                if (is_concern == 1) {
                    is_concern = 0;
                    tv_follow.setText(ResourceUtil.getString(R.string.friend_following));
                } else {
                    is_concern = 1;
                    tv_follow.setText(ResourceUtil.getString(R.string.friend_followed));

                }
            }
        };
    }

    /**
     * 格式化标签
     */
    private String formatTag(List<String> tagList) {
        // Joins with single spaces and no trailing space, e.g. ["a","b","c"] gives "a b c"; a null
        // or empty list gives "".
        String tag = "";
        if (tagList != null && tagList.size() > 0) {
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < tagList.size(); i++) {
                if (i != tagList.size() - 1) {
                    stringBuilder.append(tagList.get(i)).append(" ");
                } else {
                    stringBuilder.append(tagList.get(i));
                }
            }
            tag = stringBuilder.toString();
        }
        return tag;
    }

    /**
     * 获取性别
     */
    private String getSex(int sex) {
        String sexStr;
        // Only 1 and 2 map to specific genders; 0 and every other value fall back to the secret
        // text.
        if (sex == 0) {
            sexStr = ResourceUtil.getString(R.string.gender_secret);
        } else if (sex == 1) {
            sexStr = ResourceUtil.getString(R.string.gender_boy);
        } else if (sex == 2) {
            sexStr = ResourceUtil.getString(R.string.gender_girl);
        } else {
            sexStr = ResourceUtil.getString(R.string.gender_secret);
        }
        return sexStr;
    }

    /**
     * 获取数据
     */
    private void getData() {

        // Offline: stops the refresh indicator and undoes the page increment from loadMore (page 3
        // goes back to 2), never going below 1.
        if (!isNetworkConnected()) {
            mRvTopic.refreshComplete();
            if (!isRefresh) {
                if (mCurrentPage != 1) {
                    mCurrentPage--;
                }
            }
            isRefresh = false;
        } else {
            // A refresh restarts paging; params() will also send last_id as "0".
            if (isRefresh) {
                mCurrentPage = 1;
            }
            Map<String, String> requestParams = params();
            String requestUrl = DamaiApi.API_POST_LIST_BY_UID;
            RequestManager.getInstance().startPostRequest(requestUrl, requestParams, responseListener());
        }
    }

    /**
     * 回调
     */
    private ResponseDataListener responseListener() {
        return new ResponseDataListener() {

            @Override
            public void onFailed(String msg) {
                hideWaitDialog();
                CommonUtils.onFailedRemind(msg);
            }

            @Override
            public void onSuccess(Object o) throws JSONException {
                hideWaitDialog();
                // The no-data empty view is set on every successful response, before knowing
                // whether the list has items.
                mRvTopic.setEmptyViewType(DMRecyclerView.NO_DATA);
                mModules = new ArrayList<>();
                JSONArray jsonArray = JSONUtils.getJSONArray((JSONObject) o, "list");
                if (jsonArray != null) {

                    Gson gson = new Gson();
                    // The list array is mapped straight onto TopicModel objects with Gson; a
                    // response without list adds nothing and leaves isRefresh unchanged.
                    List<TopicModel> topicModelList = gson.fromJson(jsonArray.toString(), new TypeToken<List<TopicModel>>() {
                    }.getType());

                    mModules.addAll(topicModelList);

                    // A short page stops further load-more only after the first page; a short
                    // first page leaves load-more enabled.
                    if (topicModelList.size() < DamaiLibraryApplication.PAGE_SIZE) {
                        if (mCurrentPage != 1) {
                            mRvTopic.forbidLoadMore();
                        }
                    }
                    if (mModules != null && mModules.size() > 0) {
                        // Existing rows are dropped only on a refresh that returned items, so an
                        // empty refresh keeps the old list.
                        if (isRefresh) {
                            if (mTopicAdapter.getItemCount() > 0) {
                                mTopicAdapter.removeAll();
                            }
                        }
                        mTopicAdapter.addAll(mModules);

                        isRefresh = false;
                    }
                }

            }
        };
    }

    private Map<String, String> params() {
        Map<String, String> params = new HashMap<>();
        params.put("their_id", mUid + "");
        Log.e("----", last_id + "");
        // Only their_id and last_id are sent; last_id is forced to "0" on a refresh so the server
        // returns from the newest topic.
        params.put("last_id", isRefresh ? "0" : last_id + "");
        return params;
    }

    private void initTitleBar() {
        // The title bar is local here because nothing else in this activity changes it after
        // setup.
        TitleBar titlebar = (TitleBar) findViewById(R.id.title_bar);
        titlebar.setBackgroundColor(ResourceUtil.getColor(R.color.colorAccent));
        titlebar.setTitle(ResourceUtil.getString(R.string.home_page));
        titlebar.setLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titlebar.setDividerHeight(0);
        titlebar.setLeftImageResource(R.drawable.common_nav_btn_back_n);
    }
}
