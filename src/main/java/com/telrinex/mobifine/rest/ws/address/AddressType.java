/*
 * Integer codes stored in Address.type to tell what kind of location it carries.
 */
package com.telrinex.mobifine.rest.ws.address;

public interface AddressType {
	int Address = 0;
	int LatLong = 1;
	int XY = 2;
	int Phone = 3;
	int CellId = 4;
	int PI = 5 ;	
}
