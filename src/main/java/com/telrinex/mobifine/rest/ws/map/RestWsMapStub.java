/*
 * Fetches map replies from a REST service. Three calls go out as GET requests with their
 * parameters in the query string, and the address-map and localisation calls go out as JSON POSTs.
 * Every request carries the session id read from SessionIdManager at call time. GET replies are
 * parsed from the top level of the body, getAdressMap reads its reply from a getAdressMapResult
 * wrapper, and getLocalisation builds a Localisation from the raw reply. The client is held in a
 * static field that every constructor reassigns.
 */
package com.telrinex.mobifine.rest.ws.map;

import android.app.Activity;

import com.telrinex.mobifine.common.SessionIdManager;
import com.telrinex.mobifine.rest.ws.RestClient;
import com.telrinex.mobifine.rest.ws.RestClientSingleton;
import com.telrinex.mobifine.rest.ws.address.Address;

import org.json.me.JSONObject;

public class RestWsMapStub implements WS_Yl_Map {

	private String serviceUri;
	private String serverHostName;
	private static RestClient restClient;
	
	public RestWsMapStub(String serverHostName, String serviceUri, Activity context){
		this.serverHostName = serverHostName;
		this.serviceUri = serviceUri;
		restClient = RestClientSingleton.getInstance(context);
	}
	
	@Override
	public MapServResponse getItiMap(int zoom) throws Exception {
		return new MapServResponse(restClient.get(this.serverHostName, this.serviceUri+"getItiMap?sessId="+SessionIdManager.getSessionId()+"&step="+zoom));
	}

	@Override
	public MapServResponse getInitialMap() throws Exception {
		return new MapServResponse(restClient.get(this.serverHostName, this.serviceUri+"getInitialMap?sessId="+SessionIdManager.getSessionId()));
	}

	@Override
	public MapServResponse getMap(int x, int y, String zoom) throws Exception {
		// Values are appended as given, so zoom must not hold characters that need escaping in a
		// query. For x=120, y=45 and zoom "3", the path is serviceUri +
		// "getMap?sessId=<id>&x=120&y=45&zoom=3".
		return new MapServResponse(restClient.get(this.serverHostName, this.serviceUri+"getMap?sessId="+SessionIdManager.getSessionId()+"&x="+x+"&y="+y+"&zoom="+zoom));
	}

	@Override
	public MapServResponse getAdressMap(Address adressDTO) throws Exception {

		JSONObject jsonObj = new JSONObject();
		jsonObj.put("sessId", SessionIdManager.getSessionId());
		jsonObj.put("adress", adressDTO.toJSON());
		return new MapServResponse(restClient.post("http://"+serverHostName + serviceUri + "getAdressMap", jsonObj.toString(), true),"getAdressMapResult");
	}

	@Override
	public Localisation getLocalisation(LocAdress adress) throws Exception{

		JSONObject jsonObj = new JSONObject();
		jsonObj.put("sessId", SessionIdManager.getSessionId());
		jsonObj.put("adress", adress.toJson());
		String locResult = restClient.post("http://"+serverHostName + serviceUri + "getLocalisation", jsonObj.toString(), true);
		
		return new Localisation(locResult);
	}
}
