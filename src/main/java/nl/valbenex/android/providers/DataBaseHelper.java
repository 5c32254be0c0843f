/*
 * Creates the local SQLite schema, a reports table with a date and eight symptom level columns
 * plus a place lookup table, and fills the lookup table from a text asset. Each table name is the
 * last path segment of its contract's content URI, so the tables and the provider URIs share one
 * name. createDataBase opens the database for writing, which runs onCreate on the first open. It
 * then seeds the lookup table only when it is empty and closes the helper in every case.
 */
package nl.valbenex.android.providers;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import nl.valbenex.android.providers.KoppelData.KoppelDatas;
import nl.valbenex.android.providers.Melding.Meldingen;

/**
 * The local database ValbeNexLocal with the tables meldingen and koppeldata. The koppeldata rows
 * come from the asset koppeldata.txt, one "plaatsnaam;plaatsid" a line.
 */
public class DataBaseHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "ValbeNexLocal";
	/**
	 * onUpgrade does nothing, so a higher version number runs no migration on an existing
	 * database.
	 */
	private static final int DB_VERSION = 1;
	private static final String KOPPELDATA_ASSET = "koppeldata.txt";
	/**
	 * For example, a URI ending in /meldingen gives the table name meldingen.
	 */
	private static final String MELDINGEN_TABLE = Meldingen.CONTENT_URI.getLastPathSegment();
	private static final String KOPPELDATA_TABLE = KoppelDatas.CONTENT_URI.getLastPathSegment();

	private Context mContext;

	public DataBaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The date is stored as TEXT and the eight symptom levels as INTEGER columns.
		db.execSQL("CREATE TABLE " + MELDINGEN_TABLE + " ("
				+ Meldingen.MELDING_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ Meldingen.MELDING_DATE + " TEXT, "
				+ Meldingen.MELDING_TRANEN + " INTEGER, "
				+ Meldingen.MELDING_BRANDERIGEOGEN + " INTEGER, "
				+ Meldingen.MELDING_JEUKENDENEUS + " INTEGER, "
				+ Meldingen.MELDING_SLAAPKLACHTEN + " INTEGER, "
				+ Meldingen.MELDING_NIEZEN + " INTEGER, "
				+ Meldingen.MELDING_BENAUWDHEID + " INTEGER, "
				+ Meldingen.MELDING_VERSTOPTENEUS + " INTEGER, "
				+ Meldingen.MELDING_LOOPNEUS + " INTEGER)");
		db.execSQL("CREATE TABLE " + KOPPELDATA_TABLE + " ("
				+ KoppelDatas._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ KoppelDatas.KOPPELDATA_PLAATSNAAM + " TEXT, "
				+ KoppelDatas.KOPPELDATA_PLAATSID + " INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Creates the tables when needed and fills an empty koppeldata table from the asset.
	 * @throws IOException when the asset can't be read
	 */
	public void createDataBase() throws IOException {
		// The first call creates the file and runs onCreate, so both tables exist before they are
		// counted.
		SQLiteDatabase db = getWritableDatabase();
		try {
			// Seeding only an empty table keeps repeated calls from inserting the rows twice.
			if (DatabaseUtils.queryNumEntries(db, KOPPELDATA_TABLE) == 0) {
				loadKoppelData(db);
			}
		} finally {
			// Closes the helper's database even when reading the asset throws.
			close();
		}
	}

	private void loadKoppelData(SQLiteDatabase db) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(mContext.getAssets().open(KOPPELDATA_ASSET), "UTF-8"));
		// All rows go in one transaction, so endTransaction without setTransactionSuccessful rolls
		// back every row if a line fails.
		db.beginTransaction();
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				String[] fields = line.split(";");
				// Blank lines or lines with extra fields are skipped. Trailing empty fields are
				// dropped by split, so "Utrecht;" gives one field and is skipped too.
				if (fields.length != 2) {
					continue;
				}
				ContentValues values = new ContentValues();
				values.put(KoppelDatas.KOPPELDATA_PLAATSNAAM, fields[0].trim());
				// A non-numeric id throws NumberFormatException, which ends the transaction
				// unsuccessfully, so no rows are kept.
				values.put(KoppelDatas.KOPPELDATA_PLAATSID, Integer.parseInt(fields[1].trim()));
				db.insert(KOPPELDATA_TABLE, null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			// The reader is closed only after the transaction has ended.
			reader.close();
		}
	}
}
