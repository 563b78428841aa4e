/*
 * Error type carrying an integer code from the constants declared here, a detail message and the
 * causing throwable. Codes 0 to 12 mirror the response error names in an internal table, kept in
 * the same order. Codes from 20 upward cover client-side failures such as timeouts, parsing and
 * cache errors. getErrorCodeForStatusResponse turns a status and error name into one of these
 * codes.
 */
package com.dratevex;

import java.io.Serializable;

/**
 * Dratevex error model.
 */
public class DratevexException extends Exception implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Index i of this table is the code whose constant equals i; for example, index 3 is
	 * TOYX_NOT_FOUND. Reordering or inserting entries would change the codes that
	 * getErrorCodeForStatusResponse returns.
	 */
	private static String kErrorMessages[] = new String[] {
	    "NO_ERROR",
	    "SERVER_ERROR",
	    "AUTHENTICATION_FAILURE",
	    "TOYX_NOT_FOUND",
	    "INVALID_TOYX_ID",
	    "INVALID_API_KEY",
	    "MODEL_NOT_AVAILABLE",
	    "UNMODIFICABLE_ATTR_UPDATE",
	    "MAX_REQ_PER_TOYX",
	    "NO_DEVICE_SESSION",
	    "MAX_DEVICES_PER_TOYX",
	    "ALREADY_REDEEMED",
	    "METHOD_NOT_AVAILABE"
	  };

	
	public static final int OK                     = 0;
	public static final int SERVER_ERROR  = 1;
	public static final int AUTHENTICATION_FAILURE = 2;
	public static final int TOYX_NOT_FOUND  = 3;
	public static final int INVALID_TOYX_ID    = 4;
	public static final int INVALID_API_KEY        = 5;
	public static final int MODEL_NOT_AVAILABLE    = 6;
	public static final int UNMODIFICABLE_ATTR_UPDATE    = 7;
	public static final int MAX_REQ_PER_TOYX    = 8;
	public static final int NO_DEVICE_SESSION    = 9;
	public static final int MAX_DEVICES_PER_TOYX    = 10;
	public static final int ALREADY_REDEEMED    = 11;
	public static final int METHOD_NOT_AVAILABE    = 12;
	public static final int DRATEVEX_TIMEOUT    = 20;
	public static final int DRATEVEX_NETWORK_ERROR    = 21;
	public static final int DRATEVEX_PARSER_ERROR    = 22;
	public static final int DRATEVEX_NO_DATA_AVAILABLE    = 23;
	public static final int DRATEVEX_ATTR_NOT_FOUND    = 24;
	public static final int DRATEVEX_ATTR_CAST_ERROR    = 25;
	public static final int DRATEVEX_CACHE_ERROR    = 26;

    /**
     * The default of -1 matches no declared constant; the only constructor always overwrites it.
     */
    int code=-1;
    String detailMessage=null;
    Throwable throwable=null;
    

    /**
     * Constructs and error with the specific code and message.
     *
     * @param code
     *            the code of the error.
     * @param detailMessage
     *            the cause whose message is used for the error.
     */
    public DratevexException(int code, Throwable detailMessage) {
        this.code = code;
        throwable  = detailMessage;
        // The detail message is taken from the cause, so the cause must carry a meaningful
        // message; setDetailMessage can replace it later.
        this.detailMessage = detailMessage.getMessage();
    }

    /**
     * Returns the detail message string of this exception.
     * 
     * @return the detail message of this exception 
     * instance (null if there was no detail message).
     */
	public String getDetailMessage() {
		return detailMessage;
	}

	public void setDetailMessage(String detailMessage) {
		this.detailMessage = detailMessage;
	}

	public int getCode() {
		return code;
	}
    
  	public static int getErrorCodeForStatusResponse(int statusError,String code){
	    	int errorCode= DratevexException.SERVER_ERROR;
	    	// A status of -1 is treated as a transport failure. Only the name
	    	// SocketTimeoutException, compared ignoring case, maps to DRATEVEX_TIMEOUT; anything
	    	// else maps to SERVER_ERROR.
	    	if (statusError==-1 ){
			if (code.compareToIgnoreCase("SocketTimeoutException")==0)
				errorCode= DratevexException.DRATEVEX_TIMEOUT;
			else
				errorCode= DratevexException.SERVER_ERROR;
	    	}
	    	else{
			// Otherwise the name is matched case-insensitively against the table. For example,
			// "max_req_per_toyx" gives 8, and an unmatched name keeps the SERVER_ERROR default of
			// 1.
			for(int i=0;i<kErrorMessages.length;i++)
		    	{
		    		if (code.compareToIgnoreCase(kErrorMessages[i])==0){
		    			errorCode = i;
		    			break;
		    		}
		    	}
	    	}
	    	return errorCode;
  	}
}
