/*
 * A process-wide loader that keeps one DorlebexInterstitialAd per instance id. Each loadAd loads
 * that ad with a listener that turns the newer API's events into DorlebexInterstitialAdCallback
 * calls. A KPError becomes a DorlebexError with the same code and message, and a shown ad gives
 * onAdShown and then onAdImpression.
 */
package net.dorlebex.ads.fullscreen.interstial

import android.app.Activity
import com.kpadplayer.sdk.KPError
import com.kpadplayer.sdk.ads.fullscreen.KPFullScreenAd
import net.dorlebex.sdk.DorlebexError

/**
 * Loads the interstitial ads, one ad per instance id, and hands their events to the callback.
 */
class DorlebexInterstitialAdLoader private constructor() {

    /**
     * Nothing removes entries, so an id keeps the ad first built for it.
     */
    private val ads = HashMap<String, DorlebexInterstitialAd>()

    fun loadAd(activity: Activity, instanceId: String, rtbResponse: String = "", callback: DorlebexInterstitialAdCallback) {
        // The activity and rtbResponse count only when the id is new: loadAd(a, "x", "bid1") and
        // then loadAd(a, "x") load the same ad built with bid1.
        val ad = ads.getOrPut(instanceId) { DorlebexInterstitialAd(activity, instanceId, rtbResponse) }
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

            // An interstitial has no reward callback, so this event stops here.
            override fun onRewarded() {
            }
        })
    }

    companion object {
        private val instance = DorlebexInterstitialAdLoader()

        @JvmStatic
        fun getInstance(): DorlebexInterstitialAdLoader = instance
    }
}
