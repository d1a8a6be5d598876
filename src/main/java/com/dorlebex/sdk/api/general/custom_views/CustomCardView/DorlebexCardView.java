/*
 * A FrameLayout drawn on one rounded, filled drawable, with padding that insets its children.
 */
package com.dorlebex.sdk.api.general.custom_views.CustomCardView;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.FrameLayout;

/**
 * A card: a FrameLayout on a filled, rounded background.
 */
public class DorlebexCardView extends FrameLayout {

    /**
     * One drawable holds both the colour and the corner radius, so setting either keeps the other.
     */
    private final GradientDrawable mBackground = new GradientDrawable();

    public DorlebexCardView(Context context) {
        super(context);
        setBackground(mBackground);
    }

    public void setCardBackgroundColor(int color) {
        mBackground.setColor(color);
    }

    public void setRadius(float radius) {
        mBackground.setCornerRadius(radius);
    }

    /**
     * The inset of the card's content from its edges.
     */
    public void setContentPadding(int left, int top, int right, int bottom) {
        // This is plain view padding, so the FrameLayout lays its children out inside it.
        setPadding(left, top, right, bottom);
    }
}
