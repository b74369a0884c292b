// Stands in for the Umeng push SDK's message: the custom key/value pairs of a notification.
package com.umeng.message.entity;

import java.util.Map;

public class UMessage {

    public Map<String, String> extra;

    public UMessage(Map<String, String> extra) {
        this.extra = extra;
    }
}
