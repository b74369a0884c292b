/*
 * Maps the Tencent SDK's three share outcomes to success, failure and cancel events on the default
 * EventBus, ignoring the response and error details.
 */
package com.ixtanix.library.utils.share.qq;

import com.ixtanix.library.event.BaseEvent;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.greenrobot.eventbus.EventBus;

/**
 * @classDescription 分享回调监听
 */
public class ShareIUiListener implements IUiListener {
    @Override
    public void onComplete(Object response) {
        EventBus.getDefault().post(new BaseEvent.ShareSuccessEvent());
    }

    @Override
    public void onError(UiError e) {
        EventBus.getDefault().post(new BaseEvent.ShareFailedEvent());
    }

    @Override
    public void onCancel() {
        EventBus.getDefault().post(new BaseEvent.ShareCancelEvent());
    }
}
