package com.dratevex;

import android.app.Application;
import android.provider.Settings;

import com.dratevex.entity.Toyx;
import com.dratevex.stub.ToyPlatformStub;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the stand-in of stubs/ once a JVM, points dratevex.uri at it and initializes the library
 * as an app does.
 */
public class TestApp {
	/** Version 2, customer 7, type 2. */
	public static final String KNIGHT = "NDMABwACAAAAAQAAAAAAAQ";
	/** Version 2, customer 7, type 3. */
	public static final String DRAGON = "NDMABwADAAAAAgAAAAAAAg";
	/** Version 1. */
	public static final String CAR = "NCgAAAAAAAAAAwAAAAAAAw";
	public static ToyPlatformStub server;

	public static void initialize(DrateVexContext settings) throws Exception {
		// The server is static: it starts once per JVM and is never stopped. Later calls only
		// reset the device id and settings.
		if (server == null) {
			server = ToyPlatformStub.start(0);
			System.setProperty("dratevex.uri", server.uri());
		}
		Application app = RuntimeEnvironment.getApplication();
		// The same device id every time keeps the sessions already opened on the server valid.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "test-device");
		Dratevex.initialize(app, settings, ToyPlatformStub.API_KEY, "test-secret");
	}

	/** Opens a session as an app does, and gives its toyx. */
	public static Toyx openSession(String id) throws Exception {
		Outcome session = new Outcome();
		CreateSessionRequest.CreateSessionInBackground(id, session);
		// A nonzero code means error is set, so this getCode cannot meet a null.
		if (session.await() != 0) throw new AssertionError("no session: " + session.error.getCode());
		return session.toyx;
	}

	/** A toyx holding the data that stubs/toyxs.json gives that id, under the given id. */
	public static Toyx toyx(String dataId, String id) throws Exception {
		// The path is relative, so tests must run from the project root.
		String data = new String(Files.readAllBytes(Paths.get("stubs/toyxs.json")), StandardCharsets.UTF_8);
		// The data comes from dataId but the toyx gets id, so one entry can fill toyxs A, B, C.
		Toyx toyx = new Toyx(id);
		toyx.fromInfoJson(new JSONObject(data).getJSONObject(dataId).toString());
		return toyx;
	}
}
