/*
 * Chooses which Address to send to the web service for a favorite or for the user's input.
 * getPiAddress turns a favorite into either its stored address or a PI-typed address that carries
 * only the favorite's display id. getWsAddress replaces a "my position" address with the localized
 * place and marks any other address as type Address.
 */
package com.telrinex.mobifine.rest.ws.address;

import android.content.Context;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.telrinex.mobifine.common.LocalizationHelper;
import com.telrinex.mobifine.database.poi.Favorite;
import com.telrinex.mobifine.database.user.User;

public class AddressHelper {
	
	/**
	 * For a PI row in favorite mode, the place of the address returned by the favorite is set to
	 * its title. Outside favorite mode, a new address is built whose free field holds the display
	 * id as text, for example id 42 gives "42". Rows that are not PI rows return the favorite's
	 * address unchanged.
	 */
	public static Address getPiAddress(Favorite favorite, boolean favMode) {
		Address address;
	   
	    if(favorite.isPiRow()) {
	    	if(favMode) {
	    		address = favorite.getAddress();
	    		address.setPlace(favorite.getTitle());
	    	} else {
	    		address = new Address();
	    		address.setType(AddressType.PI);
	    		address.setFreeField(Integer.toString(favorite.getDisplayId()));
	    	}
	    } else {
	    	address = favorite.getAddress();
	    }
	    
	    return address;
	}
	
	/**
	 * The non-position branch changes the type of the caller's own object in place and returns
	 * that same object.
	 */
	public static Address getWsAddress(Context context, Address address,
			RuntimeExceptionDao<User, Integer> userDao) {

		if (address.isMyPosition()) {
			/* get the user address */
			address = LocalizationHelper.getLocalizedPlace(context,
					address, userDao);
		} else {
			address.setType(AddressType.Address);
		}

		return address;
	}
}
