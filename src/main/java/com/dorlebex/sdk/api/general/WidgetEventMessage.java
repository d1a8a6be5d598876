/*
 * Adds the source widget type, fixed at construction, to an EventMessage so subscribers can tell
 * widgets apart.
 */
package com.dorlebex.sdk.api.general;

import com.dorlebex.sdk.api.general.enums.WidgetType;

/**
 * An {@link EventMessage} that names the widget type it came from.
 */
public class WidgetEventMessage extends EventMessage {

    private final WidgetType mWidgetType;

    public WidgetEventMessage(MessageType messageType, WidgetType widgetType) {
        super(messageType);
        mWidgetType = widgetType;
    }

    public WidgetType getWidgetType() {
        return mWidgetType;
    }
}
