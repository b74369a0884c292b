/*
 * Holds the strings shared by the broadcasts the platform helpers send and ShareBroadCastReciver
 * reads: one action per platform, plus the extra key and the three result values stored under it.
 */
package com.ixtanix.library.utils.share;

public class RefineitShareCode {

    public static class IntentAction {

        /*********** Intent Action For ShareCode ***********/

        public static final String QQ_SHARE = "intent_action_qq_share";

        public static final String SINA_SHARE = "intent_action_sina_share";

        public static final String WECHAT_SHARE = "intent_action_wechat_share";
    }


    public static class CallBackCode {

        /*********** BundleKey & Code Value For ShareCode ***********/

        public static final String CODE_KEY = "intent_action_share_code";

        public static final String CODE_VALUE_OK = "intent_action_share_errcode_ok";

        public static final String CODE_VALUE_FAIL = "intent_action_share_code_fail";

        public static final String CODE_VALUE_CANCEL = "intent_action_share_code_cancel";

    }
}
