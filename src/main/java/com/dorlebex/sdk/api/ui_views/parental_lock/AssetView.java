/*
 * Shows one image asset in a FrameLayout and picks the renderer from the file name. PNG and JPG
 * files and remote URLs are drawn by Picasso into a full-size ImageView, GIF files by a
 * GifDecoderView in an extra container on top, and WebP files by a WebView that ignores touches
 * and is placed beneath the ImageView. loadCorrectAsset is the entry point for files: it resets
 * the loaded flag, tears down any earlier GIF or WebP view, then dispatches and reports the
 * outcome through IOnAssetLoadedListener. A default drawable stays as the ImageView background
 * until a PNG or GIF load succeeds. Visibility, focus and detach callbacks start, stop or release
 * the GIF and WebP views.
 */
package com.dorlebex.sdk.api.ui_views.parental_lock;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.gif.views.GifDecoderView;
import com.dorlebex.sdk.api.picasso_related.PicassoOk;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class AssetView extends FrameLayout
{

    /**
     * Created in initView as the first child; its content holds the Picasso bitmap and its
     * background holds the default image, so the two are set independently.
     */
    private ImageView mImageView;
    /**
     * Non-null only while a WebP asset is shown; cleanWebpFromMemory removes, destroys and nulls
     * it.
     */
    private MyWebView mWebPwebView;
    /**
     * Added on top of the ImageView only for GIF loads; cleanGifFromMemory removes it through its
     * parent.
     */
    private FrameLayout mGifViewContainer;
    /**
     * Outcome of the latest load: loadCorrectAsset resets it to false before dispatch, the URL
     * load sets it from the Picasso callback, and prefetchAsset never touches it.
     */
    private boolean mIsAssetLoaded;

    /**
     * Shared by every Picasso request built here, so a transformation added after one load also
     * applies to all later PNG, JPG and URL loads.
     */
    private ArrayList<Transformation> mTransformations = new ArrayList<>();
    /**
     * the gifView we use to show gif
     */
    private GifDecoderView mGifView = null;

    public AssetView(Context context)
    {
        super(context);
        initView();
    }

    public AssetView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView();
    }

    public AssetView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Every constructor ends here, so the ImageView exists before any load method reads its size.
     */
    private void initView()
    {
        this.setDrawingCacheBackgroundColor(Color.TRANSPARENT);
        this.setId(Utils.generateViewId());
        mImageView = new ImageView(getContext());
        mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        addView(mImageView,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public void loadAsset(File file, IOnAssetLoadedListener listener)
    {
        loadCorrectAsset(file, null, listener);
    }

    public void loadAsset(File file, Drawable defaultImage, IOnAssetLoadedListener loadedListener)
    {
        loadCorrectAsset(file, defaultImage, loadedListener);
    }

    public void loadAsset(String url, final IOnAssetLoadedListener loadedListener)
    {
        // fetch only downloads into Picasso's cache without a target; the image is displayed by a
        // second request with the same settings issued in onSuccess.
        RequestCreator creator = PicassoOk.getPicasso(getContext()).load(url);

        // Width and height are zero before the first layout, so an early load decodes at source
        // size. Once laid out, a 2000x1000 image in a 400x300 view is scaled and center-cropped to
        // 400x300, while a smaller image is left unscaled because of onlyScaleDown.
        if (mImageView != null && mImageView.getWidth() != 0 && mImageView.getHeight() != 0)
        {
            creator.resize(mImageView.getWidth(), mImageView.getHeight());
            creator.onlyScaleDown();
            creator.centerCrop();
        }

        creator.noFade();
        creator.transform(mTransformations);

        creator.fetch(new com.squareup.picasso.Callback()
        {
            @Override
            public void onSuccess()
            {
                // Rebuilt with the same settings as the fetch, reading the view size again since
                // layout may have happened in between; into() then places the image in the
                // ImageView.
                RequestCreator creator = PicassoOk.getPicasso(getContext()).load(url);

                if (mImageView != null && mImageView.getWidth() != 0 && mImageView.getHeight() != 0)
                {
                    creator.resize(mImageView.getWidth(), mImageView.getHeight());
                    creator.onlyScaleDown();
                    creator.centerCrop();
                }

                creator.noFade();
                creator.transform(mTransformations);

                creator.into(mImageView);

                // The listener is told true as soon as into() is issued, without waiting for it to
                // finish drawing.
                mIsAssetLoaded = true;
                if (loadedListener != null)
                {
                    loadedListener.onAssetLoaded(mIsAssetLoaded);
                }
            }

            @Override
            public void onError()
            {
                // A failed fetch leaves the ImageView showing whatever it showed before.
                mIsAssetLoaded = false;
                if (loadedListener != null)
                {
                    loadedListener.onAssetLoaded(mIsAssetLoaded);
                }
            }
        });
    }

    //just prefetch the asset from url
    public void prefetchAsset(String url, final IOnAssetLoadedListener loadedListener)
    {
        // Same request settings as loadAsset(String), but nothing is drawn and mIsAssetLoaded is
        // left unchanged; the callback only reports the fetch result.
        RequestCreator creator = PicassoOk.getPicasso(getContext()).load(url);

        if (mImageView.getWidth() != 0 && mImageView.getHeight() != 0)
        {
            creator.resize(mImageView.getWidth(), mImageView.getHeight());
            creator.onlyScaleDown();
            creator.centerCrop();
        }

        creator.noFade();
        creator.transform(mTransformations);

        creator.fetch(new com.squareup.picasso.Callback()
        {
            @Override
            public void onSuccess()
            {
                if (loadedListener != null)
                {
                    loadedListener.onAssetLoaded(true);
                }
            }

            @Override
            public void onError()
            {
                if (loadedListener != null)
                {
                    loadedListener.onAssetLoaded(false);
                }
            }
        });
    }

    /**
     * Missing files, unknown types and WebP report to the listener synchronously. PNG, JPG and GIF
     * report later from the Picasso or GIF decoder callback.
     */
    public void loadCorrectAsset(File file, Drawable defaultImage, IOnAssetLoadedListener loadedListener)
    {
        // Reset first so a flag left true by an earlier load cannot leak into this one;
        // handleWebpResource relies on it starting false.
        mIsAssetLoaded = false;
        // An earlier GIF or WebP would stay over or under the new asset.
        cleanGifFromMemory();
        cleanWebpFromMemory();

        if (defaultImage != null)
        {
            setAssetBackgroundDrawable(defaultImage);
        }

        if (file != null)
        {
            if (file.exists())
            {
                String path = file.getPath();

                // Matching uses contains on the whole path and checks PNG/JPG first, so
                // "/cache/banner.jpg.gif" takes the PNG branch. Only the listed spellings match,
                // so "/cache/banner.Gif" falls through to handleOtherResource.
                if (path.contains(".png") || path.contains(".PNG") || path.contains(".jpg") || path.contains(".JPG"))
                {
                    handlePngResource(file, loadedListener);
                } else if (path.contains(".gif") || path.contains(".GIF"))
                {
                    handleGifResource(file, defaultImage, loadedListener, path);
                } else if (path.contains(".webp") || path.contains(".WEBP") || path.contains(".webP"))
                {
                    handleWebpResource(defaultImage, loadedListener, path);

                } else
                {
                    handleOtherResource(defaultImage, loadedListener);
                }
            }
            else
            {
                // A missing file shows the default image and reports failure; a null default
                // clears the background.
                mIsAssetLoaded = false;
                setAssetBackgroundDrawable(defaultImage);
                if (loadedListener != null)
                    loadedListener.onAssetLoaded(mIsAssetLoaded);
            }
        } else
        {   mIsAssetLoaded = false;
            // A null file reports failure without touching the background, so a default image set
            // above stays.
            if (loadedListener != null)
                loadedListener.onAssetLoaded(false);
        }
    }

    /**
     * Types other than PNG, JPG, GIF and WebP are not decoded; only the default image is shown.
     */
    private void handleOtherResource(Drawable defaultImage, IOnAssetLoadedListener loadedListener)
    {
        mIsAssetLoaded = false;
        setAssetBackgroundDrawable(defaultImage);

        if (loadedListener != null)
        {
            loadedListener.onAssetLoaded(mIsAssetLoaded);
        }
    }

    private void handlePngResource(File file, final IOnAssetLoadedListener loadedListener)
    {
        // Loads from the local file; unlike the URL path, noFade is not set, so Picasso's default
        // fade-in applies.
        RequestCreator creator = PicassoOk.getPicasso(getContext()).load(file);

        if (mImageView.getWidth() != 0 && mImageView.getHeight() != 0)
        {
            creator.resize(mImageView.getWidth(), mImageView.getHeight());
            creator.onlyScaleDown();
            creator.centerCrop();
        }

        creator.transform(mTransformations);

        creator.into(mImageView, new com.squareup.picasso.Callback()
        {
            @Override
            public void onSuccess()
            {
                // Clearing the background stops the default image from showing through transparent
                // parts of the decoded bitmap.
                setAssetBackgroundDrawable(null);
                mIsAssetLoaded = true;
                if (loadedListener != null)
                    loadedListener.onAssetLoaded(mIsAssetLoaded);
            }

            @Override
            public void onError()
            {
                // On error the default image, if one was passed, stays in the background.
                mIsAssetLoaded = false;
                if (loadedListener != null)
                    loadedListener.onAssetLoaded(mIsAssetLoaded);
            }
        });
    }

    private void handleWebpResource(Drawable defaultImage, IOnAssetLoadedListener loadedListener, String path)
    {
        // When the WebView cannot decode WebP, nothing is added and the default image is shown
        // instead.
        if (Utils.isWebViewSupportWebP())
        {
            mWebPwebView = generateWebPAnimatableWebView();
            // Index 0 puts the WebView behind the ImageView, which is drawn over it.
            addView(mWebPwebView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            String webpPath = "file://" + path;
            loadImageToWebPwebView(webpPath);
            // Success is reported as soon as the HTML is handed to the WebView, not after the
            // image renders.
            mIsAssetLoaded = true;
        }

        if (!mIsAssetLoaded)
            setAssetBackgroundDrawable(defaultImage);

        if (loadedListener != null)
            loadedListener.onAssetLoaded(mIsAssetLoaded);

    }

    private void handleGifResource(File file, Drawable defaultImage, IOnAssetLoadedListener loadedListener, String path)
    {
        // The helper does its work from its constructor and passes itself to the GifDecoderView as
        // callback; no reference is kept here.
        new HandleGifResource(file, defaultImage, loadedListener, path);
    }

    private void addGifContainer()
    {
        mGifViewContainer = new FrameLayout(getContext());
        // Appended after the ImageView, so the GIF is drawn on top of it and of any default
        // background.
        addView(mGifViewContainer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    private void setAssetBackgroundDrawable(Drawable drawable)
    {
        mImageView.setBackground(drawable);
    }

    /**
     * Reflects only the latest load; a WebP load reads true even before the WebView has drawn.
     */
    public boolean getIsAssetLoaded()
    {
        return mIsAssetLoaded;
    }


    private MyWebView generateWebPAnimatableWebView()
    {
        MyWebView webpWebView = new MyWebView(getContext());
        webpWebView.setBackgroundColor(Color.TRANSPARENT);
        webpWebView.setClipToPadding(false);
        webpWebView.setDrawingCacheBackgroundColor(Color.TRANSPARENT);
        webpWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webpWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webpWebView.setScrollbarFadingEnabled(true);
        webpWebView.getSettings().setAppCacheEnabled(false);
        webpWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webpWebView.getSettings().setDisplayZoomControls(false);
        webpWebView.getSettings().setAllowContentAccess(true);
        webpWebView.getSettings().setAllowFileAccess(true);
        webpWebView.getSettings().setSupportZoom(false);
        webpWebView.getSettings().setSupportMultipleWindows(false);
        webpWebView.setVerticalScrollBarEnabled(false);
        webpWebView.setHorizontalScrollBarEnabled(false);
        webpWebView.setScrollContainer(false);
        webpWebView.setPadding(0, 0, 0, 0);
        webpWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webpWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        return webpWebView;
    }

    private void loadImageToWebPwebView(String source)
    {
        if (mWebPwebView != null)
        {

            // Minimal page holding only the image, with body margins removed and the image scaled
            // down to at most the view width.
            String html = "<html><head><style type='text/css'> img {max-width: 100%;height:initial;} margin: 0; padding: 0 </style></head><body style='margin:0;padding:0;' ><img src=\""
                    + source + "\"/></body></html>";

            mWebPwebView.loadDataWithBaseURL("", html, "text/html", "utf-8", null);
        }
    }

    /**
     * Returning false from both handlers means this WebView neither intercepts nor consumes
     * touches, so they pass back to the parent and the page cannot be scrolled or zoomed by the
     * user.
     */
    class MyWebView extends android.webkit.WebView
    {

        public MyWebView(Context context)
        {
            super(context);
            this.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event)
        {
            // Don't allow any touch events.
            return false;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event)
        {
            // Don't allow any touch events.
            return false;
        }
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect)
    {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

        if (gainFocus)
        {
            // Gaining focus restarts a GIF that is visible but stopped, e.g. after stopGifAnim.
            if (mGifView != null && mGifView.isVisible() && !mGifView.isPlaying())
            {
                mGifView.start();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        // After detach the GIF and WebP views are released, so a view attached again shows only
        // the ImageView until loadCorrectAsset runs again.
        super.onDetachedFromWindow();
        //clean all and release resources
        cleanGifFromMemory();
        cleanWebpFromMemory();
    }

    private void cleanGifFromMemory()
    {
        if (mGifView != null)
        {
            // Stopped, cleaned and dropped, so the next GIF load builds a new decoder.
            mGifView.stop();
            mGifView.clean();
            mGifView = null;
        }
        if (mGifViewContainer != null)
        {
            // Removed through its own parent, which is this view when added by addGifContainer.
            ViewGroup parent = (ViewGroup)mGifViewContainer.getParent();
            parent.removeView(mGifViewContainer);
            mGifViewContainer = null;
        }
    }

    private void cleanWebpFromMemory()
    {
        //CLEAN Webp Webview

        if (mWebPwebView != null)
        {
            // History, cache (including disk files, as true requests) and content are cleared
            // before the view is destroyed.
            mWebPwebView.clearHistory();
            mWebPwebView.clearCache(true);
            mWebPwebView.loadUrl("about:blank"); // clears webview content
            // Only this web view is taken out and destroyed; the timers of the others run on.
            removeView(mWebPwebView);
            // destroy comes after removeView because a WebView must leave the view tree before it
            // is destroyed.
            mWebPwebView.destroy();
            mWebPwebView = null;
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility)
    {
        super.onVisibilityChanged(changedView, visibility);
        if (mGifView != null)
        {

            // Becoming visible resumes a stopped GIF; INVISIBLE or GONE stops it. changedView may
            // be this view or an ancestor.
            if (visibility == View.VISIBLE)
            {
                if (!mGifView.isPlaying())
                {
                    mGifView.start();
                }
            } else
            {
                mGifView.stop();
            }
        }
    }

    public interface IOnAssetLoadedListener
    {
        void onAssetLoaded(boolean isLoadSuccess);
    }

    /**
     * Loads one GIF file: the constructor stores its arguments and runs at once, and the
     * GifDecoderView later calls gifDecoderViewReady.
     */
    class HandleGifResource implements GifDecoderView.IGifDecoderViewCallback
    {

        File mFile;
        Drawable mDefaultImage;
        IOnAssetLoadedListener mLoadedListener;
        String mPath;

        public HandleGifResource(File file, Drawable defaultImage, IOnAssetLoadedListener loadedListener, String path)
        {
            mFile = file;
            mDefaultImage = defaultImage;
            mLoadedListener = loadedListener;
            mPath = path;

            run();
        }

        public void run()
        {
            try
            {
                // Clearing first means a repeated run replaces the container and decoder rather
                // than stacking them.
                cleanGifFromMemory();

                addGifContainer();

                // The stream is handed to the decoder and is not closed here.
                FileInputStream fis = new FileInputStream(mFile);
                mGifView = new GifDecoderView(getContext(), fis, this);
            } catch (IOException e)
            {
                // A missing or unreadable file lands here: the path is logged, the default image
                // is restored and the listener is told false.
                SDKLogger.printErrorLog(e.getMessage() + "   path: " + mPath);
                mIsAssetLoaded = false;

                if (mDefaultImage != null)
                    setAssetBackgroundDrawable(mDefaultImage);

                if (mLoadedListener != null)
                    mLoadedListener.onAssetLoaded(mIsAssetLoaded);
            }
        }

        @Override
        public void gifDecoderViewReady()
        {
            // mGifView is null here if the GIF was cleared before the decoder became ready; the
            // listener then receives the current flag unchanged.
            if (mGifView != null)
            {
                // The default background is cleared only once the decoder view is ready to show
                // frames.
                mGifViewContainer.addView(mGifView);
                setAssetBackgroundDrawable(null);
                mGifView.start();
                mIsAssetLoaded = true;
            }
            if (mLoadedListener != null)
                mLoadedListener.onAssetLoaded(mIsAssetLoaded);
        }
    }

    /**
     * Affects only Picasso requests made afterwards; images already drawn are not redone.
     */
    public void addTransformation(Transformation transformation)
    {
        if (mTransformations != null)
        {
            mTransformations.add(transformation);
        }
    }

    private void clearTransformations()
    {
        mTransformations.clear();
    }

    public void startGifAnim()
    {
        // The isPlaying check avoids restarting a running GIF; with no GIF loaded, this and the
        // other animation controls do nothing.
        if (mGifView != null && !mGifView.isPlaying())
        {
            mGifView.start();
        }
    }

    public void stopGifAnim()
    {
        if (mGifView != null)
        {
            mGifView.stop();
        }
    }

    public void pauseGifAnim()
    {
        if (mGifView != null)
        {
            mGifView.pause();
        }
    }

    public void resumeGifAnim()
    {
        if (mGifView != null)
        {
            mGifView.resume();
        }
    }

    /**
     * Only the ImageView takes this scale type; the GIF and WebP views are unaffected, and
     * Picasso's resize and centerCrop still shape the bitmap first.
     */
    public void setScaleType(ImageView.ScaleType scaleType)
    {
        mImageView.setScaleType(scaleType);
    }
}
