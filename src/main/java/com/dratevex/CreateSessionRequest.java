/*
 * Wraps the given id in a new Toyx and asks CreateDeviceSessionDAO to create a session for it in
 * the background. On completion it passes that same Toyx, plus any error, to the caller's callback
 * if one was given.
 */
package com.dratevex;

import com.dratevex.DAO.CreateDeviceSessionDAO;
import com.dratevex.callback.DratevexCallback;
import com.dratevex.callback.DratevexToyxCallback;
import com.dratevex.entity.Toyx;

public  class CreateSessionRequest {
		public static void CreateSessionInBackground(final String toyxId,final DratevexToyxCallback dratevexToyxCallback ){
			final Toyx toyx = new Toyx(toyxId);

			CreateDeviceSessionDAO.createSessionInBackground(toyx , new DratevexCallback() {
				public void onFinish(DratevexException e) {
					if (dratevexToyxCallback != null)
						dratevexToyxCallback.onFinish(toyx, e);

				}
			});

		}
}
