/*
 * Callback whose onFinish receives only a DratevexException when an operation finishes.
 */
package com.dratevex.callback;

import com.dratevex.DratevexException;

public abstract class DratevexCallback {
	public abstract void onFinish(DratevexException exception);
}
