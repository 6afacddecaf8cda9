/*
 * Holds one address that can be built from free text, city, street and place, coordinates, a JSON
 * object or a LocAdress, and converted back to JSON or a LocAdress. The myPosition flag overrides
 * the stored fields: toString then gives a fixed label, isAddressOk accepts the address regardless
 * of city, and toLocAddress asks LocalizationHelper for the current position instead of using the
 * stored coordinates. The JSON constructor and toJSON use the same eight keys, so an address can
 * round-trip through JSON. myPosition and knownPlaces are not part of that JSON and return as
 * false.
 */
package com.telrinex.mobifine.rest.ws.address;

import android.app.Activity;
import android.text.TextUtils;

import com.telrinex.mobifine.common.LocalizationHelper;
import com.telrinex.mobifine.rest.ws.map.LocAdress;

import java.io.Serializable;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class Address implements Serializable {

	private static final long serialVersionUID = 8083493151738358994L;
	/**
	 * The text fields start as empty strings rather than null, so constructors that skip them
	 * still give toString and isAddressOk a non-null value.
	 */
	private String city = "";
	private String street = "";
	private String place = "";
	/**
	 * Zero means no street number: toString prints the number only when it is greater than zero.
	 */
	private int numStreet;
	private String freeField = "";

	private double latitude;
	private double longitude;
	
	private int type;
	private boolean myPosition = false;
	private boolean knownPlaces;

	public Address(String city, String street, String place, int type) {
		this.city = city;
		this.street = street;
		this.place = place;
		this.type = type;
	}

	/**
	 * City stays empty here, so isAddressOk is false for such an address unless myPosition is set
	 * later.
	 */
	public Address(String freeField, int type) {
		this.freeField = freeField;
		this.type = type;
	}
	
	public Address(boolean myPosition) {
		this.myPosition = myPosition;
	}
	
	/**
	 * A null object leaves every field at its default. Otherwise each of the eight keys must be
	 * present, or JSONException is thrown part way through with some fields already assigned.
	 */
	public Address(JSONObject address) throws JSONException {
		if(null != address) {
			this.city = address.getString("City");
			this.street = address.getString("Street");
			this.numStreet =  address.getInt("NumStreet");
			this.place = address.getString("Place");
			this.freeField = address.getString("FreeField");
			this.latitude = address.getDouble("Latitude");
			this.longitude = address.getDouble("Longitude");
			this.type = address.getInt("Type");
		}
	}

	public Address() {
	}

	public Address(double latitude, double longitude, int type) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.type = type;
	}
	
	public Address(LocAdress locAddress) {
		this.latitude = locAddress.getLa();
		this.longitude = locAddress.getLo();
		this.type = locAddress.getType();
	}

	/**
	 * Writes the same keys that the JSON constructor reads. A street number of 0 is written as 0,
	 * not left out.
	 */
	public JSONObject toJSON() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("City", this.city);
		json.put("Street", this.street);
		json.put("Place", this.place);
		json.put("NumStreet", this.numStreet);
		json.put("FreeField", this.freeField);
		json.put("Latitude", this.latitude);
		json.put("Longitude", this.longitude);
		json.put("Type", this.type);
		return json;
	}

	public int getNumStreet() {
		return numStreet;
	}

	public void setNumStreet(int numStreet) {
		this.numStreet = numStreet;
	}

	public String getFreeField() {
		return freeField;
	}

	public void setFreeField(String freeField) {
		this.freeField = freeField;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	@Override
	public String toString() {
		// With myPosition false and numStreet 12, street "Main" and city "Town", the result is "12
		// Main Town". With numStreet 0 it is "Main Town". With both street and city empty it is a
		// single space.
		StringBuffer sb = new StringBuffer("");
		if(this.myPosition) {
			sb.append("Ma Position");
		} else if(this.numStreet > 0) {
			sb.append(numStreet).append(" ").append(street).append(" ").append(city);
		} else {
			sb.append(street).append(" ").append(city);
		}
		
		return sb.toString();
	}

	public void setMyPosition(boolean myPosition) {
		this.myPosition = myPosition;
	}

	public boolean isMyPosition() {
		return myPosition;
	}

	public boolean isKnownPlaces() {
		return knownPlaces;
	}

	public void setKnownPlaces(boolean knownPlaces) {
		this.knownPlaces = knownPlaces;
	}

	/**
	 * Returns true for the current position whatever its other fields hold. Otherwise it needs a
	 * non-empty city, and a null city counts as empty under TextUtils.isEmpty.
	 */
	public boolean isAddressOk() {
		return (this.myPosition) || (!TextUtils.isEmpty(this.city));
	}
	
	/**
	 * For a normal address, only the coordinates and type are carried over, so the text fields are
	 * lost in the LocAdress.
	 */
	public LocAdress toLocAddress(Activity activity) {
		LocAdress locAddress;
		if (this.isMyPosition()) {
			locAddress = LocalizationHelper.buildMyPositionAddress(activity);
		} else {
			locAddress = new LocAdress(this.latitude, this.longitude, this.type);
		}

		return locAddress;
	}
}
