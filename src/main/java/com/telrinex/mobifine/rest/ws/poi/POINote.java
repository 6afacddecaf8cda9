/*
 * Holds a rating average and its count for one place, and builds an array of them from the
 * "getNotesResult" array of a reply, keeping the reply's order.
 */
package com.telrinex.mobifine.rest.ws.poi;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

public class POINote {
	
	private float note;
	private int avis;
	
	
	public POINote(JSONObject jsonRoot) throws JSONException {
		if (jsonRoot != null) {
			this.note = jsonRoot.getFloat("Note");
			this.avis = jsonRoot.getInt("Avis");
		}
		
	}

	public float getNote() {
		return note;
	}

	public void setNote(float note) {
		this.note = note;
	}

	public int getAvis() {
		return avis;
	}

	public void setAvis(int avis) {
		this.avis = avis;
	}
	
	public static POINote[] toArray(String jsonString) throws JSONException {
		// Starts as an empty array, so no path through this method returns null.
		POINote[] notes = new POINote[0];
		JSONObject jsonRoot = new JSONObject(jsonString);
		JSONArray listJSONArray = jsonRoot.getJSONArray("getNotesResult");

		if (listJSONArray != null) {
			notes = new POINote[listJSONArray.length()];
			for (int i = 0; i < listJSONArray.length(); i++) {
				notes[i] = new POINote((JSONObject) listJSONArray.get(i));
			}
		}

		return notes;
	}
}
