package com.belritia.dogsim;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's start under Robolectric, its host here: DogSim through its activity lifecycle, with
 * logcat on the terminal. Not part of the test run (README).
 */
@RunWith(RobolectricTestRunner.class)
public class DogSimStart {

	@Test
	public void start() {
		ShadowLog.stream = System.out;
		Robolectric.buildActivity(DogSim.class).setup().pause().stop().destroy();
	}
}
