/*
 * Holds a bid's id and rtbResponse and lets processLoadFromBid succeed at most once. The first
 * call on a bid with a response marks it started. Any later call, or any call on an empty
 * response, fails with BID_NOT_LOADABLE.
 */
package net.dorlebex.rtb

import com.kpadplayer.sdk.KPError

/**
 * A bid from the Dorlebex server: its id and the response that carries its ad. A bid loads once.
 */
class DorlebexBid(val id: String, val rtbResponse: String) {

    private var isLoadStarted = false

    /**
     * Takes the bid for a load: a failure when it has no ad or was loaded before.
     */
    @Synchronized
    fun processLoadFromBid(): Result<Unit> {
        // Checked first, so an empty bid is refused without being marked started.
        if (rtbResponse.isEmpty()) {
            return Result.failure(KPError(KPError.BID_NOT_LOADABLE, "The bid carries no ad"))
        }
        if (isLoadStarted) {
            return Result.failure(KPError(KPError.BID_NOT_LOADABLE, "The bid was loaded before"))
        }
        // Set under the object's lock, so of two concurrent calls only one gets success.
        isLoadStarted = true
        return Result.success(Unit)
    }
}
