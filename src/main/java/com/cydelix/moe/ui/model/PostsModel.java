/*
 * Gson model of a post for lists and detail. Several JSON keys map to other field names: post_id
 * to id, username to userName, user_img to avatar, audio_length to audioTime, and like_count and
 * comment_count to the counts. likeCount and commentCount are strings, so callers parse them
 * before any arithmetic.
 */
package com.cydelix.moe.ui.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * @Description: 帖子列表/详情实体类
 */
public class PostsModel extends BaseModel {

    @SerializedName("post_id")
    private String id;
    private String uid;
    @SerializedName("username")
    private String userName;
    @SerializedName("user_img")
    private String avatar;
    private String time;
    private String title;
    private String content;
    private String marker;
    private String top;
    private String great;
    private List<String> pics;
    @SerializedName("pics_size")
    private List<PicsSizeModel> pics_size;
    /**
     * The only counter held as an int; this setter and the other setters change this object only.
     */
    private int praise;
    private String audio;
    @SerializedName("audio_length")
    private String audioTime;
    @SerializedName("like_count")
    private String likeCount;
    @SerializedName("comment_count")
    private String commentCount;

    public String getId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getMarker() {
        return marker;
    }

    /**
     * Takes an int and stores its decimal text, so getMarker returns "2" after setMarker(2).
     */
    public void setMarker(int marker) {
        this.marker = String.valueOf(marker);
    }

    public String getTop() {
        return top;
    }

    public String getGreat() {
        return great;
    }

    public List<String> getPics() {
        return pics;
    }

    public List<PicsSizeModel> getPics_size() {
        return pics_size;
    }

    public int getPraise() {
        return praise;
    }

    public void setPraise(int praise) {
        this.praise = praise;
    }

    public String getAudio() {
        return audio;
    }

    public String getAudioTime() {
        return audioTime;
    }

    public void setAudioTime(String audioTime) {
        this.audioTime = audioTime;
    }

    public String getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(String likeCount) {
        this.likeCount = likeCount;
    }

    public String getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(String commentCount) {
        this.commentCount = commentCount;
    }
}
