/*
 * Keeps the reverse-geocoding reply as one string, read from the geoCodePosResult member of the
 * reply body.
 */
package com.telrinex.mobifine.rest.ws.map;

import java.io.Serializable;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class Yl_RevGeoResult implements Serializable{
	
	private static final long serialVersionUID = 8877911547262251510L;

	private String result;
	
	public Yl_RevGeoResult(){}
	
	public Yl_RevGeoResult(String revGeoResult, String jsonRootObjectName)throws JSONException{
		
		JSONObject jsonObj = new JSONObject(revGeoResult);
		// Parsing the body throws JSONException if it is not valid JSON.
		result = jsonObj.getString("geoCodePosResult");
	}
	
	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

}
