/*
 * Holds one model record and fills it in place from a JSON object. desparse reads creationtime as
 * epoch milliseconds, then description, id and name, and hands the nested company object to the
 * Company instance created with the field.
 */
package com.dratevex.entity;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Model implements Serializable {
	private static final long serialVersionUID = 1L;

	private Long id;
	private String name;
	private String description;
	private Date creationtime;

	private Company company = new Company();

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public Date getCreationTime() {
		return creationtime;
	}

	public Company getCompany() {
		return company;
	}

	public void desparse(JSONObject jModel) throws JSONException {

		// Fields are assigned in this order, so if a later key is missing and throws
		// JSONException, the earlier fields keep their new values.
		creationtime = new Date(jModel.getLong("creationtime"));
		description = jModel.getString("description");
		id = jModel.getLong("id");
		name = jModel.getString("name");

		// If the company value is not a JSONObject, this cast throws ClassCastException rather
		// than JSONException.
		JSONObject jCompany = (JSONObject) jModel.get("company");

		company.desparse(jCompany);

	}

	/**
	 * Return a string representation of this model.
	 */
	@Override
	public String toString() {
		return "\n-ToyxModel- " + "\nid: " + id.toString()
				+ "\ncreationTime: " + creationtime.toString()
				+ "\ndescription: " + description + "\n name: " + name + ""
				+ company.toString();
	}

}
