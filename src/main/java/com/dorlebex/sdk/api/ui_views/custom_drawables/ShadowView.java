/*
 * Draws a two-stop gradient background from translucent black to transparent, pointed away from
 * the panel by its type.
 */
package com.dorlebex.sdk.api.ui_views.custom_drawables;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.dorlebex.sdk.api.ui_views.panel_view.PANEL_TYPE;

/**
 * The drop shadow along a panel's inner edge: dark at the panel, fading toward the screen.
 */
public class ShadowView extends View {

    private static final int[] SHADOW_COLORS = {0x44000000, 0x00000000};

    public ShadowView(Context context) {
        super(context);
        setPanelType(PANEL_TYPE.BOTTOM);
    }

    /**
     * A TOP panel starts dark at the view's top edge, any other type at its bottom edge; each call
     * replaces the background drawable.
     */
    public void setPanelType(PANEL_TYPE panelType) {
        setBackground(new GradientDrawable(panelType == PANEL_TYPE.TOP
                ? GradientDrawable.Orientation.TOP_BOTTOM : GradientDrawable.Orientation.BOTTOM_TOP, SHADOW_COLORS));
    }
}
