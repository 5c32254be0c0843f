/*
 * Holds one place name with its numeric place id, the pair that DatasourceProvider reads from the
 * koppeldata table by name. The no-argument constructor and resetKoppelData set an empty name and
 * id 0. A lookup with no matching row returns exactly these values, so callers can test for id 0.
 */
package nl.valbenex.android.providers;

import android.net.Uri;
import android.provider.BaseColumns;

public class KoppelData {
	private String plaatsNaam;
	private Integer plaatsId;
	
	public KoppelData () {
		this.plaatsNaam = "";
		this.plaatsId = 0;
	}
	
	
	public KoppelData (String plaatsNaam, Integer plaatsId) {
		this.plaatsNaam = plaatsNaam;
		this.plaatsId = plaatsId;
	}
	
	
	public void resetKoppelData () {
		this.plaatsNaam = "";
		this.plaatsId = 0;
	}
	
	
	@Override
	public String toString() {
		// Joins name and id with a space, for example "Utrecht 4". The id is unboxed, so it must
		// not be null.
		return this.plaatsNaam +" "+ Integer.toString(this.plaatsId);
	}
	
	
	public String getPlaatsNaam() {
		return plaatsNaam;
	}
    
	
	public Integer getPlaatsId() {
		return plaatsId;
	}

	
	public void setPlaatsNaam(String plaatsNaam) {
		this.plaatsNaam = plaatsNaam;
	}
	
	
	public void setPlaatsId(Integer plaatsId) {
		this.plaatsId = plaatsId;
	}
	
    // KoppelData table structure specification
    public static final class KoppelDatas implements BaseColumns {
    	// Class cannot be instantiated
        private KoppelDatas() {}
        
        // Database URIs
        public static final Uri CONTENT_URI = Uri.parse("content://nl.valbenex.android.providers.ValbeNexContentProvider/koppeldata");
        
		// Database fields
		public static final String KOPPELDATA_PLAATSNAAM = "plaatsnaam";
		public static final String KOPPELDATA_PLAATSID = "plaatsid";
		
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.sampledev.notes";
    }
}
