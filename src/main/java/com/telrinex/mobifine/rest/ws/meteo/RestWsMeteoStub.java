/*
 * Sends weather requests to a JSON web service and wraps each reply in a Yl_MeteoResult. Both
 * calls post a body carrying the current session id through the shared RestClient, then parse the
 * reply under a root key named after the method plus "Result".
 */
package com.telrinex.mobifine.rest.ws.meteo;

import android.app.Activity;

import com.telrinex.mobifine.common.SessionIdManager;
import com.telrinex.mobifine.rest.ws.RestClient;
import com.telrinex.mobifine.rest.ws.RestClientSingleton;

import org.json.me.JSONObject;

public class RestWsMeteoStub implements WS_Yl_Meteo {
	
	private static RestClient restClient;
	
	private String serverURL;
	
	public RestWsMeteoStub(String serverURL,Activity context) {
		super();
		this.serverURL = serverURL;
		// The field is static, so every new stub reassigns the one client shared by all instances
		// to whatever RestClientSingleton returns for this context.
		this.restClient = RestClientSingleton.getInstance(context);
	}
	
	
	public Yl_MeteoResult getMeteoFromMyPos() throws Exception { 
		
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("sessId", SessionIdManager.getSessionId());
		
		// The method name is appended to serverURL with no separator, so serverURL must end with
		// the separator the service expects.
		String jsonResponse = restClient.post(serverURL+"getMeteoFromMyPos", jsonObject.toString(), true);
		return new Yl_MeteoResult(jsonResponse,"getMeteoFromMyPosResult"); 
	}
	
	
	public Yl_MeteoResult getCityMeteo(String cityName) throws Exception { 
		
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("sessId", SessionIdManager.getSessionId());
		jsonObject.put("cityName", cityName);
		
		String jsonResponse = restClient.post(serverURL+"getCityMeteo", jsonObject.toString(), true);
		return new Yl_MeteoResult(jsonResponse,"getCityMeteoResult"); 
	}
	
	
	

}
