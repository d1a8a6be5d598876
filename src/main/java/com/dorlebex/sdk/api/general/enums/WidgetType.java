/*
 * Maps each widget to the fixed string it is sent and stored under.
 */
package com.dorlebex.sdk.api.general.enums;

/**
 * The SDK's widgets, with the name each goes under in server requests, events and page storage.
 */
public enum WidgetType {
    WIDGET_TYPE_PANEL("panelView"),
    WIDGET_TYPE_FEED("feedView"),
    WIDGET_TYPE_INTERSTITIAL("interstitial"),
    WIDGET_TYPE_INTERSTITIAL_REWARDED("rewarded"),
    WIDGET_TYPE_BANNER("banner");

    private final String mStringValue;

    WidgetType(String stringValue) {
        mStringValue = stringValue;
    }

    /**
     * Use this, not name(), wherever the widget is sent or stored; the two differ, as with
     * WIDGET_TYPE_BANNER giving "banner".
     */
    public String getStringValue() {
        return mStringValue;
    }
}
