/*
 * Sends account and profile requests for the current user to the server as JSON posts. Each method
 * builds a JSONObject and posts it, through the shared RestClient, to serverURL joined with an
 * endpoint name. Most of the methods add the session id from SessionIdManager, and only
 * chargeAccount reads the reply.
 */
package com.telrinex.mobifine.rest.ws.user;

import android.app.Activity;

import com.telrinex.mobifine.common.SessionIdManager;
import com.telrinex.mobifine.rest.ws.RestClient;
import com.telrinex.mobifine.rest.ws.RestClientSingleton;
import com.telrinex.mobifine.tell_fiends.Contact;
import com.telrinex.mobifine.tell_fiends.PhoneNumber;

import java.util.ArrayList;
import java.util.List;

import org.json.me.JSONArray;
import org.json.me.JSONObject;

public class RestWsUserStub  implements WS_Yl_User{

	private String serverURL;
		
	/**
	 * Static, so each constructor call reassigns the client shared by all instances.
	 */
	private static RestClient restClient;

	public RestWsUserStub(String serverURL, Activity mainActivity) {
		restClient = RestClientSingleton.getInstance(mainActivity);
		this.serverURL = serverURL;
	}
	
	@Override
	public String chargeAccount(long phoneNumber, int numDays, boolean subcribe)
			throws Exception {
		JSONObject requestObjet = new JSONObject();
		requestObjet.put("sessId", SessionIdManager.getSessionId());
		requestObjet.put("phoneNumber", phoneNumber);
		requestObjet.put("numDays", numDays);
		// The JSON key is spelled "subscribe" though the parameter is "subcribe".
		requestObjet.put("subscribe", subcribe);
		// The endpoint is "chargeAccount2", and the returned string is read from its
		// "chargeAccount2Result" key; getString throws JSONException if that key is missing.
		String reponseStr = restClient.post(serverURL + "chargeAccount2", requestObjet.toString(),true);		
		JSONObject jsonObject = new JSONObject(reponseStr);
		return (jsonObject.getString("chargeAccount2Result")); 
	}

	@Override
	public void autoSubscribe(boolean subcribe) throws Exception  {
		JSONObject requestObjet = new JSONObject();
		requestObjet.put("sessId", SessionIdManager.getSessionId());
		requestObjet.put("subscribe", subcribe);
		// The reply is not read, so only an exception from post signals a problem.
		restClient.post(serverURL + "autoSubscribe", requestObjet.toString(),true);
	}
	
	@Override
	public void talkAboutFinJa(String senderPhoneNumber,
			List<Contact> selectedContacts) throws Exception {

		// This request carries the sender's phone number instead of a session id.
		JSONObject requestObjet = new JSONObject();
		List<String> listPhoneNumber = new ArrayList<String>();
		// A contact with one number sends it; one with several sends only the numbers picked for
		// it. Duplicates are kept; an empty list sends an empty "phones" array.
		for (Contact selectedContact:selectedContacts) {
			for (PhoneNumber compoPhoneNumber : selectedContact.getPhones()) {
				if (selectedContact.getPhones().size() == 1 || compoPhoneNumber.isSelected())
					listPhoneNumber.add(compoPhoneNumber.getNumber());
			}
		}
		JSONArray jsonPhoneArry= new JSONArray(listPhoneNumber);
		requestObjet.put("phoneNumber", senderPhoneNumber);
		requestObjet.put("phones", jsonPhoneArry);
		restClient.post(serverURL + "talkAboutFinJa", requestObjet.toString(),true);
	}
	
	@Override
	public void updateNickName(final String nickName) throws Exception {
		JSONObject requestObjet = new JSONObject();
		requestObjet.put("sessId", SessionIdManager.getSessionId());
		requestObjet.put("nickName", nickName); 
		// As with autoSubscribe, the reply is not read.
		restClient.post(serverURL + "updateNickName", requestObjet.toString(),true);
	}
}
