/*
 * A fixed-size view whose background draws an X in the given colour and which is clickable, so it
 * takes taps even without a click listener.
 */
package com.dorlebex.sdk.api.ui_views;

import android.content.Context;
import android.view.View;

import com.dorlebex.sdk.api.ui_views.custom_drawables.XViewDrawable;

/**
 * A close button: an X in the given colour, of the given size in px.
 */
public class CloseButtonView extends View {

    private final int mWidth;
    private final int mHeight;

    public CloseButtonView(Context context, int width, int height, int color) {
        super(context);
        mWidth = width;
        mHeight = height;
        setBackground(new XViewDrawable(context, color));
        setClickable(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(mWidth, mHeight);
    }
}
