/*
 * Turns share-result broadcasts into EventBus events. onReceive accepts only the QQ, Weibo and
 * WeChat share actions and passes the result extra to shareStatus, which posts a success, failure
 * or cancel event on the default bus.
 */
package com.ixtanix.library.utils.share.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixtanix.library.event.BaseEvent;
import com.ixtanix.library.utils.share.RefineitShareCode;

import org.greenrobot.eventbus.EventBus;

/**
 * @classDescription 分享结果广播接收
 */
public class ShareBroadCastReciver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String receiverAction = intent.getAction();

        String receiverValue = intent.getStringExtra(RefineitShareCode.CallBackCode.CODE_KEY);

        // All three platforms take the same path; intents with any other action are ignored.
        if (RefineitShareCode.IntentAction.SINA_SHARE.equals(receiverAction)) {
            shareStatus(receiverValue);
        } else if (RefineitShareCode.IntentAction.QQ_SHARE.equals(receiverAction)) {
            shareStatus(receiverValue);
        } else if (RefineitShareCode.IntentAction.WECHAT_SHARE.equals(receiverAction)) {
            shareStatus(receiverValue);
        }
    }

    public void shareStatus(String receiverValue) {
        // Values other than the three codes post nothing; a null value, from an intent without the
        // extra, throws NullPointerException, because switching on a null String throws.
        switch (receiverValue) {
            case RefineitShareCode.CallBackCode.CODE_VALUE_OK:
                EventBus.getDefault().post(new BaseEvent.ShareSuccessEvent());
                break;
            case RefineitShareCode.CallBackCode.CODE_VALUE_FAIL:
                EventBus.getDefault().post(new BaseEvent.ShareFailedEvent());
                break;
            case RefineitShareCode.CallBackCode.CODE_VALUE_CANCEL:
                EventBus.getDefault().post(new BaseEvent.ShareCancelEvent());
                break;
        }
    }
}
