/*
 * Sets up the game's Activity. onCreate keeps the running instance in a static field, then runs
 * the save-restoring step and the ad waterfall setup in that order. Static helpers log under one
 * tag and record rewards.
 */
package com.belritia.dogsim;

import android.app.Activity;
import android.os.Bundle;

import com.belritia.extra.ads.AdWaterfall;
import com.sellerel.SavesRestoringPortable;

/**
 * The game's Activity and the program's start. The game engine itself is not part of this
 * project: what it hands the ad and save code lives here.
 */
public class DogSim extends Activity {

	private static final String TAG = "DogSim";

	// the running Activity, handed to the ad SDKs
	public static Activity oThis;
	// consent and child flags that the game sets
	public static boolean bGdpr;
	public static boolean bChild;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned first, so oThis already holds this Activity when the save and ad setup below
		// run.
		oThis = this;
		SavesRestoringPortable.DoSmth(this);
		AdWaterfall.setup();
	}

	public static void Log(String message) {
		android.util.Log.i(TAG, message);
	}

	// a rewarded ad was earned; the game engine that grants it is not part of this project
	public static void onUserReward(boolean skipped) {
		// Only logs the flag here; nothing is granted in this class.
		Log("onUserReward skipped=" + skipped);
	}
}
