/*
 * Mediates Tapjoy ads for the incentivized and interstitial ad units within the fetch-backed
 * adapter framework. onInit reads the SDK key and placement names from configuration, drops any
 * unit whose placement name is missing, and fails if no unit remains. onStart connects to Tapjoy,
 * and ConnectionListener settles the adapterStarted future with success or an exception. fetch
 * sends each creative type to a new placement request, whose listener completes the returned
 * future on ready content, no fill or an error. The cached ad shows the placement on the UI thread
 * and shares its AdDisplay with that listener, which then reports show, reward, dismiss and
 * impression events.
 */
package com.heyzap.sdk.mediation.adapter;

import com.heyzap.common.concurrency.SettableFuture;
import com.heyzap.common.lifecycle.AdDisplay;
import com.heyzap.common.lifecycle.DisplayOptions;
import com.heyzap.common.lifecycle.DisplayResult;
import com.heyzap.common.lifecycle.FetchFailure;
import com.heyzap.common.lifecycle.FetchOptions;
import com.heyzap.common.lifecycle.FetchResult;
import com.heyzap.internal.Constants;
import com.heyzap.internal.Logger;
import com.heyzap.internal.Utils;
import com.heyzap.mediation.MediationResult;
import com.heyzap.mediation.abstr.FetchBackedNetworkAdapter;
import com.heyzap.mediation.abstr.NetworkAdapter;
import com.heyzap.mediation.request.MediationRequest;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJVideoListener;
import com.tapjoy.Tapjoy;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class TapjoyAdapter extends FetchBackedNetworkAdapter {
    private final String CONFIG_SDK_KEY = "sdk_key";
    private final String CONFIG_INCENTIVIZED_KEY = "incentivized_placement_name";
    private final String CONFIG_INTERSTITIAL_KEY = "interstitial_placement_name";

    private String sdkKey;
    private String incentivizedPlacementName;
    private String interstitialPlacementName;
    /**
     * Stays null until isSupportingGdpr first runs; after that it caches the result of the version
     * comparison.
     */
    private AtomicBoolean isVersionSupportingGdpr;

    private final String MEDIATION_NAME = "heyzap";
    /**
     * A mutable per-instance set that onInit trims. getConfiguredAdUnitCapabilities returns this
     * same object, so callers see the trimmed contents.
     */
    private final EnumSet<Constants.AdUnit> enabledAdUnits = EnumSet.of(Constants.AdUnit.INCENTIVIZED, Constants.AdUnit.INTERSTITIAL);

    @Override
    protected boolean isAdapterStartAsync() {
        // Paired with ConnectionListener, which settles adapterStarted only after Tapjoy.connect
        // reports back, not when onStart returns.
        return true;
    }

    @Override
    public Boolean isOnBoard() {
        // Checked by class name, so the adapter reports itself absent when the Tapjoy SDK is not
        // on the classpath.
        return Utils.classExists("com.tapjoy.Tapjoy");
    }

    @Override
    public String getCanonicalName() {
        return "tapjoy";
    }

    @Override
    public String getMarketingName() {
        return "Tapjoy";
    }

    @Override
    public String getMarketingVersion() {
        return Tapjoy.getVersion();
    }

    @Override
    public EnumSet<Constants.AdUnit> getAllAdUnitCapabilities() {
        return EnumSet.of(Constants.AdUnit.INCENTIVIZED, Constants.AdUnit.INTERSTITIAL);
    }

    @Override
    public EnumSet<Constants.AdUnit> getConfiguredAdUnitCapabilities() {
        return enabledAdUnits;
    }

    @Override
    public List<String> getPermissions() {
        return Arrays.asList(
                "android.permission.ACCESS_NETWORK_STATE",
                "android.permission.INTERNET");
    }

    @Override
    public List<String> getActivities() {
        return Arrays.asList("com.tapjoy.TJAdUnitActivity", "com.tapjoy.mraid.view.ActionHandler", "com.tapjoy.mraid.view.Browser", "com.tapjoy.TJContentActivity");
    }

    @Override
    public void setGdprConsent(int gdprConsent) {
        Logger.debug(String.format(Locale.ENGLISH, "Tapjoy SDK v%s called with gdprConsent = %s", getMarketingVersion(), gdprConsent));

        // On SDK versions below 11.12.2, the consent value is logged and dropped instead of being
        // sent to Tapjoy.
        if (!isSupportingGdpr()) {
            Logger.warn(String.format(Locale.ENGLISH, "This version of TapJoy SDK - v%s - is not supporting GDPR yet.\nPlease update to 11.12.2+", getMarketingVersion()));
            return;
        }

        // -1 means no consent level was given
        if (gdprConsent != -1) {
            // The level is passed as its decimal string, so consent 1 is sent as "1".
            Tapjoy.setUserConsent(Integer.toString(gdprConsent));
        }
    }

    @Override
    public EnumSet<Constants.AdUnit> getAdUnitsForCreativeType(Constants.CreativeType type) {
        // STATIC maps to interstitial and INCENTIVIZED to incentivized. Any other creative type
        // falls through to an empty set.
        switch (type) {
            case STATIC:
                return EnumSet.of(Constants.AdUnit.INTERSTITIAL);
            case INCENTIVIZED:
                return EnumSet.of(Constants.AdUnit.INCENTIVIZED);
        }
        return EnumSet.noneOf(Constants.AdUnit.class);
    }

    @Override
    protected void onInit() throws NetworkAdapter.ConfigurationError {
        // An Activity is required because onStart and ConnectionListener both read getActivity(),
        // for connect and for setActivity.
        if (getContextRef().getActivity() == null) {
            throw new NetworkAdapter.ConfigurationError("Context is not an Activity. Please pass an Activity to HeyzapAds.start to enable Tapjoy.");
        }
        sdkKey = getConfiguration().getValue(CONFIG_SDK_KEY);
        if (sdkKey == null || sdkKey.equals("")) {
            throw new NetworkAdapter.ConfigurationError("No SDK Key for Tapjoy");
        }

        //placements
        incentivizedPlacementName = getConfiguration().getValue(CONFIG_INCENTIVIZED_KEY);
        interstitialPlacementName = getConfiguration().getValue(CONFIG_INTERSTITIAL_KEY);

        // A missing or empty placement name disables only that unit. For example, if only the
        // interstitial name is configured, the set becomes {INTERSTITIAL}.
        if (incentivizedPlacementName == null || incentivizedPlacementName.equals("")) {
            enabledAdUnits.remove(Constants.AdUnit.INCENTIVIZED);
        }

        if (interstitialPlacementName == null || interstitialPlacementName.equals("")) {
            enabledAdUnits.remove(Constants.AdUnit.INTERSTITIAL);
        }


        // This is reached when both placement names are missing or empty.
        if (enabledAdUnits.size() == 0){
            throw new NetworkAdapter.ConfigurationError("No Tapjoy Ad Units Configured!");
        }
    }

    @Override
    protected void onStart() {
        Hashtable tapjoyConnectFlags = new Hashtable();
        // connect receives the application context and an empty flag table. The Activity is handed
        // to Tapjoy only after the connection succeeds.
        Tapjoy.connect(getContextRef().getActivity().getApplicationContext(), sdkKey, tapjoyConnectFlags, new ConnectionListener());
    }

    private class ConnectionListener implements TJConnectListener {

        @Override
        public void onConnectSuccess() {

            onCallbackEvent("initialized");
            Tapjoy.setActivity(getContextRef().getActivity());
            // Start is marked successful only after the Activity has been set, so fetches that
            // follow start can show content.
            adapterStarted.set(FetchResult.SUCCESS);

            // Whenever the context ref's Activity changes, Tapjoy receives the new one on the UI
            // executor. This keeps content from being shown against a stale Activity.
            getContextRef().addActivityUpdateListener(new Runnable() {
                @Override
                public void run() {
                    Tapjoy.setActivity(getContextRef().getActivity());
                }
            }, uiThreadExecutorService);
        }

        @Override
        public void onConnectFailure() {
            // A failed connect settles the start future with an exception instead of a result.
            adapterStarted.setException(new Exception("Tapjoy SDK connection failed."));
        }
    }

    @Override
    protected SettableFuture<DisplayableFetchResult> fetch(FetchOptions options) {
        SettableFuture<DisplayableFetchResult> future = SettableFuture.create();
        // Fetches made before a successful connect, or after a failed one, resolve at once with
        // CONFIGURATION_ERROR and make no placement request.
        if (!Tapjoy.isConnected()) {
            future.set(new DisplayableFetchResult(new FetchFailure(Constants.FetchFailureReason.CONFIGURATION_ERROR, "Not connected to Tapjoy")));
            return future;
        }

        // The dispatch uses the same STATIC and INCENTIVIZED mapping as getAdUnitsForCreativeType.
        switch (options.getCreativeType()) {
            case STATIC:
                loadInterstitial(future);
                break;
            case INCENTIVIZED:
                loadIncentivized(future);
                break;
            default:
                future.set(new DisplayableFetchResult(new FetchFailure(Constants.FetchFailureReason.CONFIGURATION_ERROR, "Unsupported Creative Type")));
        }

        return future;
    }

    /**
     * Each fetch builds a new listener and placement, so every future owns its own AdDisplay. The
     * future is completed later, inside the listener callbacks.
     */
    private void loadIncentivized(SettableFuture<DisplayableFetchResult> future) {
        IncentivizedPlacementListener listener = new IncentivizedPlacementListener(future);
        TJPlacement incentivizedPlacement = Tapjoy.getPlacement(incentivizedPlacementName, listener);
        // Tags the request with the mediation name "heyzap".
        incentivizedPlacement.setMediationName(MEDIATION_NAME);
        incentivizedPlacement.requestContent();
    }

    private void loadInterstitial(SettableFuture<DisplayableFetchResult> future) {
        InterstitialPlacementListener listener = new InterstitialPlacementListener(future);
        TJPlacement interstitialPlacement = Tapjoy.getPlacement(interstitialPlacementName, listener);
        interstitialPlacement.setMediationName(MEDIATION_NAME);
        interstitialPlacement.requestContent();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Handles both placement callbacks and video callbacks. shouldRewardUser records whether the
     * video completed between onContentShow and onContentDismiss.
     */
    private class IncentivizedPlacementListener implements TJPlacementListener, TJVideoListener {
        private final SettableFuture<DisplayableFetchResult> fetchResultFuture;
        private final AdDisplay adDisplay;
        private boolean shouldRewardUser = false;

        private IncentivizedPlacementListener(SettableFuture<DisplayableFetchResult> future) {
            adDisplay = new AdDisplay(false);
            fetchResultFuture = future;
        }

        public void onRequestSuccess(TJPlacement placement) {
            // If content is available, the future is left pending until onContentReady settles it.
            // Otherwise the fetch ends as NO_FILL.
            if(!placement.isContentAvailable()){
                fetchResultFuture.set(new DisplayableFetchResult(new FetchFailure(Constants.FetchFailureReason.NO_FILL, "No content available")));
            }
        }

        public void onRequestFailure(TJPlacement placement, TJError error) {
            fetchResultFuture.set(new DisplayableFetchResult(new FetchFailure(Constants.FetchFailureReason.UNKNOWN, error.message)));
        }

        public void onContentReady(TJPlacement placement) {
            onCallbackEvent("available");
            // The cached ad carries this listener's adDisplay, so events from later callbacks
            // reach whoever holds the AdDisplay returned by show.
            fetchResultFuture.set(new DisplayableFetchResult(new TapjoyCachedAd(placement, adDisplay)));
        }

        public void onContentShow(TJPlacement placement) {
            // The video listener is registered only while this placement is on screen, so
            // onVideoComplete marks this listener. onContentDismiss clears it again.
            Tapjoy.setVideoListener(this);
            onCallbackEvent("show");
            adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS);
        }

        public void onContentDismiss(TJPlacement placement) {
            Tapjoy.setVideoListener(null);
            // The reward outcome is decided at dismiss time: complete only if onVideoComplete
            // fired during this showing.
            onCallbackEvent(shouldRewardUser ? "incentivized_result_complete" : "incentivized_result_incomplete");
            adDisplay.incentiveListener.set(shouldRewardUser);
            // Resetting the flag means a later showing through the same listener starts out
            // unrewarded.
            shouldRewardUser = false;

            onCallbackEvent("dismiss");
            // Dismissal signals both close and impression. No separate impression callback is
            // used.
            adDisplay.closeListener.set(true);
            adDisplay.impressionRegisteredListener.set(true);
        }

        public void onVideoError(int errorCode) {
            // Video errors are reported through the fetch future, not through adDisplay.
            fetchResultFuture.set(new DisplayableFetchResult(new FetchFailure(Constants.FetchFailureReason.UNKNOWN, "Video error")));
        }

        public void onVideoComplete() {
            // This only records completion. The reward is delivered when the ad is dismissed.
            shouldRewardUser = true;
        }

        public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId) {
            //not used
        }

        public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity) {
            //not used
        }

        public void onVideoStart() {
            //not used
        }
    }

    /**
     * Follows the same request flow as the incentivized listener, but with no video listener or
     * reward tracking. Dismissal reports only close and impression.
     */
    private class InterstitialPlacementListener implements TJPlacementListener {
        private final SettableFuture<DisplayableFetchResult> fetchResultFuture;
        private final AdDisplay adDisplay;

        private InterstitialPlacementListener(SettableFuture<DisplayableFetchResult> future) {
            adDisplay = new AdDisplay(false);
            fetchResultFuture = future;
        }

        public void onRequestSuccess(TJPlacement placement) {
            if(!placement.isContentAvailable()){
                fetchResultFuture.set(new DisplayableFetchResult(new FetchFailure(Constants.FetchFailureReason.NO_FILL, "No content available")));
            }
        }

        public void onRequestFailure(TJPlacement placement, TJError error) {
            fetchResultFuture.set(new DisplayableFetchResult(new FetchFailure(Constants.FetchFailureReason.UNKNOWN, error.message)));
        }

        public void onContentReady(TJPlacement placement) {
            onCallbackEvent("available");
            fetchResultFuture.set(new DisplayableFetchResult(new TapjoyCachedAd(placement, adDisplay)));
        }

        public void onContentShow(TJPlacement placement) {
            onCallbackEvent("show");
            adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS);
        }

        public void onContentDismiss(TJPlacement placement) {
            onCallbackEvent("dismiss");
            adDisplay.closeListener.set(true);
            adDisplay.impressionRegisteredListener.set(true);
        }

        public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId) {
            //not used
        }

        public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity) {
            //not used
        }
    }

    /**
     * Wraps a placement whose content is ready, together with the AdDisplay that its listener
     * updates.
     */
    private class TapjoyCachedAd implements CachedAd {
        private final TJPlacement placement;
        private final AdDisplay adDisplay;

        TapjoyCachedAd(TJPlacement placement, AdDisplay adDisplay) {
            this.placement = placement;
            this.adDisplay = adDisplay;
        }

        @Override
        public AdDisplay show(MediationRequest request, MediationResult result, DisplayOptions options) {

            // showContent is posted to the UI thread, and adDisplay is returned right away.
            // Display, reward and close events arrive later through the listener.
            uiThreadExecutorService.submit(new Runnable() {
                @Override
                public void run() {
                    // Availability is checked again when the task runs. If content is gone by
                    // then, nothing is shown and this code sends no event on adDisplay.
                    if (placement != null && placement.isContentAvailable()) {
                        placement.showContent();
                    }
                }
            });

            return adDisplay;
        }

        /**
         * Tapjoy ads never send expiry notifications from here.
         */
        @Override
        public void setExpiryListener(ExpiryListener listener) {
            // noop
        }
    }

    /**
     * The first call compares the SDK version with 11.12.2 and caches the result. For example,
     * "11.12.2" or any later version gives true, and every later call returns the cached value.
     */
    public boolean isSupportingGdpr() {
        if (isVersionSupportingGdpr == null) {
            isVersionSupportingGdpr = new AtomicBoolean(false);
            isVersionSupportingGdpr.set(Utils.isSemVersionEqualOrGreaterThan(getMarketingVersion(), "11.12.2"));
        }

        return isVersionSupportingGdpr.get();
    }
}
