package net.dorlebex.ads.fullscreen.interstial

import android.app.Activity
import com.kpadplayer.general.utils.KPLogger
import com.kpadplayer.sdk.KPError
import com.kpadplayer.sdk.ads.AdType
import com.kpadplayer.sdk.ads.fullscreen.KPFullScreenAd
import net.dorlebex.omid.DorlebexOMService
import net.dorlebex.rtb.DorlebexBid
import net.dorlebex.rtb.DorlebexBidCallback
import net.dorlebex.rtb.DorlebexBidLoader
import net.dorlebex.sdk.Dorlebex
import net.dorlebex.sdk.DorlebexError
import org.json.JSONException

/**
 * Dorlebex Interstitial Ad
 */
class DorlebexInterstitialAd(activity: Activity, instanceId: String, rtbResponse: String) :
    KPFullScreenAd(
        activity,
        instanceId,
        rtbResponse,
        Dorlebex.apiManager,
        DorlebexOMService.instance,
        AdType.Interstitial
    ) {

    companion object {
        /**
         * Both the plain load and bid requests use this fixed id. A bid-based load uses the bid's
         * own id instead.
         */
        private const val defaultInstanceId = "DorlebexInterstitialDefaultInstanceId"

        /**
         * Get signal to be used, or null if the Dorlebex SDK is not initialized.
         */
        @JvmStatic
        @Throws(JSONException::class)
        fun getSignal(): String? {
            // Returns null rather than throwing before initialization. The signal key is
            // "interstitial", the lowercased type name.
            return if (Dorlebex.isInitialized) {
                Dorlebex.apiManager.getSignalData(AdType.Interstitial.name.lowercase())
            } else {
                KPLogger.e("Failed to get Signal. Dorlebex SDK not initialized")
                null
            }
        }

        /**
         * This method is used to load interstitial ads.
         * You must call this method in order to receive ads.
         * @param activity  context
         * @param callback  callback to notify you when and error occurs with ads loading.
         *
         */
        @JvmStatic
        fun load(activity: Activity, callback: DorlebexInterstitialAdCallback) {
            // The named argument skips the rtbResponse parameter, so this load carries no bid
            // response.
            DorlebexInterstitialAdLoader.getInstance()
                .loadAd(activity, defaultInstanceId, callback = callback)
        }

        /**
         * This method is used to load interstitial ad with rtb.
         * @param activity  context
         * @param bid  rtb bid to load the ad from.
         * @param callback  callback to notify you when and error occurs with ads loading.
         *
         */
        @JvmStatic
        fun load(activity: Activity, bid: DorlebexBid, callback: DorlebexInterstitialAdCallback) {

            // The bid must pass processLoadFromBid before any load starts. On success the ad loads
            // under the bid's id and response.
            bid.processLoadFromBid().onSuccess {
                DorlebexInterstitialAdLoader
                    .getInstance()
                    .loadAd(activity, bid.id, bid.rtbResponse, callback)
            }.onFailure {
                // Only a KPError failure reaches the callback, converted to DorlebexError with the
                // same code and message. Any other throwable ends here without a callback.
                if (it is KPError) {
                    callback.onAdFailedToLoad(
                        DorlebexError(
                            it.code,
                            it.message
                        )
                    )
                }
            }
        }


        @JvmStatic
        fun requestBid(activity: Activity, callback: DorlebexBidCallback) {
            // Bids are requested under the default instance id, typed as Interstitial.
            DorlebexBidLoader.getInstance()
                .requestBid(
                    activity,
                    defaultInstanceId,
                    AdType.Interstitial,
                    BidCallbackAdapter(callback)
                )
        }
    }

}
