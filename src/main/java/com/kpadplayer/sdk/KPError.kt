/*
 * A Throwable that carries a numeric code; the companion's codes 1 to 5 are reused unchanged by
 * DorlebexError.
 */
package com.kpadplayer.sdk

/**
 * An error of the newer API: its code tells what went wrong.
 */
class KPError(val code: Int, override val message: String?) : Throwable(message) {

    companion object {
        const val INIT_FAILED = 1
        const val LOAD_FAILED = 2
        const val NO_OFFERS = 3
        const val NOT_LOADED = 4
        const val BID_NOT_LOADABLE = 5
    }
}
