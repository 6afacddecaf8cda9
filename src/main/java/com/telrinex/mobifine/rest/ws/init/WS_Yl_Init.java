/*
 * Declares the start-up operations that RestWsInitStub implements over REST: log-on, new-user
 * lookup and account creation. Each may throw any Exception, whether from transport or from JSON
 * parsing.
 */
package com.telrinex.mobifine.rest.ws.init;

public interface WS_Yl_Init {
	public Yl_MobiFineLogOnResponse MobileAppsLogOn(long phoneNumber, String password, String strIncrem, String curVersion, int screenWidth, int screenHeight, String application, String userInfo)
			throws Exception;

	public Yl_NewUserResponse getNewUser(String phoneNumberAndMac, String applicVersion, int screenWidth, int screenHeight, String application) throws Exception;
	public Yl_NewUserResponse createNewUser(String email, String phoneNumberAndMac, String firstName, String applicVersion, int screenWidth, int screenHeight, String application)
			throws Exception;
}
