/*
 * Performs one blocking, OAuth-signed HTTP call to the toyx REST service and returns the response
 * body as a string. execute takes positional arguments: base URI, body, request type and toyx ID.
 * It builds a fresh HTTP client whose timeouts come from Dratevex, then picks GET or POST and the
 * path suffix from the request type. It reads the whole body, and a status outside 2xx is parsed
 * as a JSON error and raised as a DratevexException. Being offline, JSON parse failures and any
 * other exception are also mapped to DratevexException codes.
 */
package com.dratevex.request;

import com.dratevex.Dratevex;
import com.dratevex.DratevexException;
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

public class SyncRequest {

	/**
	 * Request type codes expected in args[2]: 1 posts a device session, 2 fetches toyx info, 3
	 * reads attributes and 4 posts attributes as JSON.
	 */
	private static int POST_DEVICE_SESSION_REQUEST = 1;
	private static int GET_INFO_REQUEST = 2;
	private static int GET_ATTRIBUTES_REQUEST = 3;
	private static int POST_ATTRIBUTES_REQUEST = 4;


	/**
	 * Set by whichever branch runs in execute; because it lives on the instance, each execute call
	 * on the same object overwrites it.
	 */
	HttpResponse response = null;

	/**
	 * args needs at least four elements typed String, String, Integer, String; the casts run
	 * before the try, so a wrong type or short array escapes as a plain runtime exception rather
	 * than a DratevexException.
	 */
	public String execute(Object... args) throws DratevexException {

		DratevexException dratevexException = null;

		StringBuilder bodySb = new StringBuilder();

		String deviceId = AppData.GetHashedDeviceIdSHA1();
		String toyxUri = (String) args[0]; //args[0] should be toyxUri
		String dataString = (String) args[1]; //args[1] should be data to be posted
		int requestType = (Integer) args[2]; //args[2] should be request type
		String toyxId = (String) args[3]; //args[3] should be toyx id		

		StringBuilder uriSB = new StringBuilder();

		// Checked before any client is built, so an offline call costs nothing and always yields
		// DRATEVEX_NETWORK_ERROR.
		if(!AppData.isOnline()){
			dratevexException = new DratevexException(DratevexException.DRATEVEX_NETWORK_ERROR, new Exception("Network Error"));
			throw dratevexException;
		}

		try{

			//Creating HttpParams object to store HTTP parameters
			HttpParams params = new BasicHttpParams();

			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "utf-8");
			// Disables the Expect: 100-continue handshake so POST bodies are sent at once instead
			// of waiting for the server's interim reply.
			params.setBooleanParameter("http.protocol.expect-continue", false);

			// Setting the connection and socket timeouts in milliseconds
			HttpConnectionParams.setConnectionTimeout(params, Dratevex.GetRequestTimeOut());
			// The same value, in milliseconds, bounds both connecting and waiting for data.
			HttpConnectionParams.setSoTimeout(params, Dratevex.GetRequestTimeOut());

			// Registering schemes for both HTTP and HTTPS
			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

			final SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
			sslSocketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			registry.register(new Scheme("https", sslSocketFactory, 443));

			// The connection manager is created per call and owned by it; it is shut down only
			// after the body has been read.
			ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(params, registry);

			DefaultHttpClient httpClient = new DefaultHttpClient(manager, params);

			OAuthConsumer consumer = new CommonsHttpOAuthConsumer(AppData.getApiKey(), AppData.getSecretKey());

			// toyxUri must end with a slash: base "B/" and ID "42" give "B/toyx/42", and a
			// GET_ATTRIBUTES_REQUEST then becomes "B/toyx/42/attributes?deviceid=D" with D the
			// hashed device ID.
			uriSB.append(toyxUri);
			uriSB.append("toyx/");
			uriSB.append(toyxId);


			if(requestType == POST_DEVICE_SESSION_REQUEST){

				uriSB.append("/session");				
				uriSB.append("?deviceid=");
				uriSB.append(deviceId);
				HttpPost post = new HttpPost(uriSB.toString());
				// Unlike the attributes POST, this body uses StringEntity's default charset and
				// sets no Content-Type header.
				post.setEntity(new StringEntity(dataString));
				// Signing comes after the URI and entity are final, since the signature is
				// computed over the request as built.
				consumer.sign(post);
				response = httpClient.execute(post);
				
			} else if(requestType == GET_INFO_REQUEST){

				uriSB.append("?deviceid=");
				uriSB.append(deviceId);
				HttpGet httpGet = new HttpGet(uriSB.toString());		
				consumer.sign(httpGet);
				response = httpClient.execute(httpGet);
				
			} else if(requestType == GET_ATTRIBUTES_REQUEST){
				
				uriSB.append("/attributes");				
				uriSB.append("?deviceid=");
				uriSB.append(deviceId);				
				HttpGet httpGet = new HttpGet(uriSB.toString());		
				consumer.sign(httpGet);
				response = httpClient.execute(httpGet);
				
			}  else if(requestType == POST_ATTRIBUTES_REQUEST){
				
				uriSB.append("/attributes");				
				uriSB.append("?deviceid=");
				uriSB.append(deviceId);
				HttpPost post = new HttpPost(uriSB.toString());
				post.setEntity(new StringEntity(dataString, "UTF-8"));
				post.setHeader("Content-Type", "application/json");

				consumer.sign(post);
				response = httpClient.execute(post);
			}

			// If requestType matched no branch, response keeps whatever an earlier call left, or
			// null, which fails here and ends in the generic catch as DRATEVEX_TIMEOUT.
			int statusCode = response.getStatusLine().getStatusCode();
			HttpEntity entity = response.getEntity();
			InputStream content = entity.getContent();

			// Lines are joined without separators, so line breaks in the body are dropped.
			BufferedReader reader = new BufferedReader(new InputStreamReader(content));
			String line;
			while ((line = reader.readLine()) != null) {
				bodySb.append(line);
			}
			manager.shutdown();

			// response status codes between 200 and 299 are success codes
			if(statusCode < 200 || statusCode > 299){

				String code = null;
				String message = null;

				// An error body must be a JSON object with string fields code and message; if
				// either is missing, JSONException turns the failure into DRATEVEX_PARSER_ERROR
				// instead.
				JSONObject jObjectError = new JSONObject(bodySb.toString());
				code = jObjectError.getString("code");
				message = jObjectError.getString("message");

				// The HTTP status and the server's code together choose the error constant, and
				// the server's message becomes the cause text.
				dratevexException = new DratevexException(DratevexException.getErrorCodeForStatusResponse(statusCode, code), new Exception(message));
				throw dratevexException;
			}

		}catch(JSONException e)
		{
			DratevexLog.error("REQUEST: JSONException "+e.toString());
			dratevexException = new DratevexException(DratevexException.DRATEVEX_PARSER_ERROR, new Exception("Attribute Parse Error"));
			throw dratevexException;
		}catch(DratevexException te){
			// This catch must precede catch(Exception): it lets the exception thrown above pass
			// through unchanged instead of being rewrapped as a timeout.
			DratevexLog.error("REQUEST: request error");
			throw dratevexException;
		}
		catch(Exception e)
		{
			DratevexLog.error("REQUEST: request error " + e.toString());
			// Any other failure, such as I/O, timeout or signing errors, is reported as
			// DRATEVEX_TIMEOUT with the original exception as cause.
			dratevexException = new DratevexException(DratevexException.DRATEVEX_TIMEOUT, e);
			throw dratevexException;
		}

		return bodySb.toString();
	}

}
