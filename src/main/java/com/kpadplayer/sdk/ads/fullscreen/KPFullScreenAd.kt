/*
 * Wraps one DorlebexInterstitial and turns its events into the newer API's Listener calls. The
 * constructor picks the ad type, rewarded video for AdType.Rewarded and interstitial for the rest.
 * It applies a non-empty rtbResponse as the bid response and hooks both event listeners once. Then
 * load() sets the listener and starts loading, and show() shows only a loaded ad. Every event goes
 * through the listener field. So events before load() are dropped, and a second load() sends all
 * later events to the new listener.
 */
package com.kpadplayer.sdk.ads.fullscreen

import android.app.Activity
import com.dorlebex.sdk.api.DorlebexInterstitial
import com.dorlebex.sdk.api.server_connect.SdkAPIManager
import com.dorlebex.sdk.api.ui_views.interstitial.BaseInterstitial
import com.kpadplayer.sdk.KPError
import com.kpadplayer.sdk.ads.AdType
import net.dorlebex.omid.DorlebexOMService

/**
 * A full-screen ad of the newer API. It runs through the SDK's DorlebexInterstitial: the ad of
 * the waterfall, or the one that a bid's rtbResponse carries when there is one.
 */
open class KPFullScreenAd(
    activity: Activity,
    val instanceId: String,
    rtbResponse: String,
    val apiManager: SdkAPIManager,
    val omService: DorlebexOMService,
    adType: AdType
) {

    /**
     * Load failures carry LOAD_FAILED or NO_OFFERS; a show failure carries NOT_LOADED.
     */
    interface Listener {
        fun onLoaded()
        fun onLoadFailed(error: KPError)
        fun onShown()
        fun onShowFailed(error: KPError)
        fun onClosed()
        fun onRewarded()
    }

    private val interstitial = DorlebexInterstitial(
        activity,
        if (adType == AdType.Rewarded) DorlebexInterstitial.AD_TYPE.REWARDED_VIDEO else DorlebexInterstitial.AD_TYPE.INTERSTITIAL
    )
    /**
     * Null until load(); every handler reads it with ?., so an event with no listener is dropped.
     */
    private var listener: Listener? = null

    init {
        // The loaders default rtbResponse to an empty string, so an empty value skips
        // setBidResponse.
        if (rtbResponse.isNotEmpty()) {
            interstitial.setBidResponse(rtbResponse)
        }
        interstitial.setOnInterstitialEventListener(object : BaseInterstitial.IOnInterstitialEventListener {
            override fun onReady() {
                listener?.onLoaded()
            }

            override fun onLoadFailed() {
                listener?.onLoadFailed(KPError(KPError.LOAD_FAILED, "The ad failed to load"))
            }

            // No offers also ends in onLoadFailed, told apart from a plain failure only by the
            // NO_OFFERS code.
            override fun onNoOffers() {
                listener?.onLoadFailed(KPError(KPError.NO_OFFERS, "No ad to show"))
            }

            override fun onOpened() {
                listener?.onShown()
            }

            override fun onClosed() {
                listener?.onClosed()
            }
        })
        interstitial.setOnInterstitialRewardedEventListener(object : BaseInterstitial.IOnInterstitialRewardedEventListener {
            override fun onRewardReceived() {
                listener?.onRewarded()
            }

            override fun onRewardedStarted() {
            }
        })
    }

    fun load(listener: Listener) {
        // Set before loadAd, so an onReady that fires while loadAd runs still reaches this
        // listener.
        this.listener = listener
        interstitial.loadAd()
    }

    fun show() {
        // Showing before the ad is ready reports NOT_LOADED instead of calling show; before any
        // load() the listener is null and nothing is reported.
        if (interstitial.isLoaded) {
            interstitial.show()
        } else {
            listener?.onShowFailed(KPError(KPError.NOT_LOADED, "The ad is not loaded"))
        }
    }
}
