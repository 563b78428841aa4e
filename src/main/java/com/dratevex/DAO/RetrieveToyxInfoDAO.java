/*
 * Reads a toy's info from the server and keeps the CacheManager in step with it, with synchronous,
 * asynchronous and cache-first variants, plus a redeem request. Each successful server response is
 * parsed into the caller's Toyx by fromInfoJson. The Toyx is then saved to the cache and its dirty
 * flag cleared, marking the cached copy as matching the server. The cache-first methods try
 * CacheManager.GetToyxData and fall back to a server fetch only when that lookup throws.
 * Asynchronous variants report through the optional DratevexCallback, passing null on success or
 * the first error met.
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

public class RetrieveToyxInfoDAO extends ParentDAO
{
   public static void fetchInfoInBackground(final Toyx toyx, final DratevexCallback dratevexCallback)
   {
      // Same argument layout as the other DAOs: URI, empty body, info request code, toy id,
      // callback.
      final Object[] values = new Object[] { TOYX_URI,
                                              "",
                                              GET_INFO_REQUEST,
                                              toyx.getToyxId(),
                                              new RequestCallback()
                                                 {
                                                    @Override
                                                    public void done(String stringResponse, DratevexException dratevexException)
                                                    {

                                                       if (dratevexException == null)
                                                       {
                                                          // Transport errors skip parsing and are logged. A
                                                          // parse failure replaces the null exception and
                                                          // skips the cache write.
                                                          dratevexException = toyx.fromInfoJson(stringResponse);
                                                          if (dratevexException == null)
                                                          {
                                                             try
                                                             {
                                                                // Cache errors here are only logged, so the callback
                                                                // can still receive null even though the cache was
                                                                // not updated.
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

   /**
    * Only request errors reach the caller; they are logged and rethrown. A parse or cache failure
    * is only logged, and the passed-in toyx is returned either way, holding whatever fromInfoJson
    * set.
    */
   public static Toyx fetchInfo(final Toyx toyx) throws DratevexException
   {
      String stringResponse = null;
      try
      {
         final SyncRequest sync = new SyncRequest();
         stringResponse = sync.execute(TOYX_URI, "", GET_INFO_REQUEST, toyx.getToyxId());

         final DratevexException dratevexException = toyx.fromInfoJson(stringResponse);
         if (dratevexException == null)
         {
            try
            {
               // The toy is saved only after a clean parse, then marked not dirty so later writes
               // know the cache reflects server data.
               CacheManager.getInstance().SaveToyxData(toyx);
               CacheManager.getInstance().SetDirty(toyx.getToyxId(), false);
               DratevexLog.info("Fetch success");

            }
            catch (final DratevexException te)
            {
               DratevexLog.error("Fetch error");
            }
         }
         else
         {
            DratevexLog.error("Fetch error");
         }
         return toyx;
      }
      catch (final DratevexException te)
      {
         DratevexLog.error("Fetch error");
         throw te;
      }

   }

   /**
    * Any exception from the cache lookup is treated as a miss. On a hit the cached Toyx is
    * returned, which may be a different object from the argument, and the argument is left
    * unchanged. On a miss the argument itself is fetched, cached and returned, and a request error
    * propagates.
    */
   public static Toyx fetchIfNeededInfo(final Toyx toyx) throws DratevexException
   {
      Toyx temporalToyx;
      try
      {
         temporalToyx = CacheManager.getInstance().GetToyxData(toyx.getToyxId());

      }
      catch (final DratevexException te)
      {
         temporalToyx = fetchInfo(toyx);
      }
      return temporalToyx;
   }

   /**
    * On a cache hit the caller's toyx takes the cached data and the callback gets null.
    */
   public static void fetchIfNeededInBackgroundInfo(Toyx toyx, final DratevexCallback dratevexCallback)
   {
      try
      {
         // If the lookup throws, setData is never reached, so on a miss the toy is left untouched
         // until the background fetch fills it.
         toyx.setData(CacheManager.getInstance().GetToyxData(toyx.getToyxId()));

         if (dratevexCallback != null)
         {
            dratevexCallback.onFinish(null);
         }
      }
      catch (final DratevexException te)
      {
         // The cache miss is handled by the asynchronous fetch, which fills, caches and reports on
         // the same toyx and callback.
         fetchInfoInBackground(toyx, dratevexCallback);
      }
   }

   /**
    * This is a cache-only lookup. A miss surfaces as the DratevexException from CacheManager
    * rather than triggering a fetch.
    */
   public static Toyx GetFromCache(final String toyxId) throws DratevexException
   {
      return CacheManager.getInstance().GetToyxData(toyxId);
   }

   /**
    * Sends the redeem request for this toy and expects the reply in the same info format as a
    * fetch. On success the toyx is refreshed from the reply and cached as not dirty. The callback
    * gets null or the first error.
    */
   public static void Redeem(final Toyx toyx, final DratevexCallback dratevexCallback)
   {
      final Object[] values = new Object[] { TOYX_URI,
                                              "",
                                              POST_REDEEM_REQUEST,
                                              toyx.getToyxId(),
                                              new RequestCallback()
                                                 {
                                                    @Override
                                                    public void done(String stringResponse, DratevexException dratevexException)
                                                    {

                                                       if (dratevexException == null)
                                                       {
                                                          // The redeem reply is parsed with fromInfoJson, so
                                                          // the local toy reflects the server's state after
                                                          // the redeem.
                                                          dratevexException = toyx.fromInfoJson(stringResponse);

                                                          if (dratevexException == null)
                                                          {
                                                             try
                                                             {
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
}
