/*
 * Web-service calls listing the places in a city and the matching address positions.
 */
package com.telrinex.mobifine.rest.ws.address;

public interface WS_Yl_Adress {

	public String[] getListPlaceInCity(String city) throws Exception;

	public Position[] getListComplemAddress(String city, String street)
			throws Exception;

}
