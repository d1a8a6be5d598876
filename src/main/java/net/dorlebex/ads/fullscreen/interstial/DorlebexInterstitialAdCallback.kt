/*
 * Events of an interstitial from DorlebexInterstitialAdLoader; every call but onAdFailedToLoad
 * names the ad, and the loader calls onAdImpression right after onAdShown.
 */
package net.dorlebex.ads.fullscreen.interstial

import net.dorlebex.sdk.DorlebexError

interface DorlebexInterstitialAdCallback {
    fun onAdLoaded(ad: DorlebexInterstitialAd)
    fun onAdFailedToLoad(error: DorlebexError)
    fun onAdShown(ad: DorlebexInterstitialAd)
    fun onAdFailedToShow(ad: DorlebexInterstitialAd, error: DorlebexError)
    fun onAdImpression(ad: DorlebexInterstitialAd)
    fun onAdClosed(ad: DorlebexInterstitialAd)
}
