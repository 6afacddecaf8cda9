package com.telrinex.mobifine.rest.ws.iti;

import android.app.Activity;

import com.telrinex.mobifine.common.SessionIdManager;
import com.telrinex.mobifine.itinerary.ItiResultDTO;
import com.telrinex.mobifine.rest.ws.RestClient;
import com.telrinex.mobifine.rest.ws.RestClientSingleton;
import com.telrinex.mobifine.rest.ws.map.LocAdress;

import org.json.me.JSONObject;

public class RestWsItiStub implements WS_YL_Iti{
	
	private String getItiResultServiceName;
	private String mapItiserverHostName;
	private static RestClient restClient;
	
	public RestWsItiStub(String mapItiserverHostName, String getItiResultServiceName, Activity activity) {
		this.mapItiserverHostName = mapItiserverHostName;
		this.getItiResultServiceName = getItiResultServiceName;
		restClient = RestClientSingleton.getInstance(activity);
	}
		
	@Override
	public ItiResultDTO getItiResult(LocAdress start, LocAdress arr, int type, boolean toll) throws Exception{
		
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("sessId", SessionIdManager.getSessionId());
		jsonObj.put("startAdress", start.toJson());
		jsonObj.put("arrAdress", arr.toJson());
		jsonObj.put("itiType", type);
		jsonObj.put("toll", toll);
		// Passes true as the last post argument, as the map and reverse-geocoding stubs do.
		String response = restClient.post(this.mapItiserverHostName + this.getItiResultServiceName, jsonObj.toString(), true);
		
		return new ItiResultDTO(response);
	}

}
