/*
 * A process-wide loader that keeps one DorlebexRewardedAd per instance id. Each loadAd loads that
 * ad with a listener that turns the newer API's events into DorlebexRewardedAdCallback calls, the
 * reward included. A KPError becomes a DorlebexError with the same code and message, and a shown
 * ad gives onAdShown and then onAdImpression.
 */
package net.dorlebex.ads.fullscreen.rewarded

import android.app.Activity
import com.kpadplayer.sdk.KPError
import com.kpadplayer.sdk.ads.fullscreen.KPFullScreenAd
import net.dorlebex.sdk.DorlebexError

/**
 * Loads the rewarded ads, one ad per instance id, and hands their events to the callback.
 */
class DorlebexRewardedAdLoader private constructor() {

    /**
     * Nothing removes entries, so an id keeps the ad first built for it.
     */
    private val ads = HashMap<String, DorlebexRewardedAd>()

    fun loadAd(activity: Activity, instanceId: String, rtbResponse: String = "", callback: DorlebexRewardedAdCallback) {
        // The activity and rtbResponse count only when the id is new; a later call with another
        // rtbResponse loads the same ad again.
        val ad = ads.getOrPut(instanceId) { DorlebexRewardedAd(activity, instanceId, rtbResponse) }
        ad.load(object : KPFullScreenAd.Listener {
            override fun onLoaded() {
                callback.onAdLoaded(ad)
            }

            override fun onLoadFailed(error: KPError) {
                callback.onAdFailedToLoad(DorlebexError(error.code, error.message))
            }

            override fun onShown() {
                callback.onAdShown(ad)
                callback.onAdImpression(ad)
            }

            override fun onShowFailed(error: KPError) {
                callback.onAdFailedToShow(ad, DorlebexError(error.code, error.message))
            }

            override fun onClosed() {
                callback.onAdClosed(ad)
            }

            // The only event that reaches onRewardReceived, one call per reward the ad reports.
            override fun onRewarded() {
                callback.onRewardReceived(ad)
            }
        })
    }

    companion object {
        private val instance = DorlebexRewardedAdLoader()

        @JvmStatic
        fun getInstance(): DorlebexRewardedAdLoader = instance
    }
}
