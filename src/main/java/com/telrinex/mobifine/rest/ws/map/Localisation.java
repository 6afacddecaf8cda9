package com.telrinex.mobifine.rest.ws.map;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * A position found by the server: {"Center":{"La","Lo"},"Accuracy"}, the accuracy in metres.
 */
public class Localisation {

	private Point center;
	private double accuracy;

	/**
	 * Reads the whole reply of the getLocalisation operation, {"getLocalisationResult":{...}}.
	 */
	public Localisation(String body) throws JSONException {
		this(new JSONObject(body), "getLocalisationResult");
	}

	public Localisation(JSONObject parent, String key) throws JSONException {
		JSONObject obj = parent.getJSONObject(key);
		this.center = new Point(obj.getJSONObject("Center"));
		this.accuracy = obj.getDouble("Accuracy");
	}

	public Point getCenter() {
		return center;
	}

	public double getAccuracy() {
		return accuracy;
	}
}
