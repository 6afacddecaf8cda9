package com.telrinex.mobifine.rest.ws.init;

import android.app.Activity;

import com.telrinex.mobifine.common.SessionIdManager;
import com.telrinex.mobifine.rest.ws.RestClient;
import com.telrinex.mobifine.rest.ws.RestClientSingleton;

import org.json.me.JSONObject;

public class RestWsInitStub implements WS_Yl_Init {

	private String serverHostName;
	private String serviceUri;
	private static RestClient restClient;

	public RestWsInitStub(String serverHostName, String serviceUri, Activity activity) {
		this.serverHostName = serverHostName;
		this.serviceUri = serviceUri;
		restClient = RestClientSingleton.getInstance(activity);
	}

	@Override
	public Yl_MobiFineLogOnResponse MobileAppsLogOn(long phoneNumber, String password, String strIncrem, String curVersion, int screenWidth, int screenHeight, String application, String userInfo)
			throws Exception {

		JSONObject jsonObj = new JSONObject();
		// The log-on fields are gathered in a LogOnParam and nested under a single "param" key.
		// The two other calls put their fields at the top level of the body.
		LogOnParam param = new LogOnParam();
		param.setApplication(application);
		param.setCurVersion(curVersion);
		param.setPassword(password);
		param.setPhoneNumber(phoneNumber);
		param.setScreenHeight(screenHeight);
		param.setScreenWidth(screenWidth);
		param.setSessId(SessionIdManager.getSessionId());
		param.setStrIncrem(strIncrem);
		param.setUserInfo(userInfo);
		// pousse au format JSON
		jsonObj.put("param", param.toJSON());
		
		// Passes false as the last post argument, as both other calls here do. The reply body is
		// parsed by the Yl_MobiFineLogOnResponse constructor, which can throw JSONException on
		// malformed JSON.
		return new Yl_MobiFineLogOnResponse(restClient.post("http://"+serverHostName + serviceUri + "MobileAppsLogOn", jsonObj.toString(), false));
	}

	@Override
	public Yl_NewUserResponse getNewUser(String phoneNumberAndMac, String applicVersion, int screenWidth, int screenHeight, String application) throws Exception {

		JSONObject jsonObj = new JSONObject();
		jsonObj.put("sessId", SessionIdManager.getSessionId());
		jsonObj.put("uid", phoneNumberAndMac);
		jsonObj.put("curVersion", applicVersion);
		jsonObj.put("screenWidth", screenWidth);
		jsonObj.put("screenHeight", screenHeight);
		jsonObj.put("application", application);
		String response = restClient.post("http://"+serverHostName + serviceUri + "getNewUser", jsonObj.toString(), false);
		
		// Hands the raw body to Yl_NewUserResponse together with the endpoint-specific key
		// getNewUserResult; createNewUser passes createNewUserResult instead.
		return new Yl_NewUserResponse(response,"getNewUserResult");
	}

	@Override
	public Yl_NewUserResponse createNewUser(String email, String phoneNumberAndMac, String firstName, String applicVersion, int screenWidth, int screenHeight, String application)
			throws Exception {

		JSONObject jsonObj = new JSONObject();
		jsonObj.put("sessId", SessionIdManager.getSessionId());
		jsonObj.put("password", email);
		jsonObj.put("uid", phoneNumberAndMac);
		jsonObj.put("nickName", firstName);
		jsonObj.put("curVersion", applicVersion);
		jsonObj.put("screenWidth", screenWidth);
		jsonObj.put("screenHeight", screenHeight);
		jsonObj.put("application", application);
		String response = restClient.post("http://"+serverHostName + serviceUri + "createNewUser", jsonObj.toString(), false);
		
		return new Yl_NewUserResponse(response,"createNewUserResult");
	}
}
