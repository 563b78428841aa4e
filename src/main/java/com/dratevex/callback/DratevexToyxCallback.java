/*
 * Callback whose onFinish receives a Toyx together with a DratevexException when an operation
 * finishes.
 */
package com.dratevex.callback;

import com.dratevex.DratevexException;
import com.dratevex.entity.Toyx;

public abstract class DratevexToyxCallback {
	public abstract void onFinish(Toyx toyx, DratevexException exception);
}
