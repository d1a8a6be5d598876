/*
 * FamilyPanelView lays out every value except TOP on the bottom edge.
 */
package com.dorlebex.sdk.api.ui_views.panel_view;

/**
 * The screen edge a panel sits on; LEFT and RIGHT are deprecated. The order gives the ints that
 * the platforms bridge uses.
 */
public enum PANEL_TYPE {
    BOTTOM, TOP, LEFT, RIGHT
}
