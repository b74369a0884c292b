package com.cydelix.moe.ui.activity;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.ixtanix.library.DamaiLibraryApplication;
import com.ixtanix.library.manager.DamaiApi;
import com.ixtanix.library.manager.RequestManager;
import com.ixtanix.library.ui.TitleBar;
import com.ixtanix.library.ui.dmrecyclerview.DMRecyclerView;
import com.ixtanix.library.ui.dmrecyclerview.item.DisplayableItem;
import com.ixtanix.library.utils.ConvertUtils;
import com.ixtanix.library.utils.ResourceUtil;
import com.ixtanix.library.utils.SharedPreferUtil;
import com.cydelix.moe.R;
import com.cydelix.moe.app.Constants;
import com.cydelix.moe.base.BaseActivity;
import com.cydelix.moe.event.Event;
import com.cydelix.moe.ui.adapter.SystemMsgAdapter;
import com.cydelix.moe.ui.model.SystemMsgModel;
import com.cydelix.moe.utils.CommonUtils;
import com.cydelix.moe.utils.JSONUtils;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the system message list with pull-to-refresh and load-more, and keeps a stored message
 * total for a red-dot badge. Paging is cursor-based. A refresh sends last_id "0", and a load-more
 * first sets last_id from an item in the adapter, then sends that id. mCurrentPage is never sent.
 * It only decides the short-page check and the step back after a failed load-more. Each successful
 * answer replaces or appends rows, saves its "total" to shared preferences and posts
 * SystemMsgRedDotEvent.
 */
public class SystemMsgActivity extends BaseActivity {
    private DMRecyclerView mRvMsg;
    private List<DisplayableItem> mModules;
    private SystemMsgAdapter mMsgAdapter;
    private int mCurrentType;
    private LinearLayoutManager mLinearLayoutManager;

    /**
     * 当前页数
     */
    protected int mCurrentPage = 1;
    /**
     * 是否刷新
     */
    private boolean isRefresh = false;

    /**
     * The cursor sent on load-more. It keeps its previous value when the adapter is empty at
     * load-more time.
     */
    private int last_id = 0;//上一页最后一条数据的id

    @Override
    public int initResource() {
        return R.layout.activity_system_msg;
    }

    @Override
    public void initView() {
        initTitleBar();

        mRvMsg = (DMRecyclerView) findViewById(R.id.dmrv_msg);
        //设置默认样式、动画，设置adapter
        mLinearLayoutManager = new LinearLayoutManager(this);
        mRvMsg.setLayoutManager(mLinearLayoutManager);
        mRvMsg.setItemAnimator(new DefaultItemAnimator());
        mCurrentPage = 1;
        mMsgAdapter = new SystemMsgAdapter(this);
        mRvMsg.setAdapter(mMsgAdapter);
    }

    @Override
    public void initData() {
        mRvMsg.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Marks the load as a refresh so params sends last_id "0" and onSuccess replaces
                // rows instead of appending.
                isRefresh = true;
                getData();
            }
        });

        mRvMsg.addOnLoadMoreListener(new DMRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // Before paging, the id of the item at position count minus two is parsed as an
                // integer and becomes the cursor for the next request.
                if(mMsgAdapter.getItemCount()>0){
                    DisplayableItem item = mMsgAdapter.getItem(mMsgAdapter.getItemCount() - 2);
                    SystemMsgModel model=((SystemMsgModel)item);
                    last_id = Integer.parseInt(model.getId());
                }

                // The page number is not sent to the server. It only makes the short-page check
                // apply after page 1.
                mCurrentPage++;
                getData();
            }
        });

        // The first load is neither a refresh nor a load-more, so it sends last_id 0 and appends
        // into the empty adapter.
        getData();
    }

    /**
     * 请求系统消息列表信息
     */
    private void getData() {
        if(isNetworkConnected()){
            // A refresh resets the page to 1, so a later short page can stop paging again.
            if (isRefresh) {
                mCurrentPage = 1;
            }
            //构造请求参数
            Map<String, String> requestParams = params();
            //构造请求接口
            String requestUrl = DamaiApi.API_SYSTEM_MESSAGE_LIST;
            //启动网络请求
            RequestManager.getInstance().startPostRequest(requestUrl, requestParams, responseListener());
        }else{
            // Offline: the spinner stops and a load-more takes back its page, so the count matches
            // what is shown.
            mRvMsg.refreshComplete();
            if (!isRefresh) {
                if (mCurrentPage != 1) {
                    mCurrentPage--;
                }
            }
            isRefresh = false;
        }
    }


    private ResponseDataListener responseListener() {
        return new ResponseDataListener() {
            @Override
            public void onFailed(String msg) {
                CommonUtils.onFailedRemind(msg);
                // As offline: the refresh ends and a failed load-more gives its page back; the
                // next load-more takes last_id from the last message shown.
                mRvMsg.refreshComplete();
                if (!isRefresh && mCurrentPage != 1) {
                    mCurrentPage--;
                }
                isRefresh = false;
            }

            @Override
            public void onSuccess(Object o) throws JSONException {

                // From the first answer on, an empty list shows the no-data view.
                mRvMsg.setEmptyViewType(DMRecyclerView.NO_DATA);
                mModules = new ArrayList<>();

                JSONObject jsonObject=(JSONObject)o;

                /**
                 * jsonArrat中包含了api数据返回的数据对象：例如SystemMsgModel
                 */
                JSONArray jsonArray = JSONUtils.getJSONArray(jsonObject, "list");

                if (jsonArray != null) {

                    Gson gson = new Gson();
                    List<SystemMsgModel> msgModelList = gson.fromJson(jsonArray.toString(), new TypeToken<List<SystemMsgModel>>() {}.getType());

                    mModules.addAll(msgModelList);

                    /**
                     * 当返回的数据少于一页的条数时，设置recyclerview不能再进行加载更多的操作
                     */
                    if (msgModelList.size() < DamaiLibraryApplication.PAGE_SIZE && mCurrentPage != 1) {
                        // For example, a page-2 answer with fewer rows than PAGE_SIZE turns paging
                        // off. A short first page leaves it on.
                        mRvMsg.forbidLoadMore();
                    }

                    if (mModules != null && mModules.size() > 0) {
                        // A refresh replaces the list. Load-more appends. An empty load-more
                        // page leaves the adapter unchanged; an empty refresh clears it below.
                        if (isRefresh) {
                            if (mMsgAdapter.getItemCount() > 0) {
                                mMsgAdapter.removeAll();
                            }
                        }
                        // New rows are appended after the refresh removed the old ones, and the
                        // refresh ends here when rows arrived.
                        mMsgAdapter.addAll(mModules);
                        isRefresh = false;
                    }
                }
                // A refresh that brought no message (an empty list or none) clears the old ones.
                if (isRefresh) {
                    mMsgAdapter.removeAll();
                    isRefresh = false;
                }

                // The total is read and saved even when the answer has no "list" array, and the
                // red-dot event is posted after every successful answer.
                int total= ConvertUtils.getIntFromObject(JSONUtils.get(jsonObject,"total"));

                //更新本地保存的系统消息总数
                SharedPreferUtil.getSharedPreferences(SystemMsgActivity.this, Constants.SP_FILE_MSG).edit()
                        .putInt(Constants.SYSTEM_MSG_TOTAL, total).apply();
                //发送事件，通知更新系统消息红点
                EventBus.getDefault().post(new Event.SystemMsgRedDotEvent());
            }
        };
    }

    private Map<String, String> params() {
        Map<String, String> params=new HashMap<String, String>();
        // For example, a refresh sends {"last_id": "0"}, and a load-more after cursor 57 sends
        // {"last_id": "57"}.
        params.put("last_id", isRefresh ? "0" : last_id + "");
        return params;
    }

    private void initTitleBar() {
        TitleBar titlebar = (TitleBar) findViewById(R.id.title_bar);
        titlebar.setBackgroundColor(ResourceUtil.getColor(R.color.colorAccent));
        titlebar.setTitle(ResourceUtil.getString(R.string.system_msg));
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
