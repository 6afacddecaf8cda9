package com.telrinex.mobifine.common;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.telrinex.mobifine.activities.MobiFineActivity;
import com.telrinex.mobifine.database.user.User;
import com.telrinex.mobifine.rest.ws.address.Address;
import com.telrinex.mobifine.rest.ws.map.LocAdress;
import com.telrinex.mobifine.util.TelephonyHelper;

import java.util.Date;
import java.util.List;

/**
* A useful class which contains methods to obtain the most relevant location for the user.
* It also contains useful constants in the management of positioning.
**/
public class LocalizationHelper
{
	/**
	* A position older than this time in milliseconds is ignored
	* and the cell-id or phone-number position is used instead.
	*/
	public static final long IGNORE_POSITION_DEADLINE = 10 * 60 * 1000;

	/** The maximum accepted accuracy in meters for a position to be used.
	*/
	public static final int NETWORK_MAX_ACEPTED_ACCURACY = 50;
	
	/**
	* A last known location is considered invalid if it is older than this value in milliseconds.
	*/
	public static final long FIFTEEN_MINUTES = 15 * 60 * 1000;
	
	
	/**
	* Fills the provided address with the most relevant position of the user.
	* @param context the context.
	* @param defaultAdress the address to fill.
	* @param dao the DAO.
	* @return the provided address, filled with either the GPS based position,
	* the nearest cell-id or the phone number
	*/
	public static Address getLocalizedPlace(Context context, Address defaultAdress,
			RuntimeExceptionDao<User, Integer> dao)
	{
		// A cached fix is used with no age or accuracy check here, unlike buildMyPositionAddress.
		Location location = MobiFineActivity.location;
		if(location!=null)
		{
			defaultAdress.setType(1);
			defaultAdress.setLatitude(location.getLatitude());
			defaultAdress.setLongitude(location.getLongitude());
		}
		else
		{
			int gsmCellId = TelephonyHelper.getCellId(context);
			// -1 means no cell id, which falls back to the phone number of the user stored under
			// id 0; a missing user would fail on the next line.
			if(gsmCellId != -1)
			{
				defaultAdress.setType(4);
				defaultAdress.setFreeField(String.valueOf(gsmCellId));
			}
			else
			{
				/* fallback to phone-number position method */
				defaultAdress.setType(3);
				User user = dao.queryForId(0);
				defaultAdress.setFreeField(user.getPhoneNumber());
			}
		}
		return defaultAdress;	
	}
	
	public static LocAdress buildMyPositionAddress(Context context)
	{
		Location location = MobiFineActivity.location;
		LocAdress myPositionAdress = null;
		// All three must hold: a fix exists, it is under 10 minutes old, and its accuracy is 50 m
		// or better; otherwise the cell-id or phone-number method is used.
		if(location!=null &&
				(System.currentTimeMillis() -location.getTime()) <  IGNORE_POSITION_DEADLINE &&
						location.getAccuracy() <= NETWORK_MAX_ACEPTED_ACCURACY)
		{
			myPositionAdress = new LocAdress(location.getLatitude(), location.getLongitude(), 1);
		}
		else
		{
			/* fallback to cell-id position method */
			int gsmCellId = TelephonyHelper.getCellId(context);
			if(gsmCellId != -1)
			{
				myPositionAdress = new LocAdress(4, String.valueOf(gsmCellId));
			}
			else
			{
				/* fallback to phone-number position method */
				myPositionAdress = new LocAdress(3);
			}
		}
		return myPositionAdress;	
	}

	public static LocAdress getLocAddress(Context context, Address adress)
	{
		return new LocAdress(
				adress.getLatitude(),
				adress.getLongitude(),
				adress.getType());
	}
	
	public static Location getLastKnownLocation(Context context)
	{
		Location location;
		if (MobiFineActivity.location != null)
		{
			 location = MobiFineActivity.location;
		}
		else
		{
			LocationManager locationManager =  (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			List<String> providers = locationManager.getProviders(true);
			location = null;

			// we look for a last known location of the enabled providers that is still valid
			for (int i=providers.size()-1 ; i>=0 ; i--)
			{
				Location possibleLocation = locationManager.getLastKnownLocation(providers.get(i));
				if (possibleLocation != null)
				{
					long locationDate = possibleLocation.getTime();
					long currentDate = new Date().getTime();
		
					// location is still valid
					if (currentDate - locationDate <= FIFTEEN_MINUTES)
					{
						location = possibleLocation;
					}
				}
			}
		}

		return location;
	}
}
