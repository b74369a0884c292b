/*
 * Carries what one share needs, meaning title, text, target link and an image given either as a
 * url or as a resource id; all of these are fixed at construction.
 */
package com.ixtanix.library.utils.share.model;

public class ShareContentBean {
    private String title;
    private String content;
    private String targetUrl;
    private String imageUrl;
    private int imageResource;
    /**
     * The one mutable field, null until setShareWay is called.
     */
    private String shareWay;

    public ShareContentBean(String title, String content, String targetUrl, String imageUrl, int imageResource) {
        this.title = title;
        this.content = content;
        this.targetUrl = targetUrl;
        this.imageUrl = imageUrl;
        this.imageResource = imageResource;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getImageResource() {
        return imageResource;
    }

    public String getShareWay() {
        return shareWay;
    }

    public void setShareWay(String shareWay) {
        this.shareWay = shareWay;
    }
}
