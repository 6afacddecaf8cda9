package com.telrinex.mobifine.rest.ws.poi;

import android.app.Activity;

import com.telrinex.mobifine.common.SessionIdManager;
import com.telrinex.mobifine.rest.ws.RestClient;
import com.telrinex.mobifine.rest.ws.RestClientSingleton;
import com.telrinex.mobifine.rest.ws.address.Address;
import com.telrinex.mobifine.rest.ws.address.POIRestBean;
import com.telrinex.mobifine.rest.ws.map.LocAdress;

import org.json.me.JSONArray;
import org.json.me.JSONObject;

public class RestWsPoiStub implements WS_YL_POI {

	private static RestClient restClient;

	private String serverHostName;

	private String serviceUri;

	public RestWsPoiStub(String serverHostName, String serviceUri,
			Activity mapActivity) {
		super();
		this.serverHostName = serverHostName;
		this.serviceUri = serviceUri;
		// restClient is static, so every new stub reassigns the client that all instances share to
		// the one RestClientSingleton returns for this activity.
		this.restClient = RestClientSingleton.getInstance(mapActivity);
	}

	@Override
	public PIResult getPiResultFromAdress(Address adress, POIRestBean poi)
			throws Exception {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("sessId", SessionIdManager.getSessionId());
		jsonObject.put("adress", adress.toJSON());
		jsonObject.put("poi", poi.toJSON());

		// No separators are inserted between the host, serviceUri and the method name, so
		// serviceUri must carry the leading and trailing slashes the service needs.
		String jsonResponse = restClient.post("http://" + serverHostName
				+ serviceUri + "getPiResultFromAdress", jsonObject.toString(),
				true);

		return new PIResult(jsonResponse, "getPiResultFromAdressResult");
	}

	@Override
	public void addComment(int piId, String comment, int note) throws Exception {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("sessId", SessionIdManager.getSessionId());
		jsonObject.put("piId", piId);
		jsonObject.put("comment", comment);
		jsonObject.put("note", note);

		// The response string is discarded, so the caller learns nothing from the reply; only an
		// exception thrown by post reaches it.
		restClient.post("http://" + serverHostName + serviceUri + "addComment",
				jsonObject.toString(), true);
	}

	@Override
	public Yl_Comment[] getComments(int piId) throws Exception {

		JSONObject jsonObject = new JSONObject();
		jsonObject.put("sessId", SessionIdManager.getSessionId());
		jsonObject.put("piId", piId);

		String jsonResponse = restClient.post("http://" + serverHostName
				+ serviceUri + "getComments", jsonObject.toString(), true);

		return Yl_Comment.fromJson(jsonResponse, "getCommentsResult");
	}

	@Override
	public POIResult getPOIs(LocAdress adress, String quoi, String sousQuoi,
			String key, boolean keyMode) throws Exception {

		JSONObject jsonObject = new JSONObject();
		jsonObject.put("sessId", SessionIdManager.getSessionId());
		jsonObject.put("adress", adress.toJson());
		jsonObject.put("quoi", quoi);
		jsonObject.put("sousQuoi", sousQuoi);
		jsonObject.put("key", key);
		jsonObject.put("keyMode", keyMode);

		String jsonResponse = restClient.post("http://" + serverHostName
				+ serviceUri + "getPOIs", jsonObject.toString(), true);

		return new POIResult(jsonResponse);
	}

	@Override
	public POINote[] getNotes(int[] ids) throws Exception {

		JSONObject jsonObject = new JSONObject();
		jsonObject.put("sessId", SessionIdManager.getSessionId());
		JSONArray jsonIds = new JSONArray();
		// Ids are sent in array order under "Ids". A null array throws NullPointerException in the
		// for-each, while an empty one sends an empty list.
		for (int id : ids) {
			jsonIds.put(id);
		}
		jsonObject.put("Ids", jsonIds);

		String jsonResponse = restClient.post("http://" + serverHostName
				+ serviceUri + "getNotes", jsonObject.toString(), true);

		return POINote.toArray(jsonResponse);
	}

}
