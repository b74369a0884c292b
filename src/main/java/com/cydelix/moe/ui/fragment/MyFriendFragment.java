/*
 * Shows a paged list of users: the ones the user follows when mType is 1, the fans for any other
 * type. It also lets the user follow, unfollow or remove them. getData posts to the follow-list
 * API with a last_id cursor, and responseListener turns the list array into UserModel rows through
 * Gson and posts the total as a FansOrFollowsCountEvent. Row actions arrive as EventBus events,
 * may open a FriendFollowDialog, and go through follow, whose response updates the row and posts
 * the new count. The fragment is registered on EventBus in initUI and unregistered in onDestroy.
 */
package com.cydelix.moe.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.ixtanix.library.DamaiLibraryApplication;
import com.ixtanix.library.manager.DamaiApi;
import com.ixtanix.library.manager.RequestManager;
import com.ixtanix.library.ui.Toaster;
import com.ixtanix.library.ui.dmrecyclerview.DMRecyclerView;
import com.ixtanix.library.ui.dmrecyclerview.item.DisplayableItem;
import com.ixtanix.library.utils.ConvertUtils;
import com.ixtanix.library.utils.ResourceUtil;
import com.cydelix.moe.R;
import com.cydelix.moe.base.BaseFragment;
import com.cydelix.moe.event.Event;
import com.cydelix.moe.manager.UserManager;
import com.cydelix.moe.ui.adapter.MyFriendAdapter;
import com.cydelix.moe.ui.model.PostsModel;
import com.cydelix.moe.ui.model.UserModel;
import com.cydelix.moe.ui.widget.FriendFollowDialog;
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

public class MyFriendFragment extends BaseFragment {
    public static final String ARG_TYPE = "ARG_TYPE";

    private int mType;
    protected int mCurrentPage = 1;
    private DMRecyclerView mRvMyFriend;
    private int mCurrentType;
    private MyFriendAdapter mMyFriendAdapter;
    private boolean isRefresh = false;

    private LinearLayoutManager mLinearLayoutManager;
    private List<DisplayableItem> mModules;
    /**
     * Cursor for the next page: 0 at start, taken from a row's id on load-more, and replaced by 0
     * in params while a refresh runs.
     */
    private int last_id = 0;

    public static MyFriendFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        MyFriendFragment myFriendFragment = new MyFriendFragment();
        myFriendFragment.setArguments(args);
        return myFriendFragment;
    }

    @Override
    public int initResource() {
        return R.layout.fragment_my_friend;
    }

    @Override
    public void initUI(View view) {
        mRvMyFriend = (DMRecyclerView) view.findViewById(R.id.dmrv_my_friend);

        mLinearLayoutManager = new LinearLayoutManager(mContext);
        mRvMyFriend.setLayoutManager(mLinearLayoutManager);
        mRvMyFriend.setItemAnimator(new DefaultItemAnimator());
        mCurrentPage = 1;
        mMyFriendAdapter = new MyFriendAdapter((Activity) mContext);
        mRvMyFriend.setAdapter(mMyFriendAdapter);

        // Defaults to 0 when the argument is missing, which gives the fans list; the adapter is
        // given the same type.
        mType = getArguments().getInt(ARG_TYPE, 0);
        mMyFriendAdapter.setType(mType);

        // Registration lasts until onDestroy, so both subscriber methods below can run for as long
        // as the fragment exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void initData() {
        // A pull marks the load as a refresh, so getData restarts at page 1 and params sends
        // last_id 0.
        mRvMyFriend.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                isRefresh = true;
                getData();
            }
        });

        mRvMyFriend.addOnLoadMoreListener(new DMRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore() {
                if (mMyFriendAdapter.getItemCount() > 0) {
                    // The cursor is the id of the item at position count - 2, e.g. position 19
                    // when the adapter holds 21 items. That item must be a UserModel whose id is
                    // numeric text, or the cast or Integer.parseInt throws.
                    DisplayableItem displayableItem = mMyFriendAdapter.getItem(mMyFriendAdapter.getItemCount() - 2);
                    UserModel userModel = (UserModel) displayableItem;
                    last_id = Integer.parseInt(userModel.getId());
                }
                // The page is raised before the request and lowered again if the request cannot be
                // sent or fails.
                mCurrentPage++;
                getData();
            }
        });
        getData();
    }


    private void getData() {
        // Without a login nothing is sent and no paging state changes.
        if (UserManager.getInstance().isLogin(true)) {
            if (isNetworkConnected()) {
                if (isRefresh) {
                    // A refresh starts from page 1, so onSuccess treats the reply as a first page.
                    mCurrentPage = 1;
                }
                Map<String, String> requestParams = params();
                String requestUrl = DamaiApi.API_FOLLOW_FRIEND_LIST;
                RequestManager.getInstance().startPostRequest(requestUrl, requestParams, responseListener());
            } else {
                mRvMyFriend.refreshComplete();
                // Undoes the load-more increment, e.g. page 3 goes back to 2; a refresh or page 1
                // is left as it is.
                if (!isRefresh && mCurrentPage != 1) {
                    mCurrentPage--;
                }
                isRefresh = false;
            }
        }

    }

    private ResponseDataListener responseListener() {
        return new ResponseDataListener() {
            @Override
            public void onSuccess(Object o) throws JSONException {
                // Picks the empty view by list type before the rows are handled.
                if (mType == 1) {
                    mRvMyFriend.setEmptyViewType(DMRecyclerView.NO_FOLLOWS);
                } else {
                    mRvMyFriend.setEmptyViewType(DMRecyclerView.NO_FANS);
                }
                mModules = new ArrayList<>();
                JSONObject jsonObject = (JSONObject) o;

                JSONArray jsonArray = JSONUtils.getJSONArray(jsonObject, "list");

                // A reply without a list array leaves the rows and isRefresh unchanged; the total
                // below is still posted.
                if (jsonArray != null) {
                    Gson gson = new Gson();
                    List<UserModel> userModelList = gson.fromJson(jsonArray.toString(),
                            new TypeToken<List<UserModel>>() {
                            }.getType());
                    mModules.addAll(userModelList);

                    // A short page after the first stops load-more. If PAGE_SIZE is 20, a third
                    // page of 7 rows ends paging, while 7 rows on page 1 do not.
                    if (userModelList.size() < DamaiLibraryApplication.PAGE_SIZE && mCurrentPage != 1) {
                        mRvMyFriend.forbidLoadMore();
                    }
                    if (mModules != null && mModules.size() > 0) {
                        // A refresh replaces the old rows. An empty load-more page leaves the
                        // adapter untouched, and an empty refresh clears it.
                        if (isRefresh && mMyFriendAdapter.getItemCount() > 0) {
                            mMyFriendAdapter.removeAll();
                        }
                        mMyFriendAdapter.addAll(mModules);

                        isRefresh = false;
                    } else if (isRefresh) {
                        mMyFriendAdapter.removeAll();
                        isRefresh = false;
                    }
                }

                // The server's total is converted to an int and posted with mType, so a subscriber
                // can tell the follows count from the fans count.
                int total = ConvertUtils.getIntFromObject(JSONUtils.get(jsonObject, "total"));
                EventBus.getDefault().post(new Event.FansOrFollowsCountEvent(mType, total));
            }

            @Override
            public void onFailed(String msg) {
                // As without network: the refresh ends, the load-more increment is undone and
                // the next call is a plain load.
                mRvMyFriend.refreshComplete();
                if (!isRefresh && mCurrentPage != 1) {
                    mCurrentPage--;
                }
                isRefresh = false;
                CommonUtils.onFailedRemind(msg);
            }
        };
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void friendCancelFollow(final Event.FriendCancelFollowEvent event) {
        // Each list answers only events that carry its own type. On the follows list (1) the
        // dialog offers cancel follow and sends action 1; on the fans list (0) it offers delete
        // and sends action 2. Nothing is sent until the user taps the dialog option.
        if (event.type == mType && event.type == 1) {
            final FriendFollowDialog friendFollowDialog = new FriendFollowDialog(mContext);
            friendFollowDialog.setFollowOptionsText(ResourceUtil.getString(R.string.friend_cancel_follow));
            friendFollowDialog.show();
            friendFollowDialog.setOnFollowOptionsClickListener(new FriendFollowDialog.OnFollowOptionsClickListener() {
                @Override
                public void onClick(View view) {
                    friendFollowDialog.dismiss();
                    // position and the target id were fixed when the event was posted;
                    // followResponseListener later uses the position to change that row.
                    follow(event.position, event.userModel.getId(), 1);
                }
            });
        } else if (event.type == mType && event.type == 0) {
            final FriendFollowDialog friendFollowDialog = new FriendFollowDialog(mContext);
            friendFollowDialog.setFollowOptionsText(ResourceUtil.getString(R.string.friend_delete));
            friendFollowDialog.show();
            friendFollowDialog.setOnFollowOptionsClickListener(new FriendFollowDialog.OnFollowOptionsClickListener() {
                @Override
                public void onClick(View view) {
                    friendFollowDialog.dismiss();
                    follow(event.position, event.userModel.getId(), 2);
                }
            });

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void friendFollow(Event.FriendFollowEvent event) {
        // On the fans list a follow is sent at once, with action 0 and no dialog.
        if (event.type == mType && event.type == 0) {
            //1.请求,更新,通知eventBus
            follow(event.position, event.userModel.getId(), 0);
        }
    }

    /**
     * Sends the action code in type (0 follow, 1 cancel follow, 2 delete, as chosen by the event
     * handlers) for the target user their_id, with the current user's uid and token. Offline or
     * logged out, nothing is sent and no message is shown here.
     */
    private void follow(final int position, final String uid, final int type) {
        if (isNetworkConnected() && UserManager.getInstance().isLogin(true)) {
            Map<String, String> params = new HashMap<>();
            params.put("uid", UserManager.getInstance().getUid());
            params.put("token", UserManager.getInstance().getToken());
            params.put("their_id", uid);
            params.put("type", type + "");

            String requestUrl = DamaiApi.API_FOLLOW;
            RequestManager.getInstance().startPostRequest(requestUrl, params, followResponseListener(position, type));
        }
    }

    private ResponseDataListener followResponseListener(final int position, final int type) {
        return new ResponseDataListener() {
            @Override
            public void onSuccess(Object o) throws JSONException {
                JSONObject jsonObject = (JSONObject) o;
                // Each action is handled only on the list it was sent from; any other pair of type
                // and mType changes nothing. Cancel follow removes the row and posts the count
                // from do_concern_num.
                if (type == 1 && mType == 1) {
                    Toaster.toast(R.string.success_cancel_follow);
                    mMyFriendAdapter.remove(position);
                    int do_concern_num = ConvertUtils.getIntFromObject(JSONUtils.get(jsonObject, "do_concern_num"));
                    EventBus.getDefault().post(new Event.FansOrFollowsCountEvent(mType, do_concern_num));

                } else if (type == 0 && mType == 0) {
                    Toaster.toast(R.string.following_success);
                    // Follow keeps the row, sets its follow state to 1 and redraws only that
                    // position; the count comes from concern_num.
                    UserModel userModel = (UserModel) mMyFriendAdapter.getItem(position);
                    userModel.setFollowState(1);
                    mMyFriendAdapter.notifyItemChanged(position);
                    int concern_num = ConvertUtils.getIntFromObject(JSONUtils.get(jsonObject, "concern_num"));
                    EventBus.getDefault().post(new Event.FansOrFollowsCountEvent(mType, concern_num));

                } else if (type == 2 && mType == 0) {
                    // Delete removes the row; the count again comes from concern_num.
                    Toaster.toast(R.string.delete_success);
                    mMyFriendAdapter.remove(position);
                    int concern_num = ConvertUtils.getIntFromObject(JSONUtils.get(jsonObject, "concern_num"));
                    EventBus.getDefault().post(new Event.FansOrFollowsCountEvent(mType, concern_num));
                }
            }

            @Override
            public void onFailed(String msg) {
                CommonUtils.onFailedRemind(msg);
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in initUI; without it EventBus would keep delivering events to
        // this fragment after it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    private Map<String, String> params() {
        Map<String, String> params = new HashMap<>();

        params.put("uid", UserManager.getInstance().getUid());
        params.put("token", UserManager.getInstance().getToken());
        // The server type is the inverse of mType: the follows list (1) sends 0 and the fans list
        // sends 1.
        params.put("type", (mType == 1 ? 0 : 1) + "");
        //刷新时传0
        params.put("last_id", !isRefresh ? last_id + "" : "0");
        return params;
    }
}
