/*
 * Carries a MessageType fixed at construction and an optional string set afterwards. Instances are
 * posted on the EventBus, where subscribers such as SDKGeneralEventSignObj switch on the type.
 */
package com.dorlebex.sdk.api.general;

/**
 * An event posted on the default EventBus; its type says what happened.
 */
public class EventMessage {

    /**
     * Init outcomes, ad lifecycle steps, and full-view open and close; SDKGeneralEventSignObj acts
     * only on the three INIT types.
     */
    public enum MessageType {
        INIT_SDK,
        INIT_SDK_FAIL_NO_SERVER_RESULT,
        INIT_SDK_FAIL_VALIDATION_EXCEPTION,
        READY,
        LOAD_FAILED,
        NO_OFFERS,
        OPENED,
        CLOSED,
        REWARDED,
        REWARDED_VIDEO_STARTED,
        INTERSTITIAL_AD_CLOSE,
        HTML_FULL_VIEW_OPEN,
        HTML_FULL_VIEW_CLOSE
    }

    private final MessageType mMessageType;
    /**
     * Null unless setAdditionalParam has been called.
     */
    private String mAdditionalParam;

    public EventMessage(MessageType messageType) {
        mMessageType = messageType;
    }

    public MessageType getMessageType() {
        return mMessageType;
    }

    public void setAdditionalParam(String additionalParam) {
        mAdditionalParam = additionalParam;
    }

    public String getAdditionalParam() {
        return mAdditionalParam;
    }
}
