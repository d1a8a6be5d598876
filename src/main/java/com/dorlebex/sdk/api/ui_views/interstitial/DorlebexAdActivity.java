/*
 * Looks up a placement by the id in its launch intent, moves the placement's web view from
 * wherever it is attached into its own full-screen frame and starts the ad. A close event from the
 * bus, or back when allowed, calls finish, which reports the close to the placement once. Without
 * a registered placement or a web view it finishes at once, reports nothing and never joins the
 * bus.
 */
package com.dorlebex.sdk.api.ui_views.interstitial;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dorlebex.sdk.api.general.EventMessage;
import com.dorlebex.sdk.api.general.WidgetEventMessage;
import com.dorlebex.sdk.api.ui_views.html_view.HtmlViewWrapper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Shows a loaded placement's web view full screen and starts its ad. It ends when the page asks to
 * close, or on back unless the ad's properties lock it, and then tells the placement, which takes
 * its web view back.
 */
public class DorlebexAdActivity extends Activity {

    private IntrstWrapper mPlacement;
    private boolean mDisableBack;
    /**
     * Guards the close report so that finish running twice, from back and a close event, reports
     * only once.
     */
    private boolean mIsCloseReported = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntrstWrapper placement = BaseInterstitial.getPlacement(getIntent().getStringExtra("unique_placement_id_key"));
        if (placement == null || placement.webView == null) {
            finish();
            return;
        }
        mPlacement = placement;
        mDisableBack = getIntent().getBooleanExtra("disableBack", false);

        HtmlViewWrapper webView = placement.webView;
        ViewGroup parent = (ViewGroup) webView.getParent();
        if (parent != null) {
            parent.removeView(webView);
        }
        FrameLayout root = new FrameLayout(this);
        root.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);
        webView.setInFocusActivityContext(this);
        webView.setStyleID(getIntent().getStringExtra("styleId"));

        // Registered before startAd, so a close event posted as the ad starts already finds this
        // activity.
        EventBus.getDefault().register(this);
        webView.startAd();
    }

    @Subscribe
    public void onHandleEvent(WidgetEventMessage event) {
        if (event.getMessageType() == EventMessage.MessageType.INTERSTITIAL_AD_CLOSE) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // When back is disabled the press is swallowed: super is not called, so the activity
        // stays.
        if (!mDisableBack) {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        if (mPlacement != null && !mIsCloseReported) {
            mIsCloseReported = true;
            EventBus.getDefault().unregister(this);
            mPlacement.getPlacementHelper().notifyInterstitialClose();
        }
    }

    @Override
    protected void onDestroy() {
        // Still registered only when the activity is destroyed without finish having run its
        // report, such as on a configuration change.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
