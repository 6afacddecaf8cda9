/*
 * Collects the log-on fields through setters and turns them into one JSONObject with toJSON.
 * Setters can be called in any order, but toJSON only sends the values set before it is called.
 */
package com.telrinex.mobifine.rest.ws.init;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * The "param" object of MobileAppsLogOn.
 */
public class LogOnParam {

	/**
	 * Kept as a long, so a number with leading zeros loses them before it is sent.
	 */
	private long phoneNumber;
	private String password;
	private String strIncrem;
	private String curVersion;
	private int screenWidth;
	private int screenHeight;
	private String application;
	private String userInfo;
	private String sessId;

	public LogOnParam() {
	}

	/**
	 * Builds a fresh object on each call; fields never set go out as their Java defaults, 0 for
	 * phoneNumber and the screen sizes.
	 */
	public JSONObject toJSON() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("sessId", this.sessId);
		// Sent as a JSON number, not as a string.
		json.put("phoneNumber", this.phoneNumber);
		json.put("password", this.password);
		json.put("strIncrem", this.strIncrem);
		json.put("curVersion", this.curVersion);
		json.put("screenWidth", this.screenWidth);
		json.put("screenHeight", this.screenHeight);
		json.put("application", this.application);
		json.put("userInfo", this.userInfo);
		return json;
	}

	public void setPhoneNumber(long phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setStrIncrem(String strIncrem) {
		this.strIncrem = strIncrem;
	}

	public void setCurVersion(String curVersion) {
		this.curVersion = curVersion;
	}

	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}

	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}

	public void setApplication(String application) {
		this.application = application;
	}

	public void setUserInfo(String userInfo) {
		this.userInfo = userInfo;
	}

	public void setSessId(String sessId) {
		this.sessId = sessId;
	}
}
