/*
 * Checks the main activity right after launch: four tab buttons with their titles in order, only
 * the first one selected, the forecast tab fragment visible, the app title in the action bar, and
 * a prepared menu that shows the filter item but hides the add item.
 */
package nl.valbenex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VerwachtingActivityTest extends AppTestBase {

	@Test
	public void launchesWithFourTabsOnVerwachting() throws Exception {
		VerwachtingActivity activity = launchMain();
		int[] tabs = { R.id.tab_verwachting, R.id.tab_meldingen, R.id.tab_wiki, R.id.tab_meer };
		String[] titles = { "Verwachting", "Mijn meldingen", "Wiki", "Meer" };
		for (int i = 0; i < tabs.length; i++) {
			Button tab = (Button) activity.findViewById(tabs[i]);
			assertEquals(titles[i], tab.getText().toString());
			// i == 0 holds only for the first tab, so every other tab must be unselected.
			assertEquals(i == 0, tab.isSelected());
		}
		assertTrue(VerwachtingActivity.verwachtingTab.isVisible());
		assertEquals("ValbeNex", activity.getSupportActionBar().getTitle());
		assertTrue(preparedMenu(activity).findItem(R.id.menu_filter).isVisible());
		assertFalse(preparedMenu(activity).findItem(R.id.menu_add_melding).isVisible());
	}
}
