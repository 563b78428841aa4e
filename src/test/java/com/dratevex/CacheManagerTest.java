package com.dratevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.dratevex.entity.Toyx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {

	static final String INFO = "{\"modelsnapshot\": {\"environment\": \"test\", \"time\": 1700000000000,"
			+ " \"model\": {\"id\": 7, \"name\": \"Robot\", \"description\": \"A robot\", \"creationtime\": 1600000000000,"
			+ " \"company\": {\"id\": 3, \"name\": \"Toys Inc\"}}},"
			+ " \"toyxattributes\": [{\"name\": \"level\", \"value\": \"4\"}]}";

	@Test
	public void savedToyxIsReadBackFromTheEncryptedCache() throws Exception {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
		Dratevex.initialize(RuntimeEnvironment.getApplication(), "api-key", "secret-key");
		Toyx toyx = new Toyx("NDMAAQACtoy");
		toyx.fromInfoJson(INFO);
		toyx.saveEventually();

		Toyx cached = Toyx.GetFromCache("NDMAAQACtoy");
		assertEquals(4, cached.getInt("level"));
		assertTrue(cached.toString().contains("Toys Inc"));
		assertFalse(new String(java.nio.file.Files.readAllBytes(new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "NDMAAQACtoy").toPath()), "ISO-8859-1").contains("level"));
	}
}
