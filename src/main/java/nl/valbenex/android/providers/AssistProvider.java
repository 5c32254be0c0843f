/*
 * Converts between Date values and the text or integer forms used for storage and display, and
 * scales a size by screen density. Each method builds its own SimpleDateFormat with the German
 * locale. The parse methods return the current time when the text does not match.
 */
package nl.valbenex.android.providers;

import android.content.Context;
import android.content.res.Resources;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AssistProvider {
	public static String dateToSQLite(Date mDate) {
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMANY);
		return dateFormat.format(mDate);
	}
	
	/**
	 * Reads text written by dateToSQLite; a ParseException leaves mDate as the current time.
	 */
	public static Date SQLiteToDate(String mString) {
		Date mDate = new Date();
		try {
			DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMANY);
			mDate = formatter.parse(mString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return mDate;
	}
	
	public static Date stringToDate(String mString) {
		Date mDate = new Date();
		
		try {
			DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.GERMANY);
			mDate = formatter.parse(mString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return mDate;
	}
	
	public static Date stringToShortDate(String mString) {
		Date mDate = new Date();
		
		try {
			// There is no year in the pattern, so the result falls in 1970.
			DateFormat formatter = new SimpleDateFormat("dd-MM", Locale.GERMANY);
			mDate = formatter.parse(mString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return mDate;
	}
	
	public static String dateToString(Date mDate) {
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.GERMANY);
		return dateFormat.format(mDate);
	}
	
	/**
	 * The result has eight digits: year*10000 + month*100 + day.
	 */
	public static int dateToInteger(Date mDate) {
		DateFormat dateFormat =  new SimpleDateFormat("yyyyMMdd", Locale.GERMANY);
		return Integer.parseInt(dateFormat.format(mDate));
	}
		
	/**
	 * At density 1.5, a value of 3 gives 4.5, which rounds to 5.
	 */
	public static int getValueInDip(Context context, int value) {
		Resources r = context.getResources();
		float px = value * r.getDisplayMetrics().density;
	    return Math.round(px);    	    
	}
}
