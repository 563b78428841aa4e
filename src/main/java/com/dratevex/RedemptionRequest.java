/*
 * Wraps the given id in a new Toyx and runs RetrieveToyxInfoDAO.Redeem on it. When that completes,
 * it passes the same Toyx and any error to the caller's callback if one was given.
 */
package com.dratevex;

import com.dratevex.DAO.RetrieveToyxInfoDAO;
import com.dratevex.callback.DratevexCallback;
import com.dratevex.callback.DratevexToyxCallback;
import com.dratevex.entity.Toyx;

public  class RedemptionRequest {
		public static void RedeemInBackground(final String toyxId,final DratevexToyxCallback dratevexToyxCallback ){
			final Toyx toyx = new Toyx(toyxId);
			RetrieveToyxInfoDAO.Redeem(toyx, new DratevexCallback() {
				public void onFinish(DratevexException e) {

						if (dratevexToyxCallback != null)
							dratevexToyxCallback.onFinish(toyx, e);

				}
			});
		}
}
