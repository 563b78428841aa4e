package com.dratevex.entity;

import android.util.Base64;

import com.dratevex.DAO.CreateDeviceSessionDAO;
import com.dratevex.DAO.RetrieveToyxInfoDAO;
import com.dratevex.DAO.UpdateToyxDAO;
import com.dratevex.ToyxData;
import com.dratevex.DratevexException;
import com.dratevex.callback.DratevexCallback;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A toy identified by a URL-safe base64 id; attribute access and persistence go through ToyxData
 * and the DAO classes.
 */
public class Toyx implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Unknown code version.
	 */
	public static final int CODE_VERSION_UNKNOW = 0;
	/**
	 * Code version v1.
	 */
	public static final int CODE_VERSION_1 = 1;
	/**
	 * Code version v2.
	 */
	public static final int CODE_VERSION_2 = 2;
	
	private ToyxData toyxData;
	
	public Toyx(String toyxId) {
		toyxData = new ToyxData(toyxId);
	}
	
	public String getToyxId() 		{ return toyxData.getToyxId(); }
	public ModelSnapshot getModelSnapshot() { return toyxData.getModelsnapshot(); }
	
	public final void createSessionInBackground(DratevexCallback dratevexCallback) {
		CreateDeviceSessionDAO.createSessionInBackground(this, dratevexCallback);
	}
	
	public final void fetchInBackground(DratevexCallback dratevexCallback) {
		RetrieveToyxInfoDAO.fetchInfoInBackground(this, dratevexCallback);
	}
	
	public final void fetchIfNeededInBackground(DratevexCallback dratevexCallback) {
		RetrieveToyxInfoDAO.fetchIfNeededInBackgroundInfo(this, dratevexCallback);
	}
	
	/**
	 * Runs the same background update as saveInBackground; it does not block.
	 */
	public final void save(DratevexCallback dratevexCallback) {
		UpdateToyxDAO.updateToyxInBackground(this, dratevexCallback);
	}
	
	public final void saveInBackground(DratevexCallback dratevexCallback) {
		UpdateToyxDAO.updateToyxInBackground(this, dratevexCallback);
	}
	
	/**
	 * Same update as saveInBackground, with no callback.
	 */
	public final void saveInBackground() {
		UpdateToyxDAO.updateToyxInBackground(this, null);
	}
	
	public final void saveEventually() throws DratevexException {
		UpdateToyxDAO.saveEventually(this);
	}
	
	
	
	/**
	 * Whether the attributes of this Toyx are available.
	 */
	public boolean isDataAvailable() {
		return toyxData.isDataAvailable();
	}
	
	/**
	 * Whether the Toyx has been modified.
	 */
	public boolean isDirty() throws DratevexException {
		return toyxData.isDirty();
	}
	
	/**
	 * Gets a Set of the keys contained in this Toyx.
	 */
	public Set<String> attrNameSet() throws DratevexException {
		return toyxData.attrNameSet();
	}
	
	/**
	 * Check if a certain key is contained within this Toyx.
	 */
	public boolean containsAttr(String attrName) throws DratevexException{
		return toyxData.containsAttr(attrName);		
	}
	
	/**
	 * Check if a certain key is contained within this Toyx.
	 */
	public boolean has(String attrName) throws DratevexException{
		return toyxData.has(attrName);		
	}

	/**
	 * Increments the given attribute by 1.
	 */
	public void increment(String attrName) throws DratevexException{
		 toyxData.increment(attrName);
	}

	/**
	 * Increments the given attribute by given value.
	 */
	public void increment(String attrName, double amount) throws DratevexException{
		toyxData.increment(attrName, amount);
	}
	
	/**
	 * Increments the given attribute by given value.
	 */
	public void increment(String attrName, int amount) throws DratevexException{
		toyxData.increment(attrName, amount);
	}

	/**
	 * Returns the value from the Toyx attributes.
	 */
	public Object get(String attrName) throws DratevexException{
		return toyxData.get(attrName);
	}

	/**
	 * Returns the boolean value associated with the given key, assuming the
	 * value is of the correct type.
	 */
	public boolean getBoolean(String attrName) throws DratevexException {
		return toyxData.getBoolean(attrName);
	}

	/**
	 * Returns the Date value associated with the given key, assuming the
	 * value is of the correct type.
	 */
	public Date getDate(String attrName) throws DratevexException {
		return toyxData.getDate(attrName);
	}

	/**
	 * Returns the double value associated with the given key, assuming the
	 * value is of the correct type.
	 */
	public double getDouble(String attrName) throws DratevexException {
		return toyxData.getDouble(attrName);
	}
	
	/**
	 * Returns the int value associated with the given key, assuming the
	 * value is of the correct type.
	 */
	public int getInt(String attrName) throws DratevexException {
		return toyxData.getInt(attrName);
	}
	
	/**
	 * Returns the byte array value associated with the given key, assuming the
	 * value is of the correct type.
	 */
	public byte[] getByte(String attrName) throws DratevexException {
		return toyxData.getByte(attrName);
	}

	/**
	 * Returns the JSONArray value associated with the given key, assuming the
	 * value is of the correct type. 
	 */
	public JSONArray getJSONArray(String attrName) throws DratevexException {
		return toyxData.getJSONArray(attrName);
	}

	/**
	 * Returns the JSONObject value associated with the given key, assuming the
	 * value is of the correct type.
	 */
	public JSONObject getJSONObject(String attrName) throws DratevexException {
		return toyxData.getJSONObject(attrName);
	}

	/**
	 * Returns the long value associated with the given key, assuming the
	 * value is of the correct type.
	 */
	public long getLong(String attrName) throws DratevexException {
		return toyxData.getLong(attrName);
	}

	/**
	 * Returns the Number value associated with the given key, assuming the
	 * value is of the correct type.
	 */
	public Number getNumber(String attrName) throws DratevexException {
		return toyxData.getNumber(attrName);
	}

	/**
	 * Returns the String value associated with the given key, assuming the
	 * value is of the correct type.
	 */
	public String getString(String attrName) throws DratevexException {
		return toyxData.getString(attrName);
	}

	/**
	 * Sets the String value associated with the given key.
	 */
	public void put(String attrName, String value) throws DratevexException {
		toyxData.put(attrName, value);
	}

	/**
	 * Sets a boolean value for the key.
	 */
	public void putBoolean(String attrName, boolean value) throws DratevexException {
		toyxData.putBoolean(attrName, value);
	}

	/**
	 * Sets a Date value for the key.
	 */
	public void putDate(String attrName, Date value) throws DratevexException {
		toyxData.putDate(attrName, value);
	}
	
	/**
	 * Sets a double value for the key.
	 */
	public void putDouble(String attrName, double value) throws DratevexException {
		toyxData.putDouble(attrName, value);
	}
	
	/**
	 * Sets a int value for the key.
	 */
	public void putInt(String attrName, int value) throws DratevexException {
		toyxData.putInt(attrName, value);
	}
	
	
	/**
	 * Sets a JSONArray value for the key.
	 */
	public void putJSONArray(String attrName, JSONArray value) throws DratevexException {
		toyxData.putJSONArray(attrName, value);
	}
	
	/**
	 * Sets a JSONObject value for the key.
	 */
	public void putJSONObject(String attrName, JSONObject value) throws DratevexException {
		toyxData.putJSONObject(attrName, value);
	}
	
	/**
	 * Sets a long value for the key.
	 */
	public void putLong(String attrName, long value) throws DratevexException {
		toyxData.putLong(attrName, value);
	}
	
	/**
	 * Sets a Number value for the key.
	 */
	public void putNumber(String attrName, Number value) throws DratevexException {
		toyxData.putNumber(attrName, value);
	}
	
	/**
	 * Sets a String value for the key.
	 */
	public void putString(String attrName, String value) throws DratevexException {
		toyxData.putString(attrName, value);
	}
	
	/**
	 * Sets a byte array value for the key.
	 */
	public void putByte(String attrName, byte[] value) throws DratevexException {
		toyxData.putByte(attrName, value);
	}
	
	/**
	 * Internal use. Populates the attributes of this Toyx from a JSON string.
	 */
	public DratevexException fromAttributeJson(String stringResponse) {
		return toyxData.fromAttributeJson(stringResponse);
	}
	
	public DratevexException fromInfoJson(String stringResponse) {
		return toyxData.fromInfoJson(stringResponse);
	}
	
	/**
	 * Internal use. Takes the data of another Toyx, such as its cached copy.
	 */
	public void setData(Toyx toyx) {
		toyxData = toyx.toyxData;
	}
	
	public String getJSONAttributes() throws DratevexException {
		return toyxData.getJSONAttributes();
	}
	
	/**
	 * Return a string representation of the attributes in this Toyx.
	 */
	@Override
	public String toString() {
		return toyxData.toString();
	}
	
	public static Toyx GetFromCache(String toyxId) throws DratevexException {
		return RetrieveToyxInfoDAO.GetFromCache(toyxId);
	}
	
	/**
	 * Requires the id to decode to at least 2 bytes, or indexing throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static int GetCodeVersion(String toyxIdStr) {		
		byte[] bytesToyxId = GetBytesFromToyxId(toyxIdStr);		
		
		short code = 0;
		// Both branches produce the same value: byte 0 is the high byte and byte 1 the low byte.
		// For example, bytes 0x12, 0x34 give 0x1234, which is 4660.
		if (ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN) {
			ByteBuffer bb = ByteBuffer.allocate(2);
			bb.order(ByteOrder.LITTLE_ENDIAN);
			bb.put(bytesToyxId[1]);
			bb.put(bytesToyxId[0]);
			code = bb.getShort(0);
		}
		else {
			ByteBuffer bb = ByteBuffer.allocate(2);
			bb.order(ByteOrder.BIG_ENDIAN);
			bb.put(bytesToyxId[0]);
			bb.put(bytesToyxId[1]);
			code = bb.getShort(0);
		}
		// Only these two exact values map to a known version; any other value yields
		// CODE_VERSION_UNKNOW.
		switch (code) {
		case 13352:
			return CODE_VERSION_1;
		case 13363:
			return CODE_VERSION_2;
		default:
			return CODE_VERSION_UNKNOW;
		}
	}
	
	/**
	 * Returns the Toyx type id.
	 */
	public static int GetTypeID(String toyxIdStr) {
		
		short code = 0;
		// Only version 2 ids carry a type id, in bytes 4 and 5, so the id must decode to at least
		// 6 bytes. Any other version returns 0.
		if (GetCodeVersion(toyxIdStr) == CODE_VERSION_2) {
			byte[] bytesToyxId = GetBytesFromToyxId(toyxIdStr);
			// Reads byte 4 as the high byte on both paths. The short is signed, so values at or
			// above 0x8000 come back negative.
			if (ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN) {
				ByteBuffer bb = ByteBuffer.allocate(2);
				bb.order(ByteOrder.LITTLE_ENDIAN);
				bb.put(bytesToyxId[5]);
				bb.put(bytesToyxId[4]);
				code = bb.getShort(0);
			}
			else {
				ByteBuffer bb = ByteBuffer.allocate(2);
				bb.order(ByteOrder.BIG_ENDIAN);
				bb.put(bytesToyxId[4]);
				bb.put(bytesToyxId[5]);
				code = bb.getShort(0);
			}
		}
		
		return code;
	}
	
	public static int GetCustomerID(String toyxIdStr) {
		
		short code = 0;
		// The customer id is read from bytes 2 and 3, with byte 2 as the high byte. It is signed
		// as in GetTypeID, and 0 for ids that are not version 2.
		if (GetCodeVersion(toyxIdStr) == CODE_VERSION_2) {
			byte[] bytesToyxId = GetBytesFromToyxId(toyxIdStr);
			if (ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN){
				ByteBuffer bb = ByteBuffer.allocate(2);
				bb.order(ByteOrder.LITTLE_ENDIAN);
				bb.put(bytesToyxId[3]);
				bb.put(bytesToyxId[2]);
				code = bb.getShort(0);
			}
			else{
				ByteBuffer bb = ByteBuffer.allocate(2);
				bb.order(ByteOrder.BIG_ENDIAN);
				bb.put(bytesToyxId[2]);
				bb.put(bytesToyxId[3]);
				code = bb.getShort(0);
			}
		}
		
		return code;
	}
	
	// Decodes a URL-safe base64 toyx id, restoring the missing padding
	static byte[] GetBytesFromToyxId(String toyxIdStr) {
		// Maps the URL-safe alphabet back to standard base64 before decoding.
		String s = toyxIdStr.replace('_', '/');
		s = s.replace('-', '+');
		// Pads to a multiple of 4. For example, 22 chars give remainder 2, so "==" is added: 24
		// chars decode to 16 bytes. Remainder 1 gets no padding.
		switch (toyxIdStr.length() % 4) {
		case 2:
			s += "==";
			break;
		case 3:
			s += "=";				
			break;
		}
		return Base64.decode(s,Base64.DEFAULT);
	}
}
