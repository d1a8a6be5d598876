/*
 * Exposes the rtb package's BidCallbackAdapter under the banner package.
 */
package net.dorlebex.ads.banner

typealias BidCallbackAdapter = net.dorlebex.rtb.BidCallbackAdapter
