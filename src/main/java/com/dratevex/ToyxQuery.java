/*
 * Both entry points wrap the id in a new Toyx and hand it to RetrieveToyxInfoDAO: GetInBackground
 * calls fetchInfoInBackground, and GetIfNeededInBackground calls fetchIfNeededInBackgroundInfo.
 * Each passes that Toyx and the completion error to the caller's callback if one was given.
 */
package com.dratevex;

import com.dratevex.DAO.RetrieveToyxInfoDAO;
import com.dratevex.callback.DratevexCallback;
import com.dratevex.callback.DratevexToyxCallback;
import com.dratevex.entity.Toyx;

public class ToyxQuery {
	public static void GetInBackground(final String toyxId,final DratevexToyxCallback dratevexToyxCallback){
		final Toyx toyx = new Toyx(toyxId);
		RetrieveToyxInfoDAO.fetchInfoInBackground(toyx, new DratevexCallback(){
			public void onFinish(DratevexException e) {
				if (dratevexToyxCallback!=null)
				{
					dratevexToyxCallback.onFinish(toyx, e);
				}
			}
		});
	}
	
	public static void GetIfNeededInBackground(final String toyxId,final DratevexToyxCallback dratevexToyxCallback){
		final Toyx toyx = new Toyx(toyxId);
		RetrieveToyxInfoDAO.fetchIfNeededInBackgroundInfo(toyx, new DratevexCallback(){
			public void onFinish(DratevexException e) {
				if (dratevexToyxCallback!=null)
				{
					dratevexToyxCallback.onFinish(toyx, e);
				}
			}
		});
	}
}
