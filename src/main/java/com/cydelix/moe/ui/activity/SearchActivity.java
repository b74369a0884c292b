/*
 * Runs a keyword search against the post search endpoint and lists the matching posts in a paged
 * list that loads more as it scrolls. Pressing the keyboard's search key stores the keyword, marks
 * the load as a refresh and asks for page 1. Each load-more moves the page forward and sends the
 * same stored keyword. getSearchResultData, params and responseListener share mCurrentPage,
 * isRefresh and mKeyword. The answer's "list" array replaces the rows on a refresh and is appended
 * otherwise. When there is no network or a load-more fails, the page number is stepped back.
 */
package com.cydelix.moe.ui.activity;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtanix.library.DamaiLibraryApplication;
import com.ixtanix.library.manager.DamaiApi;
import com.ixtanix.library.manager.RequestManager;
import com.ixtanix.library.ui.Toaster;
import com.ixtanix.library.ui.dmrecyclerview.DMRecyclerView;
import com.ixtanix.library.ui.dmrecyclerview.item.DisplayableItem;
import com.cydelix.moe.R;
import com.cydelix.moe.base.BaseActivity;
import com.cydelix.moe.ui.adapter.SearchAdapter;
import com.cydelix.moe.ui.model.PostsModel;
import com.cydelix.moe.utils.CommonUtils;
import com.cydelix.moe.utils.JSONUtils;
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

public class SearchActivity extends BaseActivity{

    private EditText edt_custom_title_search;//搜索框
    private DMRecyclerView mRvSearch;//呈现搜索结果
    private ImageView iv_back;

    /**
     * Holds only the rows of the latest answer. It is rebuilt in each onSuccess before those rows
     * are handed to the adapter.
     */
    private List<DisplayableItem> mModules;//RecyclerView 数据源
    private SearchAdapter mSearchAdapter;
    private int mCurrentType;

    private LinearLayoutManager mLinearLayoutManager;//RecyclerView默认样式

    /**
     * 当前页数
     */
    protected int mCurrentPage = 1;
    /**
     * 是否刷新
     */
    private boolean isRefresh = false;
    /**
     * The keyword of the last search; load more pages on it, whatever the box holds now.
     */
    private String mKeyword;

    @Override
    public int initResource() {
        return R.layout.activity_search;
    }

    @Override
    public void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //找到控件
        mRvSearch = (DMRecyclerView) findViewById(R.id.dmrv_search);

        //设置默认样式、动画，设置adapter
        mLinearLayoutManager = new LinearLayoutManager(this);
        mRvSearch.setLayoutManager(mLinearLayoutManager);
        mRvSearch.setItemAnimator(new DefaultItemAnimator());
        mCurrentPage = 1;
        mSearchAdapter = new SearchAdapter(this);
        mRvSearch.setAdapter(mSearchAdapter);
        // Before any search, no empty or loading view is shown.
        mRvSearch.setEmptyViewType(DMRecyclerView.NO_VIEW);

        edt_custom_title_search = (EditText) findViewById(R.id.edt_custom_title_search);
        // Makes the keyboard's action key a search key, which the editor action listener in
        // initData reacts to.
        edt_custom_title_search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
    }

    @Override
    public void initData() {
        //"搜索"回调
        edt_custom_title_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the search action starts a request. An empty box shows a tip and sends
                // nothing.
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    //搜索内容判空
                    String searchContent = edt_custom_title_search.getText().toString();
                    if(!TextUtils.isEmpty(searchContent)){
                        //隐藏软键盘
                        InputMethodManager inputMethodManager= (InputMethodManager) edt_custom_title_search.getContext().getSystemService(INPUT_METHOD_SERVICE);
                        // Hides the keyboard through the window of whichever view has focus, so
                        // the result list is not covered.
                        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);

                        //初始化搜索状态
                        mKeyword = searchContent;
                        // A new search is a refresh on page 1, so its answer replaces the previous
                        // keyword's rows rather than being appended to them.
                        isRefresh = true;
                        mCurrentPage = 1;

                        // Load-more is switched back on here because forbidLoadMore may have
                        // turned it off at the end of an earlier search. The loading view stays
                        // until the answer sets NO_DATA.
                        mRvSearch.allowLoadMore();
                        mRvSearch.setEmptyViewType(DMRecyclerView.LOADING);
                        //请求搜索结果
                        getSearchResultData();
                    }else{
                        Toaster.toast(R.string.tip_empty_search);
                    }
                }
                // The event is consumed for every action id, including ones that are not search.
                return true;
            }
        });

        //加载更多
        mRvSearch.addOnLoadMoreListener(new DMRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // The page is advanced before the request. It is stepped back if there is no
                // network or the request fails.
                mCurrentPage++;
                getSearchResultData();
            }
        });
    }

    /**
     * 请求搜索结果数据
     */
    private void getSearchResultData() {
        if(isNetworkConnected()){
            if (isRefresh) {
                // A refresh always asks for page 1, even if a load-more moved the page before the
                // refresh began.
                mCurrentPage = 1;
            }
            //构造请求参数
            Map<String, String> requestParams = params();
            //构造请求接口
            String requestUrl = DamaiApi.API_SEARCH_POST;
            //启动网络请求
            RequestManager.getInstance().startPostRequest(requestUrl, requestParams, responseListener());
        }else{
            // Offline: the loading ends. A load-more takes back the page it added (for example 3
            // goes back to 2), so the next scroll asks for page 3 again. Page 1 is never lowered.
            mRvSearch.refreshComplete();
            if (!isRefresh) {
                if (mCurrentPage != 1) {
                    mCurrentPage--;
                }
            }
            isRefresh = false;
        }
    }

    /**
     * Sends the page as a string and the stored keyword, not the box's current text. For example,
     * a second scroll after searching "cat" sends page "3" with keyword "cat", even if the box has
     * been edited since.
     */
    private Map<String, String> params() {
        Map<String, String> params=new HashMap<String, String>();
        params.put("page", "" + mCurrentPage);
        params.put("keyword", mKeyword);
        return params;
    }

    private ResponseDataListener responseListener() {
        return new ResponseDataListener() {
            @Override
            public void onFailed(String msg) {
                CommonUtils.onFailedRemind(msg);
                // The loading ends and a failed load-more gives its page back. A failed search
                // stays a refresh: the rows shown are an earlier search's, so the next load
                // asks for the searched keyword's first page again, in their place.
                mRvSearch.refreshComplete();
                if (!isRefresh) {
                    if (mCurrentPage != 1) {
                        mCurrentPage--;
                    }
                }
            }

            @Override
            public void onSuccess(Object o) throws JSONException {

                // From the first answer on, an empty list shows the no-data view instead of the
                // loading view.
                mRvSearch.setEmptyViewType(DMRecyclerView.NO_DATA);
                mModules = new ArrayList<>();

                JSONArray jsonArray = JSONUtils.getJSONArray((JSONObject) o, "list");

                // If the answer has no "list" array, nothing changes and isRefresh stays set, so
                // the next request is sent again as page 1.
                if (jsonArray != null) {

                    Gson gson = new Gson();
                    List<PostsModel> postsModelList = gson.fromJson(jsonArray.toString(), new TypeToken<List<PostsModel>>() {
                    }.getType());
                    mModules.addAll(postsModelList);
                    //返回条数不足一页时，不再加载更多
                    if (postsModelList.size() < DamaiLibraryApplication.PAGE_SIZE && mCurrentPage != 1) {
                        // A short page ends paging. For example, a page-3 answer with fewer rows
                        // than PAGE_SIZE stops further loads. A short page 1 does not, so a search
                        // that fits on one page can still fire a load-more.
                        mRvSearch.forbidLoadMore();
                    }
                    // A refresh clears the old results, an empty list too, so the empty view shows,
                    // and it is over once answered. Load-more only appends.
                    if (isRefresh) {
                        if (mSearchAdapter.getItemCount() > 0) {
                            mSearchAdapter.removeAll();
                        }
                        isRefresh = false;
                    }
                    // Load-more with an empty page leaves the adapter unchanged. A refresh has
                    // already cleared it above, so the empty view appears.
                    if (mModules != null && mModules.size() > 0) {
                        mSearchAdapter.addAll(mModules);
                    }

                }
            }
        };
    }
}
