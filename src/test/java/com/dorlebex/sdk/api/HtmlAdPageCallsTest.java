/*
 * Exercises the calls an interstitial's HTML page makes into the SDK: storing and reading local
 * parameters, reading its params, firing a URL beacon and opening the about dialog. It also covers
 * sending the user to the store and recording a store link with the advertiser id. Each call is
 * followed by idling the main looper, since its work is posted. Results are read back from the
 * WebView's last evaluated script, the server's request log, started intents or the SDK database.
 */
package com.dorlebex.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.dorlebex.sdk.api.dialogs.AboutDorlebexDialog;
import com.dorlebex.sdk.api.general.database.DatabaseManager;
import com.dorlebex.sdk.api.structure.ContentItem;
import com.dorlebex.sdk.api.ui_views.html_view.HtmlViewWrapper;
import com.dorlebex.sdk.api.ui_views.interstitial.DorlebexAdActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HtmlAdPageCallsTest extends ServerStandInTest {

    private static final String PLAY_URL = "https://play.google.com/store/apps/details?id=com.example.puppypark";
    /**
     * The first row names the columns id, name and data, and the second row is the one item, in
     * the form simulateClick takes.
     */
    private static final String ITEM = "[[\"id\",\"name\",\"data\"],[\"101\",\"Puppy Park\",\"" + PLAY_URL + "\"]]";

    @Test
    public void theShownPageStoresReadsReportsAndOpensThroughTheSdk() throws Exception {
        DorlebexInterstitial interstitial = new DorlebexInterstitial(activity, DorlebexInterstitial.AD_TYPE.INTERSTITIAL);
        interstitial.loadAd();
        HtmlViewWrapper page = InterstitialRecorder.awaitPage(activity);
        // a click before the ad's activity is there opens nothing, and keeps later clicks
        page.simulateClick(ITEM, 0);
        shadowOf(Looper.getMainLooper()).idle();
        DorlebexAdActivity adActivity = InterstitialRecorder.readyAndShow(activity, interstitial, page, false, "{}");

        page.onStoreLocalParameter("last_item", "101", "SESSION");
        shadowOf(Looper.getMainLooper()).idle();
        // a storage life the SDK doesn't know stores nothing, and doesn't crash the app
        page.onStoreLocalParameter("last_item", "102", "FOREVER");
        shadowOf(Looper.getMainLooper()).idle();
        // The value comes back through the dorlebexReturnedValue script as the SESSION value 101,
        // so the FOREVER call changed nothing.
        page.getLocalParameter(null, "last_item");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:dorlebexReturnedValue(\"last_item\",\"101\"  );",
                shadowOf(page.mWebView).getLastEvaluatedJavascript());

        // getParams returns JSON carrying the publisher id the SDK was initialized with.
        assertEquals("123", new JSONObject(page.getParams()).getString("publisher_id"));
        page.sendURLEvent(server.mUrl + "/beacon/impression?item=101");
        assertTrue(DorlebexServerStandIn.await(() -> server.countRequests("/beacon/impression?item=101") == 1));

        page.onInvokeAboutClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AboutDorlebexDialog);
        ShadowDialog.getLatestDialog().dismiss();

        page.forwardToGooglePlay("7", "com.example.puppypark", PLAY_URL, "interstitial", "2", "0");
        shadowOf(Looper.getMainLooper()).idle();
        // Store intents start from the ad activity, not the host, so the next started activity is
        // read from adActivity.
        Intent play = shadowOf(adActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(PLAY_URL, play.getDataString());
        page.simulateClick(ITEM, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PLAY_URL, shadowOf(adActivity).getNextStartedActivity().getDataString());

        // A link the page follows to the store is recorded with the advertiser id the page returns.
        shadowOf(page.mWebView).getWebViewClient().shouldOverrideUrlLoading(page.mWebView, PLAY_URL);
        // After the followed store link and advertiser id 7, the first IsEvent row pairs the
        // package name from the link with that id.
        page.onGetAdvertiserId("7");
        try (Cursor cursor = DatabaseManager.getInstance(activity).getReadableDatabase()
                .rawQuery("SELECT package_name, advertiser_id FROM IsEvent", null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("com.example.puppypark", cursor.getString(0));
            assertEquals("7", cursor.getString(1));
        }

        // an item without its raw row still brings the page into focus
        page.setData(new ContentItem());
        // Passing false leads the page to evaluate its appForeground call, as the last script
        // shows.
        page.requestFocusOn(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:toonsWebApi.appForeground()", shadowOf(page.mWebView).getLastEvaluatedJavascript());
    }
}
