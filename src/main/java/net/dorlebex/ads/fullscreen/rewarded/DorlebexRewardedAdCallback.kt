/*
 * Events of a rewarded ad from DorlebexRewardedAdLoader; every call but onAdFailedToLoad names the
 * ad, and onAdImpression follows onAdShown.
 */
package net.dorlebex.ads.fullscreen.rewarded

import net.dorlebex.sdk.DorlebexError

interface DorlebexRewardedAdCallback {
    fun onAdLoaded(ad: DorlebexRewardedAd)
    fun onAdFailedToLoad(error: DorlebexError)
    fun onAdShown(ad: DorlebexRewardedAd)
    fun onAdFailedToShow(ad: DorlebexRewardedAd, error: DorlebexError)
    fun onAdImpression(ad: DorlebexRewardedAd)
    fun onAdClosed(ad: DorlebexRewardedAd)
    fun onRewardReceived(ad: DorlebexRewardedAd)
}
