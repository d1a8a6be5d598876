/*
 * Paints a video tile: an outer and an inner rounded rectangle, a play triangle filled with a
 * vertical gradient, and a bold centred label near the bottom. onBoundsChange builds the size,
 * corner radius and triangle path, while draw rebuilds the gradient on each call. One paint is
 * shared by every step, so each step sets or clears the shader and colour it needs.
 */
package com.dorlebex.sdk.api.ui_views.custom_drawables;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public class VideoUnitDrawable extends Drawable {

    private int mWidth;
    private int mHeight;


    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mAlpha = 255;
    private RectF mRectF = new RectF();
    private Path mPath = new Path();
    private float mDefaultBgRadius;


    public VideoUnitDrawable() {
        mPaint.setDither(true);
    }

    @Override
    public void draw(Canvas canvas) {
        // The colours set below carry their own alpha, so the drawable's alpha applies to a layer.
        canvas.saveLayerAlpha(null, mAlpha);


        //Background - Big rectangle grayish
        mPaint.setColor(Color.parseColor("#7297A3"));
        // The shared paint must have no shader for solid fills, or the gradient would be used
        // instead of the colour.
        mPaint.setShader(null);
        canvas.drawRoundRect(0f, 0f, mWidth, mHeight, mDefaultBgRadius, mDefaultBgRadius, mPaint);

        //Background - Sub rectangle whitish
        mPaint.setColor(Color.parseColor("#90C3D4"));
        // The inner rect stops 5% short of the bottom, so a band of the outer colour shows along
        // the bottom edge.
        canvas.drawRoundRect(0f, 0f, mWidth, (mHeight - (mHeight * 0.05f)), mDefaultBgRadius, mDefaultBgRadius, mPaint);

        //Play button
        Shader shader = new LinearGradient(0, 0, 0, mHeight, Color.parseColor("#614C45"), Color.parseColor("#FAC7B6"), Shader.TileMode.CLAMP);
        // The gradient runs top to bottom over the full height; CLAMP holds the end colours beyond
        // that span.
        mPaint.setShader(shader);
        canvas.drawPath(mPath, mPaint);


        // The shader is cleared again so the label uses the solid colour.
        mPaint.setShader(null);
        mPaint.setColor(Color.parseColor("#362A25"));
        // Text size is 12% of width. With centre alignment, the x given to drawText is the label's
        // middle, and the y is its baseline, at 90% of height.
        mPaint.setTextSize(0.12f * mWidth);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        canvas.drawText("DORLEBEX TV", mWidth / 2f, mHeight - (mHeight * 0.1f), mPaint);

        canvas.restore();
    }


    @Override
    public void setAlpha(int alpha) {
        mAlpha = alpha;
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mPaint.setColorFilter(cf);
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
        mDefaultBgRadius = 0.1f * mWidth;
        mPath = new Path();
        mPath.setFillType(Path.FillType.EVEN_ODD);
        // The triangle points right. For 200×100 bounds its corners are (50, 23.75), (50, 75) and
        // (150, 50).
        mPath.moveTo(mWidth / 4f, (mHeight - (mHeight * 0.05f)) / 4);
        mPath.lineTo(mWidth / 4f, mHeight - (mHeight / 4f));
        mPath.lineTo(mWidth - (mWidth / 4f), mHeight / 2f);
        mPath.close();
    }


}
