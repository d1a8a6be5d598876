/*
 * Checks that AssetView.loadCorrectAsset keeps at most one asset child. A second load replaces the
 * first, a GIF reports its decode through a callback, and a PNG load returns the child count to
 * its starting value. It also checks that a GIF still decoding when the view detaches reports
 * false.
 */
package com.dorlebex.sdk.api.ui_views.parental_lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.dorlebex.sdk.api.DorlebexServerStandIn;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AssetViewTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * A file of the given name in the cache, holding a one-pixel GIF, which the other types' loads
     * don't read.
     */
    private File asset(String name) throws Exception {
        // Files live in the activity's cache directory; between calls only the name and its
        // extension differ.
        File file = new File(activity.getCacheDir(), name);
        Files.write(file.toPath(), Base64.getDecoder().decode("R0lGODlhAQABAIAAAP///wAAACH5BAEAAAAALAAAAAABAAEAAAICRAEAOw=="));
        return file;
    }

    @Test
    public void anAssetViewShowsOnlyTheAssetItLoadedLast() throws Exception {
        AssetView view = new AssetView(activity);
        activity.setContentView(view);
        // The children the view has before any asset, the baseline for the counts below.
        int children = view.getChildCount();
        view.loadCorrectAsset(asset("a.webp"), null, null);
        view.loadCorrectAsset(asset("b.webp"), null, null);
        // Two webp loads in a row add a single child, so the second replaces the first rather than
        // stacking on it.
        assertEquals(children + 1, view.getChildCount());
        List<Boolean> gifLoads = new ArrayList<>();
        view.loadCorrectAsset(asset("a.gif"), null, gifLoads::add);
        // The GIF decodes asynchronously. Waiting for the list to equal exactly [true] also shows
        // the callback came once.
        assertTrue(DorlebexServerStandIn.await(() -> gifLoads.equals(Arrays.asList(true))));
        assertEquals(children + 1, view.getChildCount());
        view.loadCorrectAsset(asset("a.png"), null, null);
        assertEquals(children, view.getChildCount());

        // a GIF that the view dropped on detaching, before it was decoded, didn't load
        view.loadCorrectAsset(asset("b.gif"), null, gifLoads::add);
        // Replacing the content view detaches the AssetView while b.gif may still be decoding, and
        // its callback must then report false.
        activity.setContentView(new View(activity));
        assertTrue(DorlebexServerStandIn.await(() -> gifLoads.size() == 2));
        assertEquals(Arrays.asList(true, false), gifLoads);
    }
}
