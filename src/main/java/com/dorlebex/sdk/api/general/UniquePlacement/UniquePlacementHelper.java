/*
 * Gives each placement a random id and passes the close of its ad activity to the single listener
 * registered.
 */
package com.dorlebex.sdk.api.general.UniquePlacement;

import java.util.UUID;

/**
 * A placement's unique id, which tags its events and names it to its ad activity, and the
 * placement's own listener for the close of that activity.
 */
public class UniquePlacementHelper {

    /**
     * Fixed for the helper's life; each new helper draws a fresh random UUID.
     */
    private final String mUniqueId = UUID.randomUUID().toString();
    private UniqueInterstitialListener mInternalInterstitialListener;

    public String getUniqueId() {
        return mUniqueId;
    }

    public void setInternalInterstitialListener(UniqueInterstitialListener listener) {
        mInternalInterstitialListener = listener;
    }

    public void notifyInterstitialClose() {
        // A close with no listener set is dropped; setting a new listener replaces the old one.
        if (mInternalInterstitialListener != null) {
            mInternalInterstitialListener.onInterstitialClose();
        }
    }
}
