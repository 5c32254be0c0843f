package nl.valbenex.android;

import static org.junit.Assert.assertEquals;

import nl.valbenex.android.providers.DatasourceProvider;
import nl.valbenex.android.providers.KoppelData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatasourceProviderTest {

	@Test
	public void koppelPlaatsIdIgnoresCaseAndIsZeroForAnUnknownName() {
		DatasourceProvider datasource = new DatasourceProvider(RuntimeEnvironment.getApplication());
		KoppelData denHaag = datasource.getKoppelPlaatsId("DEN haag");
		assertEquals("Den Haag", denHaag.getPlaatsNaam());
		assertEquals(9, (int) denHaag.getPlaatsId());
		assertEquals(11, (int) datasource.getKoppelPlaatsId("'s-hertogenbosch").getPlaatsId());

		KoppelData unknown = datasource.getKoppelPlaatsId("Parijs");
		assertEquals("", unknown.getPlaatsNaam());
		assertEquals(0, (int) unknown.getPlaatsId());
	}
}
