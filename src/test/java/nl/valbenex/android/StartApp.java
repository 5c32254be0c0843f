/*
 * Launches the main activity through Robolectric as the launcher would, waits until the forecast
 * list holds twelve entries and no dialog is showing, prints the action-bar title and the
 * day-button labels, then draws the decor view into a bitmap and writes it out as a PNG.
 */
package nl.valbenex.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;

import java.io.FileOutputStream;

import nl.valbenex.android.providers.ValbeNexConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as Android would, from the feed at -Dfeed.url (see README), and saves a
 * screenshot to target/start.png. Left out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

	@Test
	public void start() throws Exception {
		// Must run before the activity is built so that loading reads this feed; with no feed.url
		// property the configured value stays.
		ValbeNexConfig.xmlUrl = System.getProperty("feed.url", ValbeNexConfig.xmlUrl);
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		final VerwachtingActivity activity = Robolectric.buildActivity(VerwachtingActivity.class, launch).setup().get();
		// Waiting for both conditions means the printed labels and the screenshot show the loaded
		// list with the dialog closed, not an earlier state.
		AppTestBase.idleUntil(() -> FragmentVerwachtingTab.mVerwachtingen != null
				&& FragmentVerwachtingTab.mVerwachtingen.size() == 12 && !ShadowDialog.getLatestDialog().isShowing());

		System.out.println("Titel: " + activity.getSupportActionBar().getTitle());
		StringBuilder buttons = new StringBuilder("Dagen:");
		for (int id : ForecastMapTest.DAY_BUTTONS) {
			buttons.append(' ').append(((Button) activity.findViewById(id)).getText());
		}
		System.out.println(buttons);

		View window = activity.getWindow().getDecorView();
		// Sized from the laid-out decor view, which the class's qualifiers fix at a 360 by 640 dp
		// screen.
		Bitmap screenshot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(screenshot));
		// The target directory must already exist, or opening the stream throws before anything is
		// written.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			// PNG is lossless, so the quality of 100 has no effect.
			screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
