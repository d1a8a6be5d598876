/*
 * Walks one interstitial through two full load, show and close cycles, then checks its EventBus
 * registration against an Activity's lifecycle. Loading puts an HtmlViewWrapper page into the
 * activity's content, and the test plays the page's part by calling its callbacks. show() then
 * starts DorlebexAdActivity, whose window takes the page over. The recorder's list keeps growing
 * across cycles, so each check lists every event so far.
 */
package com.dorlebex.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dorlebex.sdk.api.ui_views.html_view.HtmlViewWrapper;
import com.dorlebex.sdk.api.ui_views.interstitial.DorlebexAdActivity;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DorlebexInterstitialTest extends ServerStandInTest {

    @Test
    public void loadsShowsAndClosesAnInterstitial() throws Exception {
        DorlebexInterstitial interstitial = new DorlebexInterstitial(activity, DorlebexInterstitial.AD_TYPE.INTERSTITIAL);
        InterstitialRecorder recorder = new InterstitialRecorder(interstitial);
        interstitial.loadAd();

        HtmlViewWrapper page = InterstitialRecorder.awaitPage(activity);
        // The looper is idled after onViewReady so the page's loadContent script has been
        // evaluated before its prefix is checked.
        page.onViewReady();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(page.mWebView).getLastEvaluatedJavascript().startsWith("javascript:loadContent("));
        // Reporting ready with the lock off reaches the listener as ready and makes isLoaded true.
        page.notifyIsAdReady(true, "{\"interstitial_lock\":false}");
        assertTrue(DorlebexServerStandIn.await(() -> recorder.events.contains("ready")));
        assertTrue(interstitial.isLoaded());

        interstitial.show();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DorlebexAdActivity.class.getName(), intent.getComponent().getClassName());
        // Under Robolectric, show() only records the intent, so the ad activity is built from it
        // by hand. After setup the page hangs from that activity's window, and startAd has been
        // evaluated.
        DorlebexAdActivity adActivity = Robolectric.buildActivity(DorlebexAdActivity.class, intent).setup().get();
        assertSame(adActivity.getWindow().getDecorView(), page.getRootView());
        assertEquals("javascript:startAd();", shadowOf(page.mWebView).getLastEvaluatedJavascript());

        page.onInvokeCloseClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(adActivity.isFinishing());
        assertEquals(Arrays.asList("ready", "opened", "closed"), recorder.events);
        // Closing uses up the loaded ad, so isLoaded is false again and the next show needs a new
        // loadAd.
        assertFalse(interstitial.isLoaded());

        interstitial.loadAd();
        // Each loadAd after a close sends a fresh waterfall request, which makes this the second
        // one.
        assertTrue(DorlebexServerStandIn.await(() -> server.countRequests("/sdk/waterfall") == 2));

        // Back on an unlocked ad ends it as the page's close does.
        DorlebexAdActivity again = InterstitialRecorder.readyAndShow(activity, interstitial,
                InterstitialRecorder.awaitPage(activity), false, "{\"interstitial_lock\":false}");
        again.onBackPressed();
        assertTrue(again.isFinishing());
        assertEquals(Arrays.asList("ready", "opened", "closed", "ready", "opened", "closed"), recorder.events);
        interstitial.loadAd();
        assertTrue(DorlebexServerStandIn.await(() -> server.countRequests("/sdk/waterfall") == 3));

        // An interstitial leaves the event bus when its Activity is destroyed.
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        DorlebexInterstitial hosted = new DorlebexInterstitial(host.get(), DorlebexInterstitial.AD_TYPE.INTERSTITIAL);
        assertTrue(EventBus.getDefault().isRegistered(hosted));
        host.destroy();
        assertFalse(EventBus.getDefault().isRegistered(hosted));
    }
}
