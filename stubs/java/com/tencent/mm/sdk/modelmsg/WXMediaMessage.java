// Stands in for the WeChat SDK's media message.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

    public final WXWebpageObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    public WXMediaMessage(WXWebpageObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
