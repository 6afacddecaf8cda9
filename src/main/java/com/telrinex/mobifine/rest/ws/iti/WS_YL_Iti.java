/*
 * Declares the itinerary lookup that RestWsItiStub implements: a route between two addresses, with
 * a numeric route type and a toll flag.
 */
package com.telrinex.mobifine.rest.ws.iti;

import com.telrinex.mobifine.itinerary.ItiResultDTO;
import com.telrinex.mobifine.rest.ws.map.LocAdress;

public interface WS_YL_Iti {
	ItiResultDTO getItiResult(LocAdress start, LocAdress arr, int type,
			boolean toll) throws Exception;
}
