/*
 * Drives BasePlatformsBridge end to end through a subclass that records its hooks. It initializes
 * the SDK, then loads and shows an interstitial, a banner in the bridge's container, the same
 * banner in a popup window, and a panel. It checks both the hooks called and where each view
 * lands. Private bridge fields are read by reflection to reach the views the bridge creates. The
 * steps share one test because each relies on the initialized SDK, and the two banner steps on the
 * same banner view.
 */
package com.dorlebex.sdk.api.platforms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.dorlebex.sdk.api.BannerRecorder;
import com.dorlebex.sdk.api.DorlebexServerStandIn;
import com.dorlebex.sdk.api.InterstitialRecorder;
import com.dorlebex.sdk.api.PanelView;
import com.dorlebex.sdk.api.ServerStandInTest;
import com.dorlebex.sdk.api.ui_views.html_view.HtmlViewWrapper;
import com.dorlebex.sdk.api.ui_views.interstitial.DorlebexAdActivity;
import com.dorlebex.sdk.api.ui_views.new_dorlebex_banner.DorlebexBannerView;
import com.dorlebex.sdk.api.ui_views.panel_view.FamilyPanelView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BasePlatformsBridgeTest extends ServerStandInTest {

    @Override
    protected String publisherId() {
        // Initialization is left out of startServer, so the bridge exists before the SDK
        // initializes and can hear SDKInitSuccess.
        return null;
    }

    /**
     * Looks the field up on BasePlatformsBridge itself, not on the subclass. Renaming the field
     * there makes these lookups throw NoSuchFieldException.
     */
    private static Object field(BasePlatformsBridge bridge, String name) throws Exception {
        Field field = BasePlatformsBridge.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(bridge);
    }

    @Test
    public void theBridgeRunsTheSdksUnitsAndReportsTheirEventsToItsHooks() throws Exception {
        BridgeRecorder bridge = new BridgeRecorder(activity);
        server.initializeSdk(activity, "123");
        // Success arrives asynchronously, so the test waits on the hook list instead of checking
        // it at once.
        assertTrue(DorlebexServerStandIn.await(() -> bridge.hooks.contains("SDKInitSuccess")));

        // an interstitial that shows itself once ready
        bridge.loadInterstitialAd(true);
        // The interstitial's page is marked view-ready and then ad-ready with an empty JSON
        // object. After that the bridge is expected to start DorlebexAdActivity.
        HtmlViewWrapper page = InterstitialRecorder.awaitPage(activity);
        page.onViewReady();
        page.notifyIsAdReady(true, "{}");
        assertTrue(DorlebexServerStandIn.await(() -> shadowOf(activity).peekNextStartedActivity() != null));
        // Robolectric records started activities without launching them, so the test builds
        // DorlebexAdActivity from the recorded intent. The Opened hook is only expected after that
        // setup and an idle.
        Robolectric.buildActivity(DorlebexAdActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(bridge.hooks.contains("InterstitialReady"));
        assertTrue(bridge.hooks.contains("InterstitialOpened"));

        // the container's banner, at the bottom for position 1
        bridge.loadBannerAd(true, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The bridge's single banner view, reused below for the popup window.
        DorlebexBannerView banner = (DorlebexBannerView) field(bridge, "mDorlebexBannerView");
        // BannerRecorder answers the pending load as successful and returns the page, whose show
        // call with true makes the banner appear.
        HtmlViewWrapper bannerPage = BannerRecorder.answerLoad(banner, true, "");
        bannerPage.invokeJavaBannerShow(true, "");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(bridge.hooks.contains("BannerReady"));
        assertTrue(banner.isShowing());
        // Position 1 places the banner in the bridge's mContainer under the ALIGN_PARENT_BOTTOM
        // rule. Hiding removes it from that parent rather than only making it invisible.
        assertSame(field(bridge, "mContainer"), banner.getParent());
        assertEquals(RelativeLayout.ALIGN_PARENT_BOTTOM, BannerRecorder.verticalRule(banner));
        bridge.hideBannerAd();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(banner.getParent());

        // the same banner in the popup window, a window of its own
        bridge.loadBannerAd_2(false, 1);
        shadowOf(Looper.getMainLooper()).idle();
        BannerRecorder.answerLoad(banner, true, "");
        bridge.showBannerAd_1();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(banner.isShown());
        // A root view other than the activity's decor view means the banner sits in its own
        // window. isShown is checked because it takes the ancestors and the window attachment into
        // account.
        assertNotSame(activity.getWindow().getDecorView(), banner.getRootView());
        bridge.hideBannerAd_1();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(banner.isShown());

        // a panel of type 1 with handle 1: on the top edge, its handle in the middle
        bridge.addPanelToView(1, 1);
        // The bridge adds the panel as the first child of its PanelView once it is built, which
        // happens asynchronously.
        PanelView panelView = (PanelView) field(bridge, "mPanelView");
        assertTrue(DorlebexServerStandIn.await(() -> panelView.getChildCount() > 0));
        FamilyPanelView panel = (FamilyPanelView) panelView.getChildAt(0);
        // Type 1 puts the panel at the top of its parent, and handle 1 centres the handle
        // horizontally, as read back from their RelativeLayout rules.
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) panel.getLayoutParams()).getRule(RelativeLayout.ALIGN_PARENT_TOP));
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) panel.mPanelHandle.getLayoutParams()).getRule(RelativeLayout.CENTER_HORIZONTAL));
        // PanelViewReady is awaited separately, since it can come after the view is added.
        assertTrue(DorlebexServerStandIn.await(() -> bridge.hooks.contains("PanelViewReady")));
    }

    /**
     * An engine plugin's bridge that notes each hook by name.
     */
    static class BridgeRecorder extends BasePlatformsBridge {

        /**
         * Hook names in call order. Only the init, interstitial, banner and panel-ready hooks add
         * names; the empty hooks leave no trace.
         */
        final List<String> hooks = new ArrayList<>();

        BridgeRecorder(Activity activity) {
            super(activity);
        }

        @Override
        protected boolean isInitialised() {
            // Always false, and initialize does nothing, so the SDK is initialized only by the
            // test's own server.initializeSdk call.
            return false;
        }

        @Override
        protected void initialize(Activity activity, String appId, String appKey) {
        }

        @Override
        protected void onSDKInitError(String responseCode) {
            hooks.add("SDKInitError");
        }

        @Override
        protected void onSDKInitSuccess() {
            hooks.add("SDKInitSuccess");
        }

        @Override
        public void onClbkFeedReadyToShow() {
        }

        @Override
        public void onClbkFeedDismissView() {
        }

        @Override
        public void onClbkFeedViewReady() {
        }

        @Override
        public void onClbkFlexiViewReady() {
        }

        @Override
        public void onClbkFlexiViewVisible() {
        }

        @Override
        public void onClbkFlexiViewHidden() {
        }

        @Override
        public void onClbkVideoUnitReady() {
        }

        @Override
        public void onClbkVideoUnitOpen() {
        }

        @Override
        public void onClbkVideoUnitClose() {
        }

        @Override
        public void onClbkInterstitialReady() {
            hooks.add("InterstitialReady");
        }

        @Override
        public void onClbkInterstitialOpened() {
            hooks.add("InterstitialOpened");
        }

        @Override
        public void onClbkInterstitialClosed() {
            hooks.add("InterstitialClosed");
        }

        @Override
        public void onClbkInterstitialLoadFailed() {
            hooks.add("InterstitialLoadFailed");
        }

        @Override
        public void onClbkInterstitialNoOffers() {
            hooks.add("InterstitialNoOffers");
        }

        @Override
        public void onClbkRewardedVideoStarted() {
        }

        @Override
        public void onClbkRewarded() {
        }

        @Override
        public void onClbkRewardedReady() {
        }

        @Override
        public void onClbkRewardedOpened() {
        }

        @Override
        public void onClbkRewardedClosed() {
        }

        @Override
        public void onClbkRewardedLoadFailed() {
        }

        @Override
        public void onClbkRewardedNoOffers() {
        }

        @Override
        public void onClbkPlayerOpened() {
        }

        @Override
        public void onClbkPlayerClosed() {
        }

        @Override
        public void onClbkBannerReady() {
            hooks.add("BannerReady");
        }

        @Override
        public void onClbkBannerError(String error) {
            hooks.add("BannerError");
        }

        @Override
        public void onClbkBannerClose() {
            hooks.add("BannerClose");
        }

        @Override
        public void onClbkBannerNoOffers() {
            hooks.add("BannerNoOffers");
        }

        @Override
        public void onClbkPanelViewExpanded() {
        }

        @Override
        public void onClbkPanelViewCollapsed() {
        }

        @Override
        public void onClbkPanelViewReady() {
            hooks.add("PanelViewReady");
        }
    }
}
