/*
 * The example: plays an app against the stand-in server of stubs/ on the Android host
 * (Robolectric), once through the main flow, and prints each result or error code.
 * Run it with: mvn -B test -Dtest=ToyxExample
 */
package com.dratevex.example;

import android.app.Application;
import android.provider.Settings;

import com.dratevex.CreateSessionRequest;
import com.dratevex.Dratevex;
import com.dratevex.Outcome;
import com.dratevex.RedemptionRequest;
import com.dratevex.ToyxQuery;
import com.dratevex.stub.ToyPlatformStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Robolectric runner gives Application, Settings and the other Android classes a host-side
 * implementation, so this example runs under mvn test.
 */
@RunWith(RobolectricTestRunner.class)
public class ToyxExample {
	private static final String TOYX_ID = "NDMABwACAAAAAQAAAAAAAQ";

	@Test
	public void run() throws Exception {
		// Port 0 lets the system pick a free port; uri() then reports the port actually bound.
		ToyPlatformStub server = ToyPlatformStub.start(0);
		System.setProperty("dratevex.uri", server.uri());
		Application app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "example-device");
		// The api key must equal ToyPlatformStub.API_KEY, or every request is refused with
		// INVALID_API_KEY.
		Dratevex.initialize(app, ToyPlatformStub.API_KEY, "example-secret");

		Outcome session = new Outcome();
		CreateSessionRequest.CreateSessionInBackground(TOYX_ID, session);
		System.out.println("open a session: error " + session.await());

		Outcome fetched = new Outcome();
		ToyxQuery.GetInBackground(TOYX_ID, fetched);
		System.out.println("get the toyx: error " + fetched.await() + "\n" + fetched.toyx);

		System.out.println("level: " + fetched.toyx.getInt("level"));
		// increment only changes the local copy; saveInBackground then uploads it, and of() makes
		// the Outcome record this toyx.
		fetched.toyx.increment("level");
		Outcome saved = new Outcome();
		fetched.toyx.saveInBackground(saved.of(fetched.toyx));
		System.out.println("save level " + fetched.toyx.getInt("level") + ": error " + saved.await());

		Outcome cached = new Outcome();
		ToyxQuery.GetIfNeededInBackground(TOYX_ID, cached);
		System.out.println("get if needed: error " + cached.await() + ", level " + cached.toyx.getInt("level"));

		Outcome redeemed = new Outcome();
		RedemptionRequest.RedeemInBackground(TOYX_ID, redeemed);
		System.out.println("redeem: error " + redeemed.await() + ", level on the server " + redeemed.toyx.getInt("level"));

		Outcome again = new Outcome();
		RedemptionRequest.RedeemInBackground(TOYX_ID, again);
		System.out.println("redeem again: error " + again.await());
		server.stop();
	}
}
