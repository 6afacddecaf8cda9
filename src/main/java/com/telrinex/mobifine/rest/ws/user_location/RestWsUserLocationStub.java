package com.telrinex.mobifine.rest.ws.user_location;

import android.app.Activity;

import com.telrinex.mobifine.common.SessionIdManager;
import com.telrinex.mobifine.rest.ws.RestClient;
import com.telrinex.mobifine.rest.ws.RestClientSingleton;
import com.telrinex.mobifine.rest.ws.address.AddressType;
import com.telrinex.mobifine.rest.ws.map.LocAdress;

import org.json.me.JSONObject;

public class RestWsUserLocationStub implements WS_YL_UserLocation
{
	private String serverURL;

	/**
	 * Static, so every stub shares the one client and each new stub replaces it with the singleton
	 * for its own activity.
	 */
	private static RestClient restClient = null;

	public RestWsUserLocationStub(String serverURL, Activity activity)
	{
		this.serverURL = serverURL;

		restClient = RestClientSingleton.getInstance(activity);
	}

	public Yl_UserLocationResult getUserLocation() throws Exception
	{
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("sessId", SessionIdManager.getSessionId());
		jsonObject.put("adress", new LocAdress(AddressType.CellId).toJson());
		// Posts the session id and an address built from LocAdress(AddressType.CellId) to serverURL plus
		// "getLocalisation"; serverURL must end with a separator for the path to join.
		String json = restClient.post(serverURL + "getLocalisation", jsonObject.toString(), true);

		return new Yl_UserLocationResult(json);
	}
}
