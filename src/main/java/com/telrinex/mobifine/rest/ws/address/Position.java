/*
 * Holds a street name and its coordinates, built either from one server JSON object or from a
 * Parcel. writeToParcel and the private Parcel constructor must keep the same field order (name,
 * latitude, longitude), and CREATOR ties them together for Android.
 */
package com.telrinex.mobifine.rest.ws.address;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * A street found by the server, with the coordinates of its position; shown by its name.
 */
public class Position implements Parcelable {

	private String name;
	private double latitude;
	private double longitude;

	/**
	 * Reads the keys "Name", "La" and "Lo" with get*, so a reply without one of them ends in a
	 * JSONException instead of a half-filled position.
	 */
	public Position(JSONObject obj) throws JSONException {
		this.name = obj.getString("Name");
		this.latitude = obj.getDouble("La");
		this.longitude = obj.getDouble("Lo");
	}

	/**
	 * Reads in exactly the order writeToParcel writes; swapping two reads would silently mix up
	 * latitude and longitude.
	 */
	private Position(Parcel in) {
		this.name = in.readString();
		this.latitude = in.readDouble();
		this.longitude = in.readDouble();
	}

	public String getName() {
		return name;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
	}

	public static final Parcelable.Creator<Position> CREATOR = new Parcelable.Creator<Position>() {
		public Position createFromParcel(Parcel in) {
			return new Position(in);
		}

		public Position[] newArray(int size) {
			return new Position[size];
		}
	};
}
