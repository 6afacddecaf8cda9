/*
 * Operations on the user's account: a charge request for a phone number and a day count, toggling
 * auto-subscription, sending the chosen contacts' numbers, and changing the nickname.
 */
package com.telrinex.mobifine.rest.ws.user;

import com.telrinex.mobifine.tell_fiends.Contact;

import java.util.List;

public interface WS_Yl_User {

	public String chargeAccount(long phoneNumber, int numDays, boolean subscribe)
			throws Exception;

	public void autoSubscribe(boolean subcribe) throws Exception;
	
	public void talkAboutFinJa(String senderPhoneNumber, List<Contact> selectedContacts)	throws Exception;
	public void updateNickName(final String nickName) throws Exception;
}
