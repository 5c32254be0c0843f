/*
 * Checks DatasourceProvider against the seeded lookup table and the reports table under
 * Robolectric. It covers place lookup that ignores case and gives an empty result for unknown
 * names, reports listed newest first, deletes that report whether a row went, and date text that
 * round-trips to the second.
 */
package nl.valbenex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import nl.valbenex.android.providers.AssistProvider;
import nl.valbenex.android.providers.DatasourceProvider;
import nl.valbenex.android.providers.KoppelData;
import nl.valbenex.android.providers.Melding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatasourceProviderTest {

	@Test
	public void koppelPlaatsIdIgnoresCaseAndIsZeroForAnUnknownName() {
		DatasourceProvider datasource = new DatasourceProvider(RuntimeEnvironment.getApplication());
		// Mixed case still matches "Den Haag", id 9 (index 8 in AppTestBase.PLACES plus one).
		KoppelData denHaag = datasource.getKoppelPlaatsId("DEN haag");
		assertEquals("Den Haag", denHaag.getPlaatsNaam());
		assertEquals(9, (int) denHaag.getPlaatsId());
		// Expected to resolve to 11, the id the test feed gives Den Bosch.
		assertEquals(11, (int) datasource.getKoppelPlaatsId("'s-hertogenbosch").getPlaatsId());

		KoppelData unknown = datasource.getKoppelPlaatsId("Parijs");
		// An unknown name gives an object with "" and 0 rather than null.
		assertEquals("", unknown.getPlaatsNaam());
		assertEquals(0, (int) unknown.getPlaatsId());
	}

	@Test
	public void meldingenAreListedNewestFirstAndAnUnknownIdIsNotDeleted() {
		DatasourceProvider datasource = new DatasourceProvider(RuntimeEnvironment.getApplication());
		// Both reports share one fixed instant, so only their ids decide the order.
		Date date = new Date(1765000000000L);
		assertTrue(datasource.addMelding(new Melding(date, 1, 1, 1, 1, 1, 1, 1, 1)));
		assertTrue(datasource.addMelding(new Melding(date, 2, 2, 2, 2, 2, 2, 2, 2)));

		List<Melding> meldingen = datasource.getAllmeldingen();
		// Ids 1 and 2 assume the table starts empty; the report added last comes first.
		assertEquals(2, meldingen.get(0).getId());
		assertEquals(2, (int) meldingen.get(0).getTranen());
		assertEquals(1, meldingen.get(1).getId());
		assertEquals(date, meldingen.get(1).getDate());

		// There is no row 7, so deleting it reports false and nothing is removed.
		assertFalse(datasource.deleteMelding(7));
		assertTrue(datasource.deleteMelding(2));
		assertEquals(1, datasource.getAllmeldingen().size());
	}

	@Test
	public void storedDateTextRoundTripsToTheSecond() {
		// Calendar months start at 0, so 11 is December.
		Date date = new GregorianCalendar(2026, 11, 5, 18, 7, 9).getTime();
		assertEquals("2026-12-05 18:07:09", AssistProvider.dateToSQLite(date));
		// The 456 ms are dropped in the text, so the round trip gives the whole-second date.
		assertEquals(date, AssistProvider.SQLiteToDate(AssistProvider.dateToSQLite(new Date(date.getTime() + 456))));
	}
}
