/*
 * Tests the filter flow. The main menu opens FilterActivity; picking a pollen kind finishes that
 * screen with an intent that main takes through onNewIntent. Filtering by place opens
 * FilterPlaatsResultActivity, an unknown place gives a toast, and up navigation returns to the
 * right screen. The result screen must cope with a broken or undownloadable feed. Expected
 * indicator images come from level() and LEVEL_DRAWABLES, with INDICATOR_PLACES mapping map
 * children to places.
 */
package nl.valbenex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FilterTest extends AppTestBase {
	/**
	 * Day indicator ids in table order, today first.
	 */
	static final int[] DAY_INDICATORS = { R.id.filter_dag1, R.id.filter_dag2, R.id.filter_dag3, R.id.filter_dag4,
			R.id.filter_dag5 };

	static FilterActivity openFilter(VerwachtingActivity main) throws Exception {
		shadowOf(main).clickMenuItem(R.id.menu_filter);
		// Robolectric only records the start, so the test builds the filter activity from the
		// recorded intent.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(FilterActivity.class.getName(), intent.getComponent().getClassName());
		FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, intent).setup().get();
		// A condition that is always true just runs the main looper once.
		idleUntil(() -> true);
		return filter;
	}

	/** Types the place, presses the filter button and returns the result screen that it opens, or null */
	static FilterPlaatsResultActivity filterPlace(FilterActivity filter, String place) {
		((EditText) filter.findViewById(R.id.autotxt_filter)).setText(place);
		filter.findViewById(R.id.button_filter_city).performClick();
		// null means no screen was started, as happens for an unknown place.
		Intent intent = shadowOf(filter).getNextStartedActivity();
		return intent == null ? null : Robolectric.buildActivity(FilterPlaatsResultActivity.class, intent).setup().get();
	}

	/** Opens the result screen as FilterActivity does for a place found in koppeldata */
	static FilterPlaatsResultActivity showPlace(int plaatsId, String plaatsNaam) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilterPlaatsResultActivity.class)
				.putExtra("KoppelPlaatsId", plaatsId).putExtra("KoppelPlaatsNaam", plaatsNaam);
		return Robolectric.buildActivity(FilterPlaatsResultActivity.class, intent).setup().get();
	}

	@Test
	public void filterByPollenKindAndCancel() throws Exception {
		final VerwachtingActivity main = launchMainWithMap();
		FilterActivity filter = openFilter(main);
		// Right after opening, no intent has gone out and the screen stays open.
		assertNull(shadowOf(filter).getNextStartedActivity());
		assertFalse(filter.isFinishing());

		((Spinner) filter.findViewById(R.id.spinner_filter)).setSelection(6);
		idleUntil(() -> filter.isFinishing());
		Intent intent = shadowOf(filter).getNextStartedActivity();
		assertEquals("Berk", intent.getStringExtra("PollenSoortName"));

		// Hands the intent to main as the system does when an existing instance is brought
		// forward.
		main.onNewIntent(intent);
		idleUntil(() -> "Filter: Berk".equals(main.getSupportActionBar().getTitle()));
		assertTrue(main.findViewById(R.id.tab_verwachting).isSelected());
		for (int i = 0; i < INDICATOR_PLACES.length; i++) {
			// Berk is kind 5; for example, indicator 0 is Groningen: (1 + 0 + 5) % 4 = 2.
			assertEquals(level(INDICATOR_PLACES[i], 0, 5), indicatorLevel(main, i));
		}
		assertTrue(preparedMenu(main).findItem(R.id.menu_cancel_filter).isVisible());

		shadowOf(main).clickMenuItem(R.id.menu_cancel_filter);
		idleUntil(() -> "ValbeNex".equals(main.getSupportActionBar().getTitle()));
		// Back on algemeen: indicator 0 gives (1 + 0 + 17) % 4 = 2.
		assertEquals(level(INDICATOR_PLACES[0], 0, 17), indicatorLevel(main, 0));
		assertFalse(preparedMenu(main).findItem(R.id.menu_cancel_filter).isVisible());
	}

	@Test
	public void filterByPlaceShowsEveryKindOfThatPlaceOrOfATownsFeedPlace() throws Exception {
		FilterActivity filter = openFilter(launchMainWithMap());
		// Lower case still finds Amsterdam, place index 0 in the feed.
		final FilterPlaatsResultActivity result = filterPlace(filter, "amsterdam");
		final TableLayout table = (TableLayout) result.findViewById(R.id.table_filter_data);
		idleUntil(() -> table.getChildCount() > 1);

		assertEquals("Filter: Amsterdam", result.getSupportActionBar().getTitle());
		assertEquals("nu", ((TextView) result.findViewById(R.id.filter_header_dag1)).getText().toString());
		// One header row plus two rows per kind gives 1 + 2 * 18 = 37 rows, with each kind at
		// position 1 + 2k.
		assertEquals(1 + 2 * KINDS.length, table.getChildCount());
		for (int k = 0; k < KINDS.length; k++) {
			TableRow row = (TableRow) table.getChildAt(1 + 2 * k);
			assertEquals(KINDS[k], ((TextView) row.findViewById(R.id.filter_soort)).getText().toString());
			for (int d = 0; d < 5; d++) {
				ImageView indicator = (ImageView) row.findViewById(DAY_INDICATORS[d]);
				// Amsterdam is place 0, so day d of kind k expects level(0, d, k).
				assertEquals(LEVEL_DRAWABLES[level(0, d, k)], shadowOf(indicator.getDrawable()).getCreatedFromResId());
			}
		}

		// Enschede lies in Overijssel, whose feed place is Zwolle
		FilterPlaatsResultActivity town = filterPlace(filter, "Enschede");
		final TableLayout townTable = (TableLayout) town.findViewById(R.id.table_filter_data);
		idleUntil(() -> townTable.getChildCount() > 1);
		assertEquals("Filter: Enschede", town.getSupportActionBar().getTitle());
		// Row 1 + 2 * 5 = 11 is berk, and indicator 2 is the third day: level(11, 2, 5) = (11 + 4
		// + 5) % 4 = 0, green.
		ImageView berkDay2 = (ImageView) townTable.getChildAt(1 + 2 * 5).findViewById(DAY_INDICATORS[2]);
		assertEquals(LEVEL_DRAWABLES[level(11, 2, 5)], shadowOf(berkDay2.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void unknownOrEmptyPlaceGivesAToastAndClearEmptiesTheField() throws Exception {
		FilterActivity filter = openFilter(launchMainWithMap());
		assertNull(filterPlace(filter, "Parijs"));
		assertEquals("Plaats niet gevonden", ShadowToast.getTextOfLatestToast());
		// Clears the last toast, so the next check cannot pass on the earlier one.
		ShadowToast.reset();
		// Empty text is treated like an unknown place.
		assertNull(filterPlace(filter, ""));
		assertEquals("Plaats niet gevonden", ShadowToast.getTextOfLatestToast());

		EditText field = (EditText) filter.findViewById(R.id.autotxt_filter);
		field.setText("Utrecht");
		filter.findViewById(R.id.autotxt_filter_clear).performClick();
		assertEquals("", field.getText().toString());
	}

	@Test
	public void upFromFilterOpensVerwachtingAndUpFromResultReturnsToFilter() throws Exception {
		VerwachtingActivity main = launchMainWithMap();
		// Leaves the forecast tab first, so the test shows that up navigation brings it back.
		main.findViewById(R.id.tab_wiki).performClick();
		FilterActivity filter = openFilter(main);
		FilterPlaatsResultActivity result = filterPlace(filter, "Utrecht");

		shadowOf(result).clickMenuItem(android.R.id.home);
		// Up from the result screen only finishes it, returning to the filter screen.
		assertTrue(result.isFinishing());

		shadowOf(filter).clickMenuItem(android.R.id.home);
		Intent up = shadowOf(filter).getNextStartedActivity();
		assertEquals(VerwachtingActivity.class.getName(), up.getComponent().getClassName());
		// CLEAR_TOP makes the existing main screen receive the intent instead of a new one being
		// stacked.
		assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		main.onNewIntent(up);
		assertTrue(main.findViewById(R.id.tab_verwachting).isSelected());
		// The forecast fragment, hidden while Wiki was showing, is shown again.
		assertTrue(VerwachtingActivity.verwachtingTab.isVisible());
	}

	@Test
	public void placeFilterOnABrokenFeedShowsNoOtherPlacesData() throws Exception {
		// A feed dated today is used without downloading, so Amsterdam fills its table from the
		// file.
		writeFeed(feed(), 0);
		final TableLayout amsterdam = (TableLayout) showPlace(1, "Amsterdam").findViewById(R.id.table_filter_data);
		idleUntil(() -> amsterdam.getChildCount() > 1);

		// A truncated document that cannot be parsed, also dated today.
		writeFeed("<hooikoortsverwachting><plaats plaatsnaam=\"Utrecht\">", 0);
		TableLayout utrecht = (TableLayout) showPlace(5, "Utrecht").findViewById(R.id.table_filter_data);
		// Waits for the progress dialog to close, meaning loading has ended.
		idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		// Only the header row remains, so Amsterdam's earlier rows must not reappear.
		assertEquals(1, utrecht.getChildCount());
	}

	@Test
	public void failedPlaceFilterDownloadKeepsTheOldFeed() throws Exception {
		// A five-day-old file makes the result screen try to download.
		writeFeed(feed(), 5);
		failDownloads();

		showPlace(1, "Amsterdam");
		// Waits until a request reached the failing server and the progress dialog closed.
		idleUntil(() -> requests > 0 && !ShadowDialog.getLatestDialog().isShowing());

		// Both the file and its download date stay as they were after the failed download.
		assertEquals(feed(), feedFile());
		assertEquals(daysAgoDate(5), prefs().getInt("lastDownloadDate", 0));
	}
}
