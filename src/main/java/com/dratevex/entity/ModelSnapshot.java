/*
 * Holds one snapshot record and fills it in place from JSON. desparse reads environment and time,
 * then passes the nested model object to the Model created with the field, which parses it
 * further.
 */
package com.dratevex.entity;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ModelSnapshot implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private Long id;
	private Date time;
	private String environment;
	private Model model = new Model();
	
	public Long getId()    {
		return id;
	}
		
	public Date getTime()    {
		return time;
	}
	
	public String getEnvironment() {
		return environment;
	}
	
	public Model getModel()    {
		return model;
	}
	
	public void desparse(JSONObject jModelsnapshot) throws JSONException{
	
		environment = jModelsnapshot.getString("environment");
		time = new Date(jModelsnapshot.getLong("time"));
		JSONObject jModel = jModelsnapshot.getJSONObject("model");
		model.desparse(jModel);
		
		
	}
	
	
	/**
	 * Return a string representation of this model snapshot.
	 */
	@Override
	public String toString() {
		// time.toString() throws NullPointerException until desparse has set time, while a null id
		// just prints as "null".
		return "\n-ModelSnapshot-" +
			"\n id: "+ id + 
			"\nenvironment: "+ environment +
			"\n time: "+ time.toString() +
			this.model.toString(); 
	}
	
	

}
