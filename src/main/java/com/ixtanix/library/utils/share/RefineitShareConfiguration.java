/*
 * Holds the QQ and WeChat app ids that the login and share classes read through RefineitShare's
 * configuration, filled in by chained Builder calls.
 */
package com.ixtanix.library.utils.share;

import android.content.Context;

public class RefineitShareConfiguration {
    private String qqAppId;
    private String wechatAppId;

    public String getQqAppId() {
        return qqAppId;
    }

    public String getWechatAppId() {
        return wechatAppId;
    }

    public static class Builder {
        /**
         * One instance is filled by the config calls and returned by build, so each build on the
         * same Builder returns that same object.
         */
        private final RefineitShareConfiguration configuration = new RefineitShareConfiguration();

        public Builder(Context context) {
        }

        public Builder configQQ(String appId, String appKey) {
            // Only the app id is stored on the configuration.
            configuration.qqAppId = appId;
            return this;
        }

        public Builder configWeChat(String appId, String secret) {
            configuration.wechatAppId = appId;
            return this;
        }

        public Builder configSina(String appKey, String secret) {
            return this;
        }

        public RefineitShareConfiguration build() {
            return configuration;
        }
    }
}
