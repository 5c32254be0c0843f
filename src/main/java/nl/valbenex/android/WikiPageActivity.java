/*
 * Shows one article from a fixed list, chosen by an integer extra on the launching intent.
 * onCreate maps that extra through a switch to a title, an HTML body and a drawable id. It then
 * puts the title into a TextView and the action bar, the body into a WebView and the decoded
 * bitmap into an ImageView. onStart and onStop report the span when the screen is visible to
 * EasyTracker. The Up button returns to VerwachtingActivity with an extra that names this screen
 * as the origin.
 */
package nl.valbenex.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;

import nl.valbenex.android.providers.ValbeNexConfig;

/**
 * Which article is shown depends only on the "WikiHeaderValue" extra, so callers must put a value
 * from 0 to 18 under that key.
 */
public class WikiPageActivity extends SherlockFragmentActivity {

	/**
	 * These are looked up only inside the intent branch of onCreate and used nowhere else, so they
	 * stay null when there is no intent.
	 */
	private WebView mContent;
	private TextView mTitle;
	private ImageView mImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below, or those lookups return
		// null.
		setContentView(R.layout.activity_wikipage);

		// Turns the action bar icon into an Up control; presses on it arrive in
		// onOptionsItemSelected as android.R.id.home.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		Intent intent = getIntent();
		// Without an intent nothing is filled in, and the views keep whatever the layout gives
		// them.
		if (intent != null) {
			// These empty defaults survive when the extra matches no case, so a missing extra
			// (read as -1) or an unknown value gives an empty heading and an empty page body.
			String title = "";
			String content = "";

			// Style for text in WebView
			String CSS_STYLE = "<style type='text/css'>p {color:#194465;text-align:justify;}</style>";
			// Stays 0 when no case matches, and 0 names no drawable resource.
			int imgId = 0;

			// Nineteen cases, 0 through 18, each set the title, the body and the image id, then
			// break. For example, an extra of 1 gives the title "Berk", a body of CSS_STYLE
			// followed by its paragraph, and R.drawable.wiki_berk; 19 or -1 matches nothing.
			switch (intent.getIntExtra("WikiHeaderValue", -1)) {
				case 0:
					title = "Ambrosia (composietenfamilie)";
					content = CSS_STYLE + "<p>De alsemambrosia staat bekend vanwege de overlast voor hooikoortspati\u00ebnten. Door de steeds warmere en langere zomers komt de plant in Nederland voor. Tijdens het bloeien in augustus tot oktober komen veel pollen vrij. Vooral in de ochtend komt de grootste hoeveelheid pollen vrij. Ambrosiapollen kunnen heftige hooikoortsklachten geven en zelfs astmaklachten veroorzaken. Als de plant in uw tuin voorkomt wordt dan ook geadviseerd deze voor de bloei te verwijderen.</p>";
					imgId = R.drawable.wiki_ambrosia;
					break;
				case 1:
					title = "Berk";
					content = CSS_STYLE + "<p>De berk heeft gele hangende katjes, die uitgroeien tot een lengte van 10 cm. Die hangen al in de winter aan de takken en verspreiden vanaf april de pollen. Als de katjes alle pollen hebben afgegeven vallen ze van de boom af. De meeste berken die wij hier kennen hebben een witte bast die horizontaal afbladdert.</p>";
					imgId = R.drawable.wiki_berk;
					break;
				case 2:
					title = "Beuk - Fagus sylvatica (napjesdragersfamilie)";
					content = CSS_STYLE + "<p>De beuk komt van nature voor in Europa en gedijt goed op een vochthoudende, kalkrijke en leemhoudende bodem. In mei staat de beuk in bloei en worden de bloemen geproduceerd. Een allergie voor de beukenboom komt niet vaak voor.</p>";
					imgId = R.drawable.wiki_beuk;
					break;
				case 3:
					title = "Bijvoet- Artemisia vulgaris (composietenfamilie)";
					content = CSS_STYLE + "<p>Bijvoet bloeit van juli tot september en komt in Nederland vaak voor in wegbermen. Bijvoetpollen worden vooral in augustus en september waargenomen en deze kunnen hooikoorts veroorzaken. Een allergie voor bijvoetpollen gaat vaak samen met een allergie voor selderij, peterselie, wortel, venkel, komijn, dille, paprika en anijs.</p>";
					imgId = R.drawable.wiki_bijvoet;
					break;
				case 4:
					title = "Brandnetel - Urtica";
					content = CSS_STYLE + "<p>Brandnetels staan bekend om het gif dat vaak kleine blaartjes en branderige of jeukerige pijn veroorzaakt. De zogenoemde brandharen bevatten de stoffen acetylcholine, histamine, serotonine en mierenzuur. Mierenzuur is waarschijnlijk de belangrijkste veroorzaker van de klachten. Dit betreft dan geen allergie. Wat de histamine betreft is het niet duidelijk of deze afkomstig is van de brandharen van de plant of uit de mestcellen in onze huid. De brandnetel bloeit van juni tot september. Brandnetelpollen komen veel voor in de lucht, maar geven geen allergische klachten.</p>";
					imgId = R.drawable.wiki_brandnetel;
					break;
				case 5:
					title = "Cipres - Cupressus (cipresfamilie)";
					content = CSS_STYLE + "<p>De cipres is een populaire boom voor in de tuin, onder andere omdat hij altijd groen blijft. De zomer is de bloeitijd en cipressen kunnen wel 7 maanden pollen produceren.</p>";
					imgId = R.drawable.wiki_cypres;
					break;
				case 6:
					title = "Eik";
					content = CSS_STYLE + "<p>De katjes van de Eik zijn een paar cm lang en hebben een behoorlijk aantal kleine bloemetjes met meeldraden. Ze verspreiden de pollen via de lucht, deze zijn licht allergeen.</p>";
					imgId = R.drawable.wiki_eik;
					break;
				case 7:
					title = "Els";
					content = CSS_STYLE + "<p>De els bloeit voordat er bladeren aan de boom zitten, rond januari. De katjes van de els lijken erg op die van de hazelaar en berk, maar zijn kleiner en roder. De pollen zitten in de katjes en zijn heel klein en worden door de wind verspreid.</p>";
					imgId = R.drawable.wiki_els;
					break;
				case 8:
					title = "Es";
					content = CSS_STYLE + "<p>De Es bloeit voordat de bladeren aan de boom komen, zo rond april / mei. Het is een loofboom en hij komt voor in heel Europa. Het is een snel groeiende boom die wel 40 meter hoog kan worden.</p>";
					imgId = R.drawable.wiki_es;
					break;
				case 9:
					title = "Grassen Gramineae of Poaceae";
					content = CSS_STYLE + "<p>Er bestaan ongeveer 8000 grassoorten over de hele wereld. Omdat er zoveel grassen zijn is er geen algemene bloeiperiode te geven. De meeste grassoorten bloeien van het voorjaar tot het najaar, maar bijvoorbeeld straatgras bloeit gedurende het hele jaar. Tijdens de bloeiwijze vormt veel stuifmeel. Vrij veel mensen vertonen een allergische reactie tegen dit stuifmeel. Graspollen zijn zelfs de belangrijkste veroorzakers van hooikoorts in Nederland en Belgi\u00eb. Zeker na het maaien van gras, waarbij heel veel pollen vrijkomen.</p>";
					imgId = R.drawable.wiki_gras;
					break;
				case 10:
					title = "Hazelaar";
					content = CSS_STYLE + "<p>De Hazelaar bloeit voordat er bladeren aan de boom zitten. De katjes van de hazelaar zijn maximaal 12 cm lang en zijn diepgeel tot soms wat rood aanlopend. De katjes verschijnen ruim voor de bladeren aan de boom en hangen opvallend aan het eind van de tak. De hazelaar bloeit in januari en is daarmee een van de eerste hooikoortsveroorzakers van het jaar.</p>";
					imgId = R.drawable.wiki_hazelaar;
					break;
				case 11:
					title = "Iep - Ulmus (loofboom)";
					content = CSS_STYLE + "<p>De bloemen van de iep bloeien voordat de bladeren zich vertonen. Iepen groeien het liefst op grond dat rijk is aan voedsel, vocht en kalk. In Nederland is vooral de Hollandse iep veel aangeplant in de kustprovincies. Vooral in de lente en begin van de zomer kunnen allergische klachten ontstaan omdat de boom dan in bloei is.</p>";
					imgId = R.drawable.wiki_iep;
					break;
				case 12:
					title = "Kastanje (tamme)";
					content = CSS_STYLE + "<p>Tamme kastanjes komen veel voor in Nederland. Ze kunnen heel oud worden, wel 500 \u2013 1500 jaar. De pollen van de kastanje zijn matig allergeen.</p>";
					imgId = R.drawable.wiki_kastanje;
					break;
				case 13:
					title = "Plantaan";
					content = CSS_STYLE + "<p>De plantaan is vooral de laatste paar jaar erg populair in de Nederlandse tuinen. Hij wordt veel gebruikt als schaduw brenger. Er worden veel pollen van de Plantaan gemeten, maar deze zijn licht allergeen.</p>";
					imgId = R.drawable.wiki_plantaan;
					break;
				case 14:
					title = "Populier - Populus (wilgenfamilie)";
					content = CSS_STYLE + "<p>De populier kan 40 meter hoog worden en wordt maximaal 200 jaar oud. Bijna alle populieren hebben aparte mannelijke en vrouwelijke planten. De vrouwelijke katjes (bloem) worden bestuift en blijven tot in mei en juni hangen waarna het zaad vrijkomt. Daarbij wordt donzig pluis geproduceerd, waar mensen allergische klachten van kunnen krijgen.</p>";
					imgId = R.drawable.wiki_populier;
					break;
				case 15:
					title = "Rogge - Secale cereale (grassenfamilie)";
					content = CSS_STYLE + "<p>Van rogge wordt vooral roggebrood gemaakt, maar het kan ook worden gebruikt bij het maken van whisky. Winterrogge heeft kou nodig om te kunnen bloeien, dat gebeurt meestal in mei. Zomerrogge bloeit later in het jaar. Roggepollen kunnen verantwoordelijk zijn voor allergische klachten. Rogge, tarwe en gierst zijn botanisch nauw verwant, ze komen uit dezelfde familie.</p>";
					imgId = R.drawable.wiki_rogge;
					break;
				case 16:
					title = "Weegbree - Plantago (weegbreefamilie)";
					content = CSS_STYLE + "<p>In Nederland en Belgi\u00eb komen 7 verschillende soorten voor op hele algemene plaatsen. De bloei begint in mei en kan doorgaan tot juni maar ook tot november. Uit de zaden van sommige soorten weegbree wordt een product gemaakt dat voor de stoelgang wordt gebruikt: psylliumzaad.</p>";
					imgId = R.drawable.wiki_weegbree;
					break;
				case 17:
					title = "Wilg (Knotwilg) Salix";
					content = CSS_STYLE + "<p>Wilgen komen veel voor langs sloten en plassen, ze hebben veel behoefte aan licht en vocht. Wilgenkatjes zijn pluizige zaden en worden verspreid door de wind. Er komen twaalf Salixsoorten in Nederland en Belgi\u00eb voor, daarvan zijn de knotwilg en de treurwilg de bekendste. De wilg bloeit in de lente of de zomer. Allergie voor de wilg komt incidenteel voor, vaak in combinatie met een algemene overgevoeligheid.</p>";
					imgId = R.drawable.wiki_wilg;
					break;
				case 18:
					title = "Zuring - Rumex (duizendknoopfamilie)";
					content = CSS_STYLE + "<p>Zuring wordt meestal gezien als onkruid, hoewel sommige soorten eetbare bladeren hebben. Het oxaalzuur in deze plant kan vergiftigingsverschijnselen geven bij koeien en paarden. In Nederland komen 15 soorten zuring voor op verschillende bodemsoorten zoals weilanden, zandgronden en vochtige gronden. Meestal begint de bloeitijd in mei en eindigt deze in juni, maar soms gaat dit nog door tot in de herfst. Zuring geeft soms klachten, hoewel de verschillende soorten nauwelijks allergeen zijn.</p>";
					imgId = R.drawable.wiki_zuring;
					// Case 18 is the highest value handled; with no default branch, anything else
					// leaves the defaults from above.
					break;
			}

			mTitle = (TextView) findViewById(R.id.wikipage_title);
			mImage = (ImageView) findViewById(R.id.wikipage_image);
			// The same string is also used as the action bar title further down, so the heading
			// and the bar always agree.
			mTitle.setText(title);

			mContent = (WebView) findViewById(R.id.wikipage_content);
			// The base URL and history URL are empty. Unlike loadData, this call does not need the
			// '#' in the CSS colour to be percent-escaped, and the "UTF-8" argument lets the
			// accented letters render.
			mContent.loadDataWithBaseURL("", content, "text/html",
					"UTF-8", "");
			// Transparency lets the layout's own background show behind the text instead of the
			// WebView's background.
			mContent.setBackgroundColor(Color.TRANSPARENT);

			// The bitmap is decoded again on every onCreate, including after a configuration
			// change, because nothing is cached across instances.
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), imgId);
			mImage.setImageBitmap(bitmap);

			getSupportActionBar().setTitle(title);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with activityStop in onStop, this lets the tracker count the time this screen is
		// in the foreground; both calls run after the superclass method.
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Closes the span opened in onStart; without it, the tracker would keep treating this
		// activity as started.
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// This id comes from the Up control enabled in onCreate.
			case android.R.id.home:
				Intent intent = new Intent(this, VerwachtingActivity.class);
				// If a VerwachtingActivity is already in the task, every activity above it,
				// including this one, is finished and that instance is reused, rather than a
				// second copy being stacked on top.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The value must match what the receiving activity expects for this extra key.
				intent.putExtra("NavigatedFrom", ValbeNexConfig.activityWiki);
				startActivity(intent);
				// Returning true marks the press as consumed, so the superclass handler is not
				// also called.
				return true;
		}
		// Any other menu item goes to the default handling of the superclass.
		return super.onOptionsItemSelected(item);
	}
}
