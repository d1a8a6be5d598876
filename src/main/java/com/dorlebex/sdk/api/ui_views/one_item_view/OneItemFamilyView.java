package com.dorlebex.sdk.api.ui_views.one_item_view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.dorlebex.events.EventManager;
import com.dorlebex.sdk.api.general.EventMessage;
import com.dorlebex.sdk.api.general.animations.GenAnimator;
import com.dorlebex.sdk.api.general.assets_handling.AssetUtil;
import com.dorlebex.sdk.api.general.custom_views.CustomCardView.DorlebexCardView;
import com.dorlebex.sdk.api.general.enums.ContentType;
import com.dorlebex.sdk.api.general.enums.WidgetType;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.interfaces.IOnWidgetStateListener;
import com.dorlebex.sdk.api.server_connect.BaseConnectionClient;
import com.dorlebex.sdk.api.structure.ContentItem;
import com.dorlebex.sdk.api.ui_views.html_view.HtmlManager;
import com.dorlebex.sdk.api.ui_views.html_view.HtmlViewWrapper;
import com.dorlebex.sdk.api.ui_views.html_view.IOnHtmlWebViewInterface;
import com.dorlebex.sdk.api.ui_views.html_view.MaximizedViewDialog;
import com.dorlebex.sdk.api.ui_views.loading_progress_view.LoadingProgressView;
import com.dorlebex.sdk.api.ui_views.panel_view.OneContentItemView;
import com.dorlebex.sdk.api.ui_views.parental_lock.AssetView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * Widget view that shows content items one at a time inside an auto scrolling view pager.
 */
public class OneItemFamilyView extends RelativeLayout {

    // view pager control layout view
    public DorlebexCardView mViewPagerCardContainerView;
    public AutoScrollViewPager mViewPager;
    /**
     * Auto scroll delay in milliseconds, replaced from properties before the pager is created.
     */
    protected int AUTO_SCROLL_DELAY = 12 * 1000;

    // item view pager adapter
    protected ItemViewPagerAdapter mAdapter;
    protected ItemViewPagerAdapter.ViewPagerItemClickListener mViewPagerItemClickListener;

    // html view
    //-------------
    // used for HTML content with minimize and maximize functionality
    protected HtmlViewWrapper mHtmlDefaultView;
    // used for any other special HTML content
    protected HtmlViewWrapper mHtmlSpecialView;

    /**
     * prevent re-registration of reported items
     */
    protected HashMap<String, Integer> mContentDisplayed = new HashMap<String, Integer>();

    /**
     * is view should prepare (e.g: refreshed with new content)
     */
    protected boolean mIsEnabled = false;

    /**
     * Starts as STOPED and changes only in startPlaybackAction and stopPlaybackAction.
     */
    public enum PlaybackState {
        PLAYING, STOPED;
    }

    /**
     * The state the player.
     */
    protected PlaybackState mPlaybackState = PlaybackState.STOPED;

    // current item object
    protected ContentItem mCurrentItemInView;
    // view pager current index
    protected int mCurrentViewPagerIndexInFocus = 0;
    // view pager previous index
    protected int mPreviousViewPagerIndexInFocus = -1;

    protected JSONObject mProperties;
    protected String mWidgetType;
    /**
     * Bound to the main looper, so delayed redraw, focus and click runnables run on the UI thread.
     * It is cleared on hide and on detach.
     */
    private Utils.StaticHandler staticHandler = new Utils.StaticHandler(Looper.getMainLooper());
    /**
     * Guards only setContent.
     */
    private Lock mLock = new ReentrantLock();


    public interface IOnOneItemActionListener {
        void onAction(OneItemAction action);
    }

    public interface IOnRefreshListener {
        void onRefreshDrawRequest();
    }

    public enum OneItemAction {
        STOP_ANY_ANIMATION,
        RESTART_ANY_ANIMATION,
        ON_RESET_AUTO_LAUNCH
    }


    // maximize button asset view
    protected AssetView mMaximizeBtn;
    protected String mMaximizeBtnUrl;

    private IOnRefreshListener mRefreshListener;
    // loading progress view
    protected LoadingProgressView mLoadingProgressView;
    protected static final int ITEM_CONTAINER_STROKE_WIDTH = 4;
    protected static final float LOADING_PROGRESS_DEFAULT_RATIO = 0.35f;

    /**
     * Zero until the first layout pass finishes.
     */
    protected int mWidth;
    protected int mHeight;

    // full screen view
    protected MaximizedViewDialog mMaximizedViewDialog;
    // callback class
    protected IOnOneItemActionListener mOneItemActionListener;
    // callback class
    private IOnWidgetStateListener mWidgetStateListener;

    // custom item view styling
    protected int mThumbContainerBgColor;
    protected String mStyleId;

    public OneItemFamilyView(Context context, String widgetType, String styleID, final JSONObject properties, IOnOneItemActionListener listener) {
        super(context);
        mProperties = properties;
        mWidgetType = widgetType;
        mStyleId = styleID;
        mOneItemActionListener = listener;
        // This must run before initView, because the card color, the maximize button asset url and
        // the pager interval are all read during initView.
        applyStyleProperties();
        // The order inside initView matters. The card is created first because the pager is added
        // into it, and the loading view and maximize button align to its id.
        initView();
        // The adapter needs the measured size, so it is built only once the first layout pass
        // finishes. Until then mAdapter is null, and setContent, clearContent and isEmpty treat
        // the view as empty.
        Utils.setOnGlobalLayoutFinishListener(this, new Utils.OnGlobalLayoutFinishedListener() {
            @Override
            public void onLayoutFinished() {
                mWidth = getMeasuredWidth();
                mHeight = getMeasuredHeight();
                // create view pager adapter
                mAdapter = new ItemViewPagerAdapter(mProperties, mWidth, mHeight);
                // set view pager item click listener
                mAdapter.setViewPagerItemClickListener(mViewPagerItemClickListener);
                // mViewPagerItemClickListener is read only once, here. A listener set after this
                // point reaches the html views but not the adapter.
                mViewPager.setAdapter(mAdapter);
                mAdapter.setContent(new ArrayList<ContentItem>());
                // notify view pager data set changed
                mAdapter.notifyDataSetChanged();

                // assign item instantiate finish listener
                mAdapter.setOnItemInstantiateFinishListener(new ItemViewPagerAdapter.IOnItemInstaniateFinishListener() {
                    // Only feed widgets bring index 0 into focus here, because the tag lookup in
                    // refreshNextViewItem needs the first page view to exist. The refresh still
                    // does nothing unless the view is enabled.
                    @Override
                    public void onFirstItemReady() {
                        // check if current widget is feed widget, if so call refresh the next view item to start the first item
                        if (mWidgetType.equals(WidgetType.WIDGET_TYPE_FEED.getStringValue())) {
                            // refresh next view item, accessing tag in focus
                            refreshNextViewItem(0);
                        }
                    }
                });

                // set the size of maximize button relative to the view width
                int newSize = (int) (mWidth * 0.22f);
                // The maximize button is 22% of the measured width, so a 400 px wide view gives an
                // 88 px square. Its layout params exist because it was added in
                // initMaximizeButton.
                mMaximizeBtn.getLayoutParams().width = newSize;
                mMaximizeBtn.getLayoutParams().height = newSize;
            }
        });
    }

    /**
     * apply the right styling / properties
     */
    protected void applyStyleProperties() {
        // With null properties the fields keep their defaults: a 12 s delay, a null button url and
        // a zero (transparent) background color. Otherwise swapContentRefreshRateSec is in
        // seconds, so 5 becomes 5000 ms. Color.parseColor throws IllegalArgumentException on a
        // malformed thumbBgColor, which fails the constructor.
        if (mProperties != null) {
            // get maximize button url
            mMaximizeBtnUrl = mProperties.optString("htmlMaximizeBtn", null);
            // get auto scroll value, default 12 seconds
            AUTO_SCROLL_DELAY = (mProperties.optInt("swapContentRefreshRateSec", 12)) * 1000;
            // get thumbnail background color
            mThumbContainerBgColor = Color.parseColor(mProperties.optString("thumbBgColor", "#ccffffff"));
        }
    }

    /**
     * init all widget's views
     */
    protected void initView() {
        // init card layout that will contain the view pager which is supposed to navigate through content
        initPagerContainerCard();

        // init view pager content view
        // pager item content will include text and image
        initViewPager();

        // init default html web view instance
        // used for HTML content with minimize and maximize functionality
        initHtmlDefaultWebView();

        // init any other special HTML instance
        initHtmlSpecialWebView();

        // init loading progress view
        initLoadingProgressView();

        // init maximize button
        initMaximizeButton();
    }

    /**
     * init loading progress view and add it to the parent
     */
    private void initLoadingProgressView() {
        // init loading progress view
        mLoadingProgressView = new LoadingProgressView(getContext());
        mLoadingProgressView.setVisibility(View.GONE);

        Point screenSize = Utils.getScreenSize(getContext());
        // The initial size is 35% of the shorter screen side, so 1080x1920 gives 378 px.
        // onSizeChanged replaces it with 35% of the view's own shorter side.
        int defaultDimension = (int) (Math.min(screenSize.x, screenSize.y) * LOADING_PROGRESS_DEFAULT_RATIO);

        // create layout with gravity center
        LinearLayout loadingViewWrapper = new LinearLayout(getContext());
        loadingViewWrapper.setGravity(Gravity.CENTER);
        loadingViewWrapper.addView(mLoadingProgressView, new LinearLayout.LayoutParams(defaultDimension, defaultDimension));

        // add layout to view hierarchy
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Aligning left and right to the card keeps the centered progress view horizontally over
        // the card.
        layoutParams.addRule(RelativeLayout.ALIGN_LEFT, mViewPagerCardContainerView.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, mViewPagerCardContainerView.getId());
        addView(loadingViewWrapper, layoutParams);
    }

    /**
     * set view pager item click listener
     *
     * @param listener
     */
    public void setViewPagerItemClickListener(ItemViewPagerAdapter.ViewPagerItemClickListener listener) {
        mViewPagerItemClickListener = listener;
        // Requires initView to have run. The same listener is given to both html views.
        if (mHtmlDefaultView != null) {
            mHtmlDefaultView.setViewPagerItemClickListener(mViewPagerItemClickListener);
        }
        mHtmlSpecialView.setViewPagerItemClickListener(mViewPagerItemClickListener);
    }

    /**
     * set view pager future items
     *
     * @param items future array list items
     */
    public void setContent(ArrayList<ContentItem> items) {
        // tryLock does not wait. If another thread is inside setContent, these items are dropped,
        // not queued. Before the first layout the adapter is null, so only the indices and the
        // displayed set are reset and the items are lost. Any exception from the adapter or pager
        // is swallowed, and the lock is still released.
        if (mLock.tryLock()) {
            // reset view pager index
            mCurrentViewPagerIndexInFocus = 0;
            // reset previous view pager index
            mPreviousViewPagerIndexInFocus = -1;
            try {
                // clear displayed items
                mContentDisplayed.clear();
                // check if adapter initialized
                if (mAdapter != null) {
                    // assign new items
                    mAdapter.setContent(items);
                    // move pager back to the first item
                    mViewPager.setCurrentItem(0);
                }
            } catch (Exception e) {
            } finally {
                mLock.unlock();
            }
        }
    }

    /**
     * resets the view
     */
    public void clearContent() {
        // Unlike setContent, this takes no lock and leaves the focus indices unchanged.
        mContentDisplayed.clear();
        if (mAdapter != null) {
            mAdapter.clearContent();
        }
    }

    /**
     * start the auto scroll session
     */
    public void startAutoScroll() {
        // make sure auto scroll session is off
        if (!mViewPager.isAutoScrollOn()) {
            // start view pager auto scroll session
            mViewPager.startAutoScroll(AUTO_SCROLL_DELAY);
        }
    }

    /**
     * stop the auto scroll session
     */
    public void stopAutoScroll() {
        // stop view pager auto scroll session
        mViewPager.stopAutoScroll();
    }

    /**
     * checks if view pager adapter is empty
     *
     * @return true / false accordingly
     */
    public boolean isEmpty() {
        // Returns true before the first layout, since the adapter does not exist yet.
        return mAdapter == null || mAdapter.isAdapterEmpty();
    }

    /**
     * On event
     *
     * @param eventMessage event message
     */
    @Subscribe
    public void onHandleEvent(EventMessage eventMessage) {
        // only handle this type of message
        if (eventMessage != null && eventMessage.getMessageType() == EventMessage.MessageType.HTML_FULL_VIEW_CLOSE) {
            // check if we have an additional param
            if (eventMessage.getAdditionalParam() != null) {
                // Close events are broadcast. Only the view whose widget type matches the event's
                // parameter reacts.
                if (eventMessage.getAdditionalParam().equals(mWidgetType)) {
                    // report on full screen player view closed
                    onMaximizedScreenPlayerViewClosed();
                }
            }
        }
    }

    /**
     * open maximized dialog view
     */
    protected void openMaximizedDialogView(ContentItem item) {
        // Auto scroll stops even with a null item, and listeners are told to stop animation either
        // way.
        stopAutoScroll();
        // check if has item reference
        if (item != null) {
            // create the dialog with the html view matching the item
            if (item.getIsNonDefaultHtml()) {
                // The dialog gets the same html view instance the pager uses. That is why, when
                // the dialog closes, this view sets its own listener on that instance again and
                // re-attaches it. The close handling requires mCurrentItemInView, which only
                // refreshNextViewItem assigns.
                mMaximizedViewDialog = new MaximizedViewDialog(getContext(), mWidgetType, mStyleId, mHtmlSpecialView);
            } else {
                mMaximizedViewDialog = new MaximizedViewDialog(getContext(), mWidgetType, mStyleId, mHtmlDefaultView);
            }
            // load view
            mMaximizedViewDialog.loadHtmlView(item);
            // open dialog
            mMaximizedViewDialog.openDialog();
        }

        if (mOneItemActionListener != null) {
            mOneItemActionListener.onAction(OneItemAction.STOP_ANY_ANIMATION);
        }
    }

    /**
     * on maximized dialog view close
     */
    protected void onMaximizedScreenPlayerViewClosed() {
        // check if current item is non default HTML content
        if (mCurrentItemInView.getIsNonDefaultHtml()) {
            // reapply listener to special html view
            applyListenerToSpecialHtmlView();
            // reload html view
            mHtmlSpecialView.reloadHtml();
            // start animation
            if (mOneItemActionListener != null) {
                mOneItemActionListener.onAction(OneItemAction.RESTART_ANY_ANIMATION);
            }
        }
        // default html content
        else {
            // reapply listener
            applyListenerToDefaultHtmlView();

            // check if there is a view in focus
            if (mCurrentViewPagerIndexInFocus != -1) {
                // set the current receiver, by accessing view pager item according to her tag
                View currentReceiver = mViewPager.findViewWithTag(mCurrentViewPagerIndexInFocus);
                // check if current receiver is not null
                if (currentReceiver != null) {
                    ((OneContentItemView) currentReceiver).setActiveWebView(mHtmlDefaultView);
                    // reposition the default html web view
                    mHtmlDefaultView.requestMinimize();

                    // check if not html
                    if (mCurrentItemInView != null && mCurrentItemInView.getContentType() != ContentType.HTML) {
                        // start animation
                        if (mOneItemActionListener != null) {
                            // For default HTML, animation restarts only when the page view is
                            // found and the current item is not HTML.
                            mOneItemActionListener.onAction(OneItemAction.RESTART_ANY_ANIMATION);
                        }
                    }
                }
            } else {
                // start animation
                if (mOneItemActionListener != null) {
                    mOneItemActionListener.onAction(OneItemAction.RESTART_ANY_ANIMATION);
                }
            }
        }
    }

    /**
     * on attached to window callback
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // check if event bus is not register
        if (!EventBus.getDefault().isRegistered(this)) {
            // EventBus throws if the same subscriber registers twice, so re-attaching checks
            // first.
            EventBus.getDefault().register(this);
        }
    }

    /**
     * on detached from window callback
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // check if event bus is register
        if (EventBus.getDefault().isRegistered(this)) {
            // Only the special web view is released here. Pending runnables on the main looper
            // handler are also dropped, including any 750 ms click re-enable; the next page change
            // posts it again.
            EventBus.getDefault().unregister(this);
        }
        // release third party webview immediately
        if (mHtmlSpecialView != null) {
            // clear html view, release webview
            mHtmlSpecialView.stopAndReleaseWebView();
        }

        // clear handler
        staticHandler.removeCallbacksAndMessages(null);
    }

    /**
     * navigate instantaneously the pager to the next content item
     */
    public void nextPagerItem() {
        // navigate instantaneously the pager to the next content item
        this.mViewPager.setCurrentItem(this.mViewPager.getCurrentItem() + 1);
    }

    /**
     * on visibility changed callback
     *
     * @param changedView changed view
     * @param visibility  visibility state
     */
    @Override
    protected void onVisibilityChanged(final View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // visibility belongs to changedView, which can be an ancestor, so hiding a parent also
        // stops playback.
        handleVisibilityChange(visibility);
    }

    /**
     * handle the visibility change event
     *
     * @param visibility
     */
    synchronized public void handleVisibilityChange(int visibility) {
        // check if now visible
        if (visibility == VISIBLE) {
            // Each time the view becomes visible, both html views get the current context again
            // before playback starts.
            mHtmlSpecialView.setInFocusActivityContext(getContext());
            if (mHtmlDefaultView != null) {
                mHtmlDefaultView.setInFocusActivityContext(getContext());
            }
            // start playback action
            startPlaybackAction();
        } else {
            try {
                // stop playback action
                stopPlaybackAction(true);
                // Pending redraw, focus and click re-enable runnables are dropped. Errors while
                // stopping are ignored.
                staticHandler.removeCallbacksAndMessages(null);
            } catch (Exception e) {
            }
        }
    }

    /**
     * navigate to previous content item
     */
    public void previousItem() {
        // navigate instantaneously the pager to the previous content item
        this.mViewPager.setCurrentItem(this.mViewPager.getCurrentItem() - 1);
    }


    /**
     * stop the view pager playback
     */
    synchronized public void stopPlaybackAction(boolean isResetFocus) {
        // first stop the auto scroll session
        stopAutoScroll();

        // make sure state is enabled and playing
        if (!mIsEnabled || mPlaybackState != PlaybackState.PLAYING) {
            // Auto scroll is always stopped. The focused item is only paused when the view is
            // enabled and playing, so a second call does nothing more.
            return;
        }

        mPlaybackState = PlaybackState.STOPED;

        // check if adapter has data
        if (mAdapter != null && mAdapter.getRealCount() > 0) {
            // get the item currently in focus
            int realIndex = mCurrentViewPagerIndexInFocus % mAdapter.getRealCount();
            // This uses the same modulo mapping as refreshNextViewItem. isResetFocus only controls
            // pausing default HTML; special HTML is always cleared.
            ContentItem contentItem = mAdapter.getContentItem(realIndex);
            // check if item exists
            if (contentItem != null) {
                // check if it's HTML type
                if (contentItem.getContentType() == ContentType.HTML) {
                    // check if non default html
                    if (contentItem.getIsNonDefaultHtml()) {
                        // clear html view
                        mHtmlSpecialView.clearHtmlView();
                    } else {
                        // request web view focus off (pause multimedia)
                        if (isResetFocus) {
                            mHtmlDefaultView.requestFocusOff();
                        }
                    }
                }
            }
        }
    }

    /**
     * re-playing the view pager
     */
    synchronized public void startPlaybackAction() {
        // make sure state is enabled and stopped
        if (getVisibility() != VISIBLE || !mIsEnabled || mPlaybackState != PlaybackState.STOPED) {
            return;
        }

        // The state flips to PLAYING before the refresh, so repeated calls while visible refresh
        // only once. Playback needs setOneItemEnableState(true) first.
        mPlaybackState = PlaybackState.PLAYING;

        // check if adapter has data
        if (mAdapter != null && mAdapter.getRealCount() > 0) {
            // first of all refresh next view item
            refreshNextViewItem(mCurrentViewPagerIndexInFocus);
        }
    }

    /**
     * refresh next view item
     *
     * @param pagerIndex
     */
    private void refreshNextViewItem(int pagerIndex) {
        // check if adapter has data
        if (mAdapter.getRealCount() > 0) {
            // Pager positions can run past the number of real items, so the item is picked by
            // modulo while page views are still found by their raw position tag. With 3 items,
            // pager position 7 shows item 7 % 3 = 1, and its view is looked up by tag 7.
            int positionIndex = pagerIndex % mAdapter.getRealCount();
            // check if state is enabled
            if (mIsEnabled) {
                // first of all stop auto scroll session, for further prepare
                stopAutoScroll();

                // This stores the raw pager position, not the item index, because the tag lookups
                // and the modulo in stopPlaybackAction both expect it.
                mCurrentViewPagerIndexInFocus = pagerIndex;

                // send impression log
                sendImpressionLog(positionIndex);

                // check if previous index exists
                if (mPreviousViewPagerIndexInFocus != mCurrentViewPagerIndexInFocus && mPreviousViewPagerIndexInFocus != -1) {
                    // A previous index is only recorded for an HTML item whose page view was
                    // found, so -1 means nothing needs pausing. This step stops the old item's
                    // playback and detaches the web view from the old page before the new page
                    // takes it, then forgets the index.
                    ContentItem contentItem = mAdapter.getContentItem(mPreviousViewPagerIndexInFocus % mAdapter.getRealCount());
                    // check if it's HTML type
                    if (contentItem != null && contentItem.getContentType() == ContentType.HTML) {
                        // check if non default html
                        if (contentItem.getIsNonDefaultHtml()) {
                            // clear html view
                            mHtmlSpecialView.clearHtmlView();
                        } else {
                            // request web view focus off (pause multimedia)
                            mHtmlDefaultView.requestFocusOff();
                        }
                    }

                    // set the previous receiver, by accessing view pager item according to her tag
                    View previousReceiver = mViewPager.findViewWithTag(mPreviousViewPagerIndexInFocus);
                    if (previousReceiver != null) {
                        // clear active web view
                        ((OneContentItemView) previousReceiver).clearActiveWebView();
                    }

                    // reset previous index
                    mPreviousViewPagerIndexInFocus = -1;
                }

                // for know set new current item in focus
                mCurrentItemInView = mAdapter.getContentItem(positionIndex);

                // check if current item exists and is HTML type
                if (mCurrentItemInView != null && mCurrentItemInView.getContentType() == ContentType.HTML) {
                    // set the current receiver, by accessing view pager item according to her tag
                    View currentReceiver = mViewPager.findViewWithTag(mCurrentViewPagerIndexInFocus);
                    // If the page view for this position does not exist yet, no web view is
                    // attached, the maximize button is left as it was and no previous index is
                    // recorded. The item is not loaded until a later refresh finds the view.
                    if (currentReceiver != null) {
                        // For special HTML, the default view is hidden before the special one is
                        // shown. The special view is also cleared before new data is set, so the
                        // last item's playback stops before the new one loads.
                        OneContentItemView child = (OneContentItemView) currentReceiver;
                        // check if custom html
                        if (mCurrentItemInView.getIsNonDefaultHtml()) {
                            // update active web view
                            child.setActiveWebView(mHtmlSpecialView);
                            // reset default html view for next use, set invisible
                            mHtmlDefaultView.setVisibility(View.INVISIBLE);
                            // set view visible
                            mHtmlSpecialView.setVisibility(View.VISIBLE);
                            // clear web view, e.g: stop play back / multimedia
                            mHtmlSpecialView.clearHtmlView();
                            // prepare web view with new html content data
                            mHtmlSpecialView.setData(mCurrentItemInView);
                            // start load html content
                            mHtmlSpecialView.reloadHtml();

                            if (mOneItemActionListener != null) {
                                // restart animation
                                mOneItemActionListener.onAction(OneItemAction.RESTART_ANY_ANIMATION);
                            }
                        }
                        // default html content
                        else {
                            // set special html view invisible
                            mHtmlSpecialView.setVisibility(View.INVISIBLE);

                            // prepare default html view
                            if (mHtmlDefaultView != null) {
                                // prepare html view
                                mHtmlDefaultView.setData(mCurrentItemInView);
                                // set active web view
                                child.setActiveWebView(mHtmlDefaultView);
                                // update default html view visibility
                                mHtmlDefaultView.setVisibility(VISIBLE);

                                // after 100 milliseconds request a redraw and give the web view focus
                                staticHandler.postDelayed(new Runnable() {
                                    // This runs on the main looper after 100 ms, once the web view
                                    // is attached and visible. It is dropped if the view is hidden
                                    // or detached first.
                                    @Override
                                    public void run() {
                                        if (mRefreshListener != null) {
                                            mRefreshListener.onRefreshDrawRequest();
                                        }
                                        mHtmlDefaultView.requestFocusOn(false);
                                    }
                                }, 100);
                            }

                            // Default HTML items stop outside animation and leave auto scroll off.
                            // onDonePlayBack restarts it and moves to the next page.
                            if (mOneItemActionListener != null) {
                                // stop any animation
                                mOneItemActionListener.onAction(OneItemAction.STOP_ANY_ANIMATION);
                            }
                        }

                        if (mCurrentItemInView.getShouldDisplayMaximizeButton()) {
                            mMaximizeBtn.setVisibility(View.VISIBLE);
                        } else {
                            mMaximizeBtn.setVisibility(View.INVISIBLE);
                        }

                        // set current index in focus as previous index
                        mPreviousViewPagerIndexInFocus = mCurrentViewPagerIndexInFocus;
                    }
                } else {
                    // re-start auto scroll session
                    startAutoScroll();
                    // reset default html view for next use, set invisible
                    if (mHtmlDefaultView != null) {
                        mHtmlDefaultView.setVisibility(View.INVISIBLE);
                    }
                    // reset special html view for next use, set invisible
                    mHtmlSpecialView.setVisibility(View.INVISIBLE);
                    // Non HTML items get auto scroll back, and both web views and the maximize
                    // button are hidden. No previous index is recorded for them, so moving away
                    // from them needs no cleanup.
                    mMaximizeBtn.setVisibility(View.INVISIBLE);

                    if (mOneItemActionListener != null) {
                        // restart animation
                        mOneItemActionListener.onAction(OneItemAction.RESTART_ANY_ANIMATION);
                    }
                }
            }
        }
    }

    /**
     * init view pager control container
     */
    private void initPagerContainerCard() {
        mViewPagerCardContainerView = new DorlebexCardView(getContext());
        // set id
        mViewPagerCardContainerView.setId(Utils.generateViewId());
        // set rounded corner
        mViewPagerCardContainerView.setRadius(Utils.dpTOpx(getContext(), 4));
        // set card background color
        mViewPagerCardContainerView.setCardBackgroundColor(mThumbContainerBgColor);
        // prepare layout params
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // add to master layout
        addView(mViewPagerCardContainerView, params);
    }

    /**
     * init maximize button
     */
    private void initMaximizeButton() {
        mMaximizeBtn = new AssetView(getContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(ALIGN_RIGHT, mViewPagerCardContainerView.getId());
        layoutParams.addRule(ALIGN_BOTTOM, mViewPagerCardContainerView.getId());
        layoutParams.setMargins(0, 0, Utils.dpTOpx(getContext(), 5), Utils.dpTOpx(getContext(), 5));
        addView(mMaximizeBtn, layoutParams);

        // initial state, set to INVISIBLE
        mMaximizeBtn.setVisibility(View.INVISIBLE);
        // set click listener
        mMaximizeBtn.setOnClickListener(new View.OnClickListener() {
            // The dialog opens when the 70 ms click animation ends, using whichever item is
            // current at that moment.
            @Override
            public void onClick(final View v) {
                // start view animation
                GenAnimator.clickItemAnimation(v, 70, new GenAnimator.ViewAnimationListener() {
                    @Override
                    public void onAnimationEnd() {
                        // open maximized dialog view
                        openMaximizedDialogView(mCurrentItemInView);
                    }

                    @Override
                    public void onAnimationStart() {
                    }
                });
            }
        });
        // The url is null when properties are missing or lack htmlMaximizeBtn.
        mMaximizeBtn.loadAsset(AssetUtil.getAssetFile(getContext(), mMaximizeBtnUrl), null);
    }

    /**
     * init html web view, default HTML view object for all our previous and pre-defined packages
     */
    private void initHtmlDefaultWebView() {
        // This may be null, in which case the default view is left unconfigured.
        mHtmlDefaultView = HtmlManager.getDefaultHtmlView(getContext());
        // check if we have a valid instance
        if (mHtmlDefaultView != null) {
            // set html view context
            mHtmlDefaultView.setInFocusActivityContext(getContext());
            mHtmlDefaultView.setWidgetType(mWidgetType);
            mHtmlDefaultView.setStyleID(mStyleId);
            applyListenerToDefaultHtmlView();
        }
    }

    /**
     * apply the default html view listener
     */
    private void applyListenerToDefaultHtmlView() {
        if (mHtmlDefaultView != null) {
            mHtmlDefaultView.setHtmlWebViewListener(new IOnHtmlWebViewInterface() {
                @Override
                public void onOpenMaximized() {
                    // open player in full screen
                    openMaximizedDialogView(mCurrentItemInView);
                }

                // When default HTML playback ends, auto scroll resumes and the pager advances one
                // page. ViewPager clamps setCurrentItem, so on the last page it stays put.
                @Override
                public void onDonePlayBack() {
                    // re-start auto scroll
                    startAutoScroll();
                    // navigate to next item
                    nextPagerItem();
                }

                @Override
                public void onHtmlFinishedLoading() {
                    super.onHtmlFinishedLoading();
                    // request a redraw after 100 milliseconds
                    staticHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mRefreshListener != null) {
                                mRefreshListener.onRefreshDrawRequest();
                            }
                        }
                    }, 100);
                }

                @Override
                public void toggleWidgetState(boolean isEnabled) {
                    if (mWidgetStateListener != null) {
                        mWidgetStateListener.toggleWidgetState(isEnabled);
                    }
                }
            });
        }
    }


    /**
     * Init third party html special view instance
     */
    private void initHtmlSpecialWebView() {
        // create instance
        mHtmlSpecialView = new HtmlViewWrapper(getContext(), false);
        // set html view context
        mHtmlSpecialView.setInFocusActivityContext(getContext());
        mHtmlSpecialView.setWidgetType(mWidgetType);
        mHtmlSpecialView.setStyleID(mStyleId);
        applyListenerToSpecialHtmlView();
        // init hidden
        mHtmlSpecialView.setVisibility(GONE);
    }

    /**
     * apply the special html view listener
     */
    private void applyListenerToSpecialHtmlView() {
        if (mHtmlSpecialView != null) {
            mHtmlSpecialView.setHtmlWebViewListener(new IOnHtmlWebViewInterface() {
                // Loading progress shows only while the special view is visible. The maximize
                // button stays hidden until loading finishes, and then follows the current item's
                // flag.
                @Override
                public void onHtmlStartLoading() {
                    // check if visible
                    if (mHtmlSpecialView.getVisibility() == View.VISIBLE) {
                        // show loading progress view
                        mHtmlSpecialView.showLoadingProgressView();
                    }

                    // hide maximize button
                    mMaximizeBtn.setVisibility(INVISIBLE);
                }

                @Override
                public void onHtmlFinishedLoading() {
                    // check if visible
                    if (mHtmlSpecialView.getVisibility() == View.VISIBLE) {
                        // hide loading progress view
                        mHtmlSpecialView.hideLoadingProgressView();
                    }

                    // check if current item in view not null
                    if (mCurrentItemInView != null) {
                        // if flag is true
                        if (mCurrentItemInView.getShouldDisplayMaximizeButton()) {
                            // show maximize button
                            mMaximizeBtn.setVisibility(VISIBLE);
                        } else {
                            // hide maximize button
                            mMaximizeBtn.setVisibility(INVISIBLE);
                        }
                    }
                }

                @Override
                public void toggleWidgetState(boolean isEnabled) {
                    if (mWidgetStateListener != null) {
                        mWidgetStateListener.toggleWidgetState(isEnabled);
                    }
                }
            });
        }
    }


    /**
     * on view size changed callback
     *
     * @param w    new width
     * @param h    new height
     * @param oldw old width
     * @param oldh old height
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A 400x300 view gives a 105 px square. The circle width follows the width only.
        int defaultDimension = (int) (Math.min(w, h) * LOADING_PROGRESS_DEFAULT_RATIO);
        mLoadingProgressView.getLayoutParams().height = defaultDimension;
        mLoadingProgressView.getLayoutParams().width = defaultDimension;
        mLoadingProgressView.setCircleWidthRelativeToSize(w);
    }

    /**
     * init view pager content view
     */
    private void initViewPager() {
        mViewPager = new AutoScrollViewPager(getContext());
        // This uses the delay already read from properties; startAutoScroll passes the same value.
        mViewPager.setInterval(AUTO_SCROLL_DELAY);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (mRefreshListener != null) {
                    mRefreshListener.onRefreshDrawRequest();
                }
            }

            // This needs the adapter, which exists only after the first layout. Clicks are blocked
            // for 750 ms after each page change, and then the new position is brought into focus.
            @Override
            public void onPageSelected(final int newPosition) {
                // check if adapter has data
                if (mAdapter.getRealCount() > 0) {
                    // for a short period of time we won't support user click by set click able on false
                    mAdapter.toggleIsClickable(false);
                    // remove the earlier pages' re-enable callbacks, posted with the adapter as token
                    staticHandler.removeCallbacksAndMessages(mAdapter);
                    // and after a period of 750 milliseconds set it back to true
                    staticHandler.postAtTime(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.toggleIsClickable(true);
                        }
                    }, mAdapter, SystemClock.uptimeMillis() + 750);
                    // refresh next view pager item
                    refreshNextViewItem(newPosition);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // set view pager id
        mViewPager.setId(Utils.generateViewId());
        // prepare parameters
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        // 3 dp gap between pages.
        mViewPager.setPageMargin(Utils.dpTOpx(getContext(), 3));
        mViewPager.setClipToPadding(false);

        // set card container view padding
        int padding = Utils.dpTOpx(getContext(), ITEM_CONTAINER_STROKE_WIDTH);
        // The padding equals ITEM_CONTAINER_STROKE_WIDTH (4 dp), so the card background shows
        // around the pager as a border.
        mViewPagerCardContainerView.setContentPadding(padding, padding, padding, padding);
        // add to card container
        mViewPagerCardContainerView.addView(mViewPager, layoutParams);
    }


    /**
     * send impression log
     *
     * @param indexInFocus index of item in focus
     */
    private void sendImpressionLog(int indexInFocus) {
        // This receives the item index after the modulo, so the logged position is the item's
        // place in the list, not the pager position. Each id is logged, and its beacon fired, once
        // per content set, because setContent and clearContent clear mContentDisplayed. Items
        // marked to avoid auto impression are never recorded and are checked again each time.
        ContentItem impressionItem = mAdapter.getContentItem(indexInFocus);
        if (impressionItem != null) {
            // prevent multiple impressions
            if (mContentDisplayed != null && !mContentDisplayed.containsKey(impressionItem.getId())) {
                // skip items that avoid auto impression
                if (!impressionItem.getIsAvoidAutoImpression()) {
                    // if its sponsored
                    if (impressionItem.isPromoted()) {
                        // log sponsored impression event
                        EventManager.getInstance(getContext()).logSponsoredContentImpressionEvent(
                                getContext(), mWidgetType, mStyleId, "Impression", impressionItem.getName(), impressionItem.getAdvertiserID(), impressionItem.getId(), indexInFocus);
                    } else {
                        // log organic impression event
                        EventManager.getInstance(getContext()).logOrganicContentImpressionEvent(
                                getContext(), mWidgetType, mStyleId, "Impression", impressionItem.getName(), impressionItem.getId(), indexInFocus);
                    }
                    // save item as reported
                    mContentDisplayed.put(impressionItem.getId(), indexInFocus);

                    // check if item has any additional beacon url
                    if (impressionItem.getThirdPartyImpressionBeacon() != null) {
                        // report url action
                        BaseConnectionClient.makeAsyncGet(impressionItem.getThirdPartyImpressionBeacon(), null);
                    }
                }
            }
        }
    }

    /**
     * show / hide loading animation progress view
     *
     * @param show
     */
    public void showLoadingProgressView(boolean show) {
        // check if should be visible
        if (show) {
            mLoadingProgressView.startLoadingAnimation();
        } else {
            mLoadingProgressView.stopLoadingAnimation();
        }
    }

    public void setOnRefreshDrawRequestListener(IOnRefreshListener listener) {
        mRefreshListener = listener;
    }

    /**
     * This does nothing when HtmlManager supplied no default view.
     */
    public void invokeWidgetOpen() {
        if (mHtmlDefaultView != null) {
            mHtmlDefaultView.requestWidgetOpen(mWidgetType);
        }
    }

    public void invokeWidgetClose() {
        if (mHtmlDefaultView != null) {
            mHtmlDefaultView.requestWidgetClose(mWidgetType);
        }
    }

    public void setWidgetStateListener(IOnWidgetStateListener widgetStateListener) {
        mWidgetStateListener = widgetStateListener;
    }

    /**
     * set the view enable state
     *
     * @param enableState view state
     */
    public void setOneItemEnableState(boolean enableState) {
        // This only gates playback and refresh; it does not start or stop playback by itself.
        mIsEnabled = enableState;
    }
}
