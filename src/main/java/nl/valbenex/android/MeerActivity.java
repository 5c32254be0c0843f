/*
 * Shows one static information page chosen by the integer "MeerHeaderValue" extra that the Meer
 * tab sends. onCreate maps the value to an action-bar title and an HTML body, prefixes a shared
 * CSS block and loads the result into a transparent WebView. Analytics tracking starts and stops
 * with the activity's visible lifetime, and Up returns to VerwachtingActivity, telling it this
 * screen was the source.
 */
package nl.valbenex.android;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;

import nl.valbenex.android.providers.ValbeNexConfig;

public class MeerActivity extends SherlockFragmentActivity {
	
	/**
	 * Assigned only when an intent is present, so it stays null if onCreate skips loading.
	 */
	private WebView mContent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before the findViewById call below, which would otherwise return null for the
		// WebView.
		setContentView(R.layout.activity_contentpage);
		
		//Enable parent up navigation
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// The intent that started this activity carries the header value set by the Meer tab.
		Intent intent = getIntent();
		if (intent != null)
		{	
			String title = "";
			// Prepended to every page body so all paragraphs share one colour and justified
			// alignment; inline span styles in a page can still override the colour.
			String head = "<style type='text/css'>p {color:#194465;text-align:justify;}</style>";
			// Title and content start empty, so a value with no matching case still loads an empty
			// page and sets an empty title instead of failing.
			String content = "";
			
			//Collect the selected header		    		
			int meerHeaderValue = intent.getIntExtra("MeerHeaderValue", -1);
			
			// Only 0, 1, 2 and 6 have pages. A missing or non-int extra gives the default -1,
			// which, like 3, 4 or 5, matches no case and keeps the empty defaults; in the Meer tab
			// positions 3 to 5 start external actions instead of this activity.
			switch (meerHeaderValue){
    	
	    	case 0:
	    		title = "Wat kan je met deze app?";
	    		content = head + "<p>De Valbenex is een gratis app met de dagelijkse hooikoortsverwachtingen, klachtendagboek bijhouden, overzicht van de pollentellingen en een wiki.<br>Het klachtendagboek bijhouden gaat als volgt: je gaat naar 'mijn meldingen' in het menu onderaan de app. Door rechtsboven op de + te klikken kan je je klachten toevoegen en worden ze opgeslagen op je telefoon. Handig voor als je een afspraak hebt bij je arts!</p><p>Wil je weten welke pollen er op dit moment last geven? Of wil je juist weten hoe de verwachtingen zijn in je eigen woonplaats? Klik dan op 'Filter' bij de verwachtingen.</p>";
	    		break;
	    		
	    	case 1:
	    		title = "Medicijninfo";
	    		content = head + "<p>Welke geneesmiddelen kunnen worden gebruikt bij hooikoorts?</p><p>Naast geneesmiddelen die verkrijgbaar zijn zonder recept bij apothekers en drogist zijn er ook geneesmiddelen die alleen op doktersreceptverkrijgbaar zijn. Lees altijd eerst de bijsluiter, veel producten die bij de apotheek en drogist gekocht kunnen worden mogen niet lang achter elkaar gebruikt worden!</p><p>Er zijn grofweg 3 groepen: decongestiva, antihistaminica en intranasale stero\u00efden.</p><p><strong>Decongestiva<br></strong>Decongestiva verminderen slechts de verstopping van de neus. Bij gebruik langer dan 7 dagen kunnen de klachten verergeren (reboundfenomeen). Zij mogen dus maximaal een week gebruikt worden.</p><p>Voorbeeld: Otrivin (xylometazoline)</p><p><strong>Antihistaminica in een tablet</strong><br>Antihistaminica blokkeren de werking van histamine, een stof die bij een allergische reactie in het lichaam vrijkomt. Tabletten, drank en druppels werken in het hele lichaam.</p><p>Voorbeelden: Aerius (desloratadine), Cetirizine (cetirizine), Kestine (ebastine), Loratadine (loratadine), Semprex (acrivastine), Telfast (fexofenadine) en Xyzal (levocetirizine).</p><p><strong>Antihistaminica in neussprays en oogdruppels</strong><br>Antihistaminica blokkeren de werking van histamine, een stof die bij een allergische reactie in het lichaam vrijkomt. De neusspray werkt in de neus en de ogen. De oogdruppels werken alleen in de ogen.</p><p>Voorbeelden: azelastine oogdruppels, Allergodil (azelastine neusspray), emedastine oogdruppels, ketotifen oogdruppels, levocabastine oogdruppels en Livocab (levocabastine) neusspray.</p><p><strong>Intranasale stero\u00efden in een neusspray</strong><br>Corticostero\u00efden in een neusspray zijn zeer effectief bij allergische rhinitis. Het werkt ontstekingsremmend, vermindert overgevoeligheidsverschijnselen en voorkomt zwelling van het neusslijmvlies. De nieuwe generatie werkt ook goed op oogsymptomen.</p><p>Voorbeelden: Avamys (fluticasonfuroaat), beclometason, Flixonase (fluticasonpropionaat), Nasonex (mometasonfuroaat) en Rhinocort (budesonide).</p><p>Meer weten over behandelingen van hooikoorts? Misschien is de <a href='http://www.courses.example/particulieren/hmc/'>Hooikoorts Management Cursus</a> iets voor je?</p>";
	    		break;
	    		
	    	case 2:
	    		title = "Tips";
	    		content = head + "<p><span style='color: #008000;'><strong>Deel je tips met ander pati\u00ebnten!</strong></span> Laat ons het weten en we zetten hem erbij! Je kan ons bereiken via <a href='http://www.facebook.com/example.page' target='_blank'>Facebook</a>, <a href='http://twitter.com/#!/example_account' target='_blank'>Twitter</a> of <a href='mailto:app@contact.example' target='_blank'>mail</a>.</p><p><br><strong><span style='color: #008000;'>A</span></strong>ls u rookt, probeer dan te stoppen of te minderen.</p><p><strong><span style='color: #008000;'>D</span></strong>enk eraan uw medicatie in te nemen. Bewaar het op een handige plaats bijvoorbeeld naast uw tandenborstel.</p><p><strong><span style='color: #008000;'>N</span></strong>eem uw medicatie in volgens doktersadvies.</p><p><strong><span style='color: #008000;'>O</span></strong>p zonnige warme dagen zijn de pollenconcentraties in de lucht het hoogst. Op zulke dagen is het verstandig om zoveel mogelijk binnen te blijven met gesloten vensters, anders krijgt u hooikoortsklachten. Raadpleeg bij twijfel de hooikoortsverwachting op de App, op facebook.com/example.page, op twitter via @example_account of op teletekst en Radio 1 na het nieuws van half 5 en half 6.</p><p><strong><span style='color: #008000;'>H</span></strong>et dragen van een zonnebril kan het contact met pollen in de ogen verminderen. Een hoed met een brede rand kan daarbij het effect nog eens vergroten.</p><p><strong><span style='color: #008000;'>B</span></strong>uiten sporten, zeker op zonnige warme dagen, is minder verstandig omdat door de lichamelijke inspanning extra lucht, en daarmee pollen, ingeademd wordt, wat leidt tot hooikoortsklachten.</p><p><strong><span style='color: #008000;'>E</span></strong>en wandeling langs het strand kan verfrissend werken omdat de zeelucht weinig pollen bevat.</p><p><strong><span style='color: #008000;'>P</span></strong>robeer het inademen van prikkelende stoffen, zoals sommige reinigingsmiddelen en verflucht e.d., te vermijden want hierdoor kunnen uw neus of ogen ge\u00efrriteerd raken.</p><p><strong><span style='color: #008000;'>N</span></strong>eem in overleg met uw arts saneringsmaatregelen voor uw huis.</p><p><strong><span style='color: #008000;'>A</span></strong>ls u huisdieren heeft, probeer ze zoveel mogelijk uit huis te houden of tenminste uit de slaapkamer.</p><p><strong><span style='color: #008000;'>S</span></strong>meer een beetje vaseline onder / in je neus. De pollen kleven daar aan vast en komen zo niet in aanraking met je slijmvliezen</p><p><strong><span style='color: #008000;'>O</span></strong>m 's nachts contact met pollen te verminderen is het handig om je haar 's avonds te wassen: dan breng je de pollen in elk geval niet op je hoofdkussen.</p><p>Meer weten over behandelingen van hooikoorts? Misschien is de <a href='http://www.courses.example/particulieren/hmc/'>Hooikoorts Management Cursus</a> iets voor je?</p>";
	    		break;
	    	
	    	case 6:
	    		title = "Over";
	    		content = head + "<p>De ValbeNex is h\u00e8t hulpmiddel voor je hooikoorts! Je kunt doorgeven hoeveel klachten je hebt zodat we met elkaar een actueel beeld krijgen van Nederland. Wij geven je de verwachtingen, tellingen van de afgelopen week en laten je zien hoeveel pollen er de afgelopen 10 jaar zijn geteld. Bovendien krijg je een overzicht van de meest voorkomende planten en bomen zodat je weet waar je uit de buurt van moet blijven.</p>";
	    		break;	    	
	    	}
	        
		     // Instantiate the WebView and load the data
		    mContent = (WebView) findViewById(R.id.contentpage_content);		    
		    // loadDataWithBaseURL takes the markup unencoded, so the '#' in the colour styles and
		    // links needs no escaping as it would with loadData; the empty base and history URLs
		    // give relative links no base.
		    mContent.loadDataWithBaseURL("", content, "text/html", "UTF-8", "");
		    // Transparent so the background of activity_contentpage shows behind the text instead
		    // of the WebView's default white.
		    mContent.setBackgroundColor(Color.TRANSPARENT); //make the webview transparent
		    
		    //Update the title bar
		    getSupportActionBar().setTitle(title);
		}
	}
	
	@Override
	public void onStart() 
	{
	    super.onStart();
	    // Paired with activityStop in onStop so analytics records the time this activity is
	    // visible; each call follows the super call.
	    EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop() 
	{
	    super.onStop();
	    EasyTracker.getInstance().activityStop(this);
	}
	
	//Activity event listeners
	//Listen for options menu clicks.
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	            // Only the action-bar Home/Up item is handled here; other items fall through to
	            // the superclass.
	            switch (item.getItemId()) {		                
	        // Respond to the action bar's Up/Home button
			case android.R.id.home:
			Intent intent = new Intent(this, VerwachtingActivity.class);
			// CLEAR_TOP makes Android remove the activities above an existing VerwachtingActivity
			// in the task, this one included, instead of stacking a new copy on top.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);				
			// VerwachtingActivity receives this as the screen that Up came from.
			intent.putExtra("NavigatedFrom", ValbeNexConfig.activityMeer);
			startActivity(intent);
			// Returning true marks the click as consumed, so the superclass does not handle it
			// again.
			return true;		                
	    }
	    return super.onOptionsItemSelected(item);
	}
	
}
