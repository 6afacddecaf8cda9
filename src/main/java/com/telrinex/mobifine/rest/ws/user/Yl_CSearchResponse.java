/*
 * Parses a search reply that holds a success flag, a message and an array of user records, each
 * built by Yl_CUserInfo.
 */
package com.telrinex.mobifine.rest.ws.user;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

public class Yl_CSearchResponse {
	private boolean result;
	private String message;
	private Yl_CUserInfo[] yl_CUserInfo;

	public Yl_CSearchResponse() {
	}
	
	/**
	 * "Result", "Message" and "UsersInfo" are all read, and the org.json getters throw
	 * JSONException when a key is missing or has the wrong type.
	 */
	public Yl_CSearchResponse(String response) throws JSONException {
		JSONObject jsonObject = new JSONObject(response);
		if (jsonObject != null) {
			this.result = jsonObject.getBoolean("Result");
			this.message = jsonObject.getString("Message");
			JSONArray jsonArray  = jsonObject.getJSONArray("UsersInfo");
			if (jsonArray != null) {
				this.yl_CUserInfo = new Yl_CUserInfo[jsonArray.length()];
				for (int i=0; i<jsonArray.length(); i++) {
					this.yl_CUserInfo[i] = new Yl_CUserInfo(jsonArray.getJSONObject(i));
				}
			}
		}
	}
	
	public void setResult(boolean result) {
		this.result = result;
	}

	public boolean isResult() {
		return this.result;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessage() {
		return this.message;
	}

	public void setYl_CUserInfo(Yl_CUserInfo[] yl_CUserInfo) {
		this.yl_CUserInfo = yl_CUserInfo;
	}

	/**
	 * The getter's name differs from the setter's setYl_CUserInfo, but both touch the same field.
	 */
	public Yl_CUserInfo[] getUsersInfo() {
		return this.yl_CUserInfo;
	}

}
