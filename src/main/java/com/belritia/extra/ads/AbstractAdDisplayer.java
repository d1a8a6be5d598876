/*
 * Declares the operations each ad network must provide (setup, consent, availability checks,
 * showing ads) and a shared accessor for the current activity.
 */
package com.belritia.extra.ads;

import android.app.Activity;

abstract class AbstractAdDisplayer {

	public abstract void displayInterstitial();
	public abstract void displayRewarded();

	public abstract boolean isInterstitialAvailable();
	public abstract boolean isRewardedAvailable();

	public abstract void setGDPR();

	public abstract void setup();

	public final Activity getCurrentActivity() { return AdWaterfall.getCurrentActivity(); }
}
