/*
 * Drives the Wiki and Meer tabs of the main activity end to end. tapRow opens a tab, checks its
 * list rows against the configured headers, taps one row and returns the intent that tap would
 * start; each test then builds the target activity from that intent and checks its title, web
 * content and image. assertUpOpensTab ends a flow by pressing Home on the detail page and feeding
 * the resulting intent back to the main activity, which must select the given tab again. The last
 * test builds both detail pages from intents without a known value and expects empty output.
 */
package nl.valbenex.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import nl.valbenex.android.providers.NameValuePair;
import nl.valbenex.android.providers.ValbeNexConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WikiMeerTest extends AppTestBase {

	/** Opens the tab, checks its rows against the headers and taps the row; returns the intent that it starts */
	static Intent tapRow(VerwachtingActivity main, int tab, String fragmentTag, List<NameValuePair> headers, int row, int textId) {
		main.findViewById(tab).performClick();
		// Running the queued main-looper work lets the tab's fragment attach before it is looked
		// up by its tag.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = MeldingenTest.tabList(main.getSupportFragmentManager().findFragmentByTag(fragmentTag).getView());
		assertEquals(headers.size(), list.getAdapter().getCount());
		for (int i = 0; i < headers.size(); i++) {
			// A null convertView makes the adapter build a fresh row for each position, so each
			// label can be compared with its header name without laying out the list.
			TextView text = (TextView) list.getAdapter().getView(i, null, list).findViewById(textId);
			assertEquals(headers.get(i).getName(), text.getText().toString());
		}
		// Position and id are both passed as row; getNextStartedActivity gives null if the tap
		// started nothing.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		return shadowOf(main).getNextStartedActivity();
	}

	static void assertUpOpensTab(VerwachtingActivity main, com.actionbarsherlock.app.SherlockFragmentActivity page, int tab) {
		shadowOf(page).clickMenuItem(android.R.id.home);
		Intent up = shadowOf(page).getNextStartedActivity();
		// With FLAG_ACTIVITY_CLEAR_TOP the existing main activity receives the intent instead of a
		// new one being stacked on top.
		assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		// Switching to the meldingen tab first makes the check meaningful: only onNewIntent with
		// the up intent can make the target tab selected again.
		main.findViewById(R.id.tab_meldingen).performClick();
		main.onNewIntent(up);
		assertTrue(main.findViewById(tab).isSelected());
	}

	@Test
	public void wikiRowOpensThePlantPageAndUpReturnsToWiki() throws Exception {
		VerwachtingActivity main = launchMain();
		// Row 1 of the wiki headers must open the Berk page, checked below by title, body text and
		// image.
		Intent intent = tapRow(main, R.id.tab_wiki, "FragmentWikiTab", ValbeNexConfig.getWikiHeaders(), 1, R.id.wiki_menu_item);
		assertEquals(WikiPageActivity.class.getName(), intent.getComponent().getClassName());

		WikiPageActivity page = Robolectric.buildActivity(WikiPageActivity.class, intent).setup().get();
		assertEquals("Berk", ((TextView) page.findViewById(R.id.wikipage_title)).getText().toString());
		assertEquals("Berk", page.getSupportActionBar().getTitle());
		WebView content = (WebView) page.findViewById(R.id.wikipage_content);
		assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("gele hangende katjes"));
		BitmapDrawable image = (BitmapDrawable) ((ImageView) page.findViewById(R.id.wikipage_image)).getDrawable();
		// getCreatedFromResId ties the bitmap to the drawable resource it was decoded from, so the
		// right image is proven without comparing pixels.
		assertEquals(R.drawable.wiki_berk, shadowOf(image.getBitmap()).getCreatedFromResId());

		assertUpOpensTab(main, page, R.id.tab_wiki);
	}

	@Test
	public void meerRowsOpenPagesLinksAndMailAndUpReturnsToMeer() throws Exception {
		VerwachtingActivity main = launchMain();
		List<NameValuePair> headers = ValbeNexConfig.getMeerHeaders();
		MeerActivity page = null;
		// Rows 0, 1, 2 and 6 open content pages; page keeps the last one for the Up check at the
		// end.
		for (int row : new int[] { 0, 1, 2, 6 }) {
			Intent intent = tapRow(main, R.id.tab_meer, "FragmentMeerTab", headers, row, R.id.meer_menu_item);
			page = Robolectric.buildActivity(MeerActivity.class, intent).setup().get();
			assertEquals(headers.get(row).getName(), page.getSupportActionBar().getTitle());
			WebView content = (WebView) page.findViewById(R.id.contentpage_content);
			assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("<p>"));
		}

		// Rows 3 and 4 open a web link with ACTION_VIEW; row 5 wraps a send intent in a chooser,
		// and the inner intent is read from EXTRA_INTENT to check its recipient.
		Intent twitter = tapRow(main, R.id.tab_meer, "FragmentMeerTab", headers, 3, R.id.meer_menu_item);
		assertEquals(Intent.ACTION_VIEW, twitter.getAction());
		assertEquals("http://twitter.com/example_account", twitter.getDataString());
		Intent facebook = tapRow(main, R.id.tab_meer, "FragmentMeerTab", headers, 4, R.id.meer_menu_item);
		assertEquals("http://www.facebook.com/example.page", facebook.getDataString());
		Intent chooser = tapRow(main, R.id.tab_meer, "FragmentMeerTab", headers, 5, R.id.meer_menu_item);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "info@feedback.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

		assertUpOpensTab(main, page, R.id.tab_meer);
	}

	@Test
	public void pagesWithoutAKnownValueAreEmpty() throws Exception {
		// An intent with no extras, and one whose MeerHeaderValue is 5, must both give empty
		// pages: blank title and body, and an image drawable without a bitmap.
		WikiPageActivity wiki = Robolectric.buildActivity(WikiPageActivity.class, new Intent()).setup().get();
		assertEquals("", ((TextView) wiki.findViewById(R.id.wikipage_title)).getText().toString());
		BitmapDrawable image = (BitmapDrawable) ((ImageView) wiki.findViewById(R.id.wikipage_image)).getDrawable();
		assertNull(image.getBitmap());

		MeerActivity meer = Robolectric.buildActivity(MeerActivity.class, new Intent().putExtra("MeerHeaderValue", 5)).setup().get();
		assertEquals("", meer.getSupportActionBar().getTitle());
		assertEquals("", shadowOf((WebView) meer.findViewById(R.id.contentpage_content)).getLastLoadDataWithBaseURL().data);
	}
}
