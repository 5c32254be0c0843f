/*
 * Base for the Robolectric tests. Before each test it clears the static forecast lists and filter
 * flag, starts a JDK HttpServer on a free loopback port that serves a generated feed, and points
 * ValbeNexConfig.xmlUrl at it; after each test it stops the server. The feed's levels follow
 * level(), so tests compute the expected colours from place, day and kind indexes. Helpers write a
 * cached feed file with its download date, drive the main looper until a condition holds, launch
 * the main screen, read map levels back from drawable ids and build the options menu.
 */
package nl.valbenex.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.Menu;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.Callable;

import nl.valbenex.android.providers.AssistProvider;
import nl.valbenex.android.providers.ValbeNexConfig;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Serves a small feed on 127.0.0.1 and resets the app's static state around each test.
 */
public abstract class AppTestBase {
	/**
	 * The position in this array is the place argument of level(), and the feed gives each place
	 * the plaatsid index + 1, for example Den Haag 9.
	 */
	static final String[] PLACES = { "Amsterdam", "Groningen", "Leeuwarden", "Maastricht", "Utrecht", "Vlissingen",
			"Arnhem", "Lelystad", "Den Haag", "Assen", "Den Bosch", "Zwolle" };
	/**
	 * The position here is the kind argument of level(): 5 is berk and 17 is algemeen, the kind
	 * the map shows without a filter.
	 */
	static final String[] KINDS = { "els", "hazelaar", "populier", "iep", "wilg", "berk", "beuk", "zuring", "rogge",
			"grassen", "eik", "weegbree", "bijvoet", "ambrosia", "es", "cypres", "brandnetel", "algemeen" };
	/** List index of the province of each map indicator, in the order they are added to the map */
	static final int[] INDICATOR_PLACES = { 1, 2, 9, 11, 7, 6, 4, 0, 8, 5, 10, 3 };
	/**
	 * Indexed by level 0 to 3.
	 */
	static final int[] LEVEL_DRAWABLES = { R.drawable.indicator_green, R.drawable.indicator_yellow,
			R.drawable.indicator_orange, R.drawable.indicator_red };

	HttpServer server;
	/**
	 * Counted by both the feed and the failing handler, so a test can tell whether the app made a
	 * request.
	 */
	int requests;

	/** The test feed's level of a kind in a place on a day */
	static int level(int place, int day, int kind) {
		// For example, Groningen (1) on day 0 for algemeen (17) gives (1 + 0 + 17) % 4 = 2,
		// orange. 2 * day repeats every two days, so days 0, 2 and 4 share levels.
		return (place + 2 * day + kind) % 4;
	}

	static String feed() {
		Calendar day = Calendar.getInstance();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.GERMANY);
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><hooikoortsverwachting>");
		for (int p = 0; p < PLACES.length; p++) {
			xml.append("<plaats plaatsnaam=\"" + PLACES[p] + "\"><plaatsid>" + (p + 1) + "</plaatsid><plaatsnaam>"
					+ PLACES[p] + "</plaatsnaam>");
			// Restarts at today for each place, so every place lists the same five dates.
			day.setTimeInMillis(System.currentTimeMillis());
			for (int d = 0; d < 5; d++) {
				xml.append("<dag><datum>" + format.format(day.getTime()) + "</datum>");
				for (int k = 0; k < KINDS.length; k++) {
					xml.append("<boom naam=\"" + KINDS[k] + "\"><naam>" + KINDS[k] + "</naam><waarde>" + level(p, d, k)
							+ "</waarde></boom>");
				}
				xml.append("</dag>");
				day.add(Calendar.DATE, 1);
			}
			xml.append("</plaats>");
		}
		return xml.append("</hooikoortsverwachting>").toString();
	}

	@Before
	public void startFeed() throws Exception {
		// These static fields outlive single activities, so without this a forecast list or filter
		// flag from an earlier test would carry over.
		FragmentVerwachtingTab.mVerwachtingen = null;
		FilterPlaatsResultActivity.mVerwachtingen = null;
		VerwachtingActivity.mCancelFilterVisible = false;
		// Built once, so each request gets the same bytes and a matching content length.
		final byte[] body = feed().getBytes(StandardCharsets.UTF_8);
		// Port 0 lets the system pick a free port, which is read back when the URL is built.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/hooikoortsverwachting_nl.xml", exchange -> {
			requests++;
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		ValbeNexConfig.xmlUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/hooikoortsverwachting_nl.xml";
	}

	/** Leaves this feed file, downloaded daysAgo days before today */
	static void writeFeed(String xml, int daysAgo) throws Exception {
		// The app's cache location, also read by feedFile and checked by ForecastMapTest.
		File dir = new File(Environment.getExternalStorageDirectory(), "valbeNex");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, "pollenFeed.xml"))) {
			out.write(xml.getBytes(StandardCharsets.UTF_8));
		}
		// The download date is stored as an int via AssistProvider.dateToInteger. commit writes it
		// before the app reads it.
		prefs().edit().putInt("lastDownloadDate", daysAgoDate(daysAgo)).commit();
	}

	static int daysAgoDate(int daysAgo) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, -daysAgo);
		return AssistProvider.dateToInteger(day.getTime());
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("ValbeNexPreferences", 0);
	}

	static String feedFile() throws Exception {
		return new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "valbeNex/pollenFeed.xml")
				.toPath()), StandardCharsets.UTF_8);
	}

	/** Points the app at a feed address whose server answers every request with an error */
	void failDownloads() {
		server.createContext("/kapot.xml", exchange -> {
			requests++;
			// -1 sends the 500 status with no body.
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		});
		// The normal feed path stays registered; only the app's URL moves to the failing one.
		ValbeNexConfig.xmlUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/kapot.xml";
	}

	@After
	public void stopFeed() {
		server.stop(0);
	}

	/** Runs the main looper until the condition holds, for ten seconds at most */
	static void idleUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Runs the tasks queued on the main looper, where background work posts its results.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			// Fails the test once ten seconds have passed without the condition holding.
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Gives background threads, such as the download, time to run between checks.
			Thread.sleep(20);
		}
	}

	static VerwachtingActivity launchMain() throws Exception {
		ActivityController<VerwachtingActivity> controller = Robolectric.buildActivity(VerwachtingActivity.class,
				new Intent(Intent.ACTION_MAIN)).setup();
		return controller.get();
	}

	/** Launches the main screen and waits until the map shows today's forecast */
	static VerwachtingActivity launchMainWithMap() throws Exception {
		final VerwachtingActivity activity = launchMain();
		// Waits for all 12 places to be parsed and for indicator 0 to have a level drawable, not
		// only for the list to exist.
		idleUntil(() -> FragmentVerwachtingTab.mVerwachtingen != null && FragmentVerwachtingTab.mVerwachtingen.size() == 12
				&& indicatorLevel(activity, 0) >= 0);
		return activity;
	}

	/** The level that the map indicator at this child position shows, or -1 */
	static int indicatorLevel(VerwachtingActivity activity, int indicator) {
		ViewGroup map = (ViewGroup) activity.findViewById(R.id.netherlands_map);
		// -1 when the map has fewer children or the indicator has no background yet.
		if (map.getChildCount() <= indicator || map.getChildAt(indicator).getBackground() == null) {
			return -1;
		}
		// The shadow records the resource id the drawable came from, which is matched against
		// LEVEL_DRAWABLES.
		int resId = shadowOf(map.getChildAt(indicator).getBackground()).getCreatedFromResId();
		for (int level = 0; level < LEVEL_DRAWABLES.length; level++) {
			if (LEVEL_DRAWABLES[level] == resId) {
				return level;
			}
		}
		return -1;
	}

	/** The main screen's menu as its own callbacks build and prepare it */
	static Menu preparedMenu(VerwachtingActivity activity) {
		// A standalone MenuBuilder lets the test read item visibility straight from the activity's
		// own create and prepare callbacks.
		Menu menu = new MenuBuilder(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		return menu;
	}
}
