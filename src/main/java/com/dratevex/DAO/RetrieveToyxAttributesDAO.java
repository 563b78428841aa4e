/*
 * Loads a toy's attribute values from the server into an existing Toyx, either asynchronously with
 * a callback or synchronously with a return value. Both paths send the attributes request code
 * with the toy's id and an empty body, then hand the response text to the Toyx to parse. Unlike
 * the info fetch, nothing is written to the cache.
 */
package com.dratevex.DAO;

import com.dratevex.DratevexException;
import com.dratevex.callback.RequestCallback;
import com.dratevex.callback.DratevexCallback;
import com.dratevex.entity.Toyx;
import com.dratevex.request.AsyncRequest;
import com.dratevex.request.SyncRequest;

public class RetrieveToyxAttributesDAO extends ParentDAO
{
   public static void fetchAttributesInBackground(final Toyx toyx, final DratevexCallback dratevexCallback)
   {
      final Object[] values = new Object[] { TOYX_URI,
                                              "",
                                              GET_ATTRIBUTES_REQUEST,
                                              toyx.getToyxId(),
                                              new RequestCallback()
                                                 {
                                                    @Override
                                                    public void done(String stringResponse, DratevexException dratevexException)
                                                    {
                                                       // Parsing runs only when the request succeeded. The
                                                       // exception it returns, or null, becomes what the
                                                       // callback receives.
                                                       if (dratevexException == null)
                                                       {
                                                          dratevexException = toyx.fromAttributeJson(stringResponse);
                                                       }

                                                       if (dratevexCallback != null)
                                                       {
                                                          dratevexCallback.onFinish(dratevexException);
                                                       }
                                                    }
                                                 } };

      final AsyncRequest asyncRequest = new AsyncRequest();
      asyncRequest.execute(values);
   }

   public static Toyx fetchAttributes(final Toyx myToyx) throws DratevexException
   {
      String stringResponse = null;

      final SyncRequest sync = new SyncRequest();
      stringResponse = sync.execute(TOYX_URI, "", GET_ATTRIBUTES_REQUEST, myToyx.getToyxId());

      // fromAttributeJson reports failure by return value rather than by throwing. It is rethrown
      // here so the synchronous caller gets the same failure signal as for a request error.
      final DratevexException dratevexException = myToyx.fromAttributeJson(stringResponse);
      if (dratevexException != null)
      {
         throw dratevexException;
      }
      // The same instance that was passed in is returned, now carrying the parsed attributes.
      return myToyx;
   }

}
