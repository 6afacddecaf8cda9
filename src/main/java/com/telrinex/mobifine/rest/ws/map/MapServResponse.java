/*
 * Holds a map reply: an image URL, a zoom level, a title and an array of CClassePI point groups.
 * One constructor reads these fields from the top level of the body. The other reads them from the
 * member named by objectName, which RestWsMapStub uses for the getAdressMap reply. Both build one
 * CClassePI per element of the TTPIs array.
 */
package com.telrinex.mobifine.rest.ws.map;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

public class MapServResponse{
	
	private String mapUrl;

	private int zoom;
	
	private String title;
	
	private CClassePI[] ttpis;
	
	public MapServResponse(){}
	
	public MapServResponse(String body) throws JSONException{
	
		JSONObject responseObject = new JSONObject(body);
	
		if(responseObject != null){
		
			this.zoom =  responseObject.getInt("Zoom");
			this.mapUrl = responseObject.getString("MapURL");
			this.title = responseObject.getString("Title");
			
			JSONArray array = responseObject.getJSONArray("TTPIs");
			if(array != null){
				ttpis = new CClassePI[array.length()];
				for(int i = 0; i < array.length(); i++){
					// Elements are cast to JSONObject, so an element that is not an object throws
					// ClassCastException.
					ttpis[i] = new CClassePI((JSONObject)array.get(i));
				}
			}
		}
	}


	public MapServResponse(String body, String objectName) throws JSONException {

		JSONObject responseObject = new JSONObject(body);
		// With objectName "getAdressMapResult", a body {"getAdressMapResult":{"Zoom":3,...}} is
		// read from the inner object.
		JSONObject obj = responseObject.getJSONObject(objectName);
		if (obj != null) {

			this.zoom = obj.getInt("Zoom");
			this.mapUrl = obj.getString("MapURL");
			this.title = obj.getString("Title");

			JSONArray array = obj.getJSONArray("TTPIs");
			if (array != null) {
				ttpis = new CClassePI[array.length()];
				for (int i = 0; i < array.length(); i++) {
					ttpis[i] = new CClassePI((JSONObject) array.get(i));
				}
			}
		}
	}
	
	public void setZoom(int zoom){
		this.zoom = zoom;
	}
	
	public int getZoom(){
		return zoom;
	}
	
	public void setMapURL(String url){
		this.mapUrl = url;
	}
	
	public String getMapURL(){
		return mapUrl;
	}
	
	public void setCClassePI(CClassePI[] array){
		this.ttpis = array;
	}
	
	public CClassePI[] getCClassePI(){
		return ttpis;
	}
	
	public void setTitle(String value){
		this.title = value;
	}
	
	public String getTitle(){
		return title;
	}
}
