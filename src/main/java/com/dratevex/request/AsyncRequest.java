/*
 * Sends one OAuth-signed HTTP request per task to the toyx service and reports the outcome to a
 * RequestCallback. doInBackground takes five positional arguments: base URI, request body, request
 * type code, toyx id and callback. It checks connectivity, builds an Apache HTTP client with
 * timeouts from Dratevex and an OAuth consumer from the app's key and secret, and appends a path
 * chosen by the type code. It then executes the request, reads the whole body and turns a non-2xx
 * status into a DratevexException. The callback runs on the worker thread inside doInBackground,
 * and the task's own result is always null.
 */
package com.dratevex.request;

import android.os.AsyncTask;

import com.dratevex.Dratevex;
import com.dratevex.DratevexException;
import com.dratevex.callback.RequestCallback;
import com.dratevex.utils.AppData;
import com.dratevex.utils.DratevexLog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncRequest extends AsyncTask<Object, Integer, Object> {
	/**
	 * Request type codes matched against args[2]; a caller must pass one of these five values.
	 */
	private static int POST_DEVICE_SESSION_REQUEST = 1;
	private static int GET_INFO_REQUEST = 2;
	private static int GET_ATTRIBUTES_REQUEST = 3;
	private static int POST_ATTRIBUTES_REQUEST = 4;
	private static int POST_REDEEM_REQUEST = 5;
	
	@Override
	protected Object doInBackground(Object... args) {
		
		//device ID
		String deviceId = AppData.GetHashedDeviceIdSHA1();
		// Starts null, so a 2xx response reaches the callback with a null exception.
		DratevexException dratevexException = null;

		// PARAMETERS
		String toyxUri = (String) args[0];
		final String dataString = (String) args[1];
		// The Integer is unboxed here, so a null or non-Integer third argument throws before any
		// request is made.
		int requestType = (Integer) args[2];
		String toyxId = (String) args[3];
		// Must be non-null: the offline branch, the success path and both catch blocks all call
		// done on it.
		RequestCallback callback = (RequestCallback) args[4];

		// When offline, no client is built; the callback gets a null response and a network error.
		if (!AppData.isOnline()){
			dratevexException = new DratevexException(DratevexException.DRATEVEX_NETWORK_ERROR, new Exception("network error"));
			callback.done(null, dratevexException);
		} else {

			String body = null;
			try {

				// ////////////////////////////////////////////////
				// SETUP HTTP CLIENT
				// ////////////////////////////////////////////////

				// SET PARAMS
				HttpParams params = new BasicHttpParams();
				HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
				HttpProtocolParams.setContentCharset(params, "utf-8");
				// Turning off expect-continue sends the POST body at once instead of waiting for a
				// 100 Continue reply.
				params.setBooleanParameter("http.protocol.expect-continue",
						false);

				// DEFINE CONNECTION TIMEOUT AND SOCKET TIMEOUT FROM DRATEVEX
				HttpConnectionParams.setConnectionTimeout(params, Dratevex
						.GetRequestTimeOut());
				// The same Dratevex value serves as both the connect timeout and the read timeout.
				HttpConnectionParams.setSoTimeout(params, Dratevex
						.GetRequestTimeOut());

				// REGISTER SCHEMES AND SOCKET FACTORIES
				SchemeRegistry schemeRegistry = new SchemeRegistry();
				schemeRegistry.register(new Scheme("http",
						PlainSocketFactory.getSocketFactory(), 80));
				SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
				sslSocketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
				schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));

				// CREATE MULTITHREADED CLIENT
				final ThreadSafeClientConnManager tsccm = new ThreadSafeClientConnManager(params, schemeRegistry);

				// APACHE CLIENT
				final DefaultHttpClient client = new DefaultHttpClient(tsccm, params);

				// ////////////////////////////////////////////////
				// SETUP OAUTH
				// ////////////////////////////////////////////////

				// CREATE OAUTH CONSUMER WITH API KEY AND SECRET
				final OAuthConsumer consumer = new CommonsHttpOAuthConsumer(AppData.getApiKey(), AppData.getSecretKey());
				
				HttpResponse response = null;

				// ////////////////////////////////////////////////
				// HANDLE REQUESTS
				// ////////////////////////////////////////////////
				final StringBuilder uriSB;
				// Example: base "B/", id "X" and type 3 give "B/toyx/X/attributes?deviceid=D".
				uriSB = new StringBuilder();
				uriSB.append(toyxUri);
				uriSB.append("toyx/");
				uriSB.append(toyxId);

				if (requestType == POST_DEVICE_SESSION_REQUEST) {
					uriSB.append("/session");
					uriSB.append("?deviceid=");
					uriSB.append(deviceId);

					final HttpPost post = new HttpPost(uriSB.toString());
					// No charset is given here, so the library default applies, unlike the
					// attributes POST, which sets UTF-8.
					post.setEntity(new StringEntity(dataString));

					// Signing must follow the full URL build and precede execute, because the
					// signature covers the request as it stands, including the deviceid query.
					consumer.sign(post);
					response = client.execute(post);

				} else if (requestType == GET_INFO_REQUEST) {
					// STRING BUILDING
					uriSB.append("?deviceid=");
					uriSB.append(deviceId);

					final HttpGet get = new HttpGet(uriSB.toString());

					consumer.sign(get);
					response = client.execute(get);

				} else if (requestType == GET_ATTRIBUTES_REQUEST) {
					uriSB.append("/attributes");
					uriSB.append("?deviceid=");
					uriSB.append(deviceId);

					final HttpGet get = new HttpGet(uriSB.toString());

					consumer.sign(get);
					response = client.execute(get);

				} else if (requestType == POST_ATTRIBUTES_REQUEST) {
					uriSB.append("/attributes");
					uriSB.append("?deviceid=");
					uriSB.append(deviceId);

					final HttpPost httpPost = new HttpPost(uriSB.toString());
					httpPost.setEntity(new StringEntity(dataString, "UTF-8"));
					httpPost.setHeader("Content-Type", "application/json");

					consumer.sign(httpPost);
					response = client.execute(httpPost);
				} 
				else if (requestType == POST_REDEEM_REQUEST) {
					uriSB.append("/redeem");
					uriSB.append("?deviceid=");
					uriSB.append(deviceId);

					final HttpPost httpPost = new HttpPost(uriSB.toString());
					httpPost.setEntity(new StringEntity(dataString));
					httpPost.setHeader("Content-Type", "application/json");

					consumer.sign(httpPost);
					response = client.execute(httpPost);
				}

				// If the type code matched no branch, response is still null here, and the
				// NullPointerException ends in the generic catch as a timeout.
				int responseInt = response.getStatusLine().getStatusCode();

				// READ BODY AND HANDLE ERRORS
				final StringBuilder bodySb = new StringBuilder();
				final HttpEntity entity = response.getEntity();
				final InputStream instream = entity.getContent();
				final BufferedReader reader = new BufferedReader(
						new InputStreamReader(instream));

				String line;
				while ((line = reader.readLine()) != null)
					bodySb.append(line);
				// The connection manager is shut down only after the body has been read, because
				// shutting it down first would close the stream being read.
				tsccm.shutdown();

				// Any status outside 200–299 is treated as an error, and the body must then be
				// JSON with code and message strings. Example: 404 with {"code":"c","message":"m"}
				// becomes getErrorCodeForStatusResponse(404,"c").
				if (responseInt < 200 || responseInt > 299)
				{
					String code = null;
					String message=null;
					final JSONObject jObjectError = new JSONObject(bodySb.toString());
					code = jObjectError.getString("code");
					message = jObjectError.getString("message");

					dratevexException = new DratevexException(
							DratevexException.getErrorCodeForStatusResponse(responseInt,code),
							new Exception(message));
				}

				// On error the body is still passed along with the exception. The callback runs after
				// the try, so an exception it throws doesn't call it a second time.
				body = bodySb.toString();

			} catch (JSONException e) {
				// The only JSON parsing in the try is of an error body, so this path means the
				// server's error reply was not in the expected form.
				DratevexLog.error("REQUEST: JSONException " + e.toString());
				dratevexException = new DratevexException(DratevexException.DRATEVEX_PARSER_ERROR, new Exception("Attribute Parse Error"));
				callback.done(null, dratevexException);
			} catch (Exception e) {
				DratevexLog.error("REQUEST: request error " + e.toString());
				// Every other failure, including I/O errors and signing errors, is reported as
				// DRATEVEX_TIMEOUT.
				dratevexException = new DratevexException(DratevexException.DRATEVEX_TIMEOUT, e);
				callback.done(null, dratevexException);
			} 
			// body stays null only when a catch block ran, so each path calls the callback once.
			if (body != null)
				callback.done(body, dratevexException);
		}
		// Callers get results only through the callback, not through onPostExecute.
		return null;
	}
}
