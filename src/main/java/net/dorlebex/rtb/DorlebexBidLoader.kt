/*
 * Asks SdkAPIManager for a bid for an instance id and the lowercased ad type name. It turns the
 * answer into a DorlebexBid or a KPError for the BidCallbackAdapter. A JSON object in the result
 * becomes a bid built from its id and rtb_response fields. Any other data means no offer, and a
 * failed request means LOAD_FAILED. One shared instance serves all callers.
 */
package net.dorlebex.rtb

import android.app.Activity
import com.dorlebex.sdk.api.server_connect.ApiResultCallback
import com.dorlebex.sdk.api.server_connect.ResultData
import com.dorlebex.sdk.api.server_connect.SdkAPIManager
import com.kpadplayer.sdk.KPError
import com.kpadplayer.sdk.ads.AdType
import org.json.JSONObject

/**
 * Asks the Dorlebex server for bids.
 */
class DorlebexBidLoader private constructor() {

    /**
     * A bid for this instance and ad type; the outcome comes on the main thread.
     */
    fun requestBid(activity: Activity, instanceId: String, adType: AdType, callback: BidCallbackAdapter) {
        // The type goes as lowercase text: AdType.Rewarded is sent as "rewarded", Banner as
        // "banner".
        SdkAPIManager.getSdkApiInstance(activity).getBid(instanceId, adType.name.lowercase(), object : ApiResultCallback<JSONObject> {
            override fun onServerResult(resultData: ResultData<*>) {
                val bid = resultData.data
                if (bid is JSONObject) {
                    // getString needs both fields: org.json throws JSONException when one is
                    // absent rather than returning a default.
                    callback.onBidLoaded(DorlebexBid(bid.getString("id"), bid.getString("rtb_response")))
                } else {
                    // The message is the response status's error code when there is one, else "No
                    // bid"; the code is NO_OFFERS either way.
                    callback.onBidFailed(KPError(KPError.NO_OFFERS, resultData.responseStatus?.errorCode ?: "No bid"))
                }
            }

            override fun onFailed() {
                callback.onBidFailed(KPError(KPError.LOAD_FAILED, "The bid request failed"))
            }
        })
    }

    companion object {
        private val instance = DorlebexBidLoader()

        @JvmStatic
        fun getInstance(): DorlebexBidLoader = instance
    }
}
