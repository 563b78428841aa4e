/*
 * Checks that Dratevex.initialize keeps the device id and both keys. It checks that settings of 0
 * or less fall back to their defaults and that positive settings are kept. It also checks that
 * DratevexLog writes only the messages the set level allows, under the tag DRATEVEX_LOG.
 */
package com.dratevex;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.provider.Settings;

import com.dratevex.utils.DratevexLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DratevexTest {

	@Test
	public void initializeKeepsDeviceKeysAndSettings() {
		Application app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-42");
		// Without a DrateVexContext, the log level is expected to be errors only.
		Dratevex.initialize(app, "key", "secret-key");
		assertEquals("device-42", Dratevex.GetDeviceId());
		assertEquals("key", Dratevex.GetApiKey());
		assertEquals("secret-key", Dratevex.GetSecretKey());
		assertEquals(DrateVexContext.DrateVexErrorLog, Dratevex.GetLogLevel());

		// 0 or less picks each default; an unknown log level turns logging off.
		Dratevex.initialize(app, new DrateVexContext(0, -1, 0, -5, 9), "key", "secret-key");
		// Both 0 and -1 fall back to the same defaults, so any value of 0 or less does.
		assertEquals(7200, Dratevex.GetMaxCacheLiveTime());
		assertEquals(12328960L, Dratevex.GetMaxCacheSize());
		assertEquals(120, Dratevex.GetCacheSyncInterval());
		assertEquals(30000, Dratevex.GetRequestTimeOut());
		assertEquals(DrateVexContext.DrateVexNoLog, Dratevex.GetLogLevel());
		// Every value here is positive, so each is expected back exactly as given.
		Dratevex.initialize(app, new DrateVexContext(60, 1000, 5, 2000, DrateVexContext.DrateVexInfoLog), "key", "secret-key");
		assertEquals(60, Dratevex.GetMaxCacheLiveTime());
		assertEquals(1000L, Dratevex.GetMaxCacheSize());
		assertEquals(5, Dratevex.GetCacheSyncInterval());
		assertEquals(2000, Dratevex.GetRequestTimeOut());
		assertEquals(DrateVexContext.DrateVexInfoLog, Dratevex.GetLogLevel());
	}

	@Test
	public void logsAtTheLevelSet() throws Exception {
		// Zeros take the defaults; only the log level is set, to info.
		TestApp.initialize(new DrateVexContext(0, 0, 0, 0, DrateVexContext.DrateVexInfoLog));
		assertLogs("info error");
		Dratevex.SetLogLevel(DrateVexContext.DrateVexErrorLog);
		assertLogs("error");
		Dratevex.SetLogLevel(DrateVexContext.DrateVexNoLog);
		assertLogs("");
		// 7 is not one of the level constants and, like DrateVexNoLog, logs nothing.
		Dratevex.SetLogLevel(7);
		assertLogs("");
	}

	/**
	 * Clears Robolectric's captured log first, so only these two messages are compared, in order
	 * and joined by single spaces.
	 */
	private static void assertLogs(String logged) {
		ShadowLog.clear();
		DratevexLog.info("info");
		DratevexLog.error("error");
		StringBuilder messages = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DRATEVEX_LOG"))
			messages.append(messages.length() > 0 ? " " : "").append(item.msg);
		assertEquals(logged, messages.toString());
	}
}
