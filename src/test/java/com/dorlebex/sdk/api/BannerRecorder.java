/*
 * A test helper for DorlebexBannerView. As a banner listener it appends one short text per event
 * to a list, so tests can compare the order of events. load() starts a banner load, and
 * answerLoad() then finishes it without a real page. It reaches the banner's private
 * HtmlViewWrapper by reflection, reports the page as finished and calls its banner-load hook with
 * the given outcome. It drains the main looper after each step. verticalRule() reads which
 * vertical rule places the banner's first child.
 */
package com.dorlebex.sdk.api;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.RelativeLayout;

import com.dorlebex.sdk.api.ui_views.dorlebex_banner.DorlebexBannerListener;
import com.dorlebex.sdk.api.ui_views.html_view.HtmlViewWrapper;
import com.dorlebex.sdk.api.ui_views.new_dorlebex_banner.DorlebexBannerView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Notes each banner event by name, and plays the banner page's part: Robolectric's WebView loads no
 * page and runs no script.
 */
public class BannerRecorder implements DorlebexBannerListener {

    /**
     * Public and appended in arrival order, so tests compare it whole, for example view added
     * after ready.
     */
    public final List<String> events = new ArrayList<>();

    @Override
    public void onBannerViewAdded() {
        events.add("view added");
    }

    @Override
    public void onBannerReady() {
        events.add("ready");
    }

    @Override
    public void onBannerError(String errorDescription) {
        // The description is concatenated as is, so a null one gives "error null".
        events.add("error " + errorDescription);
    }

    @Override
    public void onBannerClose() {
        events.add("close");
    }

    @Override
    public void onBannerNoOffers() {
        events.add("no offers");
    }

    /**
     * Loads the banner: its page finishes loading and answers the banner load as told.
     */
    public static HtmlViewWrapper load(DorlebexBannerView banner, boolean isLoaded, String error) throws Exception {
        banner.load();
        // Called after banner.load() so the page it answers is the one that load created.
        return answerLoad(banner, isLoaded, error);
    }

    /**
     * The page of a banner that is loading finishes loading and answers the banner load as told.
     */
    public static HtmlViewWrapper answerLoad(DorlebexBannerView banner, boolean isLoaded, String error) throws Exception {
        // The field is private to DorlebexBannerView, so it is read by reflection; renaming it
        // there breaks this helper at run time with NoSuchFieldException.
        Field field = DorlebexBannerView.class.getDeclaredField("mHtmlViewWrapper");
        field.setAccessible(true);
        HtmlViewWrapper page = (HtmlViewWrapper) field.get(banner);
        // Calls the WebViewClient the banner installed, as a real WebView would once its page has
        // loaded.
        shadowOf(page.mWebView).getWebViewClient().onPageFinished(page.mWebView, "banner.html");
        // Idles between steps so work the banner posts to the main thread runs before the next
        // step.
        shadowOf(Looper.getMainLooper()).idle();
        page.invokeJavaBannerLoad(isLoaded, error);
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    /**
     * The vertical rule that places the shown banner: ALIGN_PARENT_TOP, ALIGN_PARENT_BOTTOM or
     * CENTER_VERTICAL, or 0 for none.
     */
    public static int verticalRule(DorlebexBannerView banner) {
        // The banner's first child must use RelativeLayout.LayoutParams, or the cast throws;
        // getRules() is an array indexed by verb.
        int[] rules = ((RelativeLayout.LayoutParams) banner.getChildAt(0).getLayoutParams()).getRules();
        for (int verb : new int[] {RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.CENTER_VERTICAL}) {
            // addRule(verb) without an anchor stores RelativeLayout.TRUE, so this finds such
            // rules, checking top, then bottom, then center.
            if (rules[verb] == RelativeLayout.TRUE) {
                return verb;
            }
        }
        return 0;
    }
}
