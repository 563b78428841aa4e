package com.dratevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dratevex.entity.Toyx;
import com.dratevex.utils.CacheManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Alone in its JVM: UploadManager's Handler is posted once, on the first test's main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadManagerTest {

	@Test
	public void savedEventuallyIsUploadedAtTheSyncInterval() throws Exception {
		// A sync interval of 500 means the upload runs after 500 ms of main-looper time.
		TestApp.initialize(new DrateVexContext(0, 0, 500, 0, 0));
		Toyx toyx = TestApp.openSession(TestApp.KNIGHT);
		int coins = toyx.getInt("coins");
		toyx.increment("coins", 5);
		toyx.saveEventually();
		assertTrue(Toyx.GetFromCache(TestApp.KNIGHT).isDirty());
		// As after a restart: a new CacheManager reads the dirty mark from its metadata file.
		assertTrue(new CacheManager() {}.IsDirty(TestApp.KNIGHT));

		// Robolectric's main looper only moves on through idleFor, so at 499 ms nothing is
		// uploaded yet. The next 1 ms reaches 500 and the upload runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
		assertTrue(toyx.isDirty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertFalse(toyx.isDirty());
		// AsyncTask runs one task at a time, so this fetch follows the upload.
		Outcome fetched = new Outcome();
		ToyxQuery.GetInBackground(TestApp.KNIGHT, fetched);
		assertEquals(0, fetched.await());
		// coins + 5 on the server shows the upload reached it.
		assertEquals(coins + 5, fetched.toyx.getInt("coins"));
	}
}
