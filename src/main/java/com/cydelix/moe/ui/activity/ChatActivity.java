/*
 * Shows and sends messages in a single conversation. initData reads the partner's uid and name
 * from the intent, installs the pull-down handler and loads the first page. getData sends the
 * last_id cursor, and msgResponseListener inserts each returned page above the current list,
 * clearing the list only for the first page. Sending goes through sendMessageData, and the reply
 * is appended at the bottom. A layout listener scrolls to the newest message when the keyboard
 * opens, and an EventBus event closes the keyboard.
 */
package com.cydelix.moe.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtanix.library.manager.DamaiApi;
import com.ixtanix.library.manager.RequestManager;
import com.ixtanix.library.net.NetUtil;
import com.ixtanix.library.ui.TitleBar;
import com.ixtanix.library.ui.Toaster;
import com.ixtanix.library.ui.dmrecyclerview.DMRecyclerView;
import com.ixtanix.library.ui.dmrecyclerview.item.DisplayableItem;
import com.ixtanix.library.utils.ConvertUtils;
import com.ixtanix.library.utils.ResourceUtil;
import com.ixtanix.library.utils.TDevice;
import com.cydelix.moe.R;
import com.cydelix.moe.base.BaseActivity;
import com.cydelix.moe.event.Event;
import com.cydelix.moe.manager.UserManager;
import com.cydelix.moe.ui.adapter.ChatAdapter;
import com.cydelix.moe.ui.model.MyMsgModel;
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
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息聊天
 * <p>
 * Conversation with a single user (to_uid from the intent). History loads in pages going
 * backwards from a last_id cursor, with the newest message at the bottom.
 */
public class ChatActivity extends BaseActivity implements TextView.OnEditorActionListener {

    private TitleBar titlebar;
    private String to_uid;
    private LinearLayout chat_root_view;
    private EditText tv_msg_input;
    private TextView tv_msg_send;
    private ChatAdapter mChatAdapter;


    private DMRecyclerView mRvChat;
    private LinearLayoutManager mLinearLayoutManager;
    private int mCurrentType;
    /**
     * Page counter used only on the client: 1 means the next reply replaces the list and scrolls
     * to the bottom; higher values mean older pages are added on top.
     */
    protected int mCurrentPage = 1;
    private List<DisplayableItem> mModules;
    private boolean isRefresh = false;
    private int screenHeight=0;
    private int keyHeight=0;
    /**
     * Paging cursor taken from the last non-empty reply; it stays 0 until the first page with
     * messages arrives.
     */
    private int last_id=0;
    
    @Override
    public int initResource() {
        return R.layout.activity_chat;
    }

    @Override
    public void initView() {
        initTitleBar();
        chat_root_view = (LinearLayout)findViewById(R.id.chat_root_view);
        // keyHeight is a third of the display height. A layout whose bottom edge shrinks by more
        // than this is treated as the keyboard opening.
        screenHeight =getWindowManager().getDefaultDisplay().getHeight();
        keyHeight= screenHeight/3;
        tv_msg_input = (EditText)findViewById(R.id.tv_msg_input);
        tv_msg_send=(TextView)findViewById(R.id.tv_msg_send);
        tv_msg_send.setOnClickListener(this);
        mRvChat = (DMRecyclerView) findViewById(R.id.dmrv_chat);
        mLinearLayoutManager = new LinearLayoutManager(this);
        mRvChat.setLayoutManager(mLinearLayoutManager);
        mRvChat.setItemAnimator(new DefaultItemAnimator());
        mCurrentPage = 1;
        mChatAdapter = new ChatAdapter(this);
        mRvChat.setAdapter(mChatAdapter);
        mRvChat.forbidLoadMore();
        tv_msg_input.setImeOptions(EditorInfo.IME_ACTION_SEND);
        tv_msg_input.setOnEditorActionListener(this);
        EventBus.getDefault().register(this);
        chat_root_view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right,
                                       int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                //old是改变前的左上右下坐标点值，没有old的是改变后的左上右下坐标点值

                if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom) > keyHeight) {//键盘弹起
                    // Example: on a 1920-pixel display keyHeight is 640, so the bottom moving from
                    // 1800 to 1000 (a drop of 800) scrolls to the last message. The item-count
                    // check avoids scrolling to position -1 in an empty list.
                    if (mChatAdapter.getItemCount() > 0) {
                        mRvChat.scrollToPosition(
                                mChatAdapter.getItemCount() - 1);
                    }
                } else if (oldBottom != 0 && bottom != 0
                        && (bottom - oldBottom > keyHeight)) {
                }
            }
        });
    }

    @Override
    public void initData() {
        Intent intent=getIntent();
        if(intent!=null){
            to_uid=intent.getStringExtra("to_uid");
            String username=intent.getStringExtra("user_name");
            titlebar.setTitle(TextUtils.isEmpty(username)?"":username);

            // Pull-down is the only way to fetch older messages, because load-more is disabled on
            // the list.
            mRvChat.setPtrHandler(new PtrDefaultHandler() {

                @Override
                public void onRefreshBegin(PtrFrameLayout frame) {
                    // Pull-down loads older messages. mCurrentPage only decides whether the
                    // adapter is cleared and scrolled; the server is steered by last_id. While
                    // last_id is 0 the newest page comes back, so it replaces the list.
                    if (last_id != 0) {
                        mCurrentPage++;
                    }
                    getData();

                }
            });


            getData();
        }
    }

    /**
     * Returns silently when not logged in. Offline, it stops the refresh spinner and undoes the
     * increment from onRefreshBegin unless the page is 1. Example: page 3 falls back to 2, so the
     * next pull asks for 3 again with the same last_id.
     */
    private void getData() {
        if (!UserManager.getInstance().isLogin(true)) {
            return;
        }
        if (isNetworkConnected()) {

            Map<String, String> requestParams = params();
            String requestUrl = DamaiApi.API_USER_MESSAGE_LIST;
            RequestManager.getInstance().startPostRequest(requestUrl, requestParams, msgResponseListener());
        } else {
            mRvChat.refreshComplete();
            if (!isRefresh && mCurrentPage != 1) {
                mCurrentPage--;
            }
            isRefresh = false;
        }
    }

    private Map<String, String> params() {
        Map<String, String> params = new HashMap<>();
        params.put("uid", UserManager.getInstance().getUid());
        params.put("token", UserManager.getInstance().getToken());
        params.put("to_uid", to_uid);
        Log.e("------", ""+last_id );
        // The cursor is sent as a decimal string, for example "0" on the first load.
        params.put("last_id", "" + last_id);
        return params;
    }

    private ResponseDataListener msgResponseListener() {
        return new ResponseDataListener() {
            @Override
            public void onFailed(String msg) {
                mRvChat.refreshComplete();
                CommonUtils.onFailedRemind(msg);
            }

            @Override
            public void onSuccess(Object o) throws JSONException {
                // Set before parsing, so an empty list shows the no-data view.
                mRvChat.setEmptyViewType(DMRecyclerView.NO_DATA);
                mModules = new ArrayList<>();
                JSONObject jsonObject = (JSONObject) o;
                JSONArray jsonArray = JSONUtils.getJSONArray(jsonObject, "list");
                if (jsonArray != null) {
                    // Only the first page clears the adapter; later pages keep the messages
                    // already shown.
                    if (mCurrentPage == 1) {
                        mChatAdapter.removeAll();
                    }
                    Gson gson = new Gson();
                    List<MyMsgModel> msgModelList = gson.fromJson(jsonArray.toString(),
                            new TypeToken<List<MyMsgModel>>() {
                            }.getType());
                    mModules.addAll(msgModelList);
                    // Inserting at index 0 puts the older page above the messages already shown,
                    // keeping the server's order within the page.
                    mChatAdapter.addAll(0,mModules);
                    // Only the first page scrolls to the newest message; older pages are added
                    // without jumping to the bottom.
                    if (mCurrentPage==1){
                        mRvChat.scrollToPosition(mChatAdapter.getItemCount() - 1);
                    }
                }
                // The cursor moves only when the page had messages. An empty page keeps last_id,
                // so the next pull repeats the same request.
                if (jsonArray != null && jsonArray.length() > 0) {
                    last_id = ConvertUtils.getIntFromObject(JSONUtils.get(jsonObject, "last_id"));
               }
               // Load-more is disabled again after every reply, so pull-down stays the only paging
               // path.
               mRvChat.forbidLoadMore();
            }
        };
    }

    /**
     * 初始化顶部标题
     */
    private void initTitleBar(){
        titlebar = (TitleBar) findViewById(R.id.title_bar);
        titlebar.setBackgroundColor(ResourceUtil.getColor(R.color.colorAccent));
        titlebar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titlebar.setDividerHeight(0);
        titlebar.setLeftImageResource(R.drawable.common_nav_btn_back_n);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_msg_send:
                // The text is checked here for emptiness; sendMessageData reads the field again
                // when it builds the request.
                String msgContent = tv_msg_input.getText().toString();
                if (!TextUtils.isEmpty(msgContent)) {
                    // sendMessageData reads the input field itself and clears it once the request
                    // has gone out.
                    sendMessageData();
                } else {
                    Toaster.toast("消息不能为空");
                }
                break;
        }

    }
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            String msgContent = tv_msg_input.getText().toString();
            if (!TextUtils.isEmpty(msgContent)) {
                // Same as the send button: sendMessageData clears the field once it has sent.
                sendMessageData();
            } else {
                Toaster.toast("消息不能为空");
            }
        }
        // Returns false, so the editor action is not reported as consumed.
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void chatViewClick(Event.ChatViewClickEvent event){
       // toggleSoftInput toggles the keyboard, so checking that it is showing first stops a tap
       // from opening it.
       if(TDevice.isKeyboardShow(tv_msg_input.getRootView())){
           InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
           imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
       }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Returns silently when offline or not logged in, leaving the typed text in the input; the
     * input is cleared only once the request has gone out.
     */
    private void sendMessageData() {
        // Checks the network first, then login, before building the request.
        if (!NetUtil.isNetworkConnected(this)) {
            return;
        }
        if (!UserManager.getInstance().isLogin(true)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("uid", UserManager.getInstance().getUid());
        params.put("token", UserManager.getInstance().getToken());
        params.put("content", tv_msg_input.getText().toString());
        params.put("to_uid", to_uid);
        String requestUrl = DamaiApi.API_SEND_USER_MESSAGE;
        RequestManager.getInstance().startPostRequest(requestUrl, params, sendMessageResponseListener());
        tv_msg_input.setText("");
    }
    private ResponseDataListener sendMessageResponseListener() {
        return new ResponseDataListener() {
            @Override
            public void onSuccess(Object o) throws JSONException {
                Gson gson = new Gson();
                // The reply is parsed as one message, appended at the bottom and scrolled into
                // view. last_id is left unchanged, so paging still starts from the older cursor.
                MyMsgModel msgItem = gson.fromJson(o.toString(),MyMsgModel.class );
                mChatAdapter.add(msgItem);
                mRvChat.scrollToPosition(
                        mChatAdapter.getItemCount() - 1);
            }

            @Override
            public void onFailed(String msg) {
                CommonUtils.onFailedRemind(msg);
            }
        };
    }

}
