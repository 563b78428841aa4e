package com.dratevex;

import com.dratevex.callback.DratevexCallback;
import com.dratevex.callback.DratevexToyxCallback;
import com.dratevex.entity.Toyx;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Catches what a callback hands back on AsyncTask's thread, for the caller to wait for.
 */
public class Outcome extends DratevexToyxCallback {
	public Toyx toyx;
	public DratevexException error;
	/**
	 * The count is one, so only the first onFinish releases await. A later call still overwrites
	 * toyx and error.
	 */
	private final CountDownLatch done = new CountDownLatch(1);

	@Override
	public void onFinish(Toyx toyx, DratevexException exception) {
		this.toyx = toyx;
		this.error = exception;
		done.countDown();
	}

	/** The same, as the callback of a call on that toyx. */
	public DratevexCallback of(final Toyx toyx) {
		// For calls whose callback has no toyx: it reports the toyx given here.
		return new DratevexCallback() {
			public void onFinish(DratevexException exception) {
				Outcome.this.onFinish(toyx, exception);
			}
		};
	}

	/** Waits for the callback; the error code, 0 for none. */
	public int await() throws InterruptedException {
		// The 30-second bound turns a missing callback into a failure instead of a hang.
		if (!done.await(30, TimeUnit.SECONDS)) throw new AssertionError("no callback");
		return error == null ? 0 : error.getCode();
	}
}
