/*
 * Stand-in for the JSON ME library's JSONObject: only the members MobiFine calls, handed on to
 * Android's org.json.JSONObject.
 */
package org.json.me;

import static org.json.me.JSONException.call;

public class JSONObject {

	final org.json.JSONObject json;

	JSONObject(org.json.JSONObject json) {
		this.json = json;
	}

	public JSONObject() {
		this(new org.json.JSONObject());
	}

	public JSONObject(String source) throws JSONException {
		this(call(() -> new org.json.JSONObject(source)));
	}

	public String getString(String key) throws JSONException {
		return call(() -> json.getString(key));
	}

	public int getInt(String key) throws JSONException {
		return call(() -> json.getInt(key));
	}

	public long getLong(String key) throws JSONException {
		return call(() -> json.getLong(key));
	}

	public double getDouble(String key) throws JSONException {
		return call(() -> json.getDouble(key));
	}

	public float getFloat(String key) throws JSONException {
		return (float) getDouble(key);
	}

	public boolean getBoolean(String key) throws JSONException {
		return call(() -> json.getBoolean(key));
	}

	public JSONObject getJSONObject(String key) throws JSONException {
		return new JSONObject(call(() -> json.getJSONObject(key)));
	}

	public JSONArray getJSONArray(String key) throws JSONException {
		return new JSONArray(call(() -> json.getJSONArray(key)));
	}

	/** Values may be Strings, numbers, booleans or the JSONObject and JSONArray of this package. */
	public JSONObject put(String key, Object value) throws JSONException {
		call(() -> json.put(key, unwrap(value)));
		return this;
	}

	public JSONObject put(String key, int value) throws JSONException {
		call(() -> json.put(key, value));
		return this;
	}

	public JSONObject put(String key, long value) throws JSONException {
		call(() -> json.put(key, value));
		return this;
	}

	public JSONObject put(String key, double value) throws JSONException {
		call(() -> json.put(key, value));
		return this;
	}

	public JSONObject put(String key, boolean value) throws JSONException {
		call(() -> json.put(key, value));
		return this;
	}

	@Override
	public String toString() {
		return json.toString();
	}

	/** The org.json value behind one of this package's objects; other values as they are. */
	static Object unwrap(Object value) {
		if (value instanceof JSONObject)
			return ((JSONObject) value).json;
		if (value instanceof JSONArray)
			return ((JSONArray) value).json;
		return value;
	}

	/** An org.json object or array wrapped in this package's class; other values as they are. */
	static Object wrap(Object value) {
		if (value instanceof org.json.JSONObject)
			return new JSONObject((org.json.JSONObject) value);
		if (value instanceof org.json.JSONArray)
			return new JSONArray((org.json.JSONArray) value);
		return value;
	}
}
