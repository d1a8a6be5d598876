/*
 * DorlebexBidLoader sends these names, lowercased, as the bid request's ad type.
 */
package com.kpadplayer.sdk.ads

enum class AdType {
    Interstitial,
    Rewarded,
    Banner
}
