/*
 * Implements the address web service over RestClient. Each call builds a JSON body that includes
 * the current session id from SessionIdManager, POSTs it, then turns the reply into Java arrays.
 */
package com.telrinex.mobifine.rest.ws.address;

import android.app.Activity;

import com.telrinex.mobifine.common.SessionIdManager;
import com.telrinex.mobifine.rest.ws.JsonUtils;
import com.telrinex.mobifine.rest.ws.RestClient;
import com.telrinex.mobifine.rest.ws.RestClientSingleton;

import org.json.me.JSONArray;
import org.json.me.JSONObject;

public class RestWsAdressStub implements WS_Yl_Adress {

	/**
	 * Static, so all instances share one client, and each new instance reassigns it from
	 * RestClientSingleton.
	 */
	private static RestClient restClient;

	private String serverURL;
	private String mapItiserverHostName;
	private String getListComplemAddrServiceName;

	public RestWsAdressStub(String serverURL,
			String mapItiserverHostName,
			String getListComplemAddrServiceName,
			Activity activity) {
		restClient = RestClientSingleton.getInstance(activity);
		this.mapItiserverHostName = mapItiserverHostName;
		this.getListComplemAddrServiceName = getListComplemAddrServiceName;
		this.serverURL = serverURL;
	}

	@Override
	public String[] getListPlaceInCity(String city) throws Exception {
		JSONObject json = new JSONObject();
		json.put("sessId", SessionIdManager.getSessionId());
		json.put("cityName", city);

		String response = restClient.post(serverURL + "getListPlaceInCity",
				json.toString(), true);
		return JsonUtils.parseStringArray(response,
				"getListPlaceInCityResult");
	}

	/**
	 * Unlike getListPlaceInCity, this call uses the map host and the configured service name
	 * rather than serverURL.
	 */
	@Override
	public Position[] getListComplemAddress(String city, String street)
			throws Exception {
		// Starts as an empty array, so a null result array yields zero positions instead of null.
		Position[] positions = new Position[0];
		String response = restClient.post(mapItiserverHostName + getListComplemAddrServiceName,
				new GetListComplemAddressDTO(SessionIdManager.getSessionId(), city, street).toJson().toString(), true);
		JSONObject json = new JSONObject(response);
		JSONArray adresses = json.getJSONArray("getListComplemAdressResult");
		if (null != adresses) {
			positions = new Position[adresses.length()];
			for(int i=0; i < adresses.length(); i++) {
				// Each element of "getListComplemAdressResult" must be a JSON object, which
				// Position parses.
				positions[i] = new Position(adresses.getJSONObject(i));
			}
		}
		return positions;
	}
}
