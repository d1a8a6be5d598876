/*
 * Builds a fixed-size title banner: an image view fills the whole area behind a single-line bold
 * text view. Its size comes from the image file's pixel bounds, or a 710x140 base when the file is
 * missing, multiplied by the screen scale factor. The title's text size and position are fractions
 * of that size. When the file exists, onDraw hands it to PicassoOk for the image view; otherwise
 * it paints white circles on the layout's own canvas beneath the children. setTitle and
 * setTitleColor change only the text view.
 */
package com.dorlebex.sdk.api.ui_views;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlebex.sdk.api.general.utils.ScreenUtils;
import com.dorlebex.sdk.api.picasso_related.PicassoOk;

import java.io.File;

public class TitleView extends RelativeLayout {

    private ImageView mImageView;
    private int mWidth,mHeight;
    private Paint mWhitePaint;
    private TextView mTitle;

    private File mImageFile;

    public TitleView(Context context,File imageFile) {
        super(context);
        mImageFile = imageFile;
        initView();
    }

    private void initView () {
        // A ViewGroup skips onDraw by default; without this, the shapes drawn when there is no
        // image file would never appear.
        setWillNotDraw(false);
        // Sizes must exist before the children are built from them, and the image view must be
        // added before the title because onLayout finds them at index 0 and 1.
        initImageParameters();
        initPaints();



        initImageView();
        initTitle();

    }

    private void initTitle() {
        mTitle = new TextView(getContext());
        mTitle.setSingleLine(true);
        mTitle.setTextColor(Color.parseColor("#04a0e1"));
        // Text size in pixels is a fraction of the height, for example 50 px for the 140 px base
        // at scale 1.
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(mHeight*0.35714286f) );
        mTitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        mTitle.setEllipsize(TextUtils.TruncateAt.END);
        mTitle.setShadowLayer(2f, 1f, 1f, 0xff666666);
        mTitle.setTypeface(null, Typeface.BOLD);



        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);

        addView(mTitle, layoutParams);
    }



    private void initImageView() {
        mImageView = new ImageView(getContext());
        mImageView.setScaleType(ImageView.ScaleType.FIT_XY);


        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mWidth, mHeight);


        addView(mImageView, layoutParams);
    }

    private void initImageParameters() {

        float scaleFactor = ScreenUtils.getScaleFactor(getContext());
        mWidth = 710;
        mHeight = 140;

        if(mImageFile != null && mImageFile.exists() ){
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(mImageFile.getAbsolutePath(), options);
            mWidth = options.outWidth;
            mHeight = options.outHeight;
        }
        // Scaled and truncated to int; a scale factor of 1.5 turns the base into 1065x210.
        mWidth *= scaleFactor;
        mHeight *= scaleFactor;

    }


    private void initPaints(){
        mWhitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mWhitePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mWhitePaint.setColor(Color.parseColor("#ffffff"));

        setLayerType(LAYER_TYPE_SOFTWARE, mWhitePaint);
    }


    private void loadImage(){


        // onDraw runs this on every frame, so the null-drawable check limits it to a single load,
        // and later changes to the file are not picked up.
        if(mImageFile != null && mImageFile.exists() && mImageView.getDrawable() == null){
            PicassoOk.getPicasso(getContext()).load(mImageFile).into(mImageView);
        }


    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are not measured here; the banner always takes its fixed scaled size.
        setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        getChildAt(0).layout(0, 0, getMeasuredWidth(), getMeasuredHeight());

        // The title spans from about 4% to 74% of the width and from a seventh of the height down
        // to the bottom, roughly 28 to 524 by 20 to 140 at 710x140.
        getChildAt(1).layout((int)(mWidth*0.03943662f), (int)(mHeight*0.14285715f), (int)(mWidth*0.73802817f),  getMeasuredHeight());



    }



    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(mImageFile  != null && mImageFile.exists()) {
            loadImage();

        }else{
            // No image file: draw the white cloud shapes instead
            canvas.drawCircle(mWidth*0.11971831f, mHeight*0.10714286f, mWidth*0.15492958f, mWhitePaint);
            // Centres above the top edge leave only the lower arcs of these circles inside the
            // view.
            canvas.drawCircle(mWidth*0.34029576f, mHeight*-0.19571428f, mWidth*0.2352676f, mWhitePaint);
            canvas.drawCircle(mWidth*0.5924084f, mHeight*-0.19321428f, mWidth*0.23528169f, mWhitePaint);
            canvas.drawCircle(mWidth*0.8690141f, mHeight*-0.16428572f, mWidth*0.13098592f, mWhitePaint);
        }
    }


    public void setTitle (String title) {

        mTitle.setText(title);

    }

    public void setTitleColor (int color) {

        mTitle.setTextColor(color);

    }
}
