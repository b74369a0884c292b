/*
 * Holds one tab's data as a plain bean that Gson fills from JSON. The keys "name" and
 * "category_id" are mapped onto zhTitle and id, while jpnTitle and postsUrl match keys of their
 * own field names. Values Gson doesn't find stay null until a setter fills them.
 */
package com.cydelix.moe.ui.model;

import com.google.gson.annotations.SerializedName;

/**
 * @Description: 推荐首页tab实体类
 */
public class MainTabsModel extends BaseModel {

    /**
     * Only zhTitle reads the "name" key; jpnTitle is never filled from it.
     */
    @SerializedName("name")
    private String zhTitle;
    private String jpnTitle;
    private String postsUrl;
    @SerializedName("category_id")
    private String id;

    public String getZhTitle() {
        return zhTitle;
    }

    public void setZhTitle(String zhTitle) {
        this.zhTitle = zhTitle;
    }

    public String getJpnTitle() {
        return jpnTitle;
    }

    public void setJpnTitle(String jpnTitle) {
        this.jpnTitle = jpnTitle;
    }

    public String getPostsUrl() {
        return postsUrl;
    }

    public void setPostsUrl(String postsUrl) {
        this.postsUrl = postsUrl;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
