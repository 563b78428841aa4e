/*
 * Starts a device session for a toy on the server, either asynchronously with a callback or
 * synchronously. The asynchronous path packs the base URI, an empty body, the session request code
 * and the toy's id into an argument array for AsyncRequest. Its callback parses the reply as toy
 * info into the given Toyx, saves it to the CacheManager marked not dirty, and then reports the
 * outcome. The synchronous path sends the same request but leaves the reply unused.
 */
package com.dratevex.DAO;

import com.dratevex.DratevexException;
import com.dratevex.callback.RequestCallback;
import com.dratevex.callback.DratevexCallback;
import com.dratevex.entity.Toyx;
import com.dratevex.request.AsyncRequest;
import com.dratevex.request.SyncRequest;
import com.dratevex.utils.CacheManager;
import com.dratevex.utils.DratevexLog;

public class CreateDeviceSessionDAO extends ParentDAO
{
   public static void createSessionInBackground(final Toyx toyx, final DratevexCallback dratevexCallback)
   {
      // The arguments go in this order: URI, request body, request code, toy id, completion
      // callback. The empty string means the session request carries no body.
      final Object[] values = new Object[] { TOYX_URI,
                                              "",
                                              POST_DEVICE_SESSION_REQUEST,
                                              toyx.getToyxId(),
                                              new RequestCallback()
                                                 {
                                                    @Override
                                                    public void done(String stringResponse, DratevexException dratevexException)
                                                    {

                                                       if (dratevexException == null)
                                                       {
                                                          // A transport error skips parsing. Otherwise a parse
                                                          // failure replaces the null exception, so the
                                                          // callback below sees whichever error came first, or
                                                          // null on full success.
                                                          dratevexException = toyx.fromInfoJson(stringResponse);
                                                          if (dratevexException == null)
                                                          {
                                                             try
                                                             {
                                                                // Saving the parsed toy and clearing its dirty flag
                                                                // records that the cache matches the server. A cache
                                                                // failure is only logged and does not reach the
                                                                // callback.
                                                                CacheManager.getInstance().SaveToyxData(toyx);
                                                                CacheManager.getInstance().SetDirty(toyx.getToyxId(), false);
                                                             }
                                                             catch (DratevexException e)
                                                             {
                                                                DratevexLog.error("CacheManager couldn't save toyx or set to dirty");
                                                                e.printStackTrace();
                                                             }
                                                             DratevexLog.info("Fetch success");
                                                          }
                                                       }
                                                       else
                                                       {
                                                          DratevexLog.error("Fetch error");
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

   public static void createSession(final String toyxId) throws DratevexException
   {
      final SyncRequest sync = new SyncRequest();
      // A request failure is thrown to the caller as a DratevexException. The returned response is
      // not parsed, so no Toyx or cache entry is updated.
      sync.execute(TOYX_URI, "", POST_DEVICE_SESSION_REQUEST, toyxId);
   }

}
