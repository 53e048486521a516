package com.dralatia.helpers;

import android.text.TextUtils;
import android.util.Patterns;

public class FieldHelper 
{
	/**
	 * Returns whether an arbitrary string is a valid email address or not
	 * @param target
	 * @return
	 */
	public static boolean isValidEmailAddress(String target) 
    {
        // target must not be null, since the matcher cannot take null.
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }
	
	/***
	 * Takes an airport string (ex. Boston, Logan Intl (BOS)) and returns the code (ex. BOS)
	 * @param airport
	 * @return
	 */
	public static String parseAirportCode(String airport)
	{
		String airportCode = "";
		
		if(!TextUtils.isEmpty(airport))
		{
			// Expects a '(' before the last ')'. "Boston, Logan Intl (BOS)" gives "BOS".
			airportCode = airport.substring(airport.lastIndexOf("(") + 1, airport.lastIndexOf(")"));
		}		
		
		return airportCode;
	}
}
