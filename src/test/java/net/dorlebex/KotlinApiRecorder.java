/*
 * One object implements the newer API's init listener and all its ad, bid and banner callbacks, so
 * a single instance serves any test. The interstitial, rewarded and banner callbacks record the
 * same names, such as "loaded", so tests tell them apart by what they loaded. Tests read
 * interstitialAd, rewardedAd and bid to go on with what they were handed.
 */
package net.dorlebex;

import net.dorlebex.ads.banner.DorlebexBannerAdCallback;
import net.dorlebex.ads.fullscreen.interstial.DorlebexInterstitialAd;
import net.dorlebex.ads.fullscreen.interstial.DorlebexInterstitialAdCallback;
import net.dorlebex.ads.fullscreen.rewarded.DorlebexRewardedAd;
import net.dorlebex.ads.fullscreen.rewarded.DorlebexRewardedAdCallback;
import net.dorlebex.rtb.DorlebexBid;
import net.dorlebex.rtb.DorlebexBidCallback;
import net.dorlebex.sdk.DorlebexError;
import net.dorlebex.sdk.DorlebexInitializationListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Notes each callback of the newer API by name, errors with their code, and keeps the last ad and
 * bid it was handed.
 */
public class KotlinApiRecorder implements DorlebexInitializationListener, DorlebexInterstitialAdCallback,
        DorlebexRewardedAdCallback, DorlebexBidCallback, DorlebexBannerAdCallback {

    /**
     * One list in call order shared by every callback; "loaded", "shown" and "closed" come from
     * several ad types alike.
     */
    public final List<String> events = new ArrayList<>();
    /**
     * Replaced by each interstitial load and null until the first one.
     */
    public DorlebexInterstitialAd interstitialAd;
    public DorlebexRewardedAd rewardedAd;
    public DorlebexBid bid;

    @Override
    public void onInitSuccess() {
        events.add("init success");
    }

    @Override
    public void onInitError(DorlebexError error) {
        // Errors are recorded as text plus getCode(), which tests build from KPError constants,
        // for example "init error " + KPError.INIT_FAILED.
        events.add("init error " + error.getCode());
    }

    @Override
    public void onAdLoaded(DorlebexInterstitialAd ad) {
        // The ad is stored before the event is added, so a test that sees "loaded" can use it
        // straight away.
        interstitialAd = ad;
        events.add("loaded");
    }

    @Override
    public void onAdLoaded(DorlebexRewardedAd ad) {
        rewardedAd = ad;
        events.add("loaded");
    }

    @Override
    public void onAdFailedToLoad(DorlebexError error) {
        // A single method for every failed load, with no ad argument.
        events.add("failed to load " + error.getCode());
    }

    @Override
    public void onAdShown(DorlebexInterstitialAd ad) {
        events.add("shown");
    }

    @Override
    public void onAdShown(DorlebexRewardedAd ad) {
        events.add("shown");
    }

    @Override
    public void onAdFailedToShow(DorlebexInterstitialAd ad, DorlebexError error) {
        events.add("failed to show " + error.getCode());
    }

    @Override
    public void onAdFailedToShow(DorlebexRewardedAd ad, DorlebexError error) {
        events.add("failed to show " + error.getCode());
    }

    @Override
    public void onAdImpression(DorlebexInterstitialAd ad) {
        events.add("impression");
    }

    @Override
    public void onAdImpression(DorlebexRewardedAd ad) {
        events.add("impression");
    }

    @Override
    public void onAdClosed(DorlebexInterstitialAd ad) {
        events.add("closed");
    }

    @Override
    public void onAdClosed(DorlebexRewardedAd ad) {
        events.add("closed");
    }

    @Override
    public void onRewardReceived(DorlebexRewardedAd ad) {
        events.add("reward");
    }

    @Override
    public void onBidSuccess(DorlebexBid bid) {
        // Kept so a test can pass it to a load; a later failure leaves the stored bid unchanged.
        this.bid = bid;
        events.add("bid");
    }

    @Override
    public void onBidFailure(DorlebexError error) {
        events.add("bid failed " + error.getCode());
    }

    @Override
    public void onAdLoaded() {
        // The no-argument overloads are the ones the banner tests hear, and they record the same
        // names as the ad overloads.
        events.add("loaded");
    }

    @Override
    public void onAdShown() {
        events.add("shown");
    }

    @Override
    public void onAdClosed() {
        events.add("closed");
    }
}
