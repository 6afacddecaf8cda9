/*
 * Stand-in for the JSON ME library's JSONArray: only the members MobiFine calls, handed on to
 * Android's org.json.JSONArray (including the Collection constructor the app relies on).
 */
package org.json.me;

import static org.json.me.JSONException.call;

import java.util.Collection;

public class JSONArray {

	final org.json.JSONArray json;

	JSONArray(org.json.JSONArray json) {
		this.json = json;
	}

	public JSONArray() {
		this(new org.json.JSONArray());
	}

	public JSONArray(String source) throws JSONException {
		this(call(() -> new org.json.JSONArray(source)));
	}

	public JSONArray(Collection<?> values) {
		this(new org.json.JSONArray(values));
	}

	public int length() {
		return json.length();
	}

	/** Objects and arrays come back as this package's JSONObject and JSONArray. */
	public Object get(int index) throws JSONException {
		return JSONObject.wrap(call(() -> json.get(index)));
	}

	public String getString(int index) throws JSONException {
		return call(() -> json.getString(index));
	}

	public JSONObject getJSONObject(int index) throws JSONException {
		return new JSONObject(call(() -> json.getJSONObject(index)));
	}

	/** Appends the value. */
	public JSONArray put(int value) {
		json.put(value);
		return this;
	}

	public JSONArray put(int index, long value) throws JSONException {
		call(() -> json.put(index, value));
		return this;
	}

	public JSONArray put(int index, Object value) throws JSONException {
		call(() -> json.put(index, JSONObject.unwrap(value)));
		return this;
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
