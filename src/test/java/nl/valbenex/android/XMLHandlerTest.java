/*
 * Parses the shared test feed with the SAX handlers and checks what they collect. XMLHandler
 * yields one forecast per place with five daily levels, of the default kind or of a kind named in
 * its constructor; XMLHandlerPlaats yields all 18 kinds' five levels for the single place in its
 * KoppelData. The feed is edited as a string before parsing, adding an unknown place or a sixth
 * day whose values must not reach the results.
 */
package nl.valbenex.android;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.util.Calendar;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import nl.valbenex.android.providers.AssistProvider;
import nl.valbenex.android.providers.KoppelData;
import nl.valbenex.android.providers.PlaatsVerwachting;
import nl.valbenex.android.providers.Verwachting;
import nl.valbenex.android.providers.XMLHandler;
import nl.valbenex.android.providers.XMLHandlerPlaats;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

@RunWith(RobolectricTestRunner.class)
public class XMLHandlerTest {

	static void parse(DefaultHandler handler, String xml) throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// With namespace awareness on, the parser fills in local element names in the handler's
		// callbacks.
		factory.setNamespaceAware(true);
		XMLReader reader = factory.newSAXParser().getXMLReader();
		reader.setContentHandler(handler);
		reader.parse(new InputSource(new StringReader(xml)));
	}

	/** The test feed with a place that is not on the map in front of it */
	static String feedWithUnknownPlace() {
		String feed = AppTestBase.feed();
		int first = feed.indexOf("<plaats ");
		// The copied first place becomes Parijs with id 99, and its levels change: the first
		// replace puts a 3 before each value and the second removes a 3 that precedes a closing
		// tag, so a level 1 reads 31 while a level 3 stays 3.
		String unknown = feed.substring(first, feed.indexOf("</plaats>") + 9).replace("Amsterdam", "Parijs")
				.replace("<plaatsid>1<", "<plaatsid>99<").replace("<waarde>", "<waarde>3").replace("3</waarde>", "</waarde>");
		// The altered copy goes in front of the first real place, so the parser meets the unknown
		// place first and the expected list must still start with the twelve known ones.
		return feed.substring(0, first) + unknown + feed.substring(first);
	}

	static void assertForecasts(List<Verwachting> verwachtingen, int kind) {
		assertEquals(12, verwachtingen.size());
		for (int p = 0; p < 12; p++) {
			assertEquals(AppTestBase.PLACES[p], verwachtingen.get(p).getPlaatsNaam());
			// Ids run from 1 to 12 in feed order, hence p + 1.
			assertEquals(p + 1, verwachtingen.get(p).getId());
			for (int d = 0; d < 5; d++) {
				assertEquals(AppTestBase.level(p, d, kind), (int) verwachtingen.get(p).getDag(d));
			}
		}
	}

	@Test
	public void readsTheTwelvePlacesWithAlgemeenOrTheChosenKind() throws Exception {
		XMLHandler handler = new XMLHandler();
		parse(handler, feedWithUnknownPlace());
		// In the feed's kind order 17 is algemeen, used when no kind is given, and 5 is berk,
		// chosen below.
		assertForecasts(handler.getVerwachtingenList(), 17);
		// Only the day is compared through dateToInteger, so the time of day on the start date
		// does not matter.
		assertEquals(AssistProvider.dateToInteger(Calendar.getInstance().getTime()),
				AssistProvider.dateToInteger(handler.getVerwachtingenList().get(0).getstartDatum()));

		XMLHandler berk = new XMLHandler("Berk");
		parse(berk, feedWithUnknownPlace());
		assertForecasts(berk.getVerwachtingenList(), 5);
	}

	@Test
	public void plaatsHandlerReadsFiveDaysOfEachKindOfTheKoppelPlaceOnly() throws Exception {
		// Utrecht gets a sixth day, whose values must be ignored
		String feed = AppTestBase.feed();
		int utrecht = feed.indexOf("</plaats>", feed.indexOf("<plaatsid>5<"));
		// The sixth day copies Utrecht's last dag block with each level's first digit set to 3 and
		// is inserted just before Utrecht's closing tag.
		String sixthDay = feed.substring(feed.lastIndexOf("<dag>", utrecht), utrecht).replaceAll("<waarde>\\d", "<waarde>3");
		XMLHandlerPlaats handler = new XMLHandlerPlaats(new KoppelData("Utrecht", 5));
		parse(handler, feed.substring(0, utrecht) + sixthDay + feed.substring(utrecht));

		List<PlaatsVerwachting> verwachtingen = handler.getPlaatsVerwachtingenList();
		// One entry per kind, 18 in all; only days 0 to 4 are checked, and they must match place
		// index 4 (id 5), showing that the added day changed nothing.
		assertEquals(18, verwachtingen.size());
		for (int k = 0; k < 18; k++) {
			assertEquals(AppTestBase.KINDS[k], verwachtingen.get(k).getpollenSoort());
			for (int d = 0; d < 5; d++) {
				assertEquals(AppTestBase.level(4, d, k), (int) verwachtingen.get(k).getDag(d));
			}
		}
	}
}
