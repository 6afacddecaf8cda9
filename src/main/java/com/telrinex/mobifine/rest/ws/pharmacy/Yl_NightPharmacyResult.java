/*
 * Parses a night-pharmacy reply into POIs numbered from 1. As a side effect, it seeds the app-wide
 * MobiFineActivity.location from the reply's map center when no location is known yet.
 */
package com.telrinex.mobifine.rest.ws.pharmacy;

import android.location.Location;

import com.telrinex.mobifine.activities.MobiFineActivity;
import com.telrinex.mobifine.rest.ws.poi.POI;

import java.io.Serializable;
import java.util.Date;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

public class Yl_NightPharmacyResult  implements Serializable{
	
	private static final long serialVersionUID = 599277109314399470L;
	
	private POI[] pois;
	
	public Yl_NightPharmacyResult() {
		super();
	}	
	
	public Yl_NightPharmacyResult(String jsonString) throws JSONException{
		
		JSONObject jsonRoot = new JSONObject(jsonString);
		JSONObject jsonObject = jsonRoot.getJSONObject("getPhGardeResult");
		
		
		
		JSONArray listJSONArray = jsonObject.getJSONArray("POIs");
		if(listJSONArray != null){
			pois =  new POI[listJSONArray.length()];
			for (int i = 0; i < listJSONArray.length(); i++) {
				// Display ids start at 1, so the third entry gets 3.
				pois[i] = new POI((JSONObject)listJSONArray.get(i),(i+1));
			}
		}
		
		
		// An existing location is never overwritten. The fallback is built only while the static
		// field is still null, using the current time and the "La" and "Lo" values of
		// "Loco"."Center" as latitude and longitude.
		if(MobiFineActivity.location == null){
			JSONObject center = jsonObject.getJSONObject("Loco")
					.getJSONObject("Center");
			
			Location location = new Location("dummyProvider");
			location.setTime(new Date().getTime());
			location.setLatitude(center.getDouble("La"));
			location.setLongitude(center.getDouble("Lo"));
			
			MobiFineActivity.location = location; 
		}
		
	}	

	public POI[] getPharmacyPois() {
		return pois;
	}

	public void setPharmacyPois(POI[] pois) {
		this.pois = pois;
	}
	
}
