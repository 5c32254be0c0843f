/*
 * Tests the forecast map on the main screen: the first-start download, parsing into 12 places and
 * colouring the indicators, the day button labels, switching days, the no-data dialog with retry,
 * the refresh action, and the use of a cached feed when offline or when the download fails.
 * Expected colours come from level() for the general kind through INDICATOR_PLACES.
 */
package nl.valbenex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.Button;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ForecastMapTest extends AppTestBase {
	static final int[] DAY_BUTTONS = { R.id.expection_btn1, R.id.expection_btn2, R.id.expection_btn3,
			R.id.expection_btn4, R.id.expection_btn5 };
	/**
	 * The index of "algemeen" in AppTestBase.KINDS.
	 */
	static final int ALGEMEEN = 17;

	static void assertMapShowsDay(VerwachtingActivity activity, int day) {
		for (int i = 0; i < INDICATOR_PLACES.length; i++) {
			// The message names the indicator so a failure shows which map position is wrong.
			assertEquals("indicator " + i, level(INDICATOR_PLACES[i], day, ALGEMEEN), indicatorLevel(activity, i));
		}
	}

	@Test
	public void firstStartDownloadsParsesAndColoursTheMap() throws Exception {
		VerwachtingActivity activity = launchMainWithMap();

		// The download shows a progress dialog first.
		assertTrue(ShadowDialog.getShownDialogs().get(0) instanceof android.app.ProgressDialog);
		assertTrue(new File(Environment.getExternalStorageDirectory(), "valbeNex/pollenFeed.xml").exists());
		assertTrue(requests > 0);
		for (int p = 0; p < PLACES.length; p++) {
			assertEquals(PLACES[p], FragmentVerwachtingTab.mVerwachtingen.get(p).getPlaatsNaam());
			for (int d = 0; d < 5; d++) {
				assertEquals(level(p, d, ALGEMEEN), (int) FragmentVerwachtingTab.mVerwachtingen.get(p).getDag(d));
			}
		}
		assertMapShowsDay(activity, 0);

		// Buttons after "nu" show day and month, for example 05-12.
		SimpleDateFormat format = new SimpleDateFormat("dd-MM", Locale.GERMANY);
		Calendar day = Calendar.getInstance();
		assertEquals("nu", ((Button) activity.findViewById(DAY_BUTTONS[0])).getText().toString());
		for (int i = 1; i < DAY_BUTTONS.length; i++) {
			day.add(Calendar.DATE, 1);
			assertEquals(format.format(day.getTime()), ((Button) activity.findViewById(DAY_BUTTONS[i])).getText().toString());
		}
	}

	@Test
	public void dayButtonShowsThatDay() throws Exception {
		VerwachtingActivity activity = launchMainWithMap();
		Button third = (Button) activity.findViewById(DAY_BUTTONS[2]);

		third.performClick();

		assertMapShowsDay(activity, 2);
		// Only the selected day's button is bold.
		assertEquals(Typeface.DEFAULT_BOLD, third.getTypeface());
		assertEquals(Typeface.DEFAULT, ((Button) activity.findViewById(DAY_BUTTONS[0])).getTypeface());
	}

	@Test
	public void withoutNetworkOrFileTheNoDataDialogRetriesAndRefreshDownloads() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// No active network counts as offline; the old value is kept so it can be restored.
		shadowOf(cm).setActiveNetworkInfo(null);

		final VerwachtingActivity activity = launchMain();
		// With no network and no cached file the app shows an alert instead of the map.
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Geen bruikbare data", shadowOf(dialog).getTitle().toString());
		// Refresh is offered while no data is shown.
		assertTrue(preparedMenu(activity).findItem(R.id.menu_refresh).isVisible());
		assertEquals(0, requests);

		// The network is restored before retrying, so the retry can download.
		shadowOf(cm).setActiveNetworkInfo(network);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil(() -> indicatorLevel(activity, 0) >= 0);
		assertMapShowsDay(activity, 0);
		// Refresh is hidden again once the map has data.
		assertFalse(preparedMenu(activity).findItem(R.id.menu_refresh).isVisible());

		final int downloaded = requests;
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		// Refresh always downloads again, even right after a successful download.
		idleUntil(() -> requests > downloaded && !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void withoutNetworkAFreshFileIsParsed() throws Exception {
		// A one-day-old file is parsed when there is no network, and no request is made.
		writeFeed(feed(), 1);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);

		VerwachtingActivity activity = launchMainWithMap();

		assertMapShowsDay(activity, 0);
		assertEquals(0, requests);
	}

	@Test
	public void failedDownloadKeepsTheOldFeedAndShowsIt() throws Exception {
		// One day old, so the app tries to download and gets the 500.
		writeFeed(feed(), 1);
		failDownloads();

		VerwachtingActivity activity = launchMainWithMap();

		assertMapShowsDay(activity, 0);
		assertTrue(requests > 0);
		// The failure leaves the old file and its download date untouched.
		assertEquals(feed(), feedFile());
		assertEquals(daysAgoDate(1), prefs().getInt("lastDownloadDate", 0));
	}
}
