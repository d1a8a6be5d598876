/*
 * One Robolectric test drives the game. It builds the activity through setup and drains the main
 * looper so posted start-up work runs. Then it sets consent and shows each ad kind only if it is
 * available, draining the looper after each. Finally it pauses, stops and destroys the activity,
 * so the game's teardown runs too.
 */
package com.belritia.dogsim;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belritia.extra.ads.AdWaterfall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's start under Robolectric, its host here: DogSim through its activity lifecycle, with
 * logcat on the terminal. After the start it does the game engine's part of the ads: consent, then
 * an interstitial and a rewarded video once available. Not part of the test run (README).
 */
@RunWith(RobolectricTestRunner.class)
public class DogSimStart {

	@Test
	public void start() {
		// Robolectric keeps Log output in memory unless a stream is set.
		ShadowLog.stream = System.out;
		ActivityController<DogSim> game = Robolectric.buildActivity(DogSim.class).setup();
		// Robolectric's main looper runs posted work only when idled, so without this the SDKs'
		// start-up callbacks would not have run before setGDPR.
		shadowOf(Looper.getMainLooper()).idle();
		AdWaterfall.setGDPR();
		if (AdWaterfall.isInterstitialAvailable()) {
			AdWaterfall.showInterstitial();
		}
		// Lets the interstitial's posted work run before the rewarded video is checked.
		shadowOf(Looper.getMainLooper()).idle();
		if (AdWaterfall.isRewardedVideoAvailable()) {
			AdWaterfall.showRewardedVideo();
		}
		shadowOf(Looper.getMainLooper()).idle();
		// Runs the game's own pause, stop and destroy code, in that order.
		game.pause().stop().destroy();
	}
}
