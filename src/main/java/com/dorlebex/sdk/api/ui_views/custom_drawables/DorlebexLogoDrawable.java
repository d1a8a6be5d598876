/*
 * Paints a logo: a white rounded square with six equal circles placed at fixed fractions of the
 * bounds and mirrored about the vertical centre line. onBoundsChange records the size and corner
 * radius, and draw derives every position from them, so nothing visible appears until bounds are
 * set. Circles are drawn in a fixed order, and each later circle covers earlier ones where they
 * overlap.
 */
package com.dorlebex.sdk.api.ui_views.custom_drawables;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class DorlebexLogoDrawable extends Drawable {

    /**
     * The radius is a share of width. The LEVEL ratios place circle centres as shares of height
     * (VERTICAL) or width (HORIZONTAL), and each right-hand circle mirrors a left one at width
     * minus that offset.
     */
    private static final float CIRCLE_RADIUS_SIZE_RATIO = 0.16f;
    private static final float CIRCLE_FIRST_LEVEL_VERTICAL_RATIO = 0.35f;
    private static final float CIRCLE_SECOND_LEVEL_VERTICAL_RATIO = 0.45f;
    private static final float CIRCLE_SECOND_LEVEL_HORIZONTAL_RATIO = 0.3f;
    private static final float CIRCLE_THIRD_LEVEL_VERTICAL_RATIO = 0.62f;
    private static final float CIRCLE_THIRD_LEVEL_HORIZONTAL_RATIO = 0.31f;
    private static final float CIRCLE_FOURTH_LEVEL_VERTICAL_RATIO = 0.58f;


    private int mWidth;
    private int mHeight;


    private Paint mLogoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mAlpha = 255;
    private RectF mRectF = new RectF();
    private int mDefaultBgColor = Color.WHITE;
    private float mDefaultBgRadius;


    public DorlebexLogoDrawable() {

        initPaint();
    }

    private void initPaint() {
        mLogoPaint.setDither(true);


    }

    @Override
    public void draw(Canvas canvas) {
        // The colours set below carry their own alpha, so the drawable's alpha applies to a layer.
        canvas.saveLayerAlpha(null, mAlpha);

        //Background
        mLogoPaint.setColor(Color.parseColor("#ffffff"));

        canvas.drawRoundRect(0f, 0f, mWidth, mHeight, this.mDefaultBgRadius, this.mDefaultBgRadius, mLogoPaint);

        // Example with 100×100 bounds: radius 16, first level at (50, 35), third level at (31, 62)
        // and (69, 62), second level at (30, 45) and (70, 45), fourth level at (50, 58).
        float circleRadius = mWidth * CIRCLE_RADIUS_SIZE_RATIO;


        //first level
        mLogoPaint.setColor(Color.parseColor("#f8de46"));
        canvas.drawCircle(mWidth / 2, mHeight * CIRCLE_FIRST_LEVEL_VERTICAL_RATIO, circleRadius, mLogoPaint);

        //third level
        mLogoPaint.setColor(Color.parseColor("#e13333"));
        canvas.drawCircle(mWidth * CIRCLE_THIRD_LEVEL_HORIZONTAL_RATIO, mHeight * CIRCLE_THIRD_LEVEL_VERTICAL_RATIO, circleRadius, mLogoPaint);

        mLogoPaint.setColor(Color.parseColor("#4aaed3"));
        canvas.drawCircle(mWidth - mWidth * CIRCLE_THIRD_LEVEL_HORIZONTAL_RATIO, mHeight * CIRCLE_THIRD_LEVEL_VERTICAL_RATIO, circleRadius, mLogoPaint);


        //second level
        mLogoPaint.setColor(Color.parseColor("#f5f8a850"));
        // These two are drawn after the third level, so they lie over those circles where they
        // meet. Their colours carry a little alpha, so what lies beneath shows faintly.
        canvas.drawCircle(mWidth * CIRCLE_SECOND_LEVEL_HORIZONTAL_RATIO, mHeight * CIRCLE_SECOND_LEVEL_VERTICAL_RATIO, circleRadius, mLogoPaint);

        mLogoPaint.setColor(Color.parseColor("#f5b0d63a"));
        canvas.drawCircle(mWidth - mWidth * CIRCLE_SECOND_LEVEL_HORIZONTAL_RATIO, mHeight * CIRCLE_SECOND_LEVEL_VERTICAL_RATIO, circleRadius, mLogoPaint);

        //fourth level
        mLogoPaint.setColor(Color.parseColor("#ffffff"));
        // Drawn last, so this circle sits over the middle of the others.
        canvas.drawCircle(mWidth / 2, mHeight * CIRCLE_FOURTH_LEVEL_VERTICAL_RATIO, circleRadius, mLogoPaint);
        canvas.restore();
    }


    @Override
    public void setAlpha(int alpha) {
        mAlpha = alpha;
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // One paint draws every shape, so the filter tints the whole logo.
        mLogoPaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }


    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        mWidth = bounds.width();
        mHeight = bounds.height();
        mRectF = new RectF(0f, 0f, mWidth, mHeight);
        // The corner radius is 10% of width, so 100-pixel bounds give 10-pixel corners.
        mDefaultBgRadius = 0.1f * mWidth;
    }


}
