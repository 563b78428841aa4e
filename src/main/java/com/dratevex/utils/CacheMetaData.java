package com.dratevex.utils;

import java.io.Serializable;

/*
 * A minimal object containing the "meta data" information of a stored local Toyx.
 * 
 */

public class CacheMetaData implements Serializable {

	private static final long serialVersionUID = 1L;

	public boolean dirty = false;
	/**
	 * last_saved is in epoch milliseconds. size is the file length in bytes.
	 */
	public double last_saved;
	public float size;
	
}
