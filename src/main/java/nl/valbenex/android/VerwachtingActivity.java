/*
 * Runs the main screen, which switches four tab fragments from the bottom buttons and sends
 * incoming intents to a tab and, when asked, to a pollen-kind filter on the forecast tab.
 * selectTab picks the tab from the "NavigatedFrom" extra. showTab adds a fragment on first use,
 * shows or hides the rest and invalidates the options menu. onPrepareOptionsMenu then sets which
 * actions show from mCurrentTab, mRefreshVisible and the static mCancelFilterVisible. The menu
 * actions and filterPollenSoort call into the fragments held in the static fields verwachtingTab
 * and meldingenTab.
 */
package nl.valbenex.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;

import nl.valbenex.android.providers.ValbeNexConfig;

/**
 * Main screen: the menu at the bottom holds the tabs Verwachting, Mijn meldingen, Wiki and Meer.
 * Each tab is a fragment that is added once and then shown or hidden.
 */
public class VerwachtingActivity extends SherlockFragmentActivity implements View.OnClickListener {

	/**
	 * Read by filterPollenSoort and by the cancel-filter and refresh actions. Nothing in this
	 * class assigns it, so it must be set before those run.
	 */
	public static FragmentVerwachtingTab verwachtingTab;
	public static FragmentMeldingenTab meldingenTab;
	/**
	 * Static, so it outlives each activity instance: onCreate reads it to put the filter title
	 * back and onPrepareOptionsMenu reads it to show the cancel action on any tab.
	 */
	public static boolean mCancelFilterVisible = false;
	public static String mFilteredPollenTitle;

	/**
	 * TAB_BUTTONS and TAB_FRAGMENTS are parallel: button i shows fragment i, tagged with that
	 * class's simple name. selectTab (2 Wiki, 3 Meer) and onPrepareOptionsMenu (0 filter, 1 add
	 * melding) rely on this order.
	 */
	private static final int[] TAB_BUTTONS = { R.id.tab_verwachting, R.id.tab_meldingen, R.id.tab_wiki, R.id.tab_meer };
	private static final Class<?>[] TAB_FRAGMENTS = { FragmentVerwachtingTab.class, FragmentMeldingenTab.class,
			FragmentWikiTab.class, FragmentMeerTab.class };

	/**
	 * Stays -1 until the first showTab; with -1 neither the filter nor the add-melding action is
	 * visible.
	 */
	private int mCurrentTab = -1;
	private boolean mRefreshVisible = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verwachting);

		for (int i = 0; i < TAB_BUTTONS.length; i++) {
			findViewById(TAB_BUTTONS[i]).setOnClickListener(this);
		}

		// Puts the filter title back when the activity is created again while a filter is still
		// active.
		if (mCancelFilterVisible) {
			getSupportActionBar().setTitle("Filter: " + mFilteredPollenTitle);
		}
		selectTab(getIntent());
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The tab's view exists from onStart on
		filterPollenSoort(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Makes later getIntent calls in this instance return the newest intent instead of the
		// launching one.
		setIntent(intent);
		selectTab(intent);
		// Runs after selectTab, whose executePendingTransactions has already made the forecast tab
		// current.
		filterPollenSoort(intent);
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	private void selectTab(Intent intent) {
		// A filter by pollen kind comes without NavigatedFrom and shows the Verwachting tab
		int navigatedFrom = intent.getIntExtra("NavigatedFrom", ValbeNexConfig.activityFilter);
		// Any value other than activityWiki or activityMeer, such as an up intent without the
		// extra, selects tab 0.
		if (navigatedFrom == ValbeNexConfig.activityWiki) {
			showTab(2);
		} else if (navigatedFrom == ValbeNexConfig.activityMeer) {
			showTab(3);
		} else {
			showTab(0);
		}
	}

	private void filterPollenSoort(Intent intent) {
		String pollenSoort = intent.getStringExtra("PollenSoortName");
		// A launcher or up intent has no such extra, so nothing is filtered.
		if (pollenSoort != null) {
			verwachtingTab.loadDayVerwachtingPollenSoort(pollenSoort);
		}
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < TAB_BUTTONS.length; i++) {
			// A view whose id is not in TAB_BUTTONS matches no index and changes nothing.
			if (TAB_BUTTONS[i] == v.getId()) {
				showTab(i);
			}
		}
	}

	/**
	 * Shows the fragment of the tab, which is added the first time, and hides the others
	 */
	private void showTab(int tab) {
		FragmentManager fm = getSupportFragmentManager();
		// One transaction covers all four tabs, so adding, showing and hiding take effect
		// together.
		FragmentTransaction ft = fm.beginTransaction();
		for (int i = 0; i < TAB_BUTTONS.length; i++) {
			findViewById(TAB_BUTTONS[i]).setSelected(i == tab);
			// The tag lookup finds fragments that the fragment manager restored after recreation,
			// so they are reused rather than added a second time.
			Fragment fragment = fm.findFragmentByTag(TAB_FRAGMENTS[i].getSimpleName());
			if (i == tab && fragment == null) {
				ft.add(R.id.realtabcontent, Fragment.instantiate(this, TAB_FRAGMENTS[i].getName()), TAB_FRAGMENTS[i].getSimpleName());
			} else if (i == tab) {
				ft.show(fragment);
			} else if (fragment != null) {
				ft.hide(fragment);
			}
		}
		ft.commit();
		// Runs the commit now rather than later, so a newly added fragment exists when the caller
		// goes on, for example filterPollenSoort in onNewIntent.
		fm.executePendingTransactions();
		mCurrentTab = tab;
		// Makes onPrepareOptionsMenu run again so the actions match the new tab.
		supportInvalidateOptionsMenu();
	}

	/**
	 * Shows or hides the refresh action
	 */
	public void toggleRefreshButton(boolean visible) {
		mRefreshVisible = visible;
		// Only the flag changes here; the menu item is updated when the invalidated menu is
		// prepared again.
		supportInvalidateOptionsMenu();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.verwachting, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// For example, tab 0 shows only filter, tab 1 shows only add melding, and tabs 2 and 3
		// show neither; cancel and refresh depend only on their flags.
		menu.findItem(R.id.menu_filter).setVisible(mCurrentTab == 0);
		menu.findItem(R.id.menu_cancel_filter).setVisible(mCancelFilterVisible);
		menu.findItem(R.id.menu_refresh).setVisible(mRefreshVisible);
		menu.findItem(R.id.menu_add_melding).setVisible(mCurrentTab == 1);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_filter:
				startActivity(new Intent(this, FilterActivity.class));
				return true;
			case R.id.menu_cancel_filter:
				// Passing null to the same loader the filter uses removes the filter. FilterTest
				// expects the title to return to the app name and the map to show the general kind
				// again.
				verwachtingTab.loadDayVerwachtingPollenSoort(null);
				return true;
			case R.id.menu_refresh:
				// DownloadFile is an inner class, so each press creates a new instance on the
				// current verwachtingTab.
				verwachtingTab.new DownloadFile().execute();
				return true;
			case R.id.menu_add_melding:
				meldingenTab.showMeldingDialog();
				return true;
		}
		// Items not handled here, such as home, go to the superclass.
		return super.onOptionsItemSelected(item);
	}
}
