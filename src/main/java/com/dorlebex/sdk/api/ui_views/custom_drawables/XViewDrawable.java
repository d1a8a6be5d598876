/*
 * Draws an X as two lines joining opposite corners of the bounds, with one paint whose stroke
 * width is chosen once from the screen-size class. Alpha and colour filter go straight onto that
 * paint, so no layer is used.
 */
package com.dorlebex.sdk.api.ui_views.custom_drawables;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class XViewDrawable extends Drawable {


    private Paint mXPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mWidth;
    private int mHeight;

    private int mDefaultColor;


    public XViewDrawable(Context context, int defColor) {
        this.mDefaultColor = defColor;
        init(context);
    }

    private void init(Context context) {
        mXPaint.setDither(true);
        mXPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mXPaint.setColor(mDefaultColor);
        // The stroke width is in pixels and is fixed here; it does not follow later bounds
        // changes.
        mXPaint.setStrokeWidth(getStrokeSizeByScreenLayout(context));
        mXPaint.setStrokeCap(Paint.Cap.ROUND);
        mXPaint.setDither(true);
    }

    @Override
    public void draw(Canvas canvas) {

        // The lines run from (0,0) to the bounds' size, not from bounds.left/top; for 40×40 bounds
        // they join (0,40)–(40,0) and (0,0)–(40,40). Round caps extend half the stroke width past
        // each end.
        canvas.drawLine(0, mHeight, mWidth, 0, mXPaint);
        canvas.drawLine(0, 0, mWidth, mHeight, mXPaint);
    }


    @Override
    public void setAlpha(int alpha) {
        mXPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mXPaint.setColorFilter(cf);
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
    }

    private static int getStrokeSizeByScreenLayout(Context context) {
        // Masking keeps only the size-class bits of screenLayout. Small, large and xlarge give 5
        // pixels, normal gives 8, and any other value, including an undefined size, gives 9.
        int screenSize = context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        switch (screenSize) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                return 5;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                return 8;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                return 5;
            default:
                return 9;
        }
    }
}
