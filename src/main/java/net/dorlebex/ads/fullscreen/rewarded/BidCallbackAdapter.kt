/*
 * Exposes the rtb package's BidCallbackAdapter under the rewarded package.
 */
package net.dorlebex.ads.fullscreen.rewarded

typealias BidCallbackAdapter = net.dorlebex.rtb.BidCallbackAdapter
