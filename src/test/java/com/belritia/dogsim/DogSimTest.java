/*
 * Checks the game's first start. Setting up the DogSim activity must store it in the static
 * DogSim.oThis. It must also write slot1.dat under the app's external data folder with the bundled
 * contents. After the file is deleted, a second setup must not write it again.
 */
package com.belritia.dogsim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DogSimTest {

	@Test
	public void firstStartRestoresTheBundledSaveAndLaterStartsNothing() throws Exception {
		DogSim game = Robolectric.buildActivity(DogSim.class).setup().get();
		assertEquals(game, DogSim.oThis);
		File save = new File(Environment.getExternalStorageDirectory(),
				"Android/data/" + game.getPackageName() + "/saves/slot1.dat");
		// The whole file is read as UTF-8 and compared exactly, so any extra byte or line break
		// fails.
		assertEquals("level=3\ncoins=120\n", new String(Files.readAllBytes(save.toPath()), "UTF-8"));

		save.delete();
		Robolectric.buildActivity(DogSim.class).setup();
		// Only the file was removed, so whatever makes the second start skip the restore lies
		// outside it.
		assertFalse(save.exists());
	}
}
