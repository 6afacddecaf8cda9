/*
 * Parses an address-service reply in which the useful data sits inside a named top-level object.
 * That object supplies a result code, a LastSoundEx number, a message and a string array of items.
 */
package com.telrinex.mobifine.rest.ws.address;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

public class AdressServResponse {

	/**
	 * Result codes the service returns in "Result".
	 */
	public static final int MOBIFINE_RESPONSE_OK = 0;
	public static final int MOBIFINE_RESPONSE_KO = 1;
	
	private int result;
	private int lastSoundEx;
	private String message;
	
	private String[] items;

	public AdressServResponse() {
	}

	/**
	 * Reads the whole response as JSON, then looks up the object named by jsonObjectName. Any
	 * missing key, or text that is not valid JSON, raises JSONException.
	 */
	public AdressServResponse(String response, String jsonObjectName) throws JSONException {
		JSONObject json = new JSONObject(response);
		JSONObject res = json.getJSONObject(jsonObjectName);
		if (null != res) {
			this.result = res.getInt("Result");
			this.lastSoundEx = res.getInt("LastSoundEx");
			this.message = res.getString("Message");
			
			JSONArray itemJson = res.getJSONArray("Items");
			if(null != itemJson) {
				// The array has the same length and order as "Items", so an empty JSON array gives
				// a zero-length array, not null.
				this.items = new String[itemJson.length()];
				for(int i=0; i< itemJson.length(); i++) {
					items[i] = itemJson.getString(i);
				}
			}
		}
	}

	public void setResult(int result) {
		this.result = result;
	}

	public int getResult() {
		return result;
	}

	public void setLastSoundEx(int lastSoundEx) {
		this.lastSoundEx = lastSoundEx;
	}

	public int getLastSoundEx() {
		return lastSoundEx;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	public void setItems(String[] items) {
		this.items = items;
	}

	public String[] getItems() {
		return this.items ;
	}
}
