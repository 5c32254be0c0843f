package nl.valbenex.android.providers;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Collects one Verwachting per accepted plaats, filling dag0 to dag4 from successive waarde values
 * of the chosen boom.
 */
public class XMLHandler extends DefaultHandler {
	
	/* Maak een TAG aan voor Log messages, makkelijk om te filteren in de Logcat */
	private static final String LOG_TAG = "XMLHandler";

	String elementValue = null; // Deze variabele zal alles tussen de opening en sluitende tags bijhouden
	Boolean plaatsOn=false; // Boolean om bij een bepaalde plaats te komen
	Boolean algemeenOn=false; // Boolean om bij een bepaalde boomsoort te komen
	Boolean getDateOn=false; // Boolean om de datum te verkrijgen
	Boolean koppelPlaatsOn=false; // Boolean om bij een bepaalde plaats te komen
	Boolean koppelPlaatsFound=false;
	int mCounter=0;
	
	  /* Maak een Verwachting ArrayList aan, en initialiseer deze */
	  private List<Verwachting> mVerwachtingen = new ArrayList<Verwachting>();
	  
	  /* Verwachting die op dit moment gevuld wordt */
	  private Verwachting mVerwachting=null;
	    
	  Boolean bPlaats=false;
	  private String pollenSoort;
	  
	  
	  public XMLHandler() {}
	  
	  /**
	   * With pollenSoort left null, only the boom named "algemeen" is read.
	   */
	  public XMLHandler(String pollenSoort){
	    this.pollenSoort = pollenSoort;  
	  }

	/**
	 * Getter voor de ArrayList van Verwachtingen.
	 * Zal aangeroepen worden om de opgehaalde gegevens terug te geven
	 * @return List<Verwachting>
	 */
	public List <Verwachting> getVerwachtingenList(){
		return this.mVerwachtingen;
	}

	/**
	 * Deze method zal de XML file parsen en de benodigde data opslaan
	 * @return void
	 */
	@Override
	public void startElement(String uri, String localName,String qName,
							Attributes atts) throws SAXException {
		/* Check de naam van de huidige opgehaalde waarde */
		if (localName.equalsIgnoreCase("plaats")){
			// Every plaats element needs a plaatsnaam attribute, because getValue returns null
			// when it is absent. Names outside this list leave all flags as they were.
			if(atts.getValue("plaatsnaam").equalsIgnoreCase("groningen")){
				plaatsOn=true;
				getDateOn=true;
			}else if (atts.getValue("plaatsnaam").equalsIgnoreCase("leeuwarden")){
				plaatsOn=true;
				getDateOn=true;
			}else if (atts.getValue("plaatsnaam").equalsIgnoreCase("assen")){
				plaatsOn=true;
				getDateOn=true;
			}else if(atts.getValue("plaatsnaam").equalsIgnoreCase("zwolle")){
				plaatsOn=true;
				getDateOn=true;
			}else if(atts.getValue("plaatsnaam").equalsIgnoreCase("lelystad")){
				plaatsOn=true;
				getDateOn=true;
			}else if(atts.getValue("plaatsnaam").equalsIgnoreCase("arnhem")){
				plaatsOn=true;
				getDateOn=true;
			}else if(atts.getValue("plaatsnaam").equalsIgnoreCase("utrecht")){
				plaatsOn=true;
				getDateOn=true;
			}else if(atts.getValue("plaatsnaam").equalsIgnoreCase("amsterdam")){
				plaatsOn=true;
				getDateOn=true;
			}else if(atts.getValue("plaatsnaam").equalsIgnoreCase("den haag")){
				plaatsOn=true;
				getDateOn=true;
			}else if(atts.getValue("plaatsnaam").equalsIgnoreCase("vlissingen")){
				plaatsOn=true;
				getDateOn=true;
			}else if(atts.getValue("plaatsnaam").equalsIgnoreCase("den bosch")){
				plaatsOn=true;
				getDateOn=true;	
			}else if(atts.getValue("plaatsnaam").equalsIgnoreCase("maastricht")){
				plaatsOn=true;
				getDateOn=true;
			}			
		}

		/* Controleer of de naam van de boom overeenkomt */
		if (((plaatsOn && localName.equalsIgnoreCase("boom"))
				| (koppelPlaatsOn && localName.equalsIgnoreCase("boom")))) {
			// Every boom read here likewise needs a naam attribute.
			if (pollenSoort!=null){
				if(atts.getValue("naam").equalsIgnoreCase(pollenSoort)){
				// Haal de waardes op van de boom
				algemeenOn = true;
				}
			}else if (atts.getValue("naam").equalsIgnoreCase("algemeen")){
				// Haal de waardes op van de boom
				algemeenOn = true;
			}
		}
  
	}
  
  
  public void endElement(String uri, String localName, String qName) throws SAXException {
	  
	  if (koppelPlaatsOn) {
		  if (mVerwachting==null){
		  	mVerwachting = new Verwachting();
		  }							
		  if (koppelPlaatsFound) {
			  if (localName.equalsIgnoreCase("waarde") && algemeenOn) {
					Log.i(LOG_TAG, localName + " " + elementValue);
					switch (mCounter) {
					case 0:
						mVerwachting.setDag0(Integer.parseInt(elementValue));
						mCounter++;
					break;
					case 1:
						mVerwachting.setDag1(Integer.parseInt(elementValue));
						mCounter++;
					break;
					case 2:
						mVerwachting.setDag2(Integer.parseInt(elementValue));
						mCounter++;
					break;
					case 3:
						mVerwachting.setDag3(Integer.parseInt(elementValue));
						mCounter++;
					break;
					case 4:
						mVerwachting.setDag4(Integer.parseInt(elementValue));
						mVerwachtingen.add(mVerwachting);
						mCounter = 0;
						koppelPlaatsOn = false;
					break;
					}
			  }
		}
	}

	// plaatsid must come first within a plaats, since it creates the Verwachting that plaatsnaam,
	// datum and waarde then fill in.
	if (plaatsOn && !koppelPlaatsOn) {
			if (localName.equalsIgnoreCase("plaatsid")) {
			mVerwachting = new Verwachting();
			// parseInt throws NumberFormatException unless the text is a plain integer;
			// surrounding whitespace also makes it throw.
			mVerwachting.setId(Integer.parseInt(elementValue));
			} else if (localName.equalsIgnoreCase("plaatsnaam")) {
				mVerwachting.setPlaatsNaam(elementValue);
			} else if (localName.equalsIgnoreCase("datum") && getDateOn) {
				mVerwachting.setstartDatum(AssistProvider.stringToDate(elementValue));
				// Cleared so only the first datum in the plaats becomes the start date.
				getDateOn = false;
			} else if (localName.equalsIgnoreCase("waarde") && algemeenOn) {
				// mCounter picks the day: 0 to 4 go to dag0 to dag4. The fifth value adds the
				// forecast, resets the counter and clears plaatsOn, so the rest of this plaats is
				// ignored until the next accepted one.
				switch (mCounter) {
				case 0:
					mVerwachting.setDag0(Integer.parseInt(elementValue));
					mCounter++;
				break;
				case 1:
					mVerwachting.setDag1(Integer.parseInt(elementValue));
					mCounter++;
				break;
				case 2:
					mVerwachting.setDag2(Integer.parseInt(elementValue));
					mCounter++;
				break;
				case 3:
					mVerwachting.setDag3(Integer.parseInt(elementValue));
					mCounter++;
				break;
				case 4:
					mVerwachting.setDag4(Integer.parseInt(elementValue));
					mVerwachtingen.add(mVerwachting);
					mCounter = 0;
					plaatsOn = false;
				break;
				}
			// Cleared after every waarde, so only the first waarde after each matching boom
			// counts; five such boom elements complete a forecast.
			algemeenOn = false;
			} 
}
}


@Override
public void characters(char[] ch, int start, int length) throws SAXException {
// Deze regel leest de SAX karakter array. Het resultaat is dat
// elementValue de tekst tussen de openende en sluitende tags bevat.
if (plaatsOn || algemeenOn || koppelPlaatsOn){
 // SAX may deliver one text node in several calls, and only the last chunk is kept. An element
 // without text leaves the previous value in place.
 elementValue = new String(ch, start, length);
 }
} 


}
