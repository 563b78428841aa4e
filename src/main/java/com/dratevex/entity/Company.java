package com.dratevex.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The company that owns a toyx model, filled from server JSON through desparse.
 */
public class Company implements Serializable {
	private static final long serialVersionUID = 1L;

	private Long id;
	private String name;

	/**
	 * Throws JSONException when id or name is missing. If only name fails, id has already changed.
	 */
	public void desparse(JSONObject jCompany) throws JSONException {
		id = jCompany.getLong("id");
		name = jCompany.getString("name");
	}

	/**
	 * Return a string representation of this company.
	 */
	@Override
	public String toString() {
		return "\n-Company- " + "\nid: " + id + "\n name: " + name;
	}
}
