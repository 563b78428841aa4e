/*
 * Keeps a local copy of one toyx's model snapshot and its named attributes, storing every
 * attribute value as a string in a map. fromInfoJson fills both parts from a toyxinfo response and
 * sets the data-available flag. Until that flag is true, the checked accessors throw
 * DRATEVEX_NO_DATA_AVAILABLE and toString returns an empty string. Typed getters parse the stored
 * string on demand, and typed putters format a value back to a string; both work only on attribute
 * names already in the map. getJSONAttributes writes the map back out in the same name/value array
 * format that the parsers read.
 */
package com.dratevex;

import android.util.Base64;

import com.dratevex.entity.ModelSnapshot;
import com.dratevex.utils.CacheManager;
import com.dratevex.utils.DratevexLog;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ToyxData implements Serializable  {
	private static final long serialVersionUID = 1L;
	private ModelSnapshot  modelsnapshot ;
	private HashMap<String, String>  toyxattributes ;
	private String toyxId;
	/**
	 * Only fromInfoJson or setDataAvailable change this flag; fromAttributeJson leaves it as it
	 * is.
	 */
	private boolean dataAvailable =false;

	
	/**
	 * Starts with an empty attribute map, an empty snapshot and the flag false, so the checked
	 * accessors throw until data is loaded.
	 */
	public ToyxData(String toyxId){
		toyxattributes  = new HashMap<String, String>();
		this.toyxId = toyxId;
		this.modelsnapshot = new ModelSnapshot();
		
	}
	
	public String getToyxId() {
		return toyxId;
	}
	
	public void setToyxId(String toyxId) {
		this.toyxId = toyxId;
	}
	
	public ModelSnapshot getModelsnapshot() {
		return modelsnapshot;
	}
	
	
	public void setModelsnapshot(ModelSnapshot modelsnapshot) {
		this.modelsnapshot = modelsnapshot;
	}
	
	public void setDataAvailable(boolean available){
		this.dataAvailable=available;
	}
	
	public HashMap<String, String> getToyxattributes() {
		return toyxattributes;
	}
	
	public void setToyxattributes(HashMap<String, String> toyxattr) {
		this.toyxattributes = toyxattr;
	}
	
	public boolean isDataAvailable(){
		return dataAvailable;
	}
	
	
	/**
	 * Dirtiness is looked up in the CacheManager singleton by toyx id, not worked out from this
	 * object's own fields.
	 */
	public boolean isDirty() throws DratevexException {
		if (this.isDataAvailable()){
			return CacheManager.getInstance().IsDirty(this.toyxId);
		}
		throw new DratevexException(DratevexException.DRATEVEX_NO_DATA_AVAILABLE, new Exception("No Data Available"));
	}
	
	/**
	 * Returns a new TreeSet copy of the keys, so names come back sorted and changing the set does
	 * not touch the attributes.
	 */
	public Set<String> attrNameSet() throws DratevexException {
		Set<String> s=null;
		if (this.isDataAvailable()){
			s = new TreeSet<String>();
			for ( String key : this.toyxattributes.keySet() ) {s.add(key); }
			return s;
		}
		else{
			throw new DratevexException(DratevexException.DRATEVEX_NO_DATA_AVAILABLE, new Exception("No Data Available"));
		}
	}
	
	public boolean containsAttr(String attrName) throws DratevexException {
		if (this.isDataAvailable()){
			return toyxattributes.containsKey(attrName);
		}
		else{
			throw new DratevexException(DratevexException.DRATEVEX_NO_DATA_AVAILABLE, new Exception("No Data Available"));
		}
		
	}
	
	
	/**
	 * Behaves exactly like containsAttr.
	 */
	public boolean has(String attrName) throws DratevexException {
		if (this.isDataAvailable()){
			return toyxattributes.containsKey(attrName);
		}
		else{
			throw new DratevexException(DratevexException.DRATEVEX_NO_DATA_AVAILABLE, new Exception("No Data Available"));
		}
		
	}
	
	/**
	 * Shared guard for reads and writes. It first throws DRATEVEX_NO_DATA_AVAILABLE if no data is
	 * loaded, then DRATEVEX_ATTR_NOT_FOUND for an unknown name, and otherwise returns true, so
	 * each caller's if-branch always runs.
	 */
	private boolean isAvailableAndContain(String attrName) throws DratevexException{
		if (this.isDataAvailable()){
			if (toyxattributes.containsKey(attrName)){
				return true;
			}
			else{
				throw new DratevexException(DratevexException.DRATEVEX_ATTR_NOT_FOUND, new Exception("Attribute Not Found"));
			}
			
		}
		else{
			throw new DratevexException(DratevexException.DRATEVEX_NO_DATA_AVAILABLE, new Exception("No Data Available"));
		}
	}
	
	
	/**
	 * The stored string must parse as an int. For example, "41" becomes "42", while "4.5" or "abc"
	 * raises DRATEVEX_ATTR_CAST_ERROR and leaves the value unchanged.
	 */
	public void increment(String attrName) throws DratevexException {
		if (isAvailableAndContain(attrName)){
			try{
				int valueAttribute =  Integer.parseInt(this.toyxattributes.get(attrName));
				valueAttribute++;
				this.toyxattributes.put(attrName,String.valueOf(valueAttribute));
			}
			catch(Exception e){
				throw new DratevexException(DratevexException.DRATEVEX_ATTR_CAST_ERROR, new Exception("Attribute Cast Error"));
			}
			
		}
	}
	
	/**
	 * Parses as a double, so an integer string changes form. For example, "3" plus 1.5 is stored
	 * as "4.5", and "3" plus 0.0 is stored as "3.0", which getInt then rejects.
	 */
	public void increment(String attrName,double amount) throws DratevexException {
		
		if (isAvailableAndContain(attrName)){
			try{
				double valueAttribute =  Double.parseDouble(this.toyxattributes.get(attrName));
				valueAttribute=valueAttribute+amount;
				this.toyxattributes.put(attrName,String.valueOf(valueAttribute));
			}
			catch(Exception e){
				throw new DratevexException(DratevexException.DRATEVEX_ATTR_CAST_ERROR, new Exception("Attribute Cast Error"));
			}
			
		}
	}
	
	/**
	 * Integer addition wraps on overflow without raising an error; for example, "2147483647" plus
	 * 1 is stored as "-2147483648".
	 */
	public void increment(String attrName,int amount) throws DratevexException {
		
		if (isAvailableAndContain(attrName)){
			try{
				int valueAttribute =  Integer.parseInt(this.toyxattributes.get(attrName));
				valueAttribute=valueAttribute+amount;
				this.toyxattributes.put(attrName,String.valueOf(valueAttribute));
				
			}
			catch(Exception e){
				throw new DratevexException(DratevexException.DRATEVEX_ATTR_CAST_ERROR, new Exception("Attribute Cast Error"));
			}
			
		}
	}
	
	
	/**
	 * Returns the raw stored string typed as Object. The typed getters below call it to run the
	 * availability and name checks before reading the map themselves.
	 */
	public Object get(String attrName) throws DratevexException {
		Object attrObject = null;
		if (isAvailableAndContain(attrName)){
			attrObject = this.toyxattributes.get(attrName);
		}
		return attrObject;
	}
	
	
	/**
	 * Accepts true/false or 1/0 in any letter case. For example, "TRUE" gives true, "0" gives
	 * false, and "yes" raises DRATEVEX_ATTR_CAST_ERROR.
	 */
	public boolean getBoolean(String attrName) throws DratevexException {
		boolean attrBoolean = false;
		if (get(attrName)!=null){
			if (this.toyxattributes.get(attrName).equalsIgnoreCase("true") || this.toyxattributes.get(attrName).equalsIgnoreCase("1"))
			{
				attrBoolean = true;
			}
			else if (this.toyxattributes.get(attrName).equalsIgnoreCase("false") || this.toyxattributes.get(attrName).equalsIgnoreCase("0"))
			{
				attrBoolean = false;
			}
			else
			{
				throw new DratevexException(DratevexException.DRATEVEX_ATTR_CAST_ERROR, new Exception("Attribute Cast Error"));
			}
			
		}
		return attrBoolean;
	}
	
	
	/**
	 * Accepts any text that Double.parseDouble accepts, including forms such as "1e3" and "NaN".
	 */
	public double getDouble(String attrName) throws DratevexException {
		Double attrDouble =null;
		if (get(attrName)!=null){
			try {
				String attrValue = this.toyxattributes.get(attrName);
				attrDouble =Double.parseDouble(attrValue);
			} catch (Exception e) {
	        	throw new DratevexException(DratevexException.DRATEVEX_ATTR_CAST_ERROR, new Exception("Attribute Cast Error"));
			}
			
		}
		return attrDouble;
	}
	
	
	public int getInt(String attrName) throws DratevexException {
		int attrInt =-1;
		if (get(attrName)!=null){
			try {
				String attrValue = this.toyxattributes.get(attrName);
				attrInt =Integer.parseInt(attrValue);
			} catch (Exception e) {
	        	throw new DratevexException(DratevexException.DRATEVEX_ATTR_CAST_ERROR, new Exception("Attribute Cast Error"));
			}
		}
		return attrInt;
	}
	
	
	public JSONArray getJSONArray(String attrName) throws DratevexException {
		JSONArray attrJSONArray = null;
		if (get(attrName)!=null){
			String attrValue = this.toyxattributes.get(attrName);
			try {
				// Text that org.json cannot parse becomes DRATEVEX_ATTR_CAST_ERROR, and the stored
				// text is left unchanged.
				attrJSONArray = new JSONArray(attrValue);
			} catch (JSONException e) {
	        	throw new DratevexException(DratevexException.DRATEVEX_ATTR_CAST_ERROR, new Exception("Attribute Cast Error"));
			}
		}
		return attrJSONArray;
	}
	
	
	public JSONObject getJSONObject(String attrName) throws DratevexException {
		JSONObject attrJSONObject = null;
		if (get(attrName)!=null){
			String attrValue = this.toyxattributes.get(attrName);
			try {
				attrJSONObject = new JSONObject(attrValue);
			} catch (JSONException e) {
	        	throw new DratevexException(DratevexException.DRATEVEX_ATTR_CAST_ERROR, new Exception("Attribute Cast Error"));
			}
		}
		return attrJSONObject;
	}
	
	/**
	 * Parses with long range, so a value beyond int range such as "3000000000" works here but
	 * fails in getInt.
	 */
	public long getLong(String attrName) throws DratevexException {
		Long attrLong = null;
		if (get(attrName)!=null){
			try {
				String attrValue = this.toyxattributes.get(attrName);
				attrLong = Long.parseLong(attrValue);
			} catch (Exception e) {
	        	throw new DratevexException(DratevexException.DRATEVEX_ATTR_CAST_ERROR, new Exception("Attribute Cast Error"));
			}
			
		}
		return attrLong;
	}
	

	
	/**
	 * Returns the stored text without conversion, after the same checks that get performs.
	 */
	public String getString(String attrName) throws DratevexException { 
		String attrString = null;
		if (get(attrName)!=null){
			attrString = this.toyxattributes.get(attrName);
		}
		return attrString;
	}

	public byte[] getByte(String attrName) throws DratevexException { 
		byte[] attrByte = null;
		if (get(attrName)!=null){
			String stringArray = this.toyxattributes.get(attrName);
	        try
	        {
	        	
	            // Decodes standard Base64 as written by putByte; an invalid string raises
	            // DRATEVEX_ATTR_CAST_ERROR.
	            attrByte = Base64.decode(stringArray, Base64.DEFAULT);
	        }
	        catch (Exception e)
	        {
	        	throw new DratevexException(DratevexException.DRATEVEX_ATTR_CAST_ERROR, new Exception("Attribute Cast Error"));
	        }
		}
		return attrByte;
	}
	
	/**
	 * Always parses as a double, so "7" comes back as the Double 7.0 rather than as an Integer.
	 */
	public Number getNumber(String attrName) throws DratevexException {  
		Number attrNumber = null;
		if (get(attrName)!=null){
			try {
				String attrValue = this.toyxattributes.get(attrName);
				attrNumber = Double.parseDouble(attrValue);
			} catch (Exception e) {
	        	throw new DratevexException(DratevexException.DRATEVEX_ATTR_CAST_ERROR, new Exception("Attribute Cast Error"));
			}
			
		}
		return attrNumber;
	}
	
	public Date getDate(String attrName) throws DratevexException { 
		Date attrDate = null;
		if (get(attrName)!=null){
			try {
				String attrValue = this.toyxattributes.get(attrName);
				// The stored value is read as whole seconds and multiplied by 1000 to get the
				// Date's milliseconds; for example, "1000" becomes 1,000,000 ms after the epoch.
				long attrLong = Long.parseLong(attrValue)*1000;
				 attrDate = new Date(attrLong);
			} catch (Exception e) {
	        	throw new DratevexException(DratevexException.DRATEVEX_ATTR_CAST_ERROR, new Exception("Attribute Cast Error"));
			}
			
		}
		return attrDate;
	}
	
	/**
	 * Only replaces existing attributes: a new name raises DRATEVEX_ATTR_NOT_FOUND, so none of the
	 * put methods can add an attribute.
	 */
	public void put(String attrName,String value)  throws DratevexException { 
		if (isAvailableAndContain(attrName)){
			try {
				this.toyxattributes.put(attrName, value);
	        	
			} catch (Exception e) {
	        	throw new DratevexException(DratevexException.DRATEVEX_ATTR_CAST_ERROR, new Exception("Attribute Cast Error"));
			}
			
		}
	}

	public void putBoolean(String attrName,boolean value) throws DratevexException {  
		// Stored as "true" or "false", both of which getBoolean accepts.
		put(attrName, String.valueOf(value));
	}
	
	public void putDate(String attrName,Date value) throws DratevexException {  
		// Stores whole seconds and drops the milliseconds, to match getDate. For example, 1500 ms
		// is stored as "1" and read back as 1000 ms.
		long timestamp = value.getTime()/1000;
		put(attrName, String.valueOf(timestamp));
	}
	
	
	public void putDouble(String attrName,double value) throws DratevexException {   
		put(attrName, String.valueOf(value));
	}
	
	public void putInt(String attrName,int value) throws DratevexException {
		put(attrName, String.valueOf(value));
	}
	
	/**
	 * Stores the array's JSON text, so getJSONArray can parse it back.
	 */
	public void putJSONArray(String attrName,JSONArray value) throws DratevexException {   
		put(attrName, value.toString());
	}

	public void putJSONObject(String attrName,JSONObject value) throws DratevexException {  
		put(attrName, value.toString());
	}
	
	public void putLong(String attrName,long value) throws DratevexException {  
		put(attrName, String.valueOf(value));
	}
	
	/**
	 * Uses the Number's own toString, so an Integer 5 is stored as "5" and a Double 5.0 as "5.0".
	 */
	public void putNumber(String attrName,Number value) throws DratevexException {  
		put(attrName, value.toString());
	}
	
	public void putString(String attrName,String value) throws DratevexException {   
		put(attrName,value);
	}
	
	public void putByte(String attrName,byte[] value) throws DratevexException {  
		if (isAvailableAndContain(attrName)){
			try {
				// Encodes with Base64.DEFAULT, the same flag getByte decodes with.
				String stringValue = Base64.encodeToString(value, Base64.DEFAULT);
				this.toyxattributes.put(attrName, stringValue);
	        	
			} catch (Exception e) {
	        	throw new DratevexException(DratevexException.DRATEVEX_ATTR_CAST_ERROR, new Exception("Attribute Cast Error"));
			}
			
		}   
	}

	
	

	/**
	 * Sets the attribute data from the response of a toyxattributes request in JSON format.
	 * @param stringResponse JSON String with the response of the toyxattributes request
	 * @return  DratevexException see  {@link DratevexException}, or null on success.
	 */
	public DratevexException fromAttributeJson(String stringResponse)
	{
		DratevexException dratevexException = null;
		try {
			JSONArray jToyxattributes;
			// The response must be a top-level array of objects, each with name and value. Entries
			// are merged into the map: a repeated name overwrites the earlier value, and names
			// missing from the response are kept.
			jToyxattributes = new JSONArray(stringResponse);
			
			int length = jToyxattributes.length();
			for(int i=0; i<length;i++)
			{
				JSONObject jAttributes = (JSONObject) jToyxattributes.get(i);
				String key = jAttributes.getString("name");
				String value = jAttributes.getString("value");
				this.toyxattributes.put(key, value);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
			DratevexLog.error("TOYX_DATA: fromAttributeJson() "+e1.toString());
			 dratevexException = new DratevexException(DratevexException.DRATEVEX_PARSER_ERROR, new Exception("Attribute Parse Error"));
		}
		return dratevexException;
		
	}
	
	
	
	/**
	 * Sets the model snapshot and attribute data from the response of a toyxinfo request in JSON format.
	 * @param stringResponse JSON String with the response of the toyxinfo request
	 * @return  DratevexException see  {@link DratevexException}, or null on success or empty input.
	 */
	public DratevexException fromInfoJson(String stringResponse)
	{
		// A null or empty response counts as success and changes nothing, including the
		// data-available flag.
		if (stringResponse==null || stringResponse.length()<1)
			return null;
		
		DratevexException dratevexException = null;
		try
		{
			JSONObject jToyx = new JSONObject(stringResponse);
			JSONObject jModelsnapshot  = jToyx.getJSONObject("modelsnapshot");
			// desparse runs before any attribute is read, so a failure later in the response does
			// not undo what it did to the snapshot.
			this.modelsnapshot.desparse(jModelsnapshot);
			
			JSONArray jToyxattributes;
			jToyxattributes = jToyx.getJSONArray("toyxattributes");
			
			int length = jToyxattributes.length();
			for(int i=0; i<length;i++)
			{
				JSONObject jAttributes = (JSONObject) jToyxattributes.get(i);
				String key = jAttributes.getString("name");
				String value = jAttributes.getString("value");
				this.toyxattributes.put(key, value);
			}
			
			// Reached only after the snapshot and every attribute entry have parsed, so a partial
			// parse leaves the flag as it was.
			this.setDataAvailable(true);

		} catch (JSONException e1) {
			e1.printStackTrace();
			DratevexLog.error("TOYX_DATA: "+e1.toString());
			 dratevexException = new DratevexException(DratevexException.DRATEVEX_PARSER_ERROR, new Exception("Attribute Parse Error"));
		}
		return dratevexException;
		
	}
	
	

	
	/**
	 * Builds a JSON array of name/value objects from the map, the shape fromAttributeJson reads.
	 * Unlike the checked accessors, it does not require loaded data, and an empty map gives "[]".
	 */
	public String getJSONAttributes()  throws DratevexException{
		String dataString = null;
		HashMap<String, String> hMapAttributes = this.getToyxattributes();
		JSONArray jArray = new JSONArray();
		for (String key : hMapAttributes.keySet()) {
			JSONObject jObject = new JSONObject();
			try {
				jObject.put("name", key);
				jObject.put("value", hMapAttributes.get(key));
			} catch (JSONException  e) {
				e.printStackTrace();
	        	DratevexLog.error("TOYX_DATA: "+e.toString());
				throw new DratevexException(DratevexException.DRATEVEX_PARSER_ERROR, new Exception("Attribute Parse Error"));
			}
			jArray.put(jObject);
		}
		dataString = jArray.toString();
		return dataString;
	}
	
	/**
	 * Returns String representation of a Toyx.
	 * @return toyxData String.
	 */
	public String toString() {
		String toyxDataString = "";
		// Returns an empty string when no data is available, rather than throwing like the
		// accessors.
		if (this.isDataAvailable())
		{
			toyxDataString = "-Toyx-\n id:"+this.toyxId+""+this.modelsnapshot.toString();	
			for (String key : toyxattributes.keySet()) {
				toyxDataString+="\n"+key+": "+toyxattributes.get(key);
			    }
		}
		return toyxDataString;
	}
}
