package org.renvivel.util.misc;

import java.util.Date;

/**
 * 
 * Conversion methods.
 * 
 */
public class Conversions  {
	
	
	// Class constants: Date/time conversion constants
	
	
	// MJD date value corresponding to Jan 1, 1970 (start of POSIX/UNIX time)
	final static int MJD_1970 = 40587;
	
	// Seconds in a day
	final static int SECONDS_PER_DAY = 24*60*60;
	
	
	
	
	public static Date convertMjdObsToJavaDate( double mjd_obs ) {
		// MJD 40588.5 is 1.5 days after the epoch, giving 129600000 ms; fractions of a millisecond
		// are truncated toward zero.
		long timestamp = (long)( (mjd_obs - MJD_1970) * SECONDS_PER_DAY * 1000 );
		
		return new Date( timestamp );
	}
	
	
	

}
