package com.dratevex.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import java.security.MessageDigest;

/**
 * Holds what the SDK keeps of the app: its context, the device id and the api keys.
 */
public class AppData {

	private static Context context;
	private static String deviceId;
	private static String apiKey;
	private static String secretKey;

	/**
	 * Keeps the context for GetContext and returns the device's ANDROID_ID.
	 */
	public static String obtainDeviceId(Context appContext) {
		// isOnline and GetContext read this field, so obtainDeviceId must run before either is
		// called.
		context = appContext;
		deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return deviceId;
	}

	public static Context GetContext() {
		return context;
	}

	public static String getApiKey() {
		return apiKey;
	}

	public static void setApiKey(String key) {
		apiKey = key;
	}

	public static String getSecretKey() {
		return secretKey;
	}

	public static void setSecretKey(String key) {
		secretKey = key;
	}

	/**
	 * The hex SHA-1 of the device id, sent with every request.
	 */
	public static String GetHashedDeviceIdSHA1() {
		try {
			// A null deviceId throws inside the try, so the method returns null.
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(deviceId.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			// "%02x" keeps leading zeros, so each byte gives two characters. The 20-byte SHA-1
			// gives 40 hex characters.
			for (byte b : digest) hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (Exception e) {
			DratevexLog.error("AppData: SHA-1 error " + e);
			return null;
		}
	}

	public static boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// Null when no network is active, which counts as offline.
		return netInfo != null && netInfo.isConnected();
	}
}
