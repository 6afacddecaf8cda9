/*
 * Declares the map operations that RestWsMapStub implements: itinerary map, initial map, map at a
 * position, map for an address and address localisation.
 */
package com.telrinex.mobifine.rest.ws.map;

import com.telrinex.mobifine.rest.ws.address.Address;

public interface WS_Yl_Map {
	
	public MapServResponse getItiMap(int zoom) throws Exception;
	
	public MapServResponse getInitialMap() throws Exception;
	
	/**
	 * zoom is a String here, while getItiMap takes an int.
	 */
	public MapServResponse getMap(int x, int y, String zoom) throws Exception;
	
	public MapServResponse getAdressMap(Address adress)throws Exception;
	
	public Localisation getLocalisation(LocAdress adress)throws Exception;
}
