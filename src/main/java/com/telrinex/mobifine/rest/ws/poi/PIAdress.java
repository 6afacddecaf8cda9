/*
 * Holds one address result from the places service: a 1-based display number, a parsed Address and
 * an integer distance. Two static factories build arrays from either a named array inside a JSON
 * object or a bare JSON array, numbering entries by position. PIRow extends this class and reuses
 * its fields.
 */
package com.telrinex.mobifine.rest.ws.poi;

import com.telrinex.mobifine.rest.ws.address.Address;

import java.io.Serializable;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

public class PIAdress implements Serializable {

	private static final long serialVersionUID = 5272443433415873577L;
	protected int displayId;
	/**
	 * Defaults to an empty Address, so toString has an address to format for instances made with
	 * the no-argument constructor or from a null JSON object.
	 */
	protected Address address = new Address();
	protected int distance;

	public static PIAdress[] fromJson(String jsonString, String objectName) throws JSONException {
		PIAdress[] pis = null;
		JSONObject jsonRoot = new JSONObject(jsonString);
		JSONArray listJSONArray = jsonRoot.getJSONArray(objectName);
		if (listJSONArray != null) {
			pis = new PIAdress[listJSONArray.length()];
			for (int i = 0; i < listJSONArray.length(); i++) {
				// Each element is cast to JSONObject, so a non-object element raises
				// ClassCastException; the display id is the array position plus one.
				pis[i] = new PIAdress((JSONObject) listJSONArray.get(i),(i+1));
			}
		}
		return pis;
	}

	
	public static PIAdress[] fromJson(String jsonString) throws JSONException {
		PIAdress[] pis = null;
		
		JSONArray listJSONArray = new JSONArray(jsonString);
		if (listJSONArray != null) {
			pis = new PIAdress[listJSONArray.length()];
			for (int i = 0; i < listJSONArray.length(); i++) {
				pis[i] = new PIAdress((JSONObject) listJSONArray.get(i),(i+1));
			}
		}
		return pis;
	}	
	
	public PIAdress(JSONObject jsonRoot, int displayId) throws JSONException {
		// With a null object, the fields keep their defaults: displayId 0, distance 0 and the
		// empty Address.
		if (jsonRoot != null) {
			this.displayId = displayId;

			this.address = new Address(jsonRoot.getJSONObject("PosAdress"));

			this.distance = jsonRoot.getInt("Distance");
		}
	}

	public PIAdress() {

	}

	@Override
	public String toString() {
		return this.address.toString();
	}

	public int getDisplayId() {
		return displayId;
	}

	public void setDisplayId(int displayId) {
		this.displayId = displayId;
	}

	public Address getAddress() {
		return address;
	}

	public void setAddress(Address address) {
		this.address = address;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}
}
