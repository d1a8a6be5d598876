/*
 * Drives a banner from DorlebexSDK.getDorlebexBanner through a no-fill load, a successful load,
 * show and hide. It checks the listener's event order and where the view sits in the activity's
 * content frame. BannerRecorder.load settles each load with the success flag and message it is
 * given, and returns the banner's page. The recorder's list keeps every callback, so each later
 * check repeats the earlier entries.
 */
package com.dorlebex.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.widget.RelativeLayout;

import com.dorlebex.sdk.api.ui_views.html_view.HtmlViewWrapper;
import com.dorlebex.sdk.api.ui_views.new_dorlebex_banner.BANNER_POSITION;
import com.dorlebex.sdk.api.ui_views.new_dorlebex_banner.DorlebexBannerView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DorlebexBannerViewTest extends ServerStandInTest {

    @Test
    public void aBannerWithNoOffersReportsThemAndALoadedOneShowsAtItsPositionAndHides() throws Exception {
        DorlebexBannerView banner = DorlebexSDK.getDorlebexBanner(activity);
        BannerRecorder recorder = new BannerRecorder();
        banner.setDorlebexBannerListener(recorder);
        // A failed load with the message "No fill" produces two callbacks in this order: the error
        // carrying the message, then no offers.
        BannerRecorder.load(banner, false, "No fill");
        assertEquals(Arrays.asList("error No fill", "no offers"), recorder.events);

        banner.setBannerPosition(BANNER_POSITION.BOTTOM);
        HtmlViewWrapper page = BannerRecorder.load(banner, true, "");
        banner.show();
        // Showing takes both banner.show() and the page's own show call. Idling the main looper
        // then runs the posted work, so "view added" and the new parent are in place before the
        // checks.
        page.invokeJavaBannerShow(true, "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("error No fill", "no offers", "ready", "view added"), recorder.events);
        assertTrue(banner.isShowing());
        assertSame(activity.findViewById(android.R.id.content), banner.getParent());
        // BOTTOM maps to the ALIGN_PARENT_BOTTOM rule, as read back by verticalRule.
        assertEquals(RelativeLayout.ALIGN_PARENT_BOTTOM, BannerRecorder.verticalRule(banner));

        banner.hide();
        assertFalse(banner.isShowing());
        assertNull(banner.getParent());

        // A banner inflated in a themed context loads as one made for its Activity.
        DorlebexBannerView themed = new DorlebexBannerView(new ContextThemeWrapper(activity, android.R.style.Theme_Black));
        BannerRecorder themedRecorder = new BannerRecorder();
        themed.setDorlebexBannerListener(themedRecorder);
        BannerRecorder.load(themed, true, "");
        assertEquals(Arrays.asList("ready"), themedRecorder.events);
    }
}
