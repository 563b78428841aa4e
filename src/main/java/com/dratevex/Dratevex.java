package com.dratevex;

import android.content.Context;

import com.dratevex.utils.AppData;
import com.dratevex.utils.CacheManager;
import com.dratevex.utils.UploadManager;

/**
 * Static entry point. Every getter other than the key and device id calls the stored context, so
 * it throws a NullPointerException if used before initialize.
 */
public class Dratevex {
    private static DrateVexContext drateVexContext;
    private static String deviceId ;
    
	/**
	 * Initialize Dratevex Backend.
	 * @param gameKey String with dratevex api key
	 * @param gameSecret String with dratevex secret key
	 */
	public static final void initialize(Context context,String gameKey, String gameSecret) {
	    initialize(context,new DrateVexContext(),  gameKey, gameSecret);
	}
	
	/**
	 * Initialize Dratevex Backend with context
	 * @param context used to obtain the device id
	 * @param gameKey String with dratevex api key
	 * @param gameSecret String with dratevex secret key
	 */
	
	public static final void initialize(Context context,DrateVexContext dratevexContext,String gameKey, String gameSecret)  {
	    		// The context is kept as given, not copied, so later changes made to it by the
	    		// caller affect the SDK.
	    		drateVexContext = dratevexContext;
			deviceId = AppData.obtainDeviceId(context);
	        AppData.setApiKey(gameKey);
	        AppData.setSecretKey(gameSecret);
	        // Upload and cache managers read their settings only here; later changes to the
	        // context do not reach them.
	        UploadManager.getInstance().Init(drateVexContext.getCacheSyncInterval());
	        CacheManager.getInstance().Init(drateVexContext.getMaxCacheLiveTime() , drateVexContext.getMaxCacheSize());
	}

    public static String GetApiKey() {
        return AppData.getApiKey();
    }

    public static String GetSecretKey() {
    	return AppData.getSecretKey();
    }

    public static int GetRequestTimeOut() {
        return  drateVexContext.getRequestTimeOut();
    }

    public static int GetCacheSyncInterval() {
        return  drateVexContext.getCacheSyncInterval();
    }

    public static long GetMaxCacheSize() {
        return  drateVexContext.getMaxCacheSize();
    }

    public static int GetMaxCacheLiveTime() {
        return  drateVexContext.getMaxCacheLiveTime();
    }

    public static int GetLogLevel() {
        return  drateVexContext.getLogLevel();
    }
    
    public static void SetLogLevel(int logLevel) {
        drateVexContext.setLogLevel(logLevel);
    }
    
    public static String GetDeviceId() {
        return deviceId;
    }
    
    
}
