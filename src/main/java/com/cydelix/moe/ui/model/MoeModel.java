/*
 * Gson model of one points entry; the JSON key point fills moe, while title and time keep their
 * names.
 */
package com.cydelix.moe.ui.model;

import com.google.gson.annotations.SerializedName;

/**
 * @Description: 积分明细; time 为秒级时间戳
 */
public class MoeModel extends BaseModel {

    private String title;
    private String time;
    @SerializedName("point")
    private int moe;

    public String getTitle() {
        return title;
    }

    public String getTime() {
        return time;
    }

    public int getMoe() {
        return moe;
    }
}
