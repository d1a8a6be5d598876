/*
 * Records interstitial and rewarded callbacks as short strings in arrival order, and offers
 * helpers that let tests play the ad's HTML page. awaitPage searches the activity's content tree
 * for the page a load adds. readyAndShow then reports that page ready, waits for isLoaded, shows
 * the ad and builds the DorlebexAdActivity from the intent that show started.
 */
package com.dorlebex.sdk.api;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.dorlebex.sdk.api.ui_views.html_view.HtmlViewWrapper;
import com.dorlebex.sdk.api.ui_views.interstitial.BaseInterstitial;
import com.dorlebex.sdk.api.ui_views.interstitial.DorlebexAdActivity;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * Notes each interstitial event by name, and finds the ad's page in an activity.
 */
public class InterstitialRecorder implements BaseInterstitial.IOnInterstitialEventListener,
        BaseInterstitial.IOnInterstitialRewardedEventListener {

    /**
     * Public and never cleared, so tests compare the whole ordered history of this one
     * interstitial.
     */
    public final List<String> events = new ArrayList<>();

    /**
     * Registers for both listener kinds at construction, so it must be made before loadAd to catch
     * every event.
     */
    public InterstitialRecorder(DorlebexInterstitial interstitial) {
        interstitial.setOnInterstitialEventListener(this);
        interstitial.setOnInterstitialRewardedEventListener(this);
    }

    @Override
    public void onClosed() {
        events.add("closed");
    }

    @Override
    public void onOpened() {
        events.add("opened");
    }

    @Override
    public void onReady() {
        events.add("ready");
    }

    @Override
    public void onLoadFailed() {
        events.add("load failed");
    }

    @Override
    public void onNoOffers() {
        events.add("no offers");
    }

    @Override
    public void onRewardReceived() {
        events.add("reward");
    }

    @Override
    public void onRewardedStarted() {
        events.add("rewarded started");
    }

    /**
     * The HTML ad page that the activity holds, once the waterfall has given it one.
     */
    public static HtmlViewWrapper awaitPage(Activity activity) throws Exception {
        // A one-slot array lets the lambda store the page, since a lambda captures only
        // effectively final locals. If no page appears within ten seconds, this returns null.
        final HtmlViewWrapper[] page = new HtmlViewWrapper[1];
        DorlebexServerStandIn.await(() -> (page[0] = find(activity.findViewById(android.R.id.content))) != null);
        return page[0];
    }

    /**
     * Has the page report ready with these ad properties (as a VAST ad or not), shows the ad and
     * starts the activity it asks for.
     */
    public static DorlebexAdActivity readyAndShow(Activity activity, DorlebexInterstitial ad, HtmlViewWrapper page,
                                                  boolean vast, String properties) throws Exception {
        page.onViewReady();
        if (vast) {
            page.notifyIsVastAdReady(true, properties);
        } else {
            page.notifyIsAdReady(true, properties);
        }
        if (!DorlebexServerStandIn.await(ad::isLoaded)) {
            throw new AssertionError("The ad did not load");
        }
        ad.show();
        // Under Robolectric, show only records an intent, so the activity is built from it and set
        // up here.
        return Robolectric.buildActivity(DorlebexAdActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    private static HtmlViewWrapper find(View view) {
        if (view instanceof HtmlViewWrapper) {
            return (HtmlViewWrapper) view;
        }
        // A depth-first search that stops at the first HtmlViewWrapper. The instanceof check in
        // the loop condition ends it at once for a view that is not a group.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            HtmlViewWrapper found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
