/*
 * Parses a weather reply. It reads the object under a caller-given root key, keeps its "Result"
 * string and turns each entry of its "Meteo" array into a Yl_CMeteoInfo, in reply order.
 */
package com.telrinex.mobifine.rest.ws.meteo;

import java.io.Serializable;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

public class Yl_MeteoResult  implements Serializable{
	
	private static final long serialVersionUID = 599277109314399470L;
	
	private String result;
	private Yl_CMeteoInfo[] meteo;
	
	
	public Yl_MeteoResult() {
		super();
	}	
	
	public Yl_MeteoResult(String jsonString,String rootObjectName) throws JSONException{
		
		JSONObject jsonRoot = new JSONObject(jsonString);
		// A missing root key makes getJSONObject throw JSONException, so rootObjectName must match
		// the server's wrapper name exactly.
		JSONObject jsonObject = jsonRoot.getJSONObject(rootObjectName);
		
		if(jsonObject != null){
			result = jsonObject.getString("Result");
			
			JSONArray listJSONArray = jsonObject.getJSONArray("Meteo");
			if(listJSONArray != null){
				meteo =  new Yl_CMeteoInfo[listJSONArray.length()];
				for (int i = 0; i < listJSONArray.length(); i++) {
					meteo[i] = new Yl_CMeteoInfo(listJSONArray.getJSONObject(i));
				}
			}
		}
	}		

	public String getResult() {
		return result;
	}
	
	public void setResult(String result) {
		this.result = result;
	}

	public Yl_CMeteoInfo[] getMeteo() {
		return meteo;
	}

	public void setMeteo(Yl_CMeteoInfo[] meteo) {
		this.meteo = meteo;
	}
	

}
