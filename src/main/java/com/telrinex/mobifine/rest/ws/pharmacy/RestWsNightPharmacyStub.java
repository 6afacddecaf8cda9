/*
 * Asks the service for night pharmacies near an address and parses the reply into a
 * Yl_NightPharmacyResult. Both lookups post to the same "getPhGarde" endpoint with the session id
 * and the address as JSON, and they differ only in the "city" field.
 */
package com.telrinex.mobifine.rest.ws.pharmacy;

import android.app.Activity;

import com.telrinex.mobifine.common.SessionIdManager;
import com.telrinex.mobifine.rest.ws.RestClient;
import com.telrinex.mobifine.rest.ws.RestClientSingleton;
import com.telrinex.mobifine.rest.ws.map.LocAdress;

import org.json.me.JSONObject;

public class RestWsNightPharmacyStub implements WS_Yl_NightPharmacy {
	
	private static RestClient restClient;
	
	private String serverURL;
	
	public RestWsNightPharmacyStub(String serverURL,Activity context) {
		super();
		this.serverURL = serverURL;
		// The field is static, so each new stub reassigns the client shared by every instance to
		// the one RestClientSingleton returns for this context.
		this.restClient = RestClientSingleton.getInstance(context);
	}
	
	
	public Yl_NightPharmacyResult getNightPharmacyFromPos(LocAdress adress) throws Exception { 
		
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("sessId", SessionIdManager.getSessionId());
		jsonObject.put("adress", adress.toJson());
		// The city is sent empty here, while getNightPharmacyFromCity fills it from
		// adress.getName(); this is the only difference between the two request bodies.
		jsonObject.put("city", "");
		
		String jsonResponse = restClient.post(serverURL+"getPhGarde", jsonObject.toString(), true);
		return new Yl_NightPharmacyResult(jsonResponse); 
	}

	public Yl_NightPharmacyResult getNightPharmacyFromCity(LocAdress adress) throws Exception { 
		
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("sessId", SessionIdManager.getSessionId());
		jsonObject.put("adress", adress.toJson());
		jsonObject.put("city", adress.getName());
		
		String jsonResponse = restClient.post(serverURL+"getPhGarde", jsonObject.toString(), true);
		return new Yl_NightPharmacyResult(jsonResponse); 
	}
	
	
	

}
