package nl.valbenex.android.providers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import nl.valbenex.android.providers.KoppelData.KoppelDatas;
import nl.valbenex.android.providers.Melding.Meldingen;

/**
 * Every data method opens and closes the database itself, so none of them needs an earlier open().
 */
public class DatasourceProvider {  
	// Database constants
	private static final String LOG_TAG = "DatasourceProvider";
	private static final String DB_PATH = "data/data/nl.valbenex.android/databases/";
	private static final String DB_NAME = "ValbeNexLocal";
	
	// Melding columns
	public static String[] allColumns = {
	        Meldingen.MELDING_ID, Meldingen.MELDING_DATE,
	        Meldingen.MELDING_TRANEN, Meldingen.MELDING_BRANDERIGEOGEN,
	        Meldingen.MELDING_JEUKENDENEUS, Meldingen.MELDING_SLAAPKLACHTEN,
	        Meldingen.MELDING_NIEZEN, Meldingen.MELDING_BENAUWDHEID,
	        Meldingen.MELDING_VERSTOPTENEUS, Meldingen.MELDING_LOOPNEUS,
	};
	
	// Koppeldata columns
	public static String[] allKoppelDataColumns = {
	        KoppelDatas.KOPPELDATA_PLAATSNAAM, KoppelDatas.KOPPELDATA_PLAATSID,
	};
	    
	// Database fields
	private SQLiteDatabase database;
	private DataBaseHelper dbHelper;
	private Context context;
  
	// Construct
	public DatasourceProvider(Context context) {
		this.context = context;
    	dbHelper = new DataBaseHelper(this.context);
    
    	try {
    		dbHelper.createDataBase();
    	} catch (IOException e) {
    		// An IOException from the helper becomes an unchecked Error, so construction either
    		// succeeds or throws.
    		throw new Error("Unable to create database");
    	}
	}
  	
	
	/**
	 * Open DB in read/write
	 * @throws SQLException
	 */
	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}
    
	
	/**
	 * Close DB
	 */
	public void close() {
		dbHelper.close();
	}
  
    
	/**
	 * Check existence of local database
	 * @return True if database exists, false if not
	 */
	public boolean databaseExists() {
		File dbFile = new File(DB_PATH + DB_NAME);
		
		if (!dbFile.exists()) {
            Log.w(LOG_TAG,"Database does not exist at " + DB_PATH + DB_NAME);
        }
        
        return dbFile.exists();
	}
  
   
	/**
	 * Check for an active network connection 
	 * @return True if connection true, false if not
	 */
	public Boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		
		// This checks only that an active network is reported, not that it is connected.
		if (activeNetworkInfo != null) {
			return true;
		} else {
			return false;
		}
	}
  
   
	/**
	 * Place a Melding in the local DB
	 * @param mMelding
	 * @return Always true
	 */
	public Boolean addMelding(Melding mMelding) {
		// Only a NullPointerException is caught; other failures propagate after close() in
		// finally.
		try {
			Log.v(LOG_TAG,"Open db");
			open();
			ContentValues values = new ContentValues();
    	
			Log.v(LOG_TAG,"Ready to put values");
			// Dates go in as text in the pattern SQLiteToDate parses back.
			values.put(Meldingen.MELDING_DATE, AssistProvider.dateToSQLite(mMelding.getDate()));
			values.put(Meldingen.MELDING_TRANEN, mMelding.getTranen());
			values.put(Meldingen.MELDING_BRANDERIGEOGEN, mMelding.getBranderigeOgen());
			values.put(Meldingen.MELDING_JEUKENDENEUS, mMelding.getJeukendeNeus());
			values.put(Meldingen.MELDING_SLAAPKLACHTEN, mMelding.getSlaapKlachten());
			values.put(Meldingen.MELDING_NIEZEN, mMelding.getNiezen());
			values.put(Meldingen.MELDING_BENAUWDHEID, mMelding.getBenauwdheid());
			values.put(Meldingen.MELDING_VERSTOPTENEUS, mMelding.getVerstopteNeus());
			values.put(Meldingen.MELDING_LOOPNEUS, mMelding.getLoopneus());
			
			Log.v(LOG_TAG,"Ready to insert");
			// The table name is the last URI segment, "meldingen".
			database.insert(Meldingen.CONTENT_URI.getLastPathSegment(), null, values);
		} catch(NullPointerException e) {
			e.printStackTrace();
		} finally {
			close();
		}
		
		return true;
	}
  
   
	/**
	 * Delete a Melding from the DB
	 * @param mID
	 * @return True if deletion succeeded, false if not
	 */
	public Boolean deleteMelding(long mID) {
		int counter;
		open();
  	
		counter = database.delete(
						Meldingen.CONTENT_URI.getLastPathSegment(), 
						Meldingen.MELDING_ID + " = '" + String.valueOf(mID) + "'", 
						null
		);
  	
		close();
		// True only when at least one row was removed; an unknown id gives false.
		if (counter > 0) {
			return true;
		} else {
			return false;
		}
	}
  

	/**
	 * Get a List with all the Meldingen
	 * @return All Meldingen from local DB 
	 */
	public List<Melding> getAllmeldingen() {
		List<Melding> meldingen = new ArrayList<Melding>();
		open();
		// Sorted by id descending, so the highest id comes first.
		Cursor query = database.query(Meldingen.CONTENT_URI.getLastPathSegment(), allColumns, null, null, null, null, Meldingen.MELDING_ID +" DESC");
    	
    	// On an empty result isAfterLast is already true, so the loop is skipped and the list
    	// stays empty.
    	query.moveToFirst();
    
		while (!query.isAfterLast()) {  	
			Melding melding = cursorToMelding(query);
			meldingen.add(melding);
			query.moveToNext();
		}
		
		query.close();
		close();
		return meldingen;
	}
	
	
	/**
	 * Create a Melding object from local DB data 
	 * @param cursor
	 * @return Melding object
	 */
	private Melding cursorToMelding(Cursor cursor) {
		Melding melding = new Melding();
    	
		melding.setId(cursor.getLong(0));
		melding.setDate(AssistProvider.SQLiteToDate(cursor.getString(1)));
		melding.setTranen(cursor.getInt(2));
		melding.setBranderigeOgen(cursor.getInt(3));
		melding.setJeukendeNeus(cursor.getInt(4));
		melding.setSlaapKlachten(cursor.getInt(5));
		melding.setNiezen(cursor.getInt(6));
		melding.setBenauwdheid(cursor.getInt(7));
		melding.setVerstopteNeus(cursor.getInt(8));
		melding.setLoopneus(cursor.getInt(9));
    
		return melding;
	} // ---END cursorToMelding() ---
  
    
	/**
	 * Perform a query to the KoppelData table for a plaatsId on the basis of a plaatsNaam
	 * @param filterPlaatsNaam
	 * @return KoppelData object
	 */
	public KoppelData getKoppelPlaatsId(String filterPlaatsNaam) {
		KoppelData koppelData = new KoppelData();
		open();
		
		Cursor cursor = database.query(
					KoppelDatas.CONTENT_URI.getLastPathSegment(), 
					allKoppelDataColumns,
					KoppelDatas.KOPPELDATA_PLAATSNAAM + "=? COLLATE NOCASE",
					new String[] { filterPlaatsNaam }, 
					null, null, null, null
		);

		// With no match the object keeps its defaults, empty name and id 0; with several matches
		// only the first row is used.
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			koppelData.setPlaatsNaam(cursor.getString(0));
			// A non-numeric plaatsid throws NumberFormatException.
			koppelData.setPlaatsId(Integer.parseInt(cursor.getString(1)));
		}
		
		cursor.close();
		close();
		return koppelData;
	}
}
