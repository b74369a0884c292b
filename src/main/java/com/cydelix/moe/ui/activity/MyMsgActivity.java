/*
 * Shows the signed-in user's message list under a header row that opens system messages and flags
 * new ones, with pull-to-refresh, paged loading and an edit mode for selecting and deleting
 * messages. initView builds the title bar, list and header and registers with EventBus, then
 * initData asks for the system-message total and loads the first page. getData, params and
 * responseListener share mCurrentPage and isRefresh: a refresh requests page 1 and replaces the
 * rows, while load more requests the next page and appends to it. The title-bar action toggles
 * mShowDelete, which shows the select/delete bar and the adapter's checkboxes. onClick joins the
 * selected uids for deleteMsg, and deleteResponseListener removes those rows.
 */
package com.cydelix.moe.ui.activity;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtanix.library.DamaiLibraryApplication;
import com.ixtanix.library.manager.DamaiApi;
import com.ixtanix.library.manager.RequestManager;
import com.ixtanix.library.ui.TitleBar;
import com.ixtanix.library.ui.Toaster;
import com.ixtanix.library.ui.dmrecyclerview.DMRecyclerView;
import com.ixtanix.library.ui.dmrecyclerview.item.DisplayableItem;
import com.ixtanix.library.utils.ConvertUtils;
import com.ixtanix.library.utils.ResourceUtil;
import com.ixtanix.library.utils.SharedPreferUtil;
import com.ixtanix.library.utils.TimeUtils;
import com.cydelix.moe.R;
import com.cydelix.moe.app.Constants;
import com.cydelix.moe.base.BaseActivity;
import com.cydelix.moe.event.Event;
import com.cydelix.moe.manager.UserManager;
import com.cydelix.moe.ui.adapter.MyMsgAdapter;
import com.cydelix.moe.ui.model.MyMsgModel;
import com.cydelix.moe.utils.CommonUtils;
import com.cydelix.moe.utils.JSONUtils;
import com.cydelix.moe.utils.UIHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.ResponseDataListener;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyMsgActivity extends BaseActivity {


    private DMRecyclerView mRvMsg;
    private MyMsgAdapter mMsgAdapter;
    private List<DisplayableItem> mModules;
    private LinearLayoutManager mLinearLayoutManager;
    private int mCurrentType;
    /**
     * Number of the last page requested. Load more raises it before fetching, and an offline or
     * failed load lowers it again; neither path lowers it below 1.
     */
    protected int mCurrentPage = 1;
    /**
     * True from the start of a pull-to-refresh until its response is handled; while it is set,
     * params sends page 1 and a non-empty response replaces the adapter's rows.
     */
    private boolean isRefresh = false;
    /**
     * Edit mode flag. The title-bar action flips it, and a delete that leaves no message turns it
     * off.
     */
    private boolean mShowDelete = false;
    private TextView tv_select_all;
    private TextView tv_delete;
    private LinearLayout layout_user_options;
    /**
     * The title bar's edit/complete action view. It is assigned in initTitleBar, so that method
     * must run before anything touches it.
     */
    private TextView textView;
    private TextView tv_msg_time;
    /**
     * Header badge for new system messages, set from the total comparison in initData and hidden
     * by systemMsgRedDotEvent.
     */
    private LinearLayout tv_new_msg_remind;

    @Override
    public int initResource() {
        return R.layout.activity_my_msg;
    }

    @Override
    public void initView() {
        // Runs first because it assigns textView, which the last line of this method hides.
        initTitleBar();
        mRvMsg = (DMRecyclerView) findViewById(R.id.dmrv_msg);
        layout_user_options = (LinearLayout) findViewById(R.id.layout_user_options);
        mLinearLayoutManager = new LinearLayoutManager(this);
        mRvMsg.setLayoutManager(mLinearLayoutManager);
        mRvMsg.setItemAnimator(new DefaultItemAnimator());
        mCurrentPage = 1;
        initHeadView();
        mMsgAdapter = new MyMsgAdapter(this);
        mRvMsg.setAdapter(mMsgAdapter);
        tv_select_all = (TextView) findViewById(R.id.tv_select_all);
        tv_delete = (TextView) findViewById(R.id.tv_delete);
        tv_delete.setOnClickListener(this);
        tv_select_all.setOnClickListener(this);
        // Registered here and unregistered in onDestroy; the @Subscribe methods below receive
        // events only in between.
        EventBus.getDefault().register(this);
        // The edit action stays hidden until a list response or a delete shows there are rows to
        // edit.
        textView.setVisibility(View.GONE);
    }

    private void initHeadView(){
        // The header is added through the list's own setHeadView; tapping its container opens the
        // system message screen.
        View headView = mRvMsg.setHeadView(this,R.layout.header_my_msg);
        LinearLayout linearLayout = (LinearLayout)headView.
                findViewById(R.id.layout_header_my_msg_container);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.showSystemMsgActivity(MyMsgActivity.this);
            }
        });
        tv_msg_time = (TextView)headView.findViewById(R.id.tv_msg_time);
        tv_new_msg_remind = (LinearLayout) headView.findViewById(R.id.tv_new_msg_remind);
    }

    @Override
    public void initData() {

        // Fills the header from the server's system-message total and latest time; this request
        // passes a null params map.
        RequestManager.getInstance().startPostRequest(DamaiApi.API_SYSTEM_MESSAGE_TOTAL, null, new ResponseDataListener() {
            @Override
            public void onFailed(String msg) {
                CommonUtils.onFailedRemind(msg);
            }

            @Override
            public void onSuccess(Object response) throws JSONException {
                JSONObject resultInfo = (JSONObject) response;
                int total = ConvertUtils.getIntFromObject(JSONUtils.get(resultInfo, "total"));
                String time = ConvertUtils.getStringFromObject(JSONUtils.get(resultInfo, "time"));
                //读取已存储的系统消息总数
                final int msgTotal = SharedPreferUtil.getSharedPreferences(MyMsgActivity.this,
                        Constants.SP_FILE_MSG).getInt(Constants.SYSTEM_MSG_TOTAL, 0);
                // An empty time leaves the header's time text as the layout set it.
                if (!TextUtils.isEmpty(time)){
                    tv_msg_time.setText(TimeUtils.friendly_time(time));
                }
                // Example: a server total of 7 with 5 stored shows the badge, and 5 with 5 hides
                // it. With nothing stored, the default of 0 means any positive total shows it.
                if (total > msgTotal) {
                    tv_new_msg_remind.setVisibility(View.VISIBLE);
                } else {
                    tv_new_msg_remind.setVisibility(View.GONE);
                }
            }
        });

        // Sets isRefresh so the request asks for page 1 and the response replaces the rows instead
        // of appending to them.
        mRvMsg.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                isRefresh = true;
                getData();
            }
        });

        // The page goes up before the fetch; getData's offline branch and onFailed bring it back
        // down if that page never arrives.
        mRvMsg.addOnLoadMoreListener(new DMRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore() {
                mCurrentPage++;
                getData();
            }
        });
        // First load: isRefresh is false and mCurrentPage is 1, so page 1 is requested and
        // appended to the empty adapter.
        getData();
    }

    private void getData(){
        // isLogin is called with true. When it reports no login, nothing below runs, and the page
        // counter and refresh flag stay as they were.
        if (!UserManager.getInstance().isLogin(true)) {
            return;
        }

        if (isNetworkConnected()){
            Map<String, String> params = params();
            String url = DamaiApi.API_USER_MESSAGE_ALL_LIST;
            RequestManager.getInstance().startPostRequest(url, params, responseListener());
        }else {
            // Ends the pull-to-refresh indicator. Example: a load more that raised the page from 2
            // to 3 sets it back to 2, while a refresh or page 1 is left alone.
            mRvMsg.refreshComplete();
            if (!isRefresh && mCurrentPage != 1) {
                mCurrentPage--;
            }
            isRefresh = false;
        }

    }

    private ResponseDataListener responseListener(){
        return new ResponseDataListener() {
            @Override
            public void onFailed(String msg) {
                CommonUtils.onFailedRemind(msg);
                // As offline: the refresh ends and a failed load more gives its page back.
                mRvMsg.refreshComplete();
                if (!isRefresh && mCurrentPage != 1) {
                    mCurrentPage--;
                }
                isRefresh = false;
            }

            @Override
            public void onSuccess(Object response) throws JSONException {
                // The page counter goes back to 1 once a refresh has its answer, so a failed
                // refresh keeps it.
                if (isRefresh) {
                    mCurrentPage = 1; //重置 page为1
                }
                // The empty view switches to its no-data form once the server has answered.
                mRvMsg.setEmptyViewType(DMRecyclerView.NO_DATA);
                // A new list for each response, so mModules holds only this page's rows.
                mModules = new ArrayList<>();
                JSONArray jsonArray = JSONUtils.getJSONArray((JSONObject) response, "list");
                if (jsonArray != null) {
                    Gson gson = new Gson();
                    List<MyMsgModel> msgModelList = gson.fromJson(jsonArray.toString(), new TypeToken<List<MyMsgModel>>() {}.getType());
                    mModules.addAll(msgModelList);
                    // A batch smaller than PAGE_SIZE on page 2 or later turns off load more; page
                    // 1 never turns it off here, even when it is short.
                    if (msgModelList.size() < DamaiLibraryApplication.PAGE_SIZE && mCurrentPage != 1) {
                        mRvMsg.forbidLoadMore();
                    }
                    if (mModules != null && mModules.size() > 0) {
                        // A refresh replaces the old rows; an empty refresh clears them.
                        if (isRefresh) {
                            if (mMsgAdapter.getItemCount() > 0) {
                                mMsgAdapter.removeAll();
                            }
                        }
                        mMsgAdapter.addAll(mModules);
                        isRefresh = false;
                    } else if (isRefresh) {
                        mMsgAdapter.removeAll();
                        isRefresh = false;
                    }
                }
                // Here the adapter's full item count is compared with 1, while the delete path
                // checks getMsgCount; the edit action shows only above that count.
                if (mMsgAdapter.getItemCount() > 1) {
                    textView.setVisibility(View.VISIBLE);
                }else {
                    textView.setVisibility(View.GONE);
                }

            }
        };
    }

    /**
     * Builds the list request from UserManager's uid and token plus the page as a decimal string:
     * 1 during a refresh, otherwise mCurrentPage.
     */
    private Map<String, String> params() {
        Map<String, String> params = new HashMap<>();
        params.put("uid", UserManager.getInstance().getUid());
        params.put("token", UserManager.getInstance().getToken());
        params.put("page", (isRefresh ? 1 : mCurrentPage) + "");
        return params;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_select_all:
                // Counts the message rows only. If every message is already selected, the tap
                // clears the selection; otherwise it selects all.
                int itemCount = mMsgAdapter.getMsgCount();
                if (mMsgAdapter.getSelectedItemCount()==itemCount){
                    mMsgAdapter.clearSelectedAllChanged();
                    ResourceUtil.setTextViewDrawableLeft(tv_select_all,R.drawable.ic_my_msg_checked_normal);
                }else {
                    mMsgAdapter.setSelectedAll();
                    ResourceUtil.setTextViewDrawableLeft(tv_select_all,R.drawable.ic_my_msg_checked);
                }
                break;
            case R.id.tv_delete:
                // Adapter positions of the checked rows; each one is looked up with getItem and
                // cast to MyMsgModel.
                List<Integer> selectedItems = mMsgAdapter.getSelectedItems();
                if (selectedItems != null && selectedItems.size() > 0){
                    StringBuilder builder = new StringBuilder();
                    for (int i = 0; i < selectedItems.size(); i++) {
                        int position = selectedItems.get(i);
                        MyMsgModel msgModel = (MyMsgModel) mMsgAdapter.getItem(position);
                        // Joins the uids with "|||" and no trailing separator: uids 7, 9 and 12
                        // give "7|||9|||12".
                        if (i != selectedItems.size() - 1){
                            builder.append(msgModel.getUid()).append("|||");
                        }else {
                            builder.append(msgModel.getUid());
                        }
                    }
                    deleteMsg(builder.toString());
                }else {
                    Toaster.toast(R.string.no_select_when_del_msg);
                }
                break;
        }
    }

    /**
     * Sends the joined uids as to_uid behind a wait dialog; when offline, nothing is sent and no
     * dialog appears.
     */
    private void deleteMsg(String toUids){
        if (isNetworkConnected()){
            showWaitDialog(R.string.deleting);
            Map<String, String> sendParams = new HashMap<>();
            sendParams.put("uid", UserManager.getInstance().getUid());
            sendParams.put("token", UserManager.getInstance().getToken());
            sendParams.put("to_uid", toUids);
            RequestManager.getInstance().startPostRequest(DamaiApi.API_DEL_USER_MESSAGE, sendParams, deleteResponseListener());
        }
    }

    private ResponseDataListener deleteResponseListener(){
        return new ResponseDataListener() {
            @Override
            public void onFailed(String msg) {
                hideWaitDialog();
                CommonUtils.onFailedRemind(msg);
            }

            @Override
            public void onSuccess(Object response) throws JSONException {
                hideWaitDialog();
                // Reads the selection again, so it must still hold the positions that were sent.
                // The items are gathered first and removed as objects after clearSelectedAll.
                List<Integer> selectedItems = mMsgAdapter.getSelectedItems();
                List<DisplayableItem> deletedItems = new ArrayList<>();
                for (int i = 0; i < selectedItems.size(); i++) {
                    int position = selectedItems.get(i);
                    DisplayableItem messageModel = mMsgAdapter.getItem(position);
                    deletedItems.add(messageModel);
                }
                mMsgAdapter.clearSelectedAll();
                mMsgAdapter.removeAll(deletedItems);

                // No message is left, so edit mode ends: the select/delete bar and the checkboxes
                // are hidden and the action reads edit again.
                if (mMsgAdapter.getMsgCount()==0) {
                    layout_user_options.setVisibility(View.GONE);
                    mMsgAdapter.setShowCheckBox(false);
                    mShowDelete = false;
                    textView.setText(ResourceUtil.getString(R.string.str_edit));
                }

                // The edit action shows only while at least one message remains.
                if (mMsgAdapter.getMsgCount() > 0){
                    textView.setVisibility(View.VISIBLE);
                }else {
                    textView.setVisibility(View.GONE);
                }
            }
        };
    }

    /**
     * Keeps the select-all icon in step with the adapter's selection: checked when the event's
     * isSelectAll is true, unchecked otherwise.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectAll(Event.MsgSelectEvent event){
        if (event.isSelectAll){
            ResourceUtil.setTextViewDrawableLeft(tv_select_all,R.drawable.ic_my_msg_checked);
        }else {
            ResourceUtil.setTextViewDrawableLeft(tv_select_all,R.drawable.ic_my_msg_checked_normal);
        }

    }

    /**
     * 刷新消息中心‘新消息’标题
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void systemMsgRedDotEvent(Event.SystemMsgRedDotEvent event) {
        // A SystemMsgRedDotEvent hides the new-message badge; a badge that is already hidden is
        // left as it is.
        if (tv_new_msg_remind.getVisibility() == View.VISIBLE) {
            tv_new_msg_remind.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initView.
        EventBus.getDefault().unregister(this);
    }

    private void initTitleBar(){
        TitleBar titlebar = (TitleBar) findViewById(R.id.title_bar);
        titlebar.setBackgroundColor(ResourceUtil.getColor(R.color.colorAccent));

        titlebar.setTitle(ResourceUtil.getString(R.string.my_msg));

        titlebar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titlebar.setDividerHeight(0);
        titlebar.setLeftImageResource(R.drawable.common_nav_btn_back_n);
        titlebar.setActionTextColor(ResourceUtil.getColor(R.color.white));
        // addAction returns the action's view, kept as textView so the list and delete handlers
        // can relabel or hide it.
        textView = (TextView) titlebar.addAction(new TitleBar.TextAction(ResourceUtil.getString(R.string.str_edit)) {
            @Override
            public void performAction(View view) {
                // Toggles edit mode. On, it shows the select/delete bar and labels the action
                // complete; off, it hides the bar and labels it edit. The adapter's checkboxes
                // follow mShowDelete either way.
                if (mShowDelete){
                    layout_user_options.setVisibility(View.GONE);
                    textView.setText(ResourceUtil.getString(R.string.str_edit));
                    mShowDelete = false;
                }else{
                    layout_user_options.setVisibility(View.VISIBLE);
                    textView.setText(ResourceUtil.getString(R.string.str_complete));
                    mShowDelete = true;
                }
                mMsgAdapter.setShowCheckBox(mShowDelete);
            }
        });
    }

}
