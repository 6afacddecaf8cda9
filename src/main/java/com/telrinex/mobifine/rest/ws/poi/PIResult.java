/*
 * Parses a places reply holding "Rows" (detailed entries read as PIRow) and "Adresses" (plain
 * address matches read as PIAdress), plus a "MaPosition" string and an "Error" string. Both
 * constructors funnel into readJson: one reads the top-level object, the other reads the object
 * under a given root tag.
 */
package com.telrinex.mobifine.rest.ws.poi;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

public final class PIResult {
	private PIRow[] Rows;
	private PIAdress[] adresses;
	/**
	 * Error and myPosition keep their empty starting value only when readJson receives a null
	 * object.
	 */
	private String Error = "";
	private String myPosition = "";

	public PIResult(String jsonString) throws JSONException{
		JSONObject jsonObject = new JSONObject(jsonString);
		readJson(jsonObject);
	}
	
	public PIResult(String jsonString, String rootTag) throws JSONException {
		JSONObject jsonRoot = new JSONObject(jsonString);
		JSONObject jsonObject = jsonRoot.getJSONObject(rootTag);
		readJson(jsonObject);
	}

	void readJson(JSONObject jsonObject) throws JSONException {

		if (jsonObject != null) {
			// i is declared outside the row loop so that its final value, the row count, seeds the
			// address numbering.
			int i = 0;
			JSONArray listJSONArray = jsonObject.getJSONArray("Rows");
			if (listJSONArray != null) {
				this.Rows = new PIRow[listJSONArray.length()];
				for (i = 0; i < listJSONArray.length(); i++) {
					this.Rows[i] = new PIRow((JSONObject) listJSONArray.get(i),(i+1));
				}
			}

			listJSONArray = jsonObject.getJSONArray("Adresses");
			
			
			// address display ids continue after the row ids
			if (listJSONArray != null) {
				this.adresses = new PIAdress[listJSONArray.length()];
				for (int j = 0; j < listJSONArray.length(); j++) {
					// The pre-increment matters: with 3 rows, i ends at 3, so the addresses get
					// display ids 4, 5 and onward, whereas i++ would reuse id 3.
					this.adresses[j] = new PIAdress(
							(JSONObject) listJSONArray.get(j),++i);
				}
			}

			setMyPosition(jsonObject.getString("MaPosition"));
			
			this.Error = jsonObject.getString("Error");
		}

	}

	public PIRow[] getRows() {
		return Rows;
	}

	public void setRows(PIRow[] rows) {
		Rows = rows;
	}

	public String getError() {
		return Error;
	}

	public void setError(String error) {
		Error = error;
	}

	public void setAdresses(PIAdress[] adresses) {
		this.adresses = adresses;
	}

	public PIAdress[] getAdresses() {
		return adresses;
	}

	public void setMyPosition(String myPosition) {
		this.myPosition = myPosition;
	}

	public String getMyPosition() {
		return myPosition;
	}

}
