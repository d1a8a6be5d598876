package net.dorlebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.RelativeLayout;

import com.dorlebex.sdk.api.BannerRecorder;
import com.dorlebex.sdk.api.ServerStandInTest;
import com.dorlebex.sdk.api.ui_views.html_view.HtmlViewWrapper;

import java.util.Arrays;

import net.dorlebex.ads.banner.DorlebexBannerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DorlebexBannerKotlinTest extends ServerStandInTest {

    @Test
    public void theCallbackHearsTheBannerLoadShowAndCloseAtTheTop() throws Exception {
        DorlebexBannerView banner = new DorlebexBannerView(activity);
        KotlinApiRecorder recorder = new KotlinApiRecorder();
        banner.setBannerCallback(recorder);
        banner.setBannerPosition(DorlebexBannerView.Position.TOP_CENTER);
        HtmlViewWrapper page = BannerRecorder.load(banner, true, "");
        banner.show();
        page.invokeJavaBannerShow(true, "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RelativeLayout.ALIGN_PARENT_TOP, BannerRecorder.verticalRule(banner));

        page.onInvokeCloseClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("loaded", "shown", "closed"), recorder.events);
        assertFalse(banner.isShowing());
        assertNull(banner.getParent());
    }
}
