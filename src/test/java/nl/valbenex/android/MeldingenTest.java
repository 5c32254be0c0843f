/*
 * Tests the symptom reports tab: list rows built from stored reports, the add dialog with eight
 * seek bars and its cancel, the details dialog with delete, and both dialogs working again after
 * the screen is recreated. Reports are stored and checked through DatasourceProvider directly, and
 * the dialogs are found as DialogFragments by tag after recreation.
 */
package nl.valbenex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.GregorianCalendar;
import java.util.List;

import nl.valbenex.android.providers.DatasourceProvider;
import nl.valbenex.android.providers.Melding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MeldingenTest extends AppTestBase {
	/**
	 * SEEKBARS, LABELS and DETAIL_LABELS are parallel and follow the order of Melding's
	 * constructor and getters, tranen to loopneus.
	 */
	static final int[] SEEKBARS = { R.id.sb_tranen, R.id.sb_branderige_ogen, R.id.sb_jeukende_neus,
			R.id.sb_slaapklachten, R.id.sb_niezen, R.id.sb_benauwdheid, R.id.sb_verstopte_neus, R.id.sb_loopneus };
	static final int[] LABELS = { R.id.lbl_tranen_result, R.id.lbl_branderige_ogen_result,
			R.id.lbl_jeukende_neus_result, R.id.lbl_slaapklachten_result, R.id.lbl_niezen_result,
			R.id.lbl_benauwdheid_result, R.id.lbl_verstopte_neus_result, R.id.lbl_loopneus_result };
	static final int[] DETAIL_LABELS = { R.id.lbl_details_tranen_result, R.id.lbl_details_branderige_ogen_result,
			R.id.lbl_details_jeukende_neus_result, R.id.lbl_details_slaapklachten_result,
			R.id.lbl_details_niezen_result, R.id.lbl_details_benauwdheid_result,
			R.id.lbl_details_verstopte_neus_result, R.id.lbl_details_loopneus_result };
	/**
	 * WORDS and COLOURS are indexed by a level from 0 to 3.
	 */
	static final String[] WORDS = { "Geen", "Weinig", "Redelijk", "Veel" };
	static final int[] COLOURS = { R.color.melding_groen, R.color.melding_geel, R.color.melding_oranje,
			R.color.melding_rood };
	/**
	 * Each level appears twice, so every word and colour is checked on two symptoms.
	 */
	static final int[] LEVELS = { 0, 1, 2, 3, 3, 2, 1, 0 };

	/**
	 * JUnit creates a new test instance for each test, so each test gets its own provider.
	 */
	DatasourceProvider datasource = new DatasourceProvider(RuntimeEnvironment.getApplication());

	static VerwachtingActivity openMeldingen() throws Exception {
		VerwachtingActivity main = launchMain();
		main.findViewById(R.id.tab_meldingen).performClick();
		return main;
	}

	/** The first list in a tab's view */
	static ListView tabList(View view) {
		// Follows first children until it reaches a list; a layout where a first child is neither
		// a group nor a list throws ClassCastException.
		while (!(view instanceof ListView)) {
			view = ((ViewGroup) view).getChildAt(0);
		}
		return (ListView) view;
	}

	static ListView meldingenList() {
		return tabList(VerwachtingActivity.meldingenTab.getView());
	}

	static String rowText(int position, int id) {
		// Builds the row straight from the adapter, so no layout pass is needed.
		View row = meldingenList().getAdapter().getView(position, null, meldingenList());
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static void assertLevelWords(AlertDialog dialog, int[] labels, int[] levels) {
		for (int i = 0; i < labels.length; i++) {
			TextView label = (TextView) dialog.findViewById(labels[i]);
			assertEquals(WORDS[levels[i]], label.getText().toString());
			// The label colour must equal the resolved colour resource for that level.
			assertEquals(dialog.getContext().getResources().getColor(COLOURS[levels[i]]), label.getCurrentTextColor());
		}
	}

	static AlertDialog openAddDialog(VerwachtingActivity main) {
		shadowOf(main).clickMenuItem(R.id.menu_add_melding);
		// Runs the main looper so the dialog fragment is actually shown before it is looked up.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Melding toevoegen", shadowOf(dialog).getTitle().toString());
		// Moving the seek bars should update the level labels before the test reads them.
		for (int i = 0; i < SEEKBARS.length; i++) {
			((SeekBar) dialog.findViewById(SEEKBARS[i])).setProgress(LEVELS[i]);
		}
		return dialog;
	}

	@Test
	public void listShowsStoredMeldingenNewestFirst() throws Exception {
		// Calendar months start at 0: this report is in November and the next in December.
		datasource.addMelding(new Melding(new GregorianCalendar(2026, 10, 20, 9, 30).getTime(), 1, 2, 3, 0, 1, 2, 3, 0));
		datasource.addMelding(new Melding(new GregorianCalendar(2026, 11, 5, 18, 0).getTime(), 0, 0, 0, 0, 0, 1, 0, 0));
		openMeldingen();

		assertEquals(2, meldingenList().getAdapter().getCount());
		// The December report is newest, so it is row 0, with a two-digit day and an upper-case
		// month.
		assertEquals("05", rowText(0, R.id.date));
		assertEquals("DEC", rowText(0, R.id.month));
		assertEquals("Melding 2", rowText(0, R.id.title));
		assertEquals("Gemiddelde van klachten: 1", rowText(0, R.id.description));
		assertEquals("20", rowText(1, R.id.date));
		assertEquals("NOV", rowText(1, R.id.month));
		assertEquals("Melding 1", rowText(1, R.id.title));
		assertEquals("Gemiddelde van klachten: 3", rowText(1, R.id.description));
	}

	@Test
	public void addStoresTheEightLevelsAndCancelStoresNothing() throws Exception {
		VerwachtingActivity main = openMeldingen();
		// The list starts empty, and the add action shows because the reports tab is current.
		assertEquals(0, meldingenList().getAdapter().getCount());
		assertTrue(preparedMenu(main).findItem(R.id.menu_add_melding).isVisible());

		AlertDialog dialog = openAddDialog(main);
		assertLevelWords(dialog, LABELS, LEVELS);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();

		assertEquals(1, meldingenList().getAdapter().getCount());
		Melding melding = datasource.getAllmeldingen().get(0);
		int[] stored = { melding.getTranen(), melding.getBranderigeOgen(), melding.getJeukendeNeus(),
				melding.getSlaapKlachten(), melding.getNiezen(), melding.getBenauwdheid(), melding.getVerstopteNeus(),
				melding.getLoopneus() };
		// The stored levels come back in the same symptom order as LEVELS.
		assertEquals(java.util.Arrays.toString(LEVELS), java.util.Arrays.toString(stored));

		// Cancel stores nothing, so one report remains.
		openAddDialog(main).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(1, datasource.getAllmeldingen().size());
	}

	@Test
	public void detailsShowTheLevelsAndDeleteRemovesTheMelding() throws Exception {
		datasource.addMelding(new Melding(new GregorianCalendar(2026, 11, 5, 18, 7).getTime(), 0, 1, 2, 3, 3, 2, 1, 0));
		openMeldingen();

		ListView list = meldingenList();
		// Clicking row 0 opens its details dialog.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Melding 1", shadowOf(dialog).getTitle().toString());
		// The details show the stored time to the minute.
		assertEquals("2026-12-05 18:07", ((TextView) dialog.findViewById(R.id.lbl_details_timestamp)).getText().toString());
		assertLevelWords(dialog, DETAIL_LABELS, LEVELS);

		// The positive button deletes the report; the list and table must both be empty.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(0, meldingenList().getAdapter().getCount());
		List<Melding> left = datasource.getAllmeldingen();
		assertEquals(0, left.size());
	}

	@Test
	public void detailsAndAddDialogsStillWorkOnceTheScreenIsRecreated() throws Exception {
		datasource.addMelding(new Melding(new GregorianCalendar(2026, 11, 5, 18, 7).getTime(), 0, 1, 2, 3, 3, 2, 1, 0));
		ActivityController<VerwachtingActivity> controller = Robolectric.buildActivity(VerwachtingActivity.class,
				new Intent(Intent.ACTION_MAIN)).setup();
		// Waits until the forecast list is set before switching tabs.
		idleUntil(() -> FragmentVerwachtingTab.mVerwachtingen != null);
		controller.get().findViewById(R.id.tab_meldingen).performClick();
		ListView list = meldingenList();
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

		// The details dialog restored after recreation must still show the report and delete it.
		AlertDialog details = recreatedDialog(controller, "MeldingDetailsDialog");
		assertEquals("Melding 1", shadowOf(details).getTitle().toString());
		details.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(0, datasource.getAllmeldingen().size());
		// The list is read through the static meldingenTab, which must show the deletion after
		// recreation.
		assertEquals(0, meldingenList().getAdapter().getCount());

		openAddDialog(controller.get());
		// The add dialog restored after recreation must still store a report when confirmed.
		recreatedDialog(controller, "MeldingDialog").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(1, datasource.getAllmeldingen().size());
		assertEquals(1, meldingenList().getAdapter().getCount());
	}

	/** Recreates the screen, as a rotation does, and returns the dialog that the fragment manager restores */
	static AlertDialog recreatedDialog(ActivityController<VerwachtingActivity> controller, String tag) {
		// Runs pending work first, so the dialog fragment is committed before the activity is
		// recreated.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		controller.recreate();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The restored fragment is found by tag on the new activity's fragment manager.
		return (AlertDialog) ((DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
	}
}
