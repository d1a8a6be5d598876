/*
 * Paints a white rectangle and lays out two children over it: the first fills the rectangle, the
 * second sits as a small square near its top-right corner. The height is a screen-size value
 * scaled by 0.75, computed at construction and again on configuration change. The width comes from
 * the parent's width spec in onMeasure, so onLayout and onDraw rely on a measure pass having run
 * first.
 */
package com.dorlebex.sdk.api.ui_views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.RelativeLayout;

import com.dorlebex.sdk.api.general.utils.ScreenUtils;
import com.dorlebex.sdk.api.general.utils.Utils;

/**
 * Lays out a web view and a close button over a white background.
 */
public class AboutDorlebexWebViewContainer extends RelativeLayout {


    private final String TAG = AboutDorlebexWebViewContainer.class.getSimpleName();


    /**
     * Set only in onMeasure and zero until then, so earlier drawing or layout has zero width.
     */
    private int mWidth;
    /**
     * Comes from the screen size, never from the height measure spec.
     */
    private int mHeight;

    private Paint mPaint;


    public AboutDorlebexWebViewContainer(Context context) {
        super(context);

        initView();
    }

    //region Initializations
    //----------------------------------------------------------------------------------------------
    private void initImageParameters() {

        float screenScaleFactor = ScreenUtils.getScreenSize(getContext(), false);
        // If getScreenSize returns 1000, the height is 750; the int cast drops any fraction.
        float heightMultiplier = 0.75f;
        mHeight = (int) (screenScaleFactor * heightMultiplier);
    }

    private void initView() {
        // ViewGroups skip onDraw by default, so without this the white rectangle is never painted.
        setWillNotDraw(false);

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setColor(Color.parseColor("#ffffff"));

        initImageParameters();
    }
    //----------------------------------------------------------------------------------------------
    //endregion

    //region Orientation change handling
    //----------------------------------------------------------------------------------------------
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        // Recomputes the height because the screen-size value can change, for example on rotation.
        initImageParameters();
        invalidate();
    }
    //----------------------------------------------------------------------------------------------
    //endregion

    //region View Drawing
    //----------------------------------------------------------------------------------------------

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Draw white background
        canvas.drawRect(0, 0, mWidth, mHeight, mPaint);
    }
    //----------------------------------------------------------------------------------------------
    //endregion

    //region Layout and Measurements Override
    //----------------------------------------------------------------------------------------------

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // WebView start layout
        int left = 0;
        int top = 0;
        int right = mWidth;
        int bottom = mHeight;

        // Child 0 must be the web view and child 1 the close button; getChildAt returns null for a
        // missing index, so fewer than two children makes layout throw.
        View webView = getChildAt(0);
        webView.layout(left, top, right, bottom);

        // Close button start layout
        int buttonMarginToWebViewEdges = Utils.dpTOpx(getContext(), 10.0f);
        // With a 30 px margin and width 1080, the button spans 990 to 1050 by 30 to 90, leaving 30
        // px to the right edge.
        left = mWidth - buttonMarginToWebViewEdges * 3;
        top = buttonMarginToWebViewEdges;
        right = left + buttonMarginToWebViewEdges * 2;
        bottom = top + buttonMarginToWebViewEdges * 2;

        View closeButton = getChildAt(1);
        closeButton.layout(left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The height spec is ignored.
        mWidth = MeasureSpec.getSize(widthMeasureSpec);

        setMeasuredDimension(mWidth, mHeight);
    }
    //----------------------------------------------------------------------------------------------
    //endregion
}
