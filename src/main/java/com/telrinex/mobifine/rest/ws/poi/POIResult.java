/*
 * Parses a "getPOIs" reply. Each entry of the "POIs" array under "getPOIsResult" becomes a POI
 * numbered from 1, and that same object is handed to Localisation together with the "Loco" key.
 */
package com.telrinex.mobifine.rest.ws.poi;

import com.telrinex.mobifine.rest.ws.map.Localisation;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

public class POIResult {

	private POI[] pois;
	private Localisation loc;

	
	public POIResult(String jsonString) throws JSONException {
		JSONObject jsonRoot = new JSONObject(jsonString);
		JSONObject jsonObject = jsonRoot.getJSONObject("getPOIsResult");
		
		// pois is set to an empty array before parsing, so the field is not null when the list
		// check below is false.
		pois = new POI[0];
		
		JSONArray listJSONArray ;
		
		listJSONArray = jsonObject.getJSONArray("POIs");
		if (listJSONArray != null) {
			pois = new POI[listJSONArray.length()];
			for (int i = 0; i < listJSONArray.length(); i++) {
				pois[i] = new POI((JSONObject) listJSONArray.get(i),(i+1));
			}
		}
		
		this.loc = new Localisation(jsonObject,"Loco");
		
	}

	public POI[] getPois() {
		return pois;
	}

	public void setPois(POI[] pois) {
		this.pois = pois;
	}

	public Localisation getLoc() {
		return loc;
	}

	public void setLoc(Localisation loc) {
		this.loc = loc;
	}
	
	
	
	
}
