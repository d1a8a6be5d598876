package net.dorlebex.ads.fullscreen.rewarded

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
 * Dorlebex Rewarded Ad
 */
class DorlebexRewardedAd(activity: Activity, instanceId: String, rtbResponse: String) :
    KPFullScreenAd(
        activity,
        instanceId,
        rtbResponse,
        Dorlebex.apiManager,
        DorlebexOMService.instance,
        AdType.Rewarded
    ) {

    companion object {
        /**
         * Both the plain load and bid requests use this fixed id. A bid-based load uses the bid's
         * id instead.
         */
        private const val defaultInstanceId = "DorlebexRewardedDefaultInstanceId"

        /**
         * Get signal to be used, or null if the Dorlebex SDK is not initialized.
         */
        @JvmStatic
        @Throws(JSONException::class)
        fun getSignal(): String? {
            // Returns null rather than throwing before initialization. The signal key is
            // "rewarded".
            return if (Dorlebex.isInitialized) {
                Dorlebex.apiManager.getSignalData(AdType.Rewarded.name.lowercase())
            } else {
                KPLogger.e("Failed to get Signal. Dorlebex SDK not initialized")
                null
            }
        }

        /**
         * This method is used to load rewarded ads.
         * You must call this method in order to receive ads.
         * @param activity  context
         * @param callback  callback to notify you when and error occurs with ads loading.
         *
         */
        @JvmStatic
        fun load(activity: Activity, callback: DorlebexRewardedAdCallback) {
            // The named argument skips rtbResponse, so this load carries no bid response.
            DorlebexRewardedAdLoader.getInstance().loadAd(activity, defaultInstanceId, callback = callback)
        }

        /**
         * This method is used to load rewarded ad with rtb.
         * @param activity  context
         * @param bid  rtb bid to load the ad from.
         * @param callback  callback to notify you when and error occurs with ads loading.
         *
         */
        @JvmStatic
        fun load(activity: Activity, bid: DorlebexBid, callback: DorlebexRewardedAdCallback) {
            // Loading starts only if processLoadFromBid succeeds. It then uses the bid's id and
            // response.
            bid.processLoadFromBid().onSuccess {
                DorlebexRewardedAdLoader.getInstance().loadAd(activity, bid.id, bid.rtbResponse, callback)

            }.onFailure {
                // Only KPError failures are reported, as a DorlebexError with the same code and
                // message. Other throwables get no callback.
                if (it is KPError){
                    callback.onAdFailedToLoad(DorlebexError(it.code,it.message))
                }
            }
        }

        @JvmStatic
        fun requestBid(activity: Activity, callback: DorlebexBidCallback) {
            DorlebexBidLoader.getInstance().requestBid(activity, defaultInstanceId, AdType.Rewarded, BidCallbackAdapter(callback))
        }
    }

}
