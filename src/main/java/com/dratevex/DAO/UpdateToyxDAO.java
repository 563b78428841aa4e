/*
 * Writes a toy's attribute changes to the local cache and pushes them to the server,
 * synchronously, asynchronously, or not at all. Each variant first requires isDataAvailable and
 * then saves the Toyx to the CacheManager. The dirty flag tracks whether the cached copy still
 * needs sending. The push variants clear it before posting and set it again if the post fails,
 * while saveEventually sets it straight away without any request.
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

public class UpdateToyxDAO extends ParentDAO
{
   public static void updateToyxInBackground(final Toyx toyx, final DratevexCallback dratevexCallback)
   {
      // Without data, nothing is cached or sent. The callback, if any, gets a
      // DRATEVEX_NO_DATA_AVAILABLE exception instead.
      if (toyx.isDataAvailable())
      {
         try
         {
            // The cache is written and marked clean before the post goes out. A cache failure here
            // is logged and the post still proceeds.
            CacheManager.getInstance().SaveToyxData(toyx);
            CacheManager.getInstance().SetDirty(toyx.getToyxId(), false);
         }
         catch (final DratevexException e1)
         {
            DratevexLog.error("UPDATE_TOYX_DAO: Save error");
            e1.printStackTrace();
         }

         try
         {
            // The body is the toy's attribute JSON. If building it throws, the catch below passes
            // that exception to the callback and no request is sent.
            final Object[] values = new Object[] { TOYX_URI,
                                                    toyx.getJSONAttributes(),
                                                    POST_ATTRIBUTES_REQUEST,
                                                    toyx.getToyxId(),
                                                    new RequestCallback()
                                                       {
                                                          @Override
                                                          public void done(final String stringResponse, DratevexException dratevexException)
                                                          {
                                                             if (dratevexException == null)
                                                             {
                                                                DratevexLog.info("UPDATE_TOYX_DAO: Save success");
                                                             }
                                                             else
                                                             {
                                                                try
                                                                {
                                                                   // A failed post sets the dirty flag again so the
                                                                   // cached attributes are known to be unsent. The
                                                                   // callback then receives the request error, not any
                                                                   // cache error.
                                                                   CacheManager.getInstance().SetDirty(toyx.getToyxId(), true);
                                                                }
                                                                catch (final DratevexException e)
                                                                {
                                                                   DratevexLog.error("UPDATE_TOYX_DAO: CacheManager couldn't save toyx or set to dirty");
                                                                }
                                                                DratevexLog.error("UPDATE_TOYX_DAO: Save error");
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
         catch (final DratevexException te)
         {
            if (dratevexCallback != null)
            {
               dratevexCallback.onFinish(te);
            }
         }
      }
      else
      {
         if (dratevexCallback != null)
         {
            dratevexCallback.onFinish(new DratevexException(DratevexException.DRATEVEX_NO_DATA_AVAILABLE, new Exception("No Data Available")));
         }
      }
   }

   /**
    * Unlike the asynchronous version, a cache failure before the post is rethrown. No request is
    * made unless the cache write and the clean mark both succeed.
    */
   public static void updateToyx(final Toyx toyx) throws DratevexException
   {
      if (toyx.isDataAvailable())
      {
         try
         {
            CacheManager.getInstance().SaveToyxData(toyx);
            CacheManager.getInstance().SetDirty(toyx.getToyxId(), false);
         }
         catch (final DratevexException e1)
         {
            DratevexLog.error("UPDATE_TOYX_DAO: CacheManager couldn't save toyx or set to dirty");
            throw e1;
         }

         try
         {
            final SyncRequest sync = new SyncRequest();
            // The response is not inspected. Reaching the next line means the post succeeded and
            // the toy stays marked clean.
            sync.execute(TOYX_URI, toyx.getJSONAttributes(), POST_ATTRIBUTES_REQUEST, toyx.getToyxId());
            DratevexLog.info("UPDATE_TOYX_DAO: save successs");
         }
         catch (final DratevexException te)
         {
            try
            {
               // On post failure the toy is marked dirty again and the post error is rethrown. If
               // marking it dirty itself fails, that cache error is thrown in its place.
               CacheManager.getInstance().SetDirty(toyx.getToyxId(), true);
            }
            catch (final DratevexException e)
            {
               DratevexLog.error("UPDATE_TOYX_DAO: CacheManager couldn't save toyx or set to dirty");
               throw e;
            }
            DratevexLog.error("UPDATE_TOYX_DAO: save fail");
            throw te;
         }
      }
      else
      {
         throw new DratevexException(DratevexException.DRATEVEX_NO_DATA_AVAILABLE, new Exception("No Data Available"));
      }
   }

   /**
    * Only stores the toy locally with the dirty flag set, and sends no request. With no data
    * available it returns silently, unlike updateToyx, which throws.
    */
   public static void saveEventually(final Toyx toyx) throws DratevexException
   {
      if (toyx.isDataAvailable())
      {
         try
         {
            CacheManager.getInstance().SaveToyxData(toyx);
            CacheManager.getInstance().SetDirty(toyx.getToyxId(), true);
         }
         catch (final DratevexException e1)
         {
            DratevexLog.error("UPDATE_TOYX_DAO: CacheManager couldn't save toyx or set to dirty");
            throw e1;
         }
      }
   }
}
