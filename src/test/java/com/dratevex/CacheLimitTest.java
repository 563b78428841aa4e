package com.dratevex;

import static org.junit.Assert.assertEquals;

import com.dratevex.entity.Toyx;
import com.dratevex.utils.CacheManager;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Alone in its JVM: CacheManager keeps its entries as long as the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheLimitTest {

	@Test
	public void pastTheLimitDropsTheOldestExpiredElseCleanElseDirtyButNotTheOneSaved() throws Exception {
		TestApp.initialize(new DrateVexContext());
		CacheManager cache = CacheManager.getInstance();
		TestApp.toyx(TestApp.KNIGHT, "A").saveEventually();
		// One toyx's cache file, measured so limits can be set in toyx sizes. A size of 1000 gives
		// a limit of 2500, which holds two toyxs and not three.
		long size = new File(RuntimeEnvironment.getApplication().getFilesDir(), "A").length();

		// Three toyxs pass the limit, two don't; a toyx expires after a second.
		TestApp.initialize(new DrateVexContext(1, size * 5 / 2, 0, 0, 0));
		// 1100 ms passes the one-second live time, so A has expired before B and C are saved.
		Thread.sleep(1100);
		cache.SaveToyxData(TestApp.toyx(TestApp.KNIGHT, "B"));
		cache.SaveToyxData(TestApp.toyx(TestApp.KNIGHT, "C"));
		assertCached("BC", "A");

		// Nothing expires now: the oldest clean goes before an older dirty one.
		TestApp.initialize(new DrateVexContext(0, size * 5 / 2, 0, 0, 0));
		cache.SetDirty("B", true);
		cache.SaveToyxData(TestApp.toyx(TestApp.KNIGHT, "D"));
		assertCached("BD", "C");

		// All dirty but E, which is being saved: the oldest dirty goes.
		cache.SetDirty("D", true);
		// E is written by its own save, so E counts toward the limit but cannot be the one
		// dropped.
		TestApp.toyx(TestApp.KNIGHT, "E").saveEventually();
		assertCached("DE", "B");
	}

	/**
	 * GetFromCache throws for an id it does not hold, which counts as not cached.
	 */
	private static void assertCached(String kept, String dropped) {
		for (char id : (kept + dropped).toCharArray()) {
			boolean cached;
			try {
				cached = Toyx.GetFromCache(String.valueOf(id)) != null;
			} catch (DratevexException e) {
				cached = false;
			}
			assertEquals("toyx " + id + " cached", kept.indexOf(id) >= 0, cached);
		}
	}
}
