/*
 * A placement registers this callback with UniquePlacementHelper, which calls it from
 * notifyInterstitialClose.
 */
package com.dorlebex.sdk.api.general.UniquePlacement;

/**
 * Told when a placement's ad activity has closed.
 */
public interface UniqueInterstitialListener {

    void onInterstitialClose();
}
