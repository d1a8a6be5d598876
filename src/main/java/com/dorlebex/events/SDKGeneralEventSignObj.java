/*
 * Receives EventMessage posts through an EventBus @Subscribe method and forwards init outcomes to
 * the listener given to setSDKListener. Success goes to onInitSuccess, and either failure type
 * goes to onInitError with the enum name.
 */
package com.dorlebex.events;

import com.dorlebex.sdk.api.general.EventMessage;
import com.dorlebex.sdk.api.interfaces.SDKEventListener;

import org.greenrobot.eventbus.Subscribe;

/**
 * Turns the SDK's init messages into the developer's SDKEventListener calls.
 */
public class SDKGeneralEventSignObj {

    private SDKEventListener mSDKEventListener;

    public void setSDKListener(SDKEventListener sdkEventListener) {
        mSDKEventListener = sdkEventListener;
    }

    @Subscribe
    public void onHandleEvent(EventMessage eventMessage) {
        // Messages that arrive before a listener is set are dropped, not queued.
        if (mSDKEventListener == null) {
            return;
        }
        switch (eventMessage.getMessageType()) {
            case INIT_SDK:
                mSDKEventListener.onInitSuccess();
                break;
            case INIT_SDK_FAIL_NO_SERVER_RESULT:
            case INIT_SDK_FAIL_VALIDATION_EXCEPTION:
                // The error text is the constant's name, e.g. "INIT_SDK_FAIL_NO_SERVER_RESULT".
                mSDKEventListener.onInitError(eventMessage.getMessageType().name());
                break;
            // All other types, such as READY or CLOSED, are ignored here.
            default:
                break;
        }
    }
}
