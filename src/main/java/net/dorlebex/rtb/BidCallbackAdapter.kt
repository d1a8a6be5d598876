/*
 * Passes a bid to onBidSuccess unchanged and a KPError to onBidFailure as a DorlebexError with the
 * same code and message.
 */
package net.dorlebex.rtb

import com.kpadplayer.sdk.KPError
import net.dorlebex.sdk.DorlebexError

/**
 * Hands a bid request's outcome to the app's DorlebexBidCallback, an error as a DorlebexError.
 */
class BidCallbackAdapter(private val callback: DorlebexBidCallback) {

    fun onBidLoaded(bid: DorlebexBid) {
        callback.onBidSuccess(bid)
    }

    fun onBidFailed(error: KPError) {
        callback.onBidFailure(DorlebexError(error.code, error.message))
    }
}
