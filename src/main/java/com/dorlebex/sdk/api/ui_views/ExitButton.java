/*
 * Draws the top bar's exit control as an ImageView in one of two variants, back arrow or close X,
 * selected by isUseBackButton. When the chosen image file exists it is loaded with Picasso and
 * sized to the file's pixel bounds. Otherwise onDraw paints a white shape with a blue arrow or X,
 * using coordinates given as fractions of a 178×128 design and scaled by the screen factor. A
 * click calls onClickStarted at once, plays a stand-up animation, and calls onClickEnd when that
 * animation finishes.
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

public class ExitButton extends ImageView {


    private File mImageFile;
    private File mBackBtnImage;
    private File mCloseBtnImage;
    private int mWidth;
    private int mHeight;
    private RectF mRectF;
    private Paint mWhitePaint;
    private Paint mBluePaint;
    private boolean mIsUseBackButton;
    private int mAnimationType;

    private ExitButtonListener mExitButtonListener;

    public ExitButton(Context context, File backBtnImg, File closeBtnImg, ExitButtonListener clickListener, boolean isUseBackButton) {
        super(context);
        mExitButtonListener = clickListener;
        mIsUseBackButton = isUseBackButton;
        mBackBtnImage = backBtnImg;
        mCloseBtnImage = closeBtnImg;
        this.setScaleType(ScaleType.FIT_XY);
        initView();
    }


    // == inits == /
    private void initView() {
        //init params
        initImageFile();
        // The order is required: the image file is chosen first so its bounds can set the size,
        // and the rectangle is built from that size.
        initImageParameters();
        initPaints();
        initRectF();
        initOnClickAnimation();
    }

    private void initOnClickAnimation() {
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (mExitButtonListener != null) {
                    mExitButtonListener.onClickStarted();
                }
                // initImageParameters sets mAnimationType to 1 and nothing else in the shown code
                // changes it. For any other value, onClickEnd would never be called.
                switch (mAnimationType) {
                    case 1:
                        //Play stand up animation
                        GenAnimator.playStandUpAnimation(view, new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if (mExitButtonListener != null) {
                                    mExitButtonListener.onClickEnd();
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
                        break;
                }
            }
        });

    }


    private void initImageFile() {

        if (!mIsUseBackButton) {
            mImageFile = mCloseBtnImage;
        } else {
            mImageFile = mBackBtnImage;
        }
    }

    private void loadImage() {

        if (mImageFile != null) {
            if (mImageFile.exists()) {

                // onDraw calls this on every draw, so the drawable check stops Picasso from
                // starting a new load each frame once an image is set.
                if (getDrawable() == null) {
                    PicassoOk.getPicasso(getContext()).load(mImageFile).into(ExitButton.this);
                }
            }
        }
    }

    private void initImageParameters() {

        float scaleFactor = ScreenUtils.getScaleFactor(getContext());
        // These are the base design units in pixels; a readable image file replaces them with its
        // own pixel size.
        mWidth = 178;
        mHeight = 128;
        mAnimationType = 1;
        if (mImageFile != null) {

            if (mImageFile.exists()) {
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and
                // does not decode the pixels.
                bounds.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(mImageFile.getAbsolutePath(), bounds);
                mWidth = bounds.outWidth;
                mHeight = bounds.outHeight;
            }
        }

        //Resize by screen size
        mWidth *= scaleFactor;
        // The compound assignment truncates the scaled float to int, e.g. a scale of 0.75 gives
        // 178→133 and 128→96.
        mHeight *= scaleFactor;


    }


    private void initPaints() {
        mWhitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mWhitePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mWhitePaint.setColor(Color.parseColor("#ffffff"));
        mBluePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBluePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mBluePaint.setColor(Color.parseColor("#04a0e1"));
        // A software layer is used because setShadowLayer on shapes is not drawn under hardware
        // acceleration on older Android versions.
        setLayerType(View.LAYER_TYPE_SOFTWARE, mWhitePaint);
    }


    private void initRectF() {
        // These fractions describe the blue bar in 178×128 design units. At that base size the
        // close bar is (65,56)–(124,72) and the back bar is (73,59)–(114,69).
        float left = mWidth * 65f / 178f;
        float top = mHeight * 7f / 16f;
        float right = mWidth * 124f / 178f;
        float bot = mHeight * 9f / 16f;
        if (mIsUseBackButton) {
            left = mWidth * 73 / 178f;
            top = mHeight * 59 / 128f;
            right = mWidth * 114 / 178f;
            bot = mHeight * 69 / 128f;
        }

        mRectF = new RectF(left, top, right, bot);
    }

    //== onDraw methods ==//
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored, so the parent's layout params cannot resize this view; it
        // always takes the computed size.
        setMeasuredDimension(mWidth, mHeight);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // When the image file exists, the ImageView draws it and the custom shape is skipped.
        if (mImageFile != null) {

            if (mImageFile.exists()) {
                loadImage();
                return;
            }
        }
        // All coordinates are design positions divided by 178 (width) or 128 (height), then
        // multiplied by the current size.
        float left = mWidth * 33f / 178f;
        float top = mHeight * 0f;
        float right = mWidth * 35f / 178f;
        float bot = mHeight * 49f / 128f;

        //square
        canvas.drawRect(left, top, right, bot, mWhitePaint);

        left = mWidth * 162f / 178f;
        top = mHeight * 0f;
        right = mWidth * 164f / 178f;
        bot = mHeight * 82f / 128f;

        //square 2
        canvas.drawRect(left, top, right, bot, mWhitePaint);

        //round circle
        float centerX = mWidth * 42f / 178f;
        float centerY = mHeight * 86f / 128f;
        float radius = mHeight * 42f / 128f;

        canvas.drawCircle(centerX, centerY, radius, mWhitePaint);

        //round circle 2
        centerX = mWidth * 152f / 178f;
        centerY = mHeight * 102f / 128f;
        radius = mHeight * 26f / 128f;

        canvas.drawCircle(centerX, centerY, radius, mWhitePaint);

        //round circle 3
        centerX = mWidth * 101.41f / 178f;
        centerY = mHeight * 66.64f / 128f;
        radius = mHeight * 49.4f / 128f;

        canvas.drawCircle(centerX, centerY, radius, mWhitePaint);

        //sek square top
        left = mWidth * 42f / 178f;
        top = mHeight * 101f / 128f;
        right = mWidth * 153f / 178f;
        bot = mHeight * 128f / 128f;

        canvas.drawRect(left, top, right, bot, mWhitePaint);

        // The shadow applies only to the rotated circle below and is removed right after it, so
        // the blue strokes drawn next have no shadow.
        mWhitePaint.setShadowLayer(2, 0, 3, 0xff7c7c7c);

        //rotated circle with shadow
        float rotateY = mHeight * 64f / 128f;
        float rotateX = mWidth * 93f / 178f;
        float circleRadius = mHeight * 42f / 128f;
        // Saving and restoring the canvas keeps each rotation local to one shape.
        int saveCount = canvas.save();
        canvas.rotate(45, rotateX, rotateY);
        canvas.drawCircle(rotateX, rotateY, circleRadius, mWhitePaint);
        mWhitePaint.setShadowLayer(0, 0, 0, 0);
        canvas.restoreToCount(saveCount);

        //blue rect
        if (mIsUseBackButton) {
            // For the back variant, the same bar is drawn rotated +30° and −30° about a point near
            // its left end, forming an arrowhead. The small circle covers the joint.
            radius = mWidth * 5f / 178f;
            rotateX = mWidth * 73f / 178f;
            rotateY = mHeight * 64f / 128f;
            saveCount = canvas.save();
            canvas.rotate(30, rotateX, rotateY);
            canvas.drawRoundRect(mRectF, radius, radius, mBluePaint);

            canvas.restoreToCount(saveCount);
            saveCount = canvas.save();
            canvas.rotate(-30, rotateX, rotateY);
            canvas.drawRoundRect(mRectF, radius, radius, mBluePaint);

            canvas.restoreToCount(saveCount);

            //blue circle
            circleRadius = mHeight * 5f / 128f;
            centerX = mWidth * 76f / 178f;
            centerY = mHeight * 64f / 128f;
            canvas.drawCircle(centerX, centerY, circleRadius, mBluePaint);


        } else {
            radius = mWidth * 7f / 178f;
            rotateX = mWidth * 94.52f / 178f;
            // Dividing by 256 puts the pivot near half the height. The bar drawn at +45° and −45°
            // about this point crosses into an X.
            rotateY = mHeight * 128.04f / 256f;
            saveCount = canvas.save();
            canvas.rotate(45, rotateX, rotateY);
            canvas.drawRoundRect(mRectF, radius, radius, mBluePaint);

            canvas.restoreToCount(saveCount);
            saveCount = canvas.save();
            canvas.rotate(-45, rotateX, rotateY);
            canvas.drawRoundRect(mRectF, radius, radius, mBluePaint);

            canvas.restoreToCount(saveCount);

        }


    }


    //Interface
    public interface ExitButtonListener {
        void onClickStarted();

        void onClickEnd();
    }


}
