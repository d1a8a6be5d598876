/*
 * Exposes the rtb package's BidCallbackAdapter under the interstitial package.
 */
package net.dorlebex.ads.fullscreen.interstial

typealias BidCallbackAdapter = net.dorlebex.rtb.BidCallbackAdapter
