/*
 * Saves a toyx into the local cache through saveEventually, with no request made. It then reads
 * the toyx back and expects its values and a dirty mark. It also expects that the file on disk
 * does not hold the company name as plain text.
 */
package com.dratevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dratevex.entity.Toyx;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {

	@Test
	public void savedToyxIsReadBackFromTheEncryptedCache() throws Exception {
		TestApp.initialize(new DrateVexContext());
		TestApp.toyx(TestApp.KNIGHT, TestApp.KNIGHT).saveEventually();

		Toyx cached = Toyx.GetFromCache(TestApp.KNIGHT);
		assertEquals(4, cached.getInt("level"));
		assertTrue(cached.toString().contains("Tin Toys Ltd"));
		assertTrue(cached.isDirty());
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), TestApp.KNIGHT);
		// ISO-8859-1 maps each byte to one char, so any bytes convert and any plain-text name
		// would show.
		assertFalse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1).contains("Tin Toys"));
	}
}
