/*
 * Turns a latitude and longitude into a reverse-geocoding result. It posts the session id with the
 * coordinates, under the keys La and Lo, to one fixed URL. That URL is used as given, with no
 * scheme or endpoint name added, and the reply is wrapped in Yl_RevGeoResult.
 */
package com.telrinex.mobifine.rest.ws.map;

import android.app.Activity;

import com.telrinex.mobifine.common.SessionIdManager;
import com.telrinex.mobifine.rest.ws.RestClient;
import com.telrinex.mobifine.rest.ws.RestClientSingleton;

import org.json.me.JSONObject;

public class RestWsRevGeoStub implements WS_YL_RevGeo {
	
	private String serverURL;
	private static RestClient restClient;
	
	public RestWsRevGeoStub(String serverURL, Activity context) {
		this.serverURL = serverURL;
		restClient = RestClientSingleton.getInstance(context);
	}

	@Override
	public Yl_RevGeoResult getGeoCodePos(double latitude, double longitude) throws Exception {

		JSONObject jsonObj = new JSONObject();
		jsonObj.put("sessId", SessionIdManager.getSessionId());
		jsonObj.put("La", latitude);
		jsonObj.put("Lo", longitude);
		String response = restClient.post(this.serverURL, jsonObj.toString(), true);
		
		return new Yl_RevGeoResult(response, "geoCodePosResult");
	}

}
