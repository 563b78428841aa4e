/*
 * Holds the library's tunable settings: log level, cache lifetime, cache size, cache sync interval
 * and request timeout. Each setter replaces a value of zero or less with its default, and maps any
 * unknown log level to no logging. The no-argument constructor assigns the defaults directly. The
 * full constructor passes every argument through the setters, so it applies the same rules.
 */
package com.dratevex;

public class DrateVexContext {
    
    //Info, Error, or None DEFAULT: Error
    public static final int DrateVexNoLog = 0;
    public static final int DrateVexErrorLog = 1;
    public static final int DrateVexInfoLog = 2;
    
    private static final int DEFAULT_LOG_LEVEL = DrateVexErrorLog;
    /**
     * Equals 7200; used by the default constructor and by setMaxCacheLiveTime for any value of
     * zero or less.
     */
    private static final int DEFAULT_MAX_CACHE_LIVE_TIME = (60 * 60 * 2);
    private static final long DEFAULT_MAX_CACHE_SIZE = 12328960L;
    private static final int DEFAULT_CACHE_SYNC_INTERVAL = 120;
    private static final int DEFAULT_REQUEST_TIMEOUT = 30000;
    
    int _maxCacheLiveTime ;
    long _maxCacheSize;
    int _cacheSyncInterval;
    int _requestTimeOut;
    int _logLevel;

    
    
    public int getLogLevel() {
    	return _logLevel;
    }
    
	public void setLogLevel(int value) {
		// Only 1 or 2 are kept; any other value, such as 5 or -1, becomes 0 (no logging).
		if (value == DrateVexErrorLog || value ==DrateVexInfoLog )
			_logLevel = value;
		else
			_logLevel = DrateVexNoLog;	
	}
    
	public int getMaxCacheLiveTime() {
    	return _maxCacheLiveTime;
    }
    
	public void setMaxCacheLiveTime(int value) {
		if (value <= 0)
			_maxCacheLiveTime = DEFAULT_MAX_CACHE_LIVE_TIME;
		else
			_maxCacheLiveTime = value;	
	}

	public long getMaxCacheSize() {
    	return _maxCacheSize;
    }
    
	public void setMaxCacheSize(long value) {
		if (value <= 0)
			_maxCacheSize = DEFAULT_MAX_CACHE_SIZE;
		else
			_maxCacheSize = value;	
	}

	public int getCacheSyncInterval() {
    	return _cacheSyncInterval;
    }
    
	public void setCacheSyncInterval(int value) {
		if (value <= 0)
			_cacheSyncInterval = DEFAULT_CACHE_SYNC_INTERVAL;
		else
			_cacheSyncInterval = value;	
	}

	public int getRequestTimeOut() {
    	return _requestTimeOut;
    }
    
	public void setRequestTimeOut(int value) {
		if (value <= 0)
			_requestTimeOut = DEFAULT_REQUEST_TIMEOUT;
		else
			_requestTimeOut = value;	
	}

	
    public DrateVexContext()
    {
        _maxCacheLiveTime = DEFAULT_MAX_CACHE_LIVE_TIME;
        _maxCacheSize = DEFAULT_MAX_CACHE_SIZE;
        _cacheSyncInterval = DEFAULT_CACHE_SYNC_INTERVAL;
        _requestTimeOut = DEFAULT_REQUEST_TIMEOUT;
        _logLevel = DEFAULT_LOG_LEVEL;
    }
    
    /**
     * Because each argument goes through its setter, a requestTimeout of 0 becomes 30000 and a
     * logLevel of 7 becomes no logging.
     */
    public DrateVexContext(int maxCacheLiveTime,long maxCacheSize,int cacheSyncInterval,int requestTimeout,int logLevel)
    {
        setMaxCacheLiveTime( maxCacheLiveTime);
        setMaxCacheSize( maxCacheSize);
        setCacheSyncInterval( cacheSyncInterval);
        setRequestTimeOut(requestTimeout);
        setLogLevel(logLevel);
    }

}
