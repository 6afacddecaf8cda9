/*
 * Builds prayer-time requests and posts them to a single "getPrayerTime" endpoint. Both calls send
 * the session id and the address as JSON and differ only in the "city" field, which is empty for a
 * position lookup and holds the address name for a city lookup. The reply text is parsed into a
 * Yl_PrayerTimeResult.
 */
package com.telrinex.mobifine.rest.ws.prayer_time;

import android.app.Activity;

import com.telrinex.mobifine.common.SessionIdManager;
import com.telrinex.mobifine.rest.ws.RestClient;
import com.telrinex.mobifine.rest.ws.RestClientSingleton;
import com.telrinex.mobifine.rest.ws.map.LocAdress;

import org.json.me.JSONObject;

public class RestWsPrayerTimeStub implements WS_YL_PrayerTime {
	private String serverURL;

	/**
	 * Static, so every new stub reassigns the one client that all instances share.
	 */
	private static RestClient restClient;

	public RestWsPrayerTimeStub(final String serverURL, final Activity mainActivity) {
		this.serverURL = serverURL;
		restClient = RestClientSingleton.getInstance(mainActivity);
	}

	@Override
	public Yl_PrayerTimeResult getPrayerTimeFromPos(LocAdress address)
			throws Exception {
		JSONObject requestObjet = new JSONObject();
		requestObjet.put("sessId", SessionIdManager.getSessionId());
		requestObjet.put("adress", address.toJson());
		requestObjet.put("city", "");
		// serverURL is joined directly to the endpoint name, so it must already end with its path
		// separator.
		String reponseStr = restClient.post(serverURL + "getPrayerTime",
				requestObjet.toString(), true);
		return new Yl_PrayerTimeResult(reponseStr);
	}

	@Override
	public Yl_PrayerTimeResult getPrayerTimeFromCity(LocAdress address)
			throws Exception {
		JSONObject requestObjet = new JSONObject();
		requestObjet.put("sessId", SessionIdManager.getSessionId());
		requestObjet.put("adress", address.toJson());
		requestObjet.put("city",
				(address.getName()));
		
		String reponseStr = restClient.post(serverURL + "getPrayerTime",
				requestObjet.toString(), true);
		return new Yl_PrayerTimeResult(reponseStr);
	}

}
