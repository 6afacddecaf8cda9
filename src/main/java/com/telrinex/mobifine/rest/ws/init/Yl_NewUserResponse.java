/*
 * Parses a reply body once, in the constructor, into a status, a phone number and the application
 * names. The getters only return what was read.
 */
package com.telrinex.mobifine.rest.ws.init;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * Reply of createNewUser and getNewUser: {"<resultKey>":{"Status","PhoneNumber","Applications"}}.
 * Status 0 means the account is ready; the three keys are always required.
 */
public class Yl_NewUserResponse {

	private int status;
	private String phoneNumber;
	private String[] applications;

	public Yl_NewUserResponse(String body, String resultKey) throws JSONException {

		JSONObject responseObject = new JSONObject(body);
		// The inner object is looked up under the key the caller passes, so one class serves both
		// operations.
		JSONObject obj = responseObject.getJSONObject(resultKey);
		if(obj != null){

			this.status = obj.getInt("Status");
			this.phoneNumber = obj.getString("PhoneNumber");
			JSONArray appli = obj.getJSONArray("Applications");
			if(appli != null){

				// Sized from the JSON array and filled in the same order; an empty array gives an
				// empty, non-null result.
				applications = new String[appli.length()];
				for(int i = 0; i < appli.length(); i++){
					applications[i] = appli.getString(i);
				}
			}
		}
	}

	public int getStatus(){
		return status;
	}

	public String getPhoneNumber(){
		return phoneNumber;
	}

	public String[] getApplications(){
		return applications;
	}
}
