/*
 * The app's side of a bid request, reached through BidCallbackAdapter.
 */
package net.dorlebex.rtb

import net.dorlebex.sdk.DorlebexError

interface DorlebexBidCallback {
    fun onBidSuccess(bid: DorlebexBid)
    fun onBidFailure(error: DorlebexError)
}
