/*
 * Exercises Toyx's typed attribute reads and writes on a toyx filled from stubs/toyxs.json,
 * without any request to the server. It also checks the error codes for a toyx with no data, an
 * unknown name and a wrong type. It checks how the ids in TestApp give their code version, type
 * and customer. assertCode is shared with ToyxRequestsTest to expect a DratevexException with a
 * given code.
 */
package com.dratevex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dratevex.entity.Toyx;

import java.util.Arrays;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToyxTest {
	private Toyx toyx;

	@Before
	public void setUp() throws Exception {
		TestApp.initialize(new DrateVexContext());
		// The same data id and toyx id, so this is a toyx with KNIGHT's data, built locally.
		toyx = TestApp.toyx(TestApp.KNIGHT, TestApp.KNIGHT);
	}

	@Test
	public void typedAttributesAreReadAndChanged() throws Exception {
		assertEquals(4, toyx.getInt("level"));
		assertEquals(120L, toyx.getLong("coins"));
		assertEquals(2.5, toyx.getDouble("speed"), 0);
		assertEquals(2.5, toyx.getNumber("speed").doubleValue(), 0);
		assertEquals("Sir Bolt", toyx.getString("nickname"));
		assertEquals(new Date(1767225600000L), toyx.getDate("lastplayed"));
		assertTrue(toyx.has("level") && toyx.containsAttr("coins") && !toyx.has("colour"));
		// Expected in sorted order of name.
		assertEquals("[coins, lastplayed, level, nickname, speed]", toyx.attrNameSet().toString());

		toyx.increment("level");
		toyx.increment("level", 3);
		// 4 + 1 + 3 = 8.
		assertEquals(8, toyx.getInt("level"));
		toyx.increment("speed", 0.5);
		assertEquals(3.0, toyx.getDouble("speed"), 0);
		// A put of another type on an existing name replaces both the value and its type.
		toyx.putBoolean("nickname", true);
		assertTrue(toyx.getBoolean("nickname"));
		toyx.putDate("lastplayed", new Date(1767225600999L));
		// Only whole seconds are kept: 1767225600999 ms is stored as the string "1767225600", so
		// the 999 ms is lost.
		assertEquals("1767225600", toyx.get("lastplayed"));
		toyx.putByte("nickname", new byte[] { 0, 1, (byte) 255 });
		// The byte 255 is -1 in Java and is expected to survive the round trip.
		assertArrayEquals(new byte[] { 0, 1, (byte) 255 }, toyx.getByte("nickname"));
		toyx.putJSONArray("nickname", new JSONArray(Arrays.asList(1, 2)));
		assertEquals(2, toyx.getJSONArray("nickname").length());
		toyx.putJSONObject("nickname", new JSONObject().put("k", "v"));
		assertEquals("v", toyx.getJSONObject("nickname").getString("k"));
		toyx.putNumber("coins", 7L);
		// 2^40 does not fit in an int, so it is read back with getLong.
		toyx.putLong("level", 1L << 40);
		assertEquals(1L << 40, toyx.getLong("level"));
		assertTrue(toyx.toString().contains("coins: 7"));
	}

	@Test
	public void noDataUnknownNameAndWrongTypeGiveTheirCodes() throws Exception {
		// A Toyx built from its id alone has no data, so reads give 23.
		assertCode(23, () -> new Toyx(TestApp.KNIGHT).getInt("level"));
		assertCode(23, () -> new Toyx(TestApp.KNIGHT).attrNameSet());
		assertCode(24, () -> toyx.getString("colour"));
		// put only overwrites a name that exists
		assertCode(24, () -> toyx.putInt("colour", 1));
		assertFalse(toyx.has("colour"));
		assertCode(25, () -> toyx.getInt("nickname"));
		assertCode(25, () -> toyx.getBoolean("nickname"));
		assertCode(25, () -> toyx.getJSONObject("nickname"));
		assertCode(25, () -> toyx.increment("nickname"));
		// an int incremented by a double is a double from then on
		toyx.increment("level", 1.0);
		// 4 + 1.0 gives the double 5.0, stored as "5.0", which getInt then refuses with 25.
		assertEquals("5.0", toyx.get("level"));
		assertCode(25, () -> toyx.getInt("level"));
		// fromInfoJson and fromAttributeJson return the error instead of throwing it.
		assertEquals(22, toyx.fromInfoJson("{\"modelsnapshot\": {}}").getCode());
		assertEquals(22, toyx.fromAttributeJson("not json").getCode());
	}

	@Test
	public void toyxIdsGiveTheirVersionTypeAndCustomer() {
		// The expected values follow TestApp's comments on these ids.
		assertEquals(Toyx.CODE_VERSION_2, Toyx.GetCodeVersion(TestApp.DRAGON));
		assertEquals(3, Toyx.GetTypeID(TestApp.DRAGON));
		assertEquals(7, Toyx.GetCustomerID(TestApp.DRAGON));
		assertEquals(Toyx.CODE_VERSION_1, Toyx.GetCodeVersion(TestApp.CAR));
		assertEquals(0, Toyx.GetTypeID(TestApp.CAR));
		assertEquals(0, Toyx.GetCustomerID(TestApp.CAR));
		assertEquals(Toyx.CODE_VERSION_UNKNOW, Toyx.GetCodeVersion("AAAAAAAA"));
	}

	interface Call {
		void run() throws Exception;
	}

	/**
	 * Fails if the call returns normally. A DratevexException with any other code fails the
	 * comparison, and any other exception propagates to the test.
	 */
	static void assertCode(int code, Call call) throws Exception {
		try {
			call.run();
			fail("no error " + code);
		} catch (DratevexException e) {
			assertEquals(code, e.getCode());
		}
	}
}
