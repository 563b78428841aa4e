package com.dratevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.dratevex.DAO.CreateDeviceSessionDAO;
import com.dratevex.DAO.RetrieveToyxAttributesDAO;
import com.dratevex.DAO.RetrieveToyxInfoDAO;
import com.dratevex.DAO.UpdateToyxDAO;
import com.dratevex.entity.Toyx;
import com.dratevex.request.SyncRequest;

import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Against the stand-in: sessions are opened on KNIGHT, DRAGON is redeemed, CAR never has a session.
 */
@RunWith(RobolectricTestRunner.class)
public class ToyxRequestsTest {

	@Before
	public void setUp() throws Exception {
		// Re-initializes the library with default settings before each test; the server is started
		// only on the first call.
		TestApp.initialize(new DrateVexContext());
	}

	@Test
	public void createSessionGivesTheToyxAndCachesItClean() throws Exception {
		Outcome session = new Outcome();
		CreateSessionRequest.CreateSessionInBackground(TestApp.KNIGHT, session);
		assertEquals(0, session.await());
		assertTrue(session.toyx.has("level"));
		// A toyx that comes straight from the server is expected in the cache with no pending
		// change.
		assertFalse(Toyx.GetFromCache(TestApp.KNIGHT).isDirty());
	}

	@Test
	public void getInBackgroundFetchesFromTheServerAndCachesClean() throws Exception {
		CreateDeviceSessionDAO.createSession(TestApp.KNIGHT);
		Outcome fetched = new Outcome();
		ToyxQuery.GetInBackground(TestApp.KNIGHT, fetched);
		assertEquals(0, fetched.await());
		assertEquals("Robot Knight", fetched.toyx.getModelSnapshot().getModel().getName());
		assertTrue(fetched.toyx.toString().contains("Tin Toys Ltd"));
		assertFalse(fetched.toyx.isDirty());
		assertEquals(fetched.toyx.toString(), Toyx.GetFromCache(TestApp.KNIGHT).toString());
	}

	@Test
	public void getIfNeededTakesTheCachedCopyElseTheServers() throws Exception {
		CreateDeviceSessionDAO.createSession(TestApp.KNIGHT);
		ToyxTest.assertCode(DratevexException.TOYX_NOT_FOUND, () -> Toyx.GetFromCache(TestApp.KNIGHT));
		Outcome missed = new Outcome();
		ToyxQuery.GetIfNeededInBackground(TestApp.KNIGHT, missed);
		assertEquals(0, missed.await());
		missed.toyx.putString("nickname", "Local");
		missed.toyx.saveEventually();

		// The nickname was only saved locally, never uploaded, so getting it back shows the answer
		// came from the cache; fetchIfNeededInfo is expected to do the same.
		Outcome cached = new Outcome();
		ToyxQuery.GetIfNeededInBackground(TestApp.KNIGHT, cached);
		assertEquals(0, cached.await());
		assertEquals("Local", cached.toyx.getString("nickname"));
		assertEquals("Local", RetrieveToyxInfoDAO.fetchIfNeededInfo(new Toyx(TestApp.KNIGHT)).getString("nickname"));
	}

	@Test
	public void fetchAttributesTakesTheServersValues() throws Exception {
		Toyx toyx = TestApp.openSession(TestApp.KNIGHT);
		int level = toyx.getInt("level");
		// A local change only: the fetch is expected to overwrite it with the server's level.
		toyx.putInt("level", level + 100);
		Outcome attributes = new Outcome();
		RetrieveToyxAttributesDAO.fetchAttributesInBackground(toyx, attributes.of(toyx));
		assertEquals(0, attributes.await());
		assertEquals(level, toyx.getInt("level"));
	}

	@Test
	public void saveUploadsAndAFailedUploadLeavesTheToyxDirty() throws Exception {
		Toyx toyx = TestApp.openSession(TestApp.KNIGHT);
		toyx.increment("level");
		// A non-ASCII nickname checks that the text survives the upload and the read back.
		toyx.putString("nickname", "Sir Bolt \u2694");
		Outcome saved = new Outcome();
		toyx.saveInBackground(saved.of(toyx));
		assertEquals(0, saved.await());
		assertFalse(toyx.isDirty());
		// Reads back through a fresh Toyx, so the check sees the server's values rather than this
		// object's.
		Toyx onServer = RetrieveToyxInfoDAO.fetchInfo(new Toyx(TestApp.KNIGHT));
		assertEquals(toyx.getInt("level"), onServer.getInt("level"));
		assertEquals("Sir Bolt \u2694", onServer.getString("nickname"));
		toyx.putString("nickname", "Sir \u0141ukasz");
		UpdateToyxDAO.updateToyx(toyx);
		assertEquals("Sir \u0141ukasz", RetrieveToyxInfoDAO.fetchInfo(new Toyx(TestApp.KNIGHT)).getString("nickname"));

		// From here on, Robolectric's ConnectivityManager reports no active network.
		goOffline();
		Outcome failed = new Outcome();
		toyx.save(failed.of(toyx));
		assertEquals(DratevexException.DRATEVEX_NETWORK_ERROR, failed.await());
		// The failed upload is expected to leave the cached copy dirty.
		assertTrue(Toyx.GetFromCache(TestApp.KNIGHT).isDirty());
	}

	@Test
	public void redeemCachesTheToyxAndASecondRedeemIsRefused() throws Exception {
		Outcome redeemed = new Outcome();
		RedemptionRequest.RedeemInBackground(TestApp.DRAGON, redeemed);
		assertEquals(0, redeemed.await());
		assertEquals("Ember", Toyx.GetFromCache(TestApp.DRAGON).getString("name"));

		Outcome again = new Outcome();
		RedemptionRequest.RedeemInBackground(TestApp.DRAGON, again);
		assertEquals(DratevexException.ALREADY_REDEEMED, again.await());
	}

	@Test
	public void errorsReachTheCallerAsTheirCodes() throws Exception {
		Outcome noSession = new Outcome();
		ToyxQuery.GetInBackground(TestApp.CAR, noSession);
		assertEquals(DratevexException.NO_DEVICE_SESSION, noSession.await());
		Outcome notFound = new Outcome();
		CreateSessionRequest.CreateSessionInBackground("NDMAAAAAAAAAAAAAAAAAAA", notFound);
		assertEquals(DratevexException.TOYX_NOT_FOUND, notFound.await());
		assertFalse(notFound.toyx.isDataAvailable());

		// An answer that is no error object, and a server that isn't there.
		String elsewhere = TestApp.server.uri().replace("/v0_9/", "/other/");
		ToyxTest.assertCode(22, () -> new SyncRequest().execute(elsewhere, "", 2, TestApp.CAR));
		int port;
		// Binding port 0 and closing the socket at once leaves a free port nobody listens on, so
		// the connection is refused and code 20 is expected.
		try (ServerSocket closed = new ServerSocket(0)) {
			port = closed.getLocalPort();
		}
		String nowhere = "http://127.0.0.1:" + port + "/v0_9/";
		ToyxTest.assertCode(20, () -> new SyncRequest().execute(nowhere, "", 2, TestApp.CAR));

		goOffline();
		Outcome offline = new Outcome();
		ToyxQuery.GetInBackground(TestApp.KNIGHT, offline);
		assertEquals(DratevexException.DRATEVEX_NETWORK_ERROR, offline.await());
		// Offline, the synchronous update is expected to throw code 21 rather than go through a
		// callback.
		ToyxTest.assertCode(21, () -> UpdateToyxDAO.updateToyx(TestApp.toyx(TestApp.KNIGHT, TestApp.KNIGHT)));
	}

	@Test
	public void serverErrorNamesMapToTheirCodes() {
		// The name is matched without regard to case. NO_ERROR gives OK even with status 400. With
		// status -1, only the timeout name is expected to give DRATEVEX_TIMEOUT, and NO_ERROR
		// gives SERVER_ERROR.
		assertEquals(DratevexException.ALREADY_REDEEMED, DratevexException.getErrorCodeForStatusResponse(409, "already_redeemed"));
		assertEquals(DratevexException.OK, DratevexException.getErrorCodeForStatusResponse(400, "NO_ERROR"));
		assertEquals(DratevexException.SERVER_ERROR, DratevexException.getErrorCodeForStatusResponse(500, "SOMETHING_ELSE"));
		assertEquals(DratevexException.DRATEVEX_TIMEOUT, DratevexException.getErrorCodeForStatusResponse(-1, "SocketTimeoutException"));
		assertEquals(DratevexException.SERVER_ERROR, DratevexException.getErrorCodeForStatusResponse(-1, "NO_ERROR"));
	}

	private static void goOffline() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
	}
}
