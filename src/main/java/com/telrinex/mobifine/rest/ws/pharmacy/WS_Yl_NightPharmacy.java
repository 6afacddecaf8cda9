/*
 * Contract for looking up night pharmacies from a LocAdress, either by position or by city; both
 * lookups may throw any Exception.
 */
package com.telrinex.mobifine.rest.ws.pharmacy;

import com.telrinex.mobifine.rest.ws.map.LocAdress;

public interface WS_Yl_NightPharmacy {

	Yl_NightPharmacyResult getNightPharmacyFromPos(LocAdress adress) throws Exception;
	Yl_NightPharmacyResult getNightPharmacyFromCity(LocAdress adress) throws Exception;
}
