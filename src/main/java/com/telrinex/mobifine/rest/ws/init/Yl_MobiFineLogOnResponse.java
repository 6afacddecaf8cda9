/*
 * Holds the result of the log-on call: whether the user is valid, whether this is a first
 * connection, version-update details, an increment value, a message and the list of applications.
 * The String constructor parses a reply body whose fields sit inside a MobileAppsLogOnResult
 * object. The no-argument constructor together with the setters builds one by hand.
 */
package com.telrinex.mobifine.rest.ws.init;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

public class Yl_MobiFineLogOnResponse {
	
	private String[] applications;
	private String urlNewVersion;
	private int increm;
	private boolean validUser;
	private String message;
	private boolean firstConnection;

	private int newVersion;
	
	public Yl_MobiFineLogOnResponse(){}
	

	public Yl_MobiFineLogOnResponse(String body) throws JSONException{
		
		JSONObject responseObject = new JSONObject(body);
		// Every field is read from this wrapper member, not from the top level of the body.
		JSONObject obj = responseObject.getJSONObject("MobileAppsLogOnResult");
		if(obj != null){
		
			this.increm = obj.getInt("Increm");
			this.validUser = obj.getBoolean("ValidUser");
			this.firstConnection = obj.getBoolean("FirstConnection");
			this.newVersion = obj.getInt("NewVersion");
			this.urlNewVersion = obj.getString("URLNewVersion");
			this.message = obj.getString("Message");
			JSONArray appli = obj.getJSONArray("Applications");
			if(appli != null){
				
				// The array is sized from the JSON array, so an empty Applications list gives a
				// zero-length array. If this branch is skipped, applications keeps its default of
				// null.
				applications = new String[appli.length()];
				for(int i = 0; i < appli.length(); i++){
					applications[i] = appli.getString(i);
				}
			}
		}
	}
	

	public void setValidUser(boolean validUser){
		this.validUser = validUser;
	}
	
	public boolean getValidUser(){
		return validUser;
	}
	
	public void setFirstConnection(boolean firstConnec){
		this.firstConnection = firstConnec;
	}
	
	public boolean getFirstConnection(){
		return firstConnection;
	}
	
	public void setNewVersion(int newVers){
		this.newVersion = newVers;
	}
	
	public int getNewVersion(){
		return newVersion;
	}
	
	public void setApplications(String[] appli){
		this.applications = appli;
	}
	
	/**
	 * Returns the stored array itself, so callers share it with this object.
	 */
	public String[] getApplications(){
		return applications;
	}
	
	public void setURLNewVersion(String urlNewVersion){
		this.urlNewVersion = urlNewVersion;
	}
	
	public String getURLNewVersion(){
		return urlNewVersion;
	}
	
	public void setIncrem(int increm){
		this.increm = increm;
	}
	
	public int getIncrem(){
		return increm;
	}
	
	public void setMessage(String msg){
		this.message = msg;
	}
	
	public String getMessage(){
		return message;
	}
}
