package nl.valbenex.android.providers;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/*
 * Handelt het inladen af van de XML bestanden
 */

public class XMLHandlerPlaats extends DefaultHandler {

	//  Maak een TAG aan voor Log messages, maakt het makkelijker om te filteren in de Logcat 
	private static final String LOG_TAG = "XMLHandler";

	String elementValue = null; // Deze variabele zal alles tussen de opening en sluitende tags bijhouden
	Boolean plaatsOn = false; // Boolean zodat de app bij een bepaalde plaats komt
	Boolean boomOn = false; // Boolean zodat de app bij een bepaalde boomsoort komt
	Boolean naamOn = false; // Boolean zodat de app bij een bepaalde boomsoortNaam komt
	Boolean waardeOn = false; // Boolean zodat de app bij een bepaalde boomsoortWaarde komt
	Boolean getDateOn = false; // Boolean zodat de app bij een bepaalde datum komt
	Boolean koppelPlaatsOn = false; // Boolean zodat de app bij een bepaalde plaats komt
	Boolean koppelPlaatsFound = false;
	Integer mCounter = 0;
	String boomName ="";
  
	// Maak een Verwachting ArrayList aan, en initialiseer deze 
	private List<PlaatsVerwachting> mVerwachtingen = new ArrayList<PlaatsVerwachting>();
	private List<Integer> mCounters = new ArrayList<Integer>();

	// Verwachting die op dit moment gevuld wordt
	private PlaatsVerwachting mVerwachting=null;
    
	Boolean bPlaats = false;
		
	// Deze data is nodig, om onderscheid te maken met de juiste plaats ID
	private KoppelData mKoppelData;
	
	/** 
	 * Constructor voor dit object
	 */
	public XMLHandlerPlaats() {}
	  
	/**
	 * Door het meegeven van KoppelData aan de constructor wordt de juiste plaatsid geselecteerd
	 * @param koppelData - KoppelData object die de informatie bevat van de geselecteerde plaatsid
	 */	
	public XMLHandlerPlaats(KoppelData koppelData){
	    // Parsing a plaatsid reads mKoppelData, so only a handler built with this constructor can
	    // parse plaats data.
	    mKoppelData = koppelData;  
	  }

	/**
	 * Getter voor de ArrayList van Verwachtingen.
	 * Zal aangeroepen worden om de opgehaalde gegevens terug te geven
	 * @return List<PlaatsVerwachting> Lijst met de opgehaalde data
	 */
	public List <PlaatsVerwachting> getPlaatsVerwachtingenList(){
		return this.mVerwachtingen;
	}

  
	/**
	 * Zet de vlaggen voor de tag die geopend wordt
	 * 
	 *@return void
	 */
	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		// Check de naam van de huidige opgehaalde waarde	
		if (localName.equalsIgnoreCase("plaats")) {
				plaatsOn = true;
		} 

		// These flags are set on any matching tag, inside a plaats or not. endElement only acts on
		// them while plaatsOn is true.
		if (localName.equalsIgnoreCase("boom")) {
				boomOn = true;	   
		} 
		
		if (localName.equalsIgnoreCase("naam")) {
			naamOn = true;	   
		} 
		
		if (localName.equalsIgnoreCase("waarde")) {
			waardeOn = true;	   
		} 
		}
	
	/** 
	 * Als er een einde tag wordt gevonden.
	 * @param uri
	 * @param localName
	 * @param qName
	 * @throws SAXException
	 */
	public void endElement(String uri, String localName, String qName) throws SAXException {			
		  if (plaatsOn) {
			  // Matching stays on across later elements and plaats blocks until a plaatsid with
			  // another value turns it off.
			  if ((localName.equalsIgnoreCase("plaatsid")) 
					  && (Integer.parseInt(elementValue)==mKoppelData.getPlaatsId().intValue())) {
				  	koppelPlaatsOn = true;	
					Log.w(LOG_TAG, "koppelPlaatsOn");
			  }else if ((localName.equalsIgnoreCase("plaatsid")) 
					  && Integer.parseInt(elementValue)!=mKoppelData.getPlaatsId().intValue()) {
				  	if (koppelPlaatsOn){
				  		Log.w(LOG_TAG, "koppelPlaatsOff");
				  	}
				  	koppelPlaatsOn = false;
			  }
			  // The flags are cleared below only after this block, so naamOn and waardeOn still
			  // describe the element that is closing now.
			  if (koppelPlaatsOn && boomOn) {
				  if (localName.equalsIgnoreCase("naam")) {
					  // boomName must be set before getCounter is used for this boom, so naam has
					  // to come before waarde inside a boom.
					  boomName = elementValue;
				  }
				  if (naamOn) {
					  // New entries are appended, so a list position equals getCounter only when
					  // kinds first appear in order: els, hazelaar, populier and so on.
					  if (mVerwachtingen.size()>getCounter(boomName)) {
						  mVerwachting=mVerwachtingen.get(getCounter(boomName));
					  }else{
					  mVerwachting=new PlaatsVerwachting();
					  mVerwachtingen.add(mVerwachting);
					  }
					  mVerwachting.setpollenSoort(elementValue);
				  }else if (waardeOn) {
					  // mCounters runs alongside mVerwachtingen with the same order rule. It keeps
					  // the next day per kind, so a kind's waarde values may come from several
					  // plaats blocks.
					  if(mCounters.size()>getCounter(boomName)){
						  mCounter=mCounters.get(getCounter(boomName));
					  }else{
						  mCounter=0;
					  	  mCounters.add(mCounter);
					  }
					    // After dag4 the counter becomes 5, which no case matches, so later waarde
					    // values of that kind are ignored. For example, a sixth value for berk,
					    // slot 5, leaves its forecast unchanged.
					    switch (mCounter) { 
						case 0:
							mVerwachting.setDag0(Integer.parseInt(elementValue));
							// Writes back the same object at its slot; that position must already
							// exist in the list.
							mVerwachtingen.set(getCounter(boomName), mVerwachting);
							mCounter++;
						   	mCounters.set(getCounter(boomName),mCounter);
						break;
					    case 1:
							mVerwachting.setDag1(Integer.parseInt(elementValue));
							mVerwachtingen.set(getCounter(boomName), mVerwachting);
							mCounter++;
						    mCounters.set(getCounter(boomName),mCounter);
						break;
					    case 2:
							mVerwachting.setDag2(Integer.parseInt(elementValue));
							mVerwachtingen.set(getCounter(boomName), mVerwachting);
							mCounter++;
						    mCounters.set(getCounter(boomName),mCounter);
						break;
					    case 3:
							mVerwachting.setDag3(Integer.parseInt(elementValue));
							mVerwachtingen.set(getCounter(boomName), mVerwachting);
							mCounter++;
						    mCounters.set(getCounter(boomName),mCounter);
						break;
					    case 4:
							mVerwachting.setDag4(Integer.parseInt(elementValue));
							mVerwachtingen.set(getCounter(boomName), mVerwachting);
							mCounter++;
						    mCounters.set(getCounter(boomName),mCounter);
						break;
					    }
				  }
			  }	
		}
		  if (localName.equalsIgnoreCase("plaats")) {	
				plaatsOn = false;	   
			} 
			if (localName.equalsIgnoreCase("boom") ) {
				boomOn = false;	   
			} 
			if (localName.equalsIgnoreCase("naam")) {
				naamOn = false;	   
			} 
			if (localName.equalsIgnoreCase("waarde")) {
				waardeOn = false;	   
			}			
	}
	
	/** 
	 * Leest de string die overgebleven is tussen de tags
	 * @param ch array van characters die gelezen moeten worden
	 * @param start positie waar je het lezen begint
	 * @param length aantal characters dat gelezen moet worden
	 */	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
	// Deze regel leest de SAX karakter array. Het resultaat is dat
	// elementValue de tekst tussen de openende en sluitende tags bevat.
		if (plaatsOn) {
			// Text is kept only inside a plaats, and it holds the last chunk SAX delivered.
			elementValue = new String(ch, start, length);
		}
	} 
	
	/**
	 * Slot indexes 0 to 17 into mVerwachtingen and mCounters.
	 */
	private static final int els = 0;
	private static final int hazelaar = 1;	
	private static final int populier = 2;
	private static final int iep = 3;
	private static final int wilg = 4;
	private static final int berk = 5;
	private static final int beuk = 6;
	private static final int zuring = 7;
	private static final int rogge = 8;
	private static final int grassen = 9;
	private static final int eik = 10;
	private static final int weegbree = 11;
	private static final int bijvoet = 12;
	private static final int ambrosia = 13;
	private static final int es = 14;
	private static final int cypres = 15;
	private static final int brandnetel = 16;
	private static final int algemeen = 17;

	/** 
	 * Geeft een getal terug die correspondeert naar de boomsoort
	 * @param boomNaam naam van de boomsoort
	 */
	private int getCounter(String boomNaam) {
		// Unknown names fall back to 0 and share the els slot.
		int location=0;
		if (boomNaam.equalsIgnoreCase("els")) {
			location=els;
		}else if (boomNaam.equalsIgnoreCase("hazelaar")) {
			location=hazelaar;
		}else if (boomNaam.equalsIgnoreCase("populier")) {
			location=populier;
		}else if (boomNaam.equalsIgnoreCase("iep")) {
			location=iep;
		}else if (boomNaam.equalsIgnoreCase("wilg")) {
			location=wilg;
		}else if (boomNaam.equalsIgnoreCase("berk")) {
			location=berk;
		}else if (boomNaam.equalsIgnoreCase("beuk")) {
			location=beuk;
		}else if (boomNaam.equalsIgnoreCase("zuring")) {
			location=zuring;
		}else if (boomNaam.equalsIgnoreCase("rogge")) {
			location=rogge;
		}else if (boomNaam.equalsIgnoreCase("grassen")) {
			location=grassen;
		}else if (boomNaam.equalsIgnoreCase("eik")) {
			location=eik;
		}else if (boomNaam.equalsIgnoreCase("weegbree")) {
			location=weegbree;
		}else if (boomNaam.equalsIgnoreCase("bijvoet")) {
			location=bijvoet;
		}else if (boomNaam.equalsIgnoreCase("ambrosia")) {
			location=ambrosia;
		}else if (boomNaam.equalsIgnoreCase("es")) {
			location=es;
		}else if (boomNaam.equalsIgnoreCase("cypres")) {
			location=cypres;
		}else if (boomNaam.equalsIgnoreCase("brandnetel")) {
			location=brandnetel;
		}else if (boomNaam.equalsIgnoreCase("algemeen")) {
			location=algemeen;
		}
		return location;
	}
}
