/*
 * Opens a FeedFamilyViewDialog styled from the stored FeedFamilyViewDialog properties, and fills
 * it with content that ContentLogicLoader fetches for the feed widget type. It then drives the
 * dialog's next, previous and exit buttons, each time awaiting the looper until the view has
 * caught up. The buttons are private fields, reached by reflection through button.
 */
package com.dorlebex.sdk.api;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.dorlebex.sdk.api.general.ContentLogicLoader;
import com.dorlebex.sdk.api.general.database.ServerConfigStorage;
import com.dorlebex.sdk.api.general.enums.WidgetType;
import com.dorlebex.sdk.api.structure.ContentData;
import com.dorlebex.sdk.api.ui_views.feed_view.FeedFamilyViewDialog;
import com.dorlebex.sdk.api.ui_views.one_item_view.AutoScrollViewPager;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedFamilyViewDialogTest extends ServerStandInTest {

    /**
     * Reads a private View field of the dialog by name. A wrong name throws NoSuchFieldException
     * and fails the test.
     */
    private static View button(FeedFamilyViewDialog dialog, String name) throws Exception {
        Field field = FeedFamilyViewDialog.class.getDeclaredField(name);
        field.setAccessible(true);
        return (View) field.get(dialog);
    }

    @Test
    public void theFeedOpensWithItsAssetsHoldsTheItemsMovesBetweenThemAndClosesOnItsX() throws Exception {
        JSONObject style = ServerConfigStorage.getInstance().loadProperties("FeedFamilyViewDialog");
        final FeedFamilyViewDialog dialog = new FeedFamilyViewDialog(activity, null, false, style);
        // The close listener is set before opening, so the exit button's click ends in
        // closeDialog.
        dialog.setOnCloseButtonClickListener(v -> dialog.closeDialog());
        dialog.openDialog();
        assertTrue(DorlebexServerStandIn.await(dialog::isShowing));

        // Only onDataReady acts. A failed or empty load leaves the dialog without items, and the
        // await below then returns false.
        new ContentLogicLoader(new ContentLogicLoader.IOnContentDataReadyCallback() {
            @Override
            public void onDataReady(ContentData data) {
                dialog.setContentData(data);
            }

            @Override
            public void onLoadContentFailed() {
            }

            @Override
            public void onNoContentOffers() {
            }
        }).loadContent(activity, WidgetType.WIDGET_TYPE_FEED.getStringValue(), style.getString("style_id"));
        assertTrue(DorlebexServerStandIn.await(() -> !dialog.mOneItemFamilyView.isEmpty()));

        AutoScrollViewPager pager = dialog.mOneItemFamilyView.mViewPager;
        button(dialog, "mNextButton").performClick();
        // Next moves the pager from item 0 to 1, and previous brings it back to 0.
        assertTrue(DorlebexServerStandIn.await(() -> pager.getCurrentItem() == 1));
        button(dialog, "mPreviousButton").performClick();
        assertTrue(DorlebexServerStandIn.await(() -> pager.getCurrentItem() == 0));

        button(dialog, "mExitButton").performClick();
        assertTrue(DorlebexServerStandIn.await(() -> !dialog.isShowing()));
    }
}
