/*
 * Holds one profile value as an integer tag (see ProfilTags) and a string, and converts it to and
 * from the JSON shape {"Tag": n, "Value": s}. getProperty, setProperty and getPropertyCount expose
 * the same two fields by index, 0 for tag and 1 for value, so those three methods must change
 * together.
 */
package com.telrinex.mobifine.rest.ws.user;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

public class Yl_CProfilValue {

	public Yl_CProfilValue(JSONObject jsonObject) throws JSONException {
		if (jsonObject != null) {
			this.tag = jsonObject.getInt("Tag");
			this.value = jsonObject.getString("Value");
		}
	}

	public static Yl_CProfilValue[] fromJsonArray(String response) throws JSONException {
		Yl_CProfilValue[] yl_CProfilValues = null;
		final JSONArray jsonArray = new JSONArray(response);
		if (jsonArray != null) {
			yl_CProfilValues = new Yl_CProfilValue[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++) {
				// Every element must be a JSON object, or the cast throws ClassCastException.
				yl_CProfilValues[i] = new Yl_CProfilValue((JSONObject) jsonArray.get(i));
			}
		}
		return yl_CProfilValues;
	}
	
	/**
	 * Example: one value with tag 4 and value "Paris" gives [{"Tag":4,"Value":"Paris"}]; a null
	 * array or a null element throws NullPointerException.
	 */
	public static JSONArray toJSONArray(Yl_CProfilValue[] yl_CProfilValues) throws JSONException {
		final JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < yl_CProfilValues.length; i++) {
			jsonArray.put(i, yl_CProfilValues[i].toJSON());
		}
		return jsonArray;
	}
	
	public JSONObject toJSON() throws JSONException {
		final JSONObject jsonObject = new JSONObject();
		jsonObject.put("Tag", this.tag);
		jsonObject.put("Value", this.value);
		return jsonObject;
	}
	
	private int tag;

	private String value;

	public Yl_CProfilValue() {
	}


	public Yl_CProfilValue(int tag, String value) {
		this.tag = tag;
		this.value = value;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	public int getTag() {
		return this.tag;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return this.value;
	}

	public Object getProperty(int propertyIndex) {
		Object result;

		switch (propertyIndex) {

		case 0:
			// Boxes the int; indexes other than 0 and 1 give null.
			result = new Integer(tag);
			break;

		case 1:
			result = value;
			break;

		default:
			result = null;
			break;
		}

		return result;
	}

	public int getPropertyCount() {
		return 2;
	}

	public void setProperty(int propertyIndex, Object paramObject) {
		switch (propertyIndex) {

		case 0:
			// Parses the object's text, so a non-numeric value throws NumberFormatException and
			// null throws NullPointerException; unknown indexes are ignored.
			this.tag = Integer.parseInt(paramObject.toString());
			break;

		case 1:
			this.value = paramObject.toString();
			break;

		default:
			break;
		}
	}

}
