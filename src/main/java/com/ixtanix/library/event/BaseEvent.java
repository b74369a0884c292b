/*
 * Event payload types: a register event carrying an untyped user-info object, and three empty
 * markers for share success, failure and cancel.
 */
package com.ixtanix.library.event;

public class BaseEvent {
    public static class RegisterEvent {
        public Object userInfo;

        public RegisterEvent() {
        }

        public RegisterEvent(Object userInfo) {
            this.userInfo = userInfo;
        }
    }

    public static class ShareSuccessEvent {
    }

    public static class ShareFailedEvent {
    }

    public static class ShareCancelEvent {
    }
}
