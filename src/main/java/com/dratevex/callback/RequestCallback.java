/*
 * Callback that AsyncRequest calls with the response body string and a DratevexException.
 */
package com.dratevex.callback;

import com.dratevex.DratevexException;

public abstract class RequestCallback {
	public abstract void done(String response, DratevexException exception);
}
