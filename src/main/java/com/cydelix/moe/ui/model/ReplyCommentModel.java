/*
 * Gson model of a reply under a comment; username and to_username fill nickName and to_nickname,
 * while to_uid and pid keep their JSON names.
 */
package com.cydelix.moe.ui.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * @Description: 评论下的回复; pid 是所属评论的 id, to_uid 为 0 表示直接回复该评论
 */
public class ReplyCommentModel implements Serializable {

    private String uid;
    @SerializedName("username")
    private String nickName;
    /**
     * A string, so the zero check compares text, e.g. "0".equals(getTo_uid()).
     */
    private String to_uid;
    @SerializedName("to_username")
    private String to_nickname;
    private String content;
    private String pid;

    public String getUid() {
        return uid;
    }

    public String getNickName() {
        return nickName;
    }

    public String getTo_uid() {
        return to_uid;
    }

    public String getTo_nickname() {
        return to_nickname;
    }

    public String getContent() {
        return content;
    }

    public String getPid() {
        return pid;
    }
}
