/*
 * Gathers app-wide constants: the address of the XML feed, integer codes for activities and for
 * twelve provinces, and two builders of labelled header lists. Each builder returns a new
 * ArrayList on every call, so a caller may change its copy without affecting later calls.
 */
package nl.valbenex.android.providers;

import java.util.ArrayList;
import java.util.List;

public class ValbeNexConfig {
	/**
	 * This field is public, static and not final, so any code can replace the feed address at run
	 * time.
	 */
	public static String xmlUrl = "http://pollenfeed.example/hooikoortsverwachting_nl.xml";
	
	public static final int activityVerwachting = 1;
	public static final int activityWiki = 3;
	public static final int activityMeer = 4;
	public static final int activityFilter = 5;
	
    /**
     * The twelve province codes are numbered 0 through 11 in the order listed, and each one is
     * distinct.
     */
    public static final int NoordHolland = 0;
    public static final int Groningen = 1;
    public static final int Friesland = 2;
    public static final int Limburg = 3;
    public static final int Utrecht = 4;
    public static final int Zeeland = 5;
    public static final int Gelderland = 6;
    public static final int Flevoland = 7;
    public static final int ZuidHolland = 8;
    public static final int Drenthe = 9;
    public static final int NoordBrabant = 10;
    public static final int Overijssel = 11;
    
    public static List<NameValuePair> getWikiHeaders() {
    	// The capacity of 19 equals the number of entries added below, so the list never grows.
    	List<NameValuePair> wikiHeaders = new ArrayList<NameValuePair>(19);
		
		// Each label is paired with its own position, 0 through 18, so the number matches the
		// index of that entry in the returned list.
		wikiHeaders.add(new NameValuePair("Ambrosia (composietenfamilie)", 0));
		wikiHeaders.add(new NameValuePair("Berk", 1));
		wikiHeaders.add(new NameValuePair("Beuk - Fagus sylvatica (napjesdragersfamilie)", 2));
		wikiHeaders.add(new NameValuePair("Bijvoet - Artemisia vulgaris (composietenfamilie)", 3));
		wikiHeaders.add(new NameValuePair("Brandnetel - Urtica", 4));
		wikiHeaders.add(new NameValuePair("Cipres - Cupressus (cipresfamilie)", 5));		
		wikiHeaders.add(new NameValuePair("Eik", 6));
		wikiHeaders.add(new NameValuePair("Els", 7));
		wikiHeaders.add(new NameValuePair("Es", 8));
		wikiHeaders.add(new NameValuePair("Grassen Gramineae of Poaceae", 9));
		wikiHeaders.add(new NameValuePair("Hazelaar", 10));
		wikiHeaders.add(new NameValuePair("Iep - Ulmus (loofboom)", 11));
		wikiHeaders.add(new NameValuePair("Kastanje (tamme)", 12));
		wikiHeaders.add(new NameValuePair("Plantaan", 13));
		wikiHeaders.add(new NameValuePair("Populier - Populus (wilgenfamilie)", 14));
		wikiHeaders.add(new NameValuePair("Rogge - Secale cereale (grassenfamilie)", 15));
		wikiHeaders.add(new NameValuePair("Weegbree - Plantago (weegbreefamilie)", 16));
		wikiHeaders.add(new NameValuePair("Wilg (Knotwilg) Salix", 17));
		wikiHeaders.add(new NameValuePair("Zuring - Rumex (duizendknoopfamilie)", 18));

		return wikiHeaders;
    }
    
    public static List<NameValuePair> getMeerHeaders() {
    	// The 19 is only an initial capacity. The list holds seven entries, numbered 0 through 6
    	// in the same order as their positions.
    	List<NameValuePair> meerHeaders = new ArrayList<NameValuePair>(19);
        
        meerHeaders.add(new NameValuePair("Wat kan je met deze app?", 0));
        meerHeaders.add(new NameValuePair("Medicijninfo", 1));
        meerHeaders.add(new NameValuePair("Tips", 2));       
        meerHeaders.add(new NameValuePair("Volg ons op Twitter", 3));
        meerHeaders.add(new NameValuePair("Volg ons op Facebook", 4));
        meerHeaders.add(new NameValuePair("Contact", 5));
        meerHeaders.add(new NameValuePair("Over", 6));
        
        return meerHeaders;
    }
}
