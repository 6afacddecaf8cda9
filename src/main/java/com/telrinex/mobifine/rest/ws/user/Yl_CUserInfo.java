/*
 * Holds one user's identity, activity and visibility data read from JSON. The JSONObject
 * constructor does all the parsing, and the String constructor and fromJsonArray both route
 * through it, so the key names are defined in one place. Setters and getters store and return the
 * fields unchanged.
 */
package com.telrinex.mobifine.rest.ws.user;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

public class Yl_CUserInfo {

	/**
	 * Kept as the raw int read from "ConnectionStatus".
	 */
	private int connectionStatus;
	/**
	 * Kept as a long, so a phone number with leading zeros loses them.
	 */
	private long phoneNumber;
	private String firstName;
	private String lastName;
	private String mail;
	private String activity; 
	private String activityDate;
	private String photo;
	/**
	 * seeMeStatus and seeYouStatus are kept as the raw ints from "SeeMeStatus" and "SeeYouStatus".
	 */
	private int seeMeStatus;
	private int seeYouStatus;
	private boolean hideMyPosStatus;

	public Yl_CUserInfo() {
	}
	
	/**
	 * Parses a single JSON object from text and delegates to the JSONObject constructor.
	 */
	public Yl_CUserInfo(String response) throws JSONException {
		this(new JSONObject(response));
	}
	
	/**
	 * All eleven keys are required and case-sensitive; a missing key makes its getter throw
	 * JSONException and aborts construction. A null object leaves every field at its Java default:
	 * 0, null or false.
	 */
	public Yl_CUserInfo(JSONObject jsonObject) throws JSONException {
		if (jsonObject != null) {
			this.phoneNumber = jsonObject.getLong("PhoneNumber");
			this.firstName = jsonObject.getString("FirstName");
			this.lastName = jsonObject.getString("LastName");
			this.mail = jsonObject.getString("Mail");
			this.activity = jsonObject.getString("Activity");
			this.activityDate = jsonObject.getString("ActivityDate");
			this.photo = jsonObject.getString("Photo");
			this.seeMeStatus = jsonObject.getInt("SeeMeStatus");
			this.seeYouStatus = jsonObject.getInt("SeeYouStatus");
			this.connectionStatus = jsonObject.getInt("ConnectionStatus");
			this.hideMyPosStatus = jsonObject.getBoolean("HideMyPosStatus");
		}
	}
	
	/**
	 * Expects a top-level JSON array of user objects; an empty array gives a zero-length result,
	 * and a non-object element throws ClassCastException.
	 */
	public static Yl_CUserInfo[] fromJsonArray(String response) throws JSONException {
		Yl_CUserInfo[] yl_CUserInfos = null;
		final JSONArray jsonArray = new JSONArray(response);
		if (jsonArray != null) {
			yl_CUserInfos = new Yl_CUserInfo[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++) {
				yl_CUserInfos[i] = new Yl_CUserInfo((JSONObject) jsonArray.get(i));
			}
		}
		return yl_CUserInfos;
	}
	
	public void setPhoneNumber(long phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public long getPhoneNumber() {
		return this.phoneNumber;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getFirstName() {
		return this.firstName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getLastName() {
		return this.lastName;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public String getMail() {
		return this.mail;
	}

	public void setActivity(String activity) {
		this.activity = activity;
	}

	public String getActivity() {
		return this.activity;
	}

	public void setActivityDate(String activityDate) {
		this.activityDate = activityDate;
	}

	public String getActivityDate() {
		return this.activityDate;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getPhoto() {
		return this.photo;
	}

	public void setSeeMeStatus(int seeMeStatus) {
		this.seeMeStatus = seeMeStatus;
	}

	public int getSeeMeStatus() {
		return this.seeMeStatus;
	}

	public void setSeeYouStatus(int seeYouStatus) {
		this.seeYouStatus = seeYouStatus;
	}

	public int getSeeYouStatus() {
		return this.seeYouStatus;
	}

	public void setConnectionStatus(int connectionStatus) {
		this.connectionStatus = connectionStatus;
	}

	public int getConnectionStatus() {
		return this.connectionStatus;
	}

	public void setHideMyPosStatus(boolean hideMyPosStatus) {
		this.hideMyPosStatus = hideMyPosStatus;
	}

	/**
	 * Uses the get prefix rather than is for this boolean.
	 */
	public boolean getHideMyPosStatus() {
		return this.hideMyPosStatus;
	}

}
