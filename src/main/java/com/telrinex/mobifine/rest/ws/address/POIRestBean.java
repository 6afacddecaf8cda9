/*
 * Bean with two category strings, a key and a key-mode flag that serialises itself to JSON. toJSON
 * uses the keys Quoi, SousQuoi, Key and KeyMode.
 */
package com.telrinex.mobifine.rest.ws.address;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class POIRestBean {

	private String quoi;
	private String sousQuoi;
	private String key;
	private boolean keyMode;

	public POIRestBean(String quoi, String sousQuoi, String key, boolean keyMode) {
		this.quoi = quoi;
		this.sousQuoi = sousQuoi;
		this.key = key;
		this.keyMode = keyMode;
	}

	public String getQuoi() {
		return quoi;
	}

	public void setQuoi(String quoi) {
		this.quoi = quoi;
	}

	public String getSousQuoi() {
		return sousQuoi;
	}

	public void setSousQuoi(String sousQuoi) {
		this.sousQuoi = sousQuoi;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public boolean isKeyMode() {
		return keyMode;
	}

	public void setKeyMode(boolean keyMode) {
		this.keyMode = keyMode;
	}

	/**
	 * Writes the four fields under capitalised keys, with keyMode as a JSON boolean rather than
	 * text.
	 */
	public JSONObject toJSON() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("Quoi", this.quoi);
		json.put("SousQuoi", this.sousQuoi);
		json.put("Key", this.key);
		json.put("KeyMode", this.keyMode);
		return json;
	}

}
