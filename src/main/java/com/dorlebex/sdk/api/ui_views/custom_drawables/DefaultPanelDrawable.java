/*
 * Draws one tab of a panel: a filled background with one side rounded and the other square, plus a
 * plus sign for OPEN_VIEW or a minus sign for CLOSE_VIEW. The panel type puts the rounded side on
 * the top edge for BOTTOM and on the bottom edge for TOP. initRectF turns the current size, panel
 * type and drawable type into rectangles and a sign path. It runs from the constructor,
 * onBoundsChange and setPanelType, so draw only paints cached geometry. The drawable's alpha is
 * applied by drawing into an alpha layer.
 */
package com.dorlebex.sdk.api.ui_views.custom_drawables;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.dorlebex.sdk.api.general.utils.ScreenUtils;
import com.dorlebex.sdk.api.ui_views.panel_view.PANEL_TYPE;

public class DefaultPanelDrawable extends Drawable {

    /**
     * Sign geometry is given as fractions of the drawable's width: SIZE_RATIO sets the sign's
     * overall span, and a quarter of the LINE_WIDTH figure is the bar's half-thickness.
     * CLOSE_BUTTON_SIZE_RATIO_RELATIVE_TO_OPEN is the share of height the CLOSE_VIEW tab leaves
     * empty, so the tab itself fills the other 40%.
     */
    private static final float SIZE_RATIO = 0.54f;
    private static final float LINE_WIDTH = 0.258f;
    private static final float CLOSE_BUTTON_SIZE_RATIO_RELATIVE_TO_OPEN = 0.6f;
    private Paint mSignPaint;
    private Paint mBgPaint;
    /**
     * setAlpha only stores this value; draw applies it through saveLayerAlpha, so background and
     * sign fade together.
     */
    private int mAlpha = 255;
    private int mWidth;
    private int mHeight;
    private int mBaseColor;
    private int mSignColor;

    private PANEL_TYPE mPanelType;
    private PanelDrawableType mDrawableType;

    private Path mPlus = new Path();
    private Path mMinus = new Path();
    /**
     * When false, draw paints only the background, without the plus or minus path.
     */
    private boolean mDrawSign = true;
    /**
     * Only the pair matching mDrawableType is ever assigned by initRectF; the other pair stays
     * null, and draw never reads it.
     */
    private RectF mOpenBackgroundRectF;
    private RectF mCloseBackgroundRectF;

    private RectF mOpenBackgroundRoundedRectF;
    private RectF mCloseBackgroundRoundedRectF;


    public enum PanelDrawableType {
        OPEN_VIEW, CLOSE_VIEW
    }

    /**
     * Both types are stored before initRectF because its switch reads them, and a null panelType
     * would make that switch throw. Width and height are still zero here, so the geometry stays
     * degenerate until onBoundsChange supplies real bounds.
     */
    public DefaultPanelDrawable(Context context, PANEL_TYPE panelType, PanelDrawableType drawableType) {
        final float scaleFactor = ScreenUtils.getScaleFactor(context);
        mWidth *= scaleFactor;
        mHeight *= scaleFactor;
        mBaseColor = Color.parseColor("#ffffff");
        mSignColor = Color.parseColor("#cdffffff");

        mSignPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mSignPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mSignPaint.setStrokeJoin(Paint.Join.ROUND);
        mSignPaint.setStrokeCap(Paint.Cap.ROUND);
        // The corner effect softens the sign outline's corners with a 15-pixel radius, and the
        // shadow layer puts a soft shadow slightly below the sign.
        mSignPaint.setPathEffect(new CornerPathEffect(15));
        mSignPaint.setColor(mSignColor);
        mSignPaint.setShadowLayer(4.5f, 0, 1.5f, 0x45000000);
        mSignPaint.setDither(true);

        mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBgPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        mBgPaint.setColor(mBaseColor);

        mBgPaint.setDither(true);


        this.mPanelType = panelType;
        this.mDrawableType = drawableType;


        initRectF();
    }

    @Override
    public void setAlpha(int alpha) {
        mAlpha = alpha;
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // Both paints share the filter, so background and sign are tinted together.
        mBgPaint.setColorFilter(cf);
        mSignPaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        // Rounded corners and colours that carry alpha leave partly transparent pixels, so the
        // drawable reports itself as translucent.
        return PixelFormat.TRANSLUCENT;
    }


    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Only the bounds' size is kept; all geometry is built from (0,0), not from
        // bounds.left/top, and it is rebuilt right after.
        mWidth = bounds.width();
        mHeight = bounds.height();
        initRectF();
    }

    /**
     * Each case pairs a rounded rectangle with a plain rectangle over one side of it, which
     * squares off those two corners. A PANEL_TYPE value without a case here leaves the previous
     * geometry in place.
     */
    private void initRectF() {

        switch (mPanelType) {
            case BOTTOM:
                if (mDrawableType == PanelDrawableType.OPEN_VIEW) {
                    // The plain lower half hides the rounded rect's bottom corners, leaving only
                    // the top ones rounded; the plus sits at the centre of the whole bounds.
                    mOpenBackgroundRectF = new RectF(0f, mHeight / 2f, mWidth, mHeight);
                    mOpenBackgroundRoundedRectF = new RectF(0f, 0f, mWidth, mHeight);
                    generatePlusButtonPath(mWidth / 2f, mHeight / 2f);
                } else {
                    // Example with height 100: the rounded rect spans y 60–100, the plain one
                    // 78–100, and the minus is centred at 60 + 40/2 = 80.
                    mCloseBackgroundRectF = new RectF(0f, (mHeight * CLOSE_BUTTON_SIZE_RATIO_RELATIVE_TO_OPEN) * 1.3f, mWidth, mHeight);
                    mCloseBackgroundRoundedRectF = new RectF(0f, (mHeight * CLOSE_BUTTON_SIZE_RATIO_RELATIVE_TO_OPEN), mWidth, mHeight);
                    generateMinusButtonPath(mWidth / 2f, (mHeight * CLOSE_BUTTON_SIZE_RATIO_RELATIVE_TO_OPEN) + (mHeight - (mHeight * CLOSE_BUTTON_SIZE_RATIO_RELATIVE_TO_OPEN)) / 2);
                }
                break;
            case TOP:
                if (mDrawableType == PanelDrawableType.OPEN_VIEW) {
                    mOpenBackgroundRectF = new RectF(0f, 0f, mWidth, mHeight / 2f);
                    mOpenBackgroundRoundedRectF = new RectF(0f, 0f, mWidth, mHeight);
                    generatePlusButtonPath(mWidth / 2f, mHeight / 2f);
                } else {
                    // This mirrors BOTTOM. With height 100, the rounded rect spans y 0–40, the
                    // plain one 0–30.8 (40/1.3), and the minus is centred at y 20.
                    mCloseBackgroundRectF = new RectF(0f, 0f, mWidth, ((mHeight - (mHeight * CLOSE_BUTTON_SIZE_RATIO_RELATIVE_TO_OPEN)) / 1.3f));
                    mCloseBackgroundRoundedRectF = new RectF(0f, 0f, mWidth, (mHeight - (mHeight * CLOSE_BUTTON_SIZE_RATIO_RELATIVE_TO_OPEN)));
                    generateMinusButtonPath(mWidth / 2f, (mHeight - (mHeight * CLOSE_BUTTON_SIZE_RATIO_RELATIVE_TO_OPEN)) / 2);
                }
                break;
        }

    }

    /**
     * Traces a plus outline as a 12-corner polygon around the centre. Each bar is lineWidth/2
     * thick (lineWidth/2/2 either side), and each arm reaches lineHeight beyond that. Example with
     * width 100: lineWidth is 25.8 and lineHeight is 27 − 7.37 = 19.63, so the bars are 12.9 thick
     * and each arm tip lies 26.08 from the centre. Sizes come from width only. reset() clears the
     * old outline so repeated rebuilds don't pile up.
     */
    private void generatePlusButtonPath(float centerX, float centerY) {
        float lineWidth = this.mWidth * LINE_WIDTH;
        float lineHeight = ((this.mWidth * SIZE_RATIO) / 2) - (lineWidth / 3.5f);
        mPlus.reset();
        mPlus.moveTo(centerX - lineWidth / 2 / 2, centerY + lineWidth / 2 / 2);
        mPlus.lineTo(centerX - lineHeight - lineWidth / 2 / 2, centerY + lineWidth / 2 / 2);
        mPlus.lineTo(centerX - lineHeight - lineWidth / 2 / 2, centerY - lineWidth / 2 / 2);
        mPlus.lineTo(centerX - lineWidth / 2 / 2, centerY - lineWidth / 2 / 2);
        mPlus.lineTo(centerX - lineWidth / 2 / 2, centerY - lineHeight - lineWidth / 2 / 2);
        mPlus.lineTo(centerX + lineWidth / 2 / 2, centerY - lineHeight - lineWidth / 2 / 2);
        mPlus.lineTo(centerX + lineWidth / 2 / 2, centerY - lineWidth / 2 / 2);
        mPlus.lineTo(centerX + lineHeight + lineWidth / 2 / 2, centerY - lineWidth / 2 / 2);
        mPlus.lineTo(centerX + lineHeight + lineWidth / 2 / 2, centerY + lineWidth / 2 / 2);
        mPlus.lineTo(centerX + lineWidth / 2 / 2, centerY + lineWidth / 2 / 2);
        mPlus.lineTo(centerX + lineWidth / 2 / 2, centerY + lineHeight + lineWidth / 2 / 2);
        mPlus.lineTo(centerX - lineWidth / 2 / 2, centerY + lineHeight + lineWidth / 2 / 2);
        mPlus.lineTo(centerX - lineWidth / 2 / 2, centerY + lineWidth / 2 / 2);
        mPlus.lineTo(centerX - lineHeight - lineWidth / 2 / 2, centerY + lineWidth / 2 / 2);
    }

    /**
     * Traces the minus as a rectangle lineWidth/2 tall. Dividing by 2.6 instead of 3.5 makes it
     * shorter than the plus's span. Example with width 100: lineHeight is 27 − 9.92 = 17.08, so
     * the bar runs 23.53 either side of the centre, against 26.08 for the plus.
     */
    private void generateMinusButtonPath(float centerX, float centerY) {
        float lineWidth = this.mWidth * LINE_WIDTH;
        float lineHeight = ((this.mWidth * SIZE_RATIO) / 2) - (lineWidth / 2.6f);
        mMinus.reset();
        mMinus.moveTo(centerX - lineHeight - lineWidth / 2 / 2, centerY + lineWidth / 2 / 2);
        mMinus.lineTo(centerX - lineHeight - lineWidth / 2 / 2, centerY - lineWidth / 2 / 2);
        mMinus.lineTo(centerX + lineHeight + lineWidth / 2 / 2, centerY - lineWidth / 2 / 2);
        mMinus.lineTo(centerX + lineHeight + lineWidth / 2 / 2, centerY + lineWidth / 2 / 2);
        mMinus.lineTo(centerX - lineHeight - lineWidth / 2 / 2, centerY + lineWidth / 2 / 2);
        mMinus.lineTo(centerX - lineHeight - lineWidth / 2 / 2, centerY - lineWidth / 2 / 2);
    }

    @Override
    public void draw(Canvas canvas) {
        // The colours set below carry their own alpha, so the drawable's alpha applies to a layer.
        canvas.saveLayerAlpha(null, mAlpha);
        // Colours are reapplied from the fields on every draw, so the paints always match
        // mBaseColor and mSignColor.
        mBgPaint.setColor(mBaseColor);
        mSignPaint.setColor(mSignColor);
        // The radius scales with width, so a tab 142 pixels wide gets 20-pixel corners.
        float cornerRadius = mWidth * 20f/142f;
        switch (mDrawableType) {
            case OPEN_VIEW:
                // Both rectangles use the same paint and colour, so they merge into one shape and
                // their order does not matter.
                canvas.drawRect(mOpenBackgroundRectF, mBgPaint);
                canvas.drawRoundRect(mOpenBackgroundRoundedRectF, cornerRadius, cornerRadius, mBgPaint);
                if (mDrawSign) {
                    canvas.drawPath(mPlus, mSignPaint);
                }
                break;
            case CLOSE_VIEW:
                canvas.drawRect(mCloseBackgroundRectF, mBgPaint);
                canvas.drawRoundRect(mCloseBackgroundRoundedRectF, cornerRadius, cornerRadius, mBgPaint);
                if (mDrawSign) {
                    canvas.drawPath(mMinus, mSignPaint);
                }
                break;
        }
        canvas.restore();
    }

    /**
     * Recomputes the geometry for the new edge and schedules a redraw; the drawable type stays as
     * set in the constructor.
     */
    public void setPanelType(PANEL_TYPE panelType) {
        this.mPanelType = panelType;
        initRectF();
        invalidateSelf();
    }

    /**
     * Sets the background colour only; the sign colour is unaffected.
     */
    public void setBaseColor(int color) {
        this.mBaseColor = color;
        mBgPaint.setColor(color);
    }

    public void setDrawSign(boolean drawSign) {
        this.mDrawSign = drawSign;
        invalidateSelf();
    }
}
