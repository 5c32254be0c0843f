package nl.valbenex.android.providers;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.provider.BaseColumns;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One complaint report; each Integer field holds one symptom score and maps to a Meldingen column.
 */
public class Melding implements Serializable{
	private long id;
	private Date date;
	private Integer tranen;
	private Integer branderigeOgen;
	private Integer jeukendeNeus;
	private Integer slaapKlachten;
	private Integer niezen;
	private Integer benauwdheid;
	private Integer verstopteNeus;
	private Integer loopneus;
  // ---END PROPERTIES DECLARATION ---
  
  // ---BEGIN CONSTRUCTION SECTION ---
	public Melding() {
		this.id = 0;
		this.date = new Date();
		this.tranen = 0;
		this.branderigeOgen = 0;
		this.jeukendeNeus = 0;
		this.slaapKlachten = 0;
		this.niezen = 0;
		this.benauwdheid = 0;
		this.verstopteNeus = 0;
		this.loopneus = 0;
	} // ---END Melding() ---
  
	/**
	 * The id is left at 0; cursorToMelding sets it from the row.
	 */
	public Melding(Date date, Integer tranen, Integer branderigeOgen, Integer jeukendeNeus, 
	               Integer slaapKlachten, Integer niezen, Integer benauwdheid, Integer verstopteNeus, 
	               Integer loopneus) {
		this.date = date;
		this.tranen = tranen;
		this.branderigeOgen = branderigeOgen;
		this.jeukendeNeus = jeukendeNeus;
		this.slaapKlachten = slaapKlachten;
		this.niezen = niezen;
		this.benauwdheid = benauwdheid;
		this.verstopteNeus = verstopteNeus;
		this.loopneus = loopneus;
	}
  // ---END CONSTRUCTION SECTION ---
  
  
	/**
	 * Method to reset all Melding properties
	 */
	public void resetMelding () {
		// Same values as the no-argument constructor: id 0, the current time, all scores 0.
		this.id = 0;
		this.date = new Date();
		this.tranen = 0;
		this.branderigeOgen = 0;
		this.jeukendeNeus = 0;
		this.slaapKlachten = 0;
		this.niezen = 0;
		this.benauwdheid = 0;
		this.verstopteNeus = 0;
		this.loopneus = 0;
	} // ---END resetMelding() ---
  
	
	/**
	 * Melding toString; Returns Melding date
	 */
	@Override
	public String toString() {
		// Uses the storage pattern, so the text matches the date column.
		return AssistProvider.dateToSQLite(this.date);  
	} // ---END toString() ---
  	
  
	/**
	 * Method to return mean complaint, rounded
	 * @return String, mean complaint
	 */
	public String getAverage() {
		// Unboxing throws NullPointerException if any score is null.
		int totaal = this.tranen + this.branderigeOgen + 
		                    this.jeukendeNeus + this.slaapKlachten + 
		                    this.niezen + this.benauwdheid + 
		                    this.verstopteNeus + this.loopneus;
    	
		// The mean of the eight scores, rounded after adding 1: a sum of 10 gives 1.25, so the
		// result is "2"; a sum of 12 gives "3"; eight scores of 3 sum to 24 and give "4".
		return Integer.toString((int) Math.round(totaal / 8.0 + 1));
	}
    
	
	/**
	 * Method to format DateTime to proper date for overview display
	 * @return String with formatted date
	 */
	@SuppressLint("SimpleDateFormat") 
	public String getFormattedDate() {
		// No locale is given, so the device default locale applies.
		DateFormat dayFormat = new SimpleDateFormat("dd");
		return dayFormat.format(this.getDate());
	} // ---END getFormattedDate() ---
  
  
	/**
	 * Method to format DateTime to proper month for overview display
	 * @return String with formatted month
	 */
	@SuppressLint("SimpleDateFormat") 
	public String getFormattedMonth() {
		DateFormat dayFormat = new SimpleDateFormat("MMM");
		// Abbreviated month name in the default locale, upper-cased.
		return dayFormat.format(getDate()).toUpperCase(Locale.getDefault());
	} // ---END getFormattedMonth() ---
	//--- END METHODS SECTION ---
  

	//--- BEGIN GETTERS ---
	public long getId() {
		return id;
	}
  
	public Date getDate() {
    	return date;
	}
  
	public Integer getTranen() {
		return tranen;
	}
  
	public Integer getBranderigeOgen() {
		return branderigeOgen;
	}
  
	public Integer getJeukendeNeus() {
		return jeukendeNeus;
	}
  
	public Integer getSlaapKlachten() {
		return slaapKlachten;
	}
  
	public Integer getNiezen() {
		return niezen;
	}
  
	public Integer getBenauwdheid() {
		return benauwdheid;
	}
  
	public Integer getVerstopteNeus() {
		return verstopteNeus;
	}
  
	public Integer getLoopneus() {
		return loopneus;
	}
  //--- END GETTERS ---
  
  
  //--- BEGIN SETTERS ---
	public void setId(long id) {
		this.id = id;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public void setTranen(Integer tranen) {
		this.tranen = tranen;
	}

	public void setBranderigeOgen(Integer branderigeOgen) {
		this.branderigeOgen = branderigeOgen;
	}

	public void setJeukendeNeus(Integer jeukendeNeus) {
		this.jeukendeNeus = jeukendeNeus;
	}

	public void setSlaapKlachten(Integer slaapKlachten) {
		this.slaapKlachten = slaapKlachten;
	}

	public void setNiezen(Integer niezen) {
		this.niezen = niezen;
	}

	public void setBenauwdheid(Integer benauwdheid) {
		this.benauwdheid = benauwdheid;
	}

	public void setVerstopteNeus(Integer verstopteNeus) {
		this.verstopteNeus = verstopteNeus;
	}

	public void setLoopneus(Integer loopneus) {
		this.loopneus = loopneus;
	}
  //--- END SETTERS ---

	// Meldingen table structure specification
	public static final class Meldingen implements BaseColumns {
		// Class cannot be instantiated
		private Meldingen() {}
        
		// Database URIs
		public static final Uri CONTENT_URI = Uri.parse("content://nl.valbenex.android.providers.ValbeNexContentProvider/meldingen");
        
		// Database fields
		public static final String MELDING_ID = "_id";
		/**
		 * These names must match the table columns; allColumns in DatasourceProvider lists them in
		 * the order cursorToMelding reads them.
		 */
		public static final String MELDING_DATE = "date";
		public static final String MELDING_TRANEN = "tranen";
		public static final String MELDING_BRANDERIGEOGEN ="branderigeOgen";
		public static final String MELDING_JEUKENDENEUS ="jeukendeNeus";
		public static final String MELDING_SLAAPKLACHTEN = "slaapKlachten";
		public static final String MELDING_NIEZEN ="niezen";
		public static final String MELDING_BENAUWDHEID ="benauwdheid";
		public static final String MELDING_VERSTOPTENEUS ="verstopteNeus";
		public static final String MELDING_LOOPNEUS ="loopneus";
        
		// MIME types to handle multiple notes
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.sampledev.notes";
	} // --- END Meldingen Class ---
} // --- END Melding Class ---
