/*
 * Relays open and close messages from the default EventBus to one listener, between register() and
 * unRegister(). The widget type's string is compared with each message's additional param; a match
 * tells the listener the player belongs to its own widget type. Other message types are ignored.
 */
package com.dorlebex.sdk.api.interfaces;

import com.dorlebex.sdk.api.general.EventMessage;
import com.dorlebex.sdk.api.general.enums.WidgetType;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Tells a widget when the SDK's full-screen player opens and closes, while registered; "together"
 * when the player is the widget type's own.
 */
public class DorlebexPlayerEventHelper {

    public interface IPlayerListener {
        void onOpen(boolean arePlayersTogether);

        void onClose(boolean arePlayersTogether);
    }

    private final IPlayerListener mListener;
    private final WidgetType mWidgetType;

    public DorlebexPlayerEventHelper(IPlayerListener listener, WidgetType widgetType) {
        mListener = listener;
        mWidgetType = widgetType;
    }

    public void register() {
        // The check makes repeat calls do nothing; EventBus throws if the same subscriber
        // registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void unRegister() {
        // Does nothing when not registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * With no thread mode given, EventBus calls this on the thread that posted the message, which
     * may not be the main thread.
     */
    @Subscribe
    public void onHandleEvent(EventMessage eventMessage) {
        // equals is called on the widget type's string, so a null additional param simply gives
        // false.
        boolean arePlayersTogether = mWidgetType.getStringValue().equals(eventMessage.getAdditionalParam());
        if (eventMessage.getMessageType() == EventMessage.MessageType.HTML_FULL_VIEW_OPEN) {
            mListener.onOpen(arePlayersTogether);
        } else if (eventMessage.getMessageType() == EventMessage.MessageType.HTML_FULL_VIEW_CLOSE) {
            mListener.onClose(arePlayersTogether);
        }
    }
}
