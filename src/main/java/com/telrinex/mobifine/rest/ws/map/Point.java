package com.telrinex.mobifine.rest.ws.map;

import java.io.Serializable;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * A pair of coordinates: latitude and longitude, or any x/y pair a caller keeps in it.
 */
public class Point implements Serializable {

	private static final long serialVersionUID = 2650493148302931176L;
	private double la;
	private double lo;

	public Point(double la, double lo) {
		this.la = la;
		this.lo = lo;
	}

	public Point(JSONObject obj) throws JSONException {
		this.la = obj.getDouble("La");
		this.lo = obj.getDouble("Lo");
	}

	public double getLa() {
		return la;
	}

	public double getLo() {
		return lo;
	}
}
