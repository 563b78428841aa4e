/*
 * Runs a periodic upload pass on an Android Handler. Init stores the interval in milliseconds and
 * schedules the runnable once, and each run saves every dirty cached toyx, then reschedules
 * itself.
 */
package com.dratevex.utils;

import android.os.Handler;

import com.dratevex.entity.Toyx;

import java.util.ArrayList;

public class UploadManager {	


	
	// --------------- handler -----------------

	private Handler savehandler = new Handler();
	/**
	 * Prevents double scheduling: StartHandler posts only while this is false.
	 */
	private boolean handlerStarted = false;
	
	private long CACHE_SYNC_INTERVAL;
	
	private static UploadManager instance = null;	

	protected UploadManager() {
		
	}	

	public static UploadManager getInstance() {

		if(instance == null) {
			instance = new UploadManager();
		}

		return instance;
	}
	
	public void Init(long cache_sync_interval) {
		CACHE_SYNC_INTERVAL = cache_sync_interval;
		if(!handlerStarted) StartHandler();
	}

	private void StartHandler(){
		if(!handlerStarted) {
			savehandler.postDelayed(runnable, CACHE_SYNC_INTERVAL);
			handlerStarted = true;						
		}
	}

	private void StopHandler(){
		if(handlerStarted) {
			savehandler.removeCallbacks(runnable);
			handlerStarted=false;			
		}
	}

	/**
	 * The runnable executes on the looper of the thread that first called getInstance.
	 * alreadySaved keeps each pass finite: a toyx still dirty after save, for example because save
	 * threw, is skipped until the next interval.
	 */
	private Runnable runnable = new Runnable() {
		public void run() {
			// do something with the locally cached dirty toyx's
			// upload to server
			ArrayList<String> alreadySaved = new ArrayList<String>();
			Toyx nextToyx = CacheManager.getInstance().GetNextDirtyToyx(alreadySaved);
			while(nextToyx!=null) {
				try {
					nextToyx.save(null);
				} 
				catch (Exception e) {
					e.printStackTrace();
				}
				alreadySaved.add(nextToyx.getToyxId());
				nextToyx = CacheManager.getInstance().GetNextDirtyToyx(alreadySaved);

			}			
			// restart handler
			handlerStarted = false;
			// The flag is cleared first because StartHandler posts only when it is false.
			StartHandler();
		}
	};





}
