/*
 * Request body for the complementary-address lookup, sent as JSON with the session id, city and
 * street.
 */
package com.telrinex.mobifine.rest.ws.address;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class GetListComplemAddressDTO {

	private String sessionId;
	private String city;
	private String street;

	public GetListComplemAddressDTO(String sessionId, String city, String street) {
		this.sessionId = sessionId;
		this.city = city;
		this.street = street;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	/**
	 * The JSON keys differ from the field names: sessionId is written as "sessId", city as
	 * "cityName" and street as "adress". The server expects these exact spellings.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("sessId", this.sessionId);
		json.put("cityName", this.city);
		json.put("adress", this.street);
		return json;
	}
}
