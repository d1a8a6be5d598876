/*
 * Shows a lock indicator in one of two modes: it loads one of two image files through PicassoOk,
 * or, when either file is missing, it paints the lock with shapes on the canvas. Clicks are
 * reported to a listener around a stand-up animation. The constructor decides the mode once and
 * sizes the view from the active image's bounds or from a fixed base size, multiplied by the
 * screen scale factor in both cases. setIsLockActive flips the state and invalidates the view, and
 * onDraw then repaints the shapes in the matching colour or reloads the matching image. Clicks
 * call onClickStarted at once and onClickEnd when the animation finishes.
 */
package com.dorlebex.sdk.api.ui_views;

import android.animation.Animator;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.widget.ImageView;

import com.dorlebex.sdk.api.general.animations.GenAnimator;
import com.dorlebex.sdk.api.general.utils.ScreenUtils;
import com.dorlebex.sdk.api.picasso_related.PicassoOk;

import java.io.File;

/**
 * Lock button that shows the lock state, either from the given image files (when both exist)
 * or drawn on the canvas, and plays a stand-up animation when clicked.
 */

public class ParentalLockButton extends ImageView {

    /**
     * Optional; every call on it is guarded by a null check, so passing null only silences the
     * callbacks.
     */
    private ParentalLockButtonListener mParentalLockButtonListener;

    /**
     * Pixel size reported by onMeasure and the base for every drawing coordinate; fixed at
     * construction.
     */
    private int mWidth;
    private int mHeight;

    private Paint mWhitePaint;
    private Paint mBluePaint;
    private Paint mOrangePaint;

    private RectF mRectF;
    private RectF mLockOpenRectF;

    private File mLockActiveImageFile;
    private File mLockUnActiveImageFile;

    /**
     * Computed once in initView; true only when both files are non-null and exist, otherwise the
     * lock is drawn with shapes.
     */
    private boolean mIsImageFilesExist;
    private int mAnimationType;
    private boolean mIsLockActive;
    /**
     * Set by setIsLockActive and cleared by loadImage, so a state change forces the next draw to
     * load the other image even though a drawable is already shown.
     */
    private boolean mIsLockStateChanged;


    public ParentalLockButton(Context context, File lockActiveFile, File lockUnActiveFile,
                              ParentalLockButtonListener parentalLockButtonListener) {
        super(context);
        mParentalLockButtonListener = parentalLockButtonListener;
        mLockActiveImageFile = lockActiveFile;
        mLockUnActiveImageFile = lockUnActiveFile;
        setScaleType(ScaleType.FIT_XY);
        initView();
    }

    private void initView() {
        // Must come first because initImageParameters reads this flag, and initRectF in turn needs
        // the sizes that step produces.
        mIsImageFilesExist = (mLockActiveImageFile != null && mLockActiveImageFile.exists()) && (mLockUnActiveImageFile != null && mLockUnActiveImageFile.exists());
        initImageParameters();
        initPaints();
        initRectF();
        initOnClickAnimation();
    }

    private void initOnClickAnimation() {
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mParentalLockButtonListener != null) {
                    mParentalLockButtonListener.onClickStarted();
                }
                // mAnimationType is always 1 as set in initImageParameters, so the stand-up
                // animation plays; any other value would send onClickStarted with no matching
                // onClickEnd.
                switch (mAnimationType) {
                    case 1:
                        GenAnimator.playStandUpAnimation(v,new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // onClickEnd is only sent from here, once the animation reports
                                // its end.
                                if (mParentalLockButtonListener != null) {
                                    mParentalLockButtonListener.onClickEnd();
                                }
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                        break;
                    default:


                }
            }
        });

    }

    private void loadImage() {
        // onDraw calls this on every frame, so this check skips reloading while a drawable is
        // shown unless the lock state changed since the last load.
        if (getDrawable() == null || mIsLockStateChanged) {
            // Cleared before loading so one state change causes one load; if the matching file has
            // since vanished, no load happens and the previous image stays in place.
            mIsLockStateChanged = false;
            if (mIsLockActive) {
                if (mLockActiveImageFile != null && mLockActiveImageFile.exists()) {
                    PicassoOk.getPicasso(getContext()).load(mLockActiveImageFile).into(this);

                }
            } else {
                if (mLockUnActiveImageFile != null && mLockUnActiveImageFile.exists()) {
                    PicassoOk.getPicasso(getContext()).load(mLockUnActiveImageFile).into(this);
                }
            }
        }
    }

    /**
     * Starts from a 178x128 base, or from the active image's pixel bounds when both files exist,
     * then scales; the int fields truncate, so a scale factor of 1.3 turns the base into 231x166.
     */
    private void initImageParameters() {
        float scaleFactor = ScreenUtils.getScaleFactor(getContext());
        mWidth = 178;
        mHeight = 128;
        mAnimationType = 1;
        if (mIsImageFilesExist) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Reads only the image header for width and height without allocating the bitmap; the
            // inactive image's size is never read, and FIT_XY stretches it to these same bounds.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(mLockActiveImageFile.getAbsolutePath(), options);
            mWidth = options.outWidth;
            mHeight = options.outHeight;
        }
        mWidth *= scaleFactor;
        mHeight *= scaleFactor;

    }


    private void initPaints() {
        mWhitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mWhitePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mWhitePaint.setColor(Color.parseColor("#ffffff"));

        mBluePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBluePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mBluePaint.setColor(Color.parseColor("#04a0e1"));

        mOrangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mOrangePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mOrangePaint.setColor(Color.parseColor("#e59024"));

        // A software layer is used because the shadow layer set on mWhitePaint in onDraw may not
        // render for shapes under hardware acceleration on many Android versions.
        setLayerType(LAYER_TYPE_SOFTWARE, mWhitePaint);
    }

    private void initRectF() {
        // Both rectangles are built from the final scaled size, so this must run after
        // initImageParameters; mLockOpenRectF is drawn only in the unlocked state.
        mRectF = new RectF(mWidth * 0.3539326f, mHeight * 0.47058824f, mWidth * 0.5730337f, mHeight * 0.6838235f);
        mLockOpenRectF = new RectF(mWidth * 0.5168539f, mHeight * 0.3897059f, mWidth * 0.6011236f, mHeight * 0.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's measure specs are ignored; the view always asks for its fixed scaled size.
        setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // In shape mode every coordinate is a fraction of mWidth or mHeight, so the drawing
        // follows the view's size.
        if (!mIsImageFilesExist) {
            canvas.drawRect(mWidth * 0.10674157f, 0f, mWidth * 0.11797753f, mHeight * 0.6397059f, mWhitePaint);

            canvas.drawRect(mWidth * 0.83707863f, 0f, mWidth * 0.8483146f, mHeight * 0.45588234f, mWhitePaint);



            canvas.drawCircle(mWidth * 0.76404494f, mHeight * 0.6911765f, mHeight * 0.30882353f, mWhitePaint);


            canvas.drawCircle(mWidth * 0.14606741f, mHeight * 0.8088235f, mHeight * 0.19117647f, mWhitePaint);


            canvas.drawCircle(mWidth * 0.4241573f, mHeight * 0.5477941f, mHeight * 0.3632353f, mWhitePaint);


            canvas.drawRect(mWidth * 0.16292135f, mHeight * 0.8014706f, mWidth * 0.78651685f, mHeight * 1f, mWhitePaint);


            // The shadow is meant only for the next circle; because every white shape shares
            // mWhitePaint, it is removed again right after.
            mWhitePaint.setShadowLayer(2, 0, 3, 0xff7c7c7c);



            float pX = mWidth * 0.46067417f;
            float pY = mHeight * 0.5294118f;

            // The rotation pivots on the circle's own centre so the circle stays in place;
            // restoreToCount undoes the rotation before the lock parts are drawn.
            int saveCount = canvas.save();

            canvas.rotate(-45f, pX, pY);
            canvas.drawCircle(pX, pY, mHeight * 0.30882353f, mWhitePaint);

            mWhitePaint.setShadowLayer(0, 0, 0, 0);


            canvas.restoreToCount(saveCount);

            // Both states draw the same ring and body, with the ring in a different paint; the
            // unlocked state also adds the tilted open shackle.
            if(mIsLockActive) {
                canvas.drawCircle(mWidth * 0.46348315f, mHeight * 0.44485295f, mHeight * 0.121323526f, mBluePaint);
                canvas.drawCircle(mWidth * 0.46348315f, mHeight * 0.44485295f, mHeight * 0.067647055f, mWhitePaint);

                canvas.drawRect(mWidth * 0.41011235f, mHeight * 0.45588234f, mWidth * 0.51123595f, mHeight * 0.5882353f, mWhitePaint);

            } else {
                canvas.drawCircle(mWidth * 0.46348315f, mHeight * 0.44485295f, mHeight * 0.121323526f, mOrangePaint);
                canvas.drawCircle(mWidth * 0.46348315f, mHeight * 0.44485295f, mHeight * 0.067647055f, mWhitePaint);

                canvas.drawRect(mWidth * 0.41011235f, mHeight * 0.45588234f, mWidth * 0.51123595f, mHeight * 0.5882353f, mWhitePaint);

                // Open shackle: rotated rect beside the lock ring
                pX = mWidth * 0.55898875f;
                pY = mHeight * 0.44485295f;
                saveCount = canvas.save();
                canvas.rotate(-45f, pX, pY);
                canvas.drawRect(mLockOpenRectF,mWhitePaint);
                canvas.restoreToCount(saveCount);
            }

            // The corner radius scales with width and is 4 px at the base width of 178.
            float r = mWidth * 0.02247191f;
            canvas.drawRoundRect(mRectF, r, r, mBluePaint);
            canvas.drawCircle(mWidth * 0.46348315f, mHeight * 0.55514705f, mHeight * 0.033088237f, mWhitePaint);

            canvas.drawRect(mWidth * 0.4550562f, mHeight * 0.5735294f, mWidth * 0.47191012f, mHeight * 0.6397059f, mWhitePaint);
        } else {
            // In image mode the drawable set by Picasso is painted by super.onDraw above, so this
            // only starts a load when one is needed.
            loadImage();
        }
    }

    public interface ParentalLockButtonListener {

        public void onClickStarted();

        public void onClickEnd();


    }

    public void setIsLockActive(boolean isLockActive) {
        // The flag is set before invalidate so that the redraw in image mode loads the other file;
        // in shape mode only mIsLockActive matters.
        mIsLockStateChanged = true;
        mIsLockActive = isLockActive;
        invalidate();
    }
}
