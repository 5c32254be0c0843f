/*
 * Holds a five-day forecast for one place: a place name, a start date and day values dag0 to dag4.
 * It mirrors PlaatsVerwachting field for field, except that its text field is a place name instead
 * of a pollen type. Defaults are an empty name, the current time and zeros.
 */
package nl.valbenex.android.providers;

import java.util.Date;

public class Verwachting {  	
	private int id;
	private String plaatsNaam;
	private Date startDatum;
	private Integer dag0;
	private Integer dag1;
	private Integer dag2;
	private Integer dag3;
	private Integer dag4;
  
  
	public Verwachting() {
		this.id = 0;
		this.plaatsNaam = "";
		this.startDatum = new Date();
		this.dag0 = 0;
		this.dag1 = 0;
		this.dag2 = 0;
		this.dag3 = 0;
		this.dag4 = 0;
	}
	
	
	/**
	 * The id and each day argument are stored as given. The id is unboxed, so it must not be null.
	 */
	public Verwachting(Integer id, String plaatsNaam, Date startDatum,
	                   Integer  dag0, Integer  dag1, Integer  dag2, Integer  dag3, Integer  dag4) {
		this.id = id;
		this.plaatsNaam = plaatsNaam;
		this.startDatum = startDatum;
		this.dag0 = dag0;
		this.dag1 = dag1;
		this.dag2 = dag2;
		this.dag3 = dag3;
		this.dag4 = dag4;
	}
  
  
	/**
	 * Restores the same defaults as the no-argument constructor, including a fresh current time.
	 */
	public void resetVerwachting () {
		this.id = 0;
		this.plaatsNaam = "";
		this.startDatum = new Date();
		this.dag0 = 0; 
		this.dag1 = 0;
		this.dag2 = 0;
		this.dag3 = 0;
		this.dag4 = 0;
	} // --- END resetVerwachting() ---
	
	
	/**
	 * Keys 0 to 4 select dag0 to dag4, and any other key leaves expectation at 0. For example, key
	 * 2 returns dag2.
	 */
	public Integer getDag(int key) {
		int expectation = 0;
    	
		switch (key) {
			case 0: 
				expectation = getDag0();
				break;
			case 1: 
				expectation = getDag1();
				break;
			case 2: 
				expectation = getDag2();
				break;
			case 3: 
				expectation = getDag3();
				break;
			case 4: 
				expectation = getDag4();
				break;
		}
    	
		return expectation;
	} // ---END getDag() ---
      	
  
	@Override
	public String toString() {
		// Prints the start date as a yyyyMMdd number, then the id, the place and the five day
		// values in order.
		return "Date: "+ Integer.toString(AssistProvider.dateToInteger(startDatum)) +" ID: "+ Integer.toString(id) +" plaats: "+ plaatsNaam +
		       " dag0: "+ Integer.toString(dag0) +" dag1: "+ Integer.toString(dag1) +" dag2: "+ Integer.toString(dag2) +
		       " dag3: "+ Integer.toString(dag3) +" dag4: "+ Integer.toString(dag4);
	} // ---END toString() ---
    
	//--- BEGIN GETTERS SECTION ---
	public long getId() {
		// Returns the int id widened to long.
		return this.id;
	}
	
	public String getPlaatsNaam() {
		return plaatsNaam;
	}

	public Date getstartDatum() {
		return startDatum;
	}

	public Integer getDag0() {
		return dag0;
	}

	public Integer getDag1() {
		return dag1;
	}

	public Integer getDag2() {
		return dag2;
	}

	public Integer getDag3() {
		return dag3;
	}

	public Integer getDag4() {
		return dag4;
	}
    //--- END GETTERS SECTION ---

    
	//--- BEGIN SETTERS SECTION ---
	public void setId(int id) {
		this.id = id;
	}
	
	public void setPlaatsNaam(String plaatsNaam) {
		this.plaatsNaam = plaatsNaam;
	}

	public void setstartDatum(Date startDatum) {
		this.startDatum = startDatum;
	}

	public void setDag0(Integer dag0) {
		this.dag0 = dag0;
	}


	public void setDag1(Integer dag1) {
		this.dag1 = dag1;
	}


	public void setDag2(Integer dag2) {
		this.dag2 = dag2;
	}

	public void setDag3(Integer dag3) {
		this.dag3 = dag3;
	}

	public void setDag4(Integer dag4) {
		this.dag4 = dag4;
	}
  //--- END SETTERS SECTION ---
} // --- END Verwachting Class ---
