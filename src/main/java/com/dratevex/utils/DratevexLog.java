/*
 * Writes to Android logcat under one tag, only when the configured log level reaches the info or
 * error threshold.
 */
package com.dratevex.utils;

import android.util.Log;

import com.dratevex.DrateVexContext;
import com.dratevex.Dratevex;

public class DratevexLog {

	public static void info(String message){
		if(Dratevex.GetLogLevel() >= DrateVexContext.DrateVexInfoLog) Log.i("DRATEVEX_LOG", message);
	}

	public static void error(String message){
		if(Dratevex.GetLogLevel() >= DrateVexContext.DrateVexErrorLog) Log.e("DRATEVEX_LOG", message);
	}

}
