/*
 * Keeps toyx objects in an encrypted cache under the app's files directory, one serialized file
 * per toyx ID. Each entry's size, save time and dirty flag are tracked in a metadata map that is
 * itself stored encrypted under FILE_NAME. The singleton loads that map when first created, and
 * Init sets the lifetime and size limits; until Init runs both are 0, so every save evicts
 * everything else. SaveToyxData writes the file, updates and persists the metadata, then evicts
 * entries until the total size is under the limit. SetDirty, IsDirty and GetNextDirtyToyx let the
 * upload loop find entries whose changes still need sending.
 */
package com.dratevex.utils;

import com.dratevex.DratevexException;
import com.dratevex.entity.Toyx;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class CacheManager {

	private static CacheManager instance = null;	

	/**
	 * Keyed by toyx ID, which is also the cache file name for that toyx.
	 */
	private HashMap<String, CacheMetaData> metaData;

	/**
	 * Lifetime is compared with ages in seconds, and the size limit with the summed encrypted file
	 * lengths in bytes.
	 */
	private static long CACHE_TOYX_LIFETIME;
	private static long CACHE_MAX_SIZE;

	public static final String FILE_NAME = "TOYX_CACHE_META_DATA";

	protected CacheManager() {
		// meta data is used to store and access data relating to post processing of toyx's (such as freshness).
		LoadMetaDataFile();
	}	

	public static CacheManager getInstance() {

		if(instance == null) {
			instance = new CacheManager();
		}
		return instance;
	}

	public void Init(long cache_toyx_lifetime, long cache_max_size) {
		CACHE_TOYX_LIFETIME = cache_toyx_lifetime;
		CACHE_MAX_SIZE = cache_max_size;
	}

	private void LoadMetaDataFile(){		
		// loadFile returns null for a missing file or for any decrypt or deserialize failure, so
		// the cache then starts with empty metadata.
		metaData = (HashMap<String, CacheMetaData>) loadFile(FILE_NAME);
		if(metaData == null) metaData = new HashMap<String, CacheMetaData>();
	}

	private void SaveMetaDataFile(){
		saveFile(FILE_NAME, metaData);
	}


	/**
	 * Overwrites the file with the object serialized through the cipher and returns its length, or
	 * 0 when any step fails; callers treat 0 as a failed save.
	 */
	private long saveFile(String filename, Object object){

		File dirFile = AppData.GetContext().getFilesDir();
		String pathFile = dirFile.getAbsolutePath();
		File theFile = new File(pathFile+"/"+filename);
		DratevexLog.info("CacheManager: Trying to save file "+filename);
				
		long fileSize = 0;

		try {				
			FileOutputStream fos = new FileOutputStream(theFile, false); 
			Cipher cipher = getCipher(Cipher.ENCRYPT_MODE);
			CipherOutputStream cos = new CipherOutputStream(fos, cipher);
			ObjectOutputStream os = new ObjectOutputStream(cos);
			os.writeObject(object);
			os.close();			
			// The length is read after close, which flushes the cipher's final block, so it is the
			// full encrypted size.
			fileSize = theFile.length();
		} catch (Exception e) {
			DratevexLog.info("CacheManager: Exception " +e);
			e.printStackTrace();
		}

		return fileSize;
	}

	/**
	 *
	 * Retrieve an object from an encrypted file.
	 *
	 */
	private Object loadFile(String filename){	

		File dirFile = AppData.GetContext().getFilesDir();
		String pathFile = dirFile.getAbsolutePath();
		File theFile = new File(pathFile+"/"+filename);

		// Every failure (missing file, wrong key, corrupt data, class mismatch) collapses to null,
		// so callers cannot tell them apart.
		Object object = null;
		FileInputStream fis = null;

		try{					
			DratevexLog.info("CacheManager: Trying to load file ");
			fis = new FileInputStream(theFile);
			Cipher cipher = getCipher(Cipher.DECRYPT_MODE);
			CipherInputStream cis = new CipherInputStream(fis, cipher);			
			ObjectInputStream is = new ObjectInputStream(cis);
			object = is.readObject();
			is.close();
		} catch (Exception e){
			DratevexLog.info("CacheManager: Exception " +e);
			try { if(fis != null) fis.close(); } catch (Exception closeException) { }
			return null;
		}


		return object;
	}

	private void DeleteFile(String filename){
		// Deletes by name from the same files directory that saveFile and loadFile build paths in.
		boolean success = AppData.GetContext().deleteFile(filename);
		if(!success) {
			DratevexLog.info("CacheManager: Delete: deletion failed for file "+filename);
		}
	}

	/**
	 * Both directions derive the key from the app secret key: DESKeySpec takes its first 8 bytes
	 * and rejects shorter keys. A changed secret therefore makes existing files undecryptable, and
	 * loadFile returns null for them.
	 */
	private Cipher getCipher(int cryptMode) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException{

		String key = AppData.getSecretKey();
		DESKeySpec dks = new DESKeySpec(key.getBytes());
		SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
		SecretKey desKey = skf.generateSecret(dks);

		Cipher cipher = Cipher.getInstance("DES");
		cipher.init(cryptMode, desKey);
		return cipher;
	}

	private float GetCacheSize(){
		float cacheSize = 0.0f;

		Iterator it = metaData.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry)it.next();
			CacheMetaData value = (CacheMetaData)entry.getValue();
			cacheSize += value.size;
		}

		return cacheSize;
	}

	/**
	 * Picks the entry with the earliest last_saved among those at least CACHE_TOYX_LIFETIME
	 * seconds old. With a lifetime of 3600, an entry saved 7200 s ago qualifies and one saved 60 s
	 * ago does not. Returns an empty ID when none qualifies.
	 */
	private String GetToyxIDForOldestExpiredToyx(){
		String targetToyxID = "";
		double currentTime = new Date().getTime();
		double oldestDate = new Date().getTime();
		Iterator it = metaData.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry)it.next();
			String key = (String)entry.getKey();
			CacheMetaData value = (CacheMetaData)entry.getValue();
			// get seconds since last cached update			
			double diff = (currentTime - value.last_saved) / 1000.0;
			// find oldest 
			if(diff >= CACHE_TOYX_LIFETIME && value.last_saved < oldestDate){
				targetToyxID = key;
				oldestDate = value.last_saved;
			}
		}

		return targetToyxID;
	}

	/**
	 * Same oldest-first search, restricted to entries whose dirty flag equals beingDirty.
	 */
	private String GetToyxIDForOldestToyxDirty(boolean beingDirty){
		String targetToyxID = "";
		double oldestDate = new Date().getTime();
		Iterator it = metaData.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry)it.next();
			String key = (String)entry.getKey();
			CacheMetaData value = (CacheMetaData)entry.getValue();
			// find oldest dirty
			if(value.dirty == beingDirty && value.last_saved < oldestDate){
				targetToyxID = key;
				oldestDate = value.last_saved;
			}
		}

		return targetToyxID;
	}


	/**
	 * Each pass evicts one entry, preferring the oldest expired entry, then the oldest clean one,
	 * then the oldest dirty one. excludeToyxId is never evicted; when a helper's single pick is
	 * that ID, the next category is tried.
	 */
	private void CleanCache(String excludeToyxId){
		float cacheSize = GetCacheSize();
		boolean finished = false;
		while(cacheSize >= CACHE_MAX_SIZE && !finished) {
			DratevexLog.info("CacheManager: Cache limit exceeded, cleaning...");
			String toyxID = "";
			// (1) find the oldest expired toyx, else the oldest clean one, else the oldest dirty one
			toyxID = GetToyxIDForOldestExpiredToyx();
			if(toyxID == "" || toyxID.equals(excludeToyxId)) {
				toyxID = GetToyxIDForOldestToyxDirty(false);
			}
			if(toyxID == "" || toyxID.equals(excludeToyxId)) {
				toyxID = GetToyxIDForOldestToyxDirty(true);
			}


			// (2) delete object
			if(toyxID != "" && !toyxID.equals(excludeToyxId)){
				// delete file
				DeleteFile(toyxID);
				// update cache size
				cacheSize -= metaData.get(toyxID).size;
				// delete meta data key
				metaData.remove(toyxID);
				// Persisted after every eviction so the stored map never lists a deleted file.
				SaveMetaDataFile();
			}
			else {
				// if cache is full but nothing can be deleted, break loop
				DratevexLog.info("CacheManager: Cache is high, but nothing to delete!?");
				// Reached when, for example, only the excluded toyx remains and it alone exceeds
				// the limit.
				finished = true;				
			}
		}		
	}

	/**
	 * A new entry starts clean and an existing one keeps its dirty flag. A failed write (size 0)
	 * throws TOYX_NOT_FOUND and leaves the metadata untouched.
	 */
	public void SaveToyxData(Toyx toyx) throws DratevexException{		

		String toyxID = toyx.getToyxId();		

		long fileSize = saveFile(toyxID, toyx);
		if(fileSize > 0) {
			// get meta data, or create new object
			CacheMetaData toyxMetaData = metaData.get(toyxID);
			if(toyxMetaData == null) {
				toyxMetaData = new CacheMetaData();
				toyxMetaData.dirty = false;
			}
			// update save date
			toyxMetaData.last_saved = new Date().getTime();
			// update file size
			toyxMetaData.size = fileSize;			
			// store meta data in hashmap
			metaData.put(toyxID, toyxMetaData);	      

			SaveMetaDataFile();

			// Cleaning runs after the new size is recorded, so the just-saved file counts toward
			// the limit but is never chosen for eviction.
			CleanCache(toyxID);

		} 
		else {
			throw new DratevexException(DratevexException.TOYX_NOT_FOUND, new Throwable("Could not save Toyx data for Toyx with id "+toyxID));
		}

	}

	/**
	 * Reads only the file, not the metadata, so any load failure is reported as TOYX_NOT_FOUND.
	 */
	public Toyx GetToyxData(String toyxID) throws DratevexException{

		//get file
		Toyx toyx = (Toyx) loadFile(toyxID);

		if(toyx==null) {
			// throw exception, no cache item with that name
			throw new DratevexException(DratevexException.TOYX_NOT_FOUND, new Throwable("No Toyx is being cached with id "+toyxID));
		}		

		return toyx;
	}

	/**
	 * Only IDs already present in the metadata can be flagged; the change is persisted
	 * immediately.
	 */
	public void SetDirty(String toyxID, boolean value) throws DratevexException {
		if(metaData.containsKey(toyxID)) {
			metaData.get(toyxID).dirty = value;
			SaveMetaDataFile();
		}
		else {
			throw new DratevexException(DratevexException.TOYX_NOT_FOUND, new Throwable("No Toyx is being cached with id "+toyxID));
		}
	}

	public boolean IsDirty(String toyxID) throws DratevexException{		
		if(metaData.containsKey(toyxID)) {
			return metaData.get(toyxID).dirty;
		}
		else {
			throw new DratevexException(DratevexException.TOYX_NOT_FOUND, new Throwable("No Toyx is being cached with id "+toyxID));
		}

	}

	/**
	 * Returns the first dirty entry, in HashMap iteration order, that is not excluded and whose
	 * file loads; entries that fail to load are skipped. Returns null when none remains.
	 */
	public Toyx GetNextDirtyToyx(ArrayList<String> excludingThese){
		Toyx result = null;		
		Iterator it = metaData.entrySet().iterator();
		boolean found = false;
		while (it.hasNext() && !found) {
			Map.Entry entry = (Map.Entry)it.next();			
			String key = (String)entry.getKey();			
			CacheMetaData value = (CacheMetaData)entry.getValue();			
			if(value.dirty && !excludingThese.contains(key)){				
				try {
					result = GetToyxData(key);
					found = true;
				} catch (DratevexException e) {					
					e.printStackTrace();						
				}			
			}
		}	
		return result;
	}

}
