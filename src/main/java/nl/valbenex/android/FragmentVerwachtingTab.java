/*
 * Shows a map of twelve indicators, each colored by a forecast level for one of five selectable
 * days, next to a color legend and five day buttons. Once the map has been laid out, the fragment
 * places the indicators relative to the measured map size and then downloads the feed, parses the
 * stored XML, or only recolors from the list it already holds. DownloadFile writes the feed to a
 * temp file, swaps it in, stores the download date and always hands over to ParseVerwachtingXML.
 * That task fills the static forecast list through XMLHandler, optionally filtered by pollen type,
 * then refreshes the action bar, the buttons and the map. Both tasks share mProgressDialog, the
 * preference keys lastDownloadDate and lastParseDate, and the static list.
 */
package nl.valbenex.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import nl.valbenex.android.providers.AssistProvider;
import nl.valbenex.android.providers.DatasourceProvider;
import nl.valbenex.android.providers.ValbeNexConfig;
import nl.valbenex.android.providers.Verwachting;
import nl.valbenex.android.providers.XMLHandler;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class FragmentVerwachtingTab extends SherlockFragment {

	/**
	 * Static and set in onCreateView; both tasks use it for preferences, dialogs and the action
	 * bar, so nothing may run before the view has been created.
	 */
	public static VerwachtingActivity mParentActivity;
	/**
	 * Being static, the list outlives any single fragment instance within the process, so a
	 * recreated fragment can reuse it without parsing again when it is full and was parsed today.
	 */
	public static List<Verwachting> mVerwachtingen = null; 
	private static final String LOG_TAG = "FragmentVerwachtingTab";
	/**
	 * Shared by both tasks: each one creates a new dialog in its onPreExecute, and DownloadFile
	 * dismisses its own dialog before it starts the parse that replaces it.
	 */
	private ProgressDialog mProgressDialog;
	private View mView;
	/**
	 * Both sizes stay 0 until the first layout pass, so createMapIndicators must only be called
	 * after onGlobalLayout has stored them.
	 */
	private int mapHeight = 0;
	private int mapWidth = 0;
	/**
	 * Pollen type filter for the next parse; it is set by loadDayVerwachtingPollenSoort and
	 * cleared in ParseVerwachtingXML.onPostExecute, so only one completed parse uses it.
	 */
	private String pollenSoort;
	/**
	 * These twelve views are created anew on every call to createMapIndicators and are then
	 * colored by loadDayVerwachtingen.
	 */
	private static ImageView icrGroningen;
	private static ImageView icrFriesland;
	private static ImageView icrDrenthe;
	private static ImageView icrOverijssel;
	private static ImageView icrFlevoland;
	private static ImageView icrGelderland;
	private static ImageView icrUtrecht;
	private static ImageView icrNoordHolland;
	private static ImageView icrZuidHolland;
	private static ImageView icrZeeland;
	private static ImageView icrNoordBrabant;
	private static ImageView icrLimburg;
	/**
	 * Keeps a second retry dialog from stacking on an open one; either dialog button clears it
	 * again.
	 */
	private boolean mNoUsableDataDialogShown = false;
	// Set when the last download failed, so a parse of an unusable feed shows the no-data dialog
	// instead of starting the same download again
	private boolean mDownloadFailed = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment returns the view and the framework attaches
		// it.
		View view = inflater.inflate(R.layout.tab_verwachting, container, false);
		mParentActivity = (VerwachtingActivity) getActivity();
		// Publishes this instance through a static field on the activity, so the activity can
		// reach the tab.
		VerwachtingActivity.verwachtingTab = this;
		mView = view;

	    // Loading is deferred until the map has a measured size, because the indicator positions
	    // are fractions of that size.
	    loadVerwachtingContent();

	    return view;
	}
	
	private void loadVerwachtingContent() {
		final RelativeLayout netherlandsMap = (RelativeLayout) mView.findViewById(R.id.netherlands_map);
		ViewTreeObserver viewTree = netherlandsMap.getViewTreeObserver();
		viewTree.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The listener removes itself so it fires only once; adding the indicators
				// triggers further layout passes, which would otherwise add a second set of
				// indicators and start another download or parse.
				netherlandsMap.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				mapHeight = netherlandsMap.getMeasuredHeight();
				mapWidth = netherlandsMap.getMeasuredWidth();
			    loadVerwachtingContentPhase2();
			}
		});
	}
	
	private void loadVerwachtingContentPhase2() {
		RelativeLayout netherlandsMap = (RelativeLayout) mView.findViewById(R.id.netherlands_map);
		
		// The indicators must exist before any branch below, because every path ends in
		// loadDayVerwachtingen, which colors them.
		createMapIndicators(netherlandsMap);
	    
	    // Read downloaddate preference
	    SharedPreferences mPref = mParentActivity.getSharedPreferences("ValbeNexPreferences", Context.MODE_PRIVATE);
		// Defaults to 0 when no download was ever recorded, so the very first run always takes the
		// download branch.
		int lastDownloadDate = mPref.getInt("lastDownloadDate", 0);
		Log.i(LOG_TAG, Integer.toString(lastDownloadDate) + " < " + new SimpleDateFormat("yyyyMMdd", Locale.GERMANY).format(new Date()));
		
		// The buttons are labelled before the data loads; while the list is not full they count
		// from today.
		updateButtonDates();
		
		// At most one download per day: the stored download date is compared with today's integer,
		// and a date earlier than today starts a new download.
		if (lastDownloadDate < AssistProvider.dateToInteger(new Date())) {
			DownloadFile downloadFile = new DownloadFile();
	        downloadFile.execute();
		} else if (mVerwachtingen == null || mVerwachtingen.size() != 12 || mPref.getInt("lastParseDate", 0) != AssistProvider.dateToInteger(new Date())) {
			Log.i(LOG_TAG, "Geen verwachtingen - parsing XML");
			ParseVerwachtingXML parseXML = new ParseVerwachtingXML();
	        parseXML.execute();
		} else {
			Log.i(LOG_TAG, "Verwachtingen gevonden - geen parse XML nodig");
			// The list is full and was parsed today, so the map is only recolored with the first
			// day.
			loadDayVerwachtingen(0);
		}
	}
	
	private void createMapIndicators(RelativeLayout netherlandsMap) {
		// The icon side is 5% of the map width, and every margin below is a fraction of the width
		// or height. For example, a 600 x 800 map gives 30 px icons, and Groningen sits at left
		// 498 and top 72.
		int iconSize = (int) Math.round(mapWidth * 0.05);
	    // Indicator 1 - Groningen
		icrGroningen = new ImageView(mParentActivity);
		RelativeLayout.LayoutParams lpIcr1 = new RelativeLayout.LayoutParams( iconSize, iconSize);
		lpIcr1.leftMargin = (int) Math.round(mapWidth * 0.83);
		lpIcr1.topMargin = (int) Math.round(mapHeight * 0.09);
		netherlandsMap.addView(icrGroningen, lpIcr1);
	    
	    // Indicator 2 - Friesland
		icrFriesland = new ImageView(mParentActivity);
		RelativeLayout.LayoutParams lpIcr2 = new RelativeLayout.LayoutParams( iconSize, iconSize);
		lpIcr2.leftMargin = (int) Math.round(mapWidth * 0.61);
		lpIcr2.topMargin = (int) Math.round(mapHeight * 0.15);
		netherlandsMap.addView(icrFriesland, lpIcr2);

		// Indicator 3 - Drenthe
		icrDrenthe = new ImageView(mParentActivity);
		RelativeLayout.LayoutParams lpIcr3 = new RelativeLayout.LayoutParams( iconSize, iconSize);
		lpIcr3.leftMargin = (int) Math.round(mapWidth * 0.81);
		lpIcr3.topMargin = (int) Math.round(mapHeight * 0.23);
		netherlandsMap.addView(icrDrenthe, lpIcr3);

		// Indicator 4 - Overijssel
		icrOverijssel = new ImageView(mParentActivity);
		RelativeLayout.LayoutParams lpIcr4 = new RelativeLayout.LayoutParams( iconSize, iconSize);
		lpIcr4.leftMargin = (int) Math.round(mapWidth * 0.75);
		lpIcr4.topMargin = (int) Math.round(mapHeight * 0.38);
		netherlandsMap.addView(icrOverijssel, lpIcr4);

		// Indicator 5 - Flevoland
		icrFlevoland = new ImageView(mParentActivity);
		RelativeLayout.LayoutParams lpIcr5 = new RelativeLayout.LayoutParams( iconSize, iconSize);
		lpIcr5.leftMargin = (int) Math.round(mapWidth * 0.55);
		lpIcr5.topMargin = (int) Math.round(mapHeight * 0.38);
		netherlandsMap.addView(icrFlevoland, lpIcr5);

		// Indicator 6 - Gelderland
		icrGelderland = new ImageView(mParentActivity);
		RelativeLayout.LayoutParams lpIcr6 = new RelativeLayout.LayoutParams( iconSize, iconSize);
		lpIcr6.leftMargin = (int) Math.round(mapWidth * 0.66);
		lpIcr6.topMargin = (int) Math.round(mapHeight * 0.51);
		netherlandsMap.addView(icrGelderland, lpIcr6);

		// Indicator 7 - Utrecht
		icrUtrecht = new ImageView(mParentActivity);
		RelativeLayout.LayoutParams lpIcr7 = new RelativeLayout.LayoutParams( iconSize, iconSize);
		lpIcr7.leftMargin = (int) Math.round(mapWidth * 0.46);
		lpIcr7.topMargin = (int) Math.round(mapHeight * 0.508);
		netherlandsMap.addView(icrUtrecht, lpIcr7);

		// Indicator 8 - NoordHolland
		icrNoordHolland = new ImageView(mParentActivity);
		RelativeLayout.LayoutParams lpIcr8 = new RelativeLayout.LayoutParams( iconSize, iconSize);
		lpIcr8.leftMargin = (int) Math.round(mapWidth * 0.36);
		lpIcr8.topMargin = (int) Math.round(mapHeight * 0.34);
		netherlandsMap.addView(icrNoordHolland, lpIcr8);

		// Indicator 9 - ZuidHolland
		icrZuidHolland = new ImageView(mParentActivity);
		RelativeLayout.LayoutParams lpIcr9 = new RelativeLayout.LayoutParams( iconSize, iconSize);
		lpIcr9.leftMargin = (int) Math.round(mapWidth * 0.29);
		lpIcr9.topMargin = (int) Math.round(mapHeight * 0.53);
		netherlandsMap.addView(icrZuidHolland, lpIcr9);

		// Indicator 10 - Zeeland
		icrZeeland = new ImageView(mParentActivity);
		RelativeLayout.LayoutParams lpIcr10 = new RelativeLayout.LayoutParams( iconSize, iconSize);
		lpIcr10.leftMargin = (int) Math.round(mapWidth * 0.115);
		lpIcr10.topMargin = (int) Math.round(mapHeight * 0.716);
		netherlandsMap.addView(icrZeeland, lpIcr10);

		// Indicator 11 - NoordBrabant
		icrNoordBrabant = new ImageView(mParentActivity);
		RelativeLayout.LayoutParams lpIcr11 = new RelativeLayout.LayoutParams( iconSize, iconSize);
		lpIcr11.leftMargin = (int) Math.round(mapWidth * 0.47);
		lpIcr11.topMargin = (int) Math.round(mapHeight * 0.68);
		netherlandsMap.addView(icrNoordBrabant, lpIcr11);
		
		// Indicator 12 - Limburg
		icrLimburg = new ImageView(mParentActivity);
		RelativeLayout.LayoutParams lpIcr12 = new RelativeLayout.LayoutParams( iconSize, iconSize);
		lpIcr12.leftMargin = (int) Math.round(mapWidth * 0.66);
		lpIcr12.topMargin = (int) Math.round(mapHeight * 0.815);
		netherlandsMap.addView(icrLimburg, lpIcr12);
		
		// Legend image
		final ImageView icrLegendaGreen = (ImageView) mView.findViewById(R.id.image_favorable);
		// The legend icons share the map icon width and are 1.2 times as tall, so with 30 px icons
		// each legend row is 36 px high.
		icrLegendaGreen.getLayoutParams().width = iconSize;
		icrLegendaGreen.getLayoutParams().height = (int) Math.round(iconSize*1.2);
		final TextView textLegendaGreen = (TextView) mView.findViewById(R.id.text_favorable);
		textLegendaGreen.getLayoutParams().height = (int) Math.round(iconSize*1.2);
		
		final ImageView icrLegendaYellow = (ImageView) mView.findViewById(R.id.image_not_so_favorable);
		icrLegendaYellow.getLayoutParams().width = iconSize;
		icrLegendaYellow.getLayoutParams().height = (int) Math.round(iconSize*1.2);
		final TextView textLegendaYellow = (TextView) mView.findViewById(R.id.text_not_so_favorable);
		textLegendaYellow.getLayoutParams().height = (int) Math.round(iconSize*1.2);
		
		final ImageView icrLegendaOrange = (ImageView) mView.findViewById(R.id.image_unfavorable);
		icrLegendaOrange.getLayoutParams().width = iconSize;
		icrLegendaOrange.getLayoutParams().height = (int) Math.round(iconSize*1.2);
		final TextView textLegendaOrange = (TextView) mView.findViewById(R.id.text_unfavorable);
		textLegendaOrange.getLayoutParams().height = (int) Math.round(iconSize*1.2);
		
		final ImageView icrLegendaRed = (ImageView) mView.findViewById(R.id.image_very_unfavorable);
		icrLegendaRed.getLayoutParams().width = iconSize;
		icrLegendaRed.getLayoutParams().height = (int) Math.round(iconSize*1.2);
		final TextView textLegendaRed = (TextView) mView.findViewById(R.id.text_very_unfavorable);
		textLegendaRed.getLayoutParams().height = (int) Math.round(iconSize*1.2);
		
		int legTextSize;
		// Picks a legend text size in sp from the measured height of the red label: below 25 gives
		// 11, 25 to 31 gives 12, 32 to 39 gives 13, and 40 or more gives 14. A height of 30, for
		// example, selects 12.
		int legHeight = textLegendaRed.getMeasuredHeight();
		if (legHeight < 25) {
			legTextSize = 11;
		} else if (legHeight < 32) {
			legTextSize = 12;
		} else if (legHeight < 40) {
			legTextSize = 13;
		} else {
			legTextSize = 14;
		}
		
		// All four labels get the same size so that the legend rows stay alike.
		textLegendaGreen.setTextSize(TypedValue.COMPLEX_UNIT_SP, legTextSize);
		textLegendaYellow.setTextSize(TypedValue.COMPLEX_UNIT_SP, legTextSize);
		textLegendaOrange.setTextSize(TypedValue.COMPLEX_UNIT_SP, legTextSize);
		textLegendaRed.setTextSize(TypedValue.COMPLEX_UNIT_SP, legTextSize);
	}
	
	/**
	 * day is the index into each entry's daily levels, from 0 to 4, matching the order of the five
	 * buttons.
	 */
	private void loadDayVerwachtingen(int day) {
		// The list positions are the province codes of ValbeNexConfig and don't follow the
		// indicator order above. Anything other than exactly 12 entries leaves the indicators
		// unchanged.
		if (mVerwachtingen != null && mVerwachtingen.size() == 12) {
			// ValbeNexConfig constants select the list position, and getDag(day) supplies the
			// level that updateMapIndicator turns into a color.
			updateMapIndicator(icrGroningen, mVerwachtingen.get(ValbeNexConfig.Groningen).getDag(day));
			updateMapIndicator(icrFriesland, mVerwachtingen.get(ValbeNexConfig.Friesland).getDag(day));
			updateMapIndicator(icrDrenthe, mVerwachtingen.get(ValbeNexConfig.Drenthe).getDag(day));
			updateMapIndicator(icrOverijssel, mVerwachtingen.get(ValbeNexConfig.Overijssel).getDag(day));
			updateMapIndicator(icrFlevoland, mVerwachtingen.get(ValbeNexConfig.Flevoland).getDag(day));
			updateMapIndicator(icrGelderland, mVerwachtingen.get(ValbeNexConfig.Gelderland).getDag(day));
			updateMapIndicator(icrUtrecht, mVerwachtingen.get(ValbeNexConfig.Utrecht).getDag(day));
			updateMapIndicator(icrNoordHolland, mVerwachtingen.get(ValbeNexConfig.NoordHolland).getDag(day));
			updateMapIndicator(icrZuidHolland, mVerwachtingen.get(ValbeNexConfig.ZuidHolland).getDag(day));
			updateMapIndicator(icrZeeland, mVerwachtingen.get(ValbeNexConfig.Zeeland).getDag(day));
			updateMapIndicator(icrNoordBrabant, mVerwachtingen.get(ValbeNexConfig.NoordBrabant).getDag(day));
			updateMapIndicator(icrLimburg, mVerwachtingen.get(ValbeNexConfig.Limburg).getDag(day));
		} else {
			Log.w(LOG_TAG, "mVerwachtingen null or not full");
		}
	}
	
	// Level 0 (favorable) up to 3 (very unfavorable)
	private void updateMapIndicator(ImageView mapIndicator, int level) {
		// Any level outside 0 to 3 falls through the switch and leaves the indicator's previous
		// background in place.
		switch (level) {
		    case 0:
		    	mapIndicator.setBackgroundResource(R.drawable.indicator_green);
		      break;
		    case 1:
		    	mapIndicator.setBackgroundResource(R.drawable.indicator_yellow);
			      break;
		    case 2:
		    	mapIndicator.setBackgroundResource(R.drawable.indicator_orange);
			      break;
		    case 3:
		    	mapIndicator.setBackgroundResource(R.drawable.indicator_red);
			      break;
		  }
	}
	
	/**
	 * Labels the five buttons with five consecutive days, starting at the first entry's start
	 * date, and attaches the shared click listener to each one.
	 */
	private void updateButtonDates() {
		// Get button objects
		Button expectionBtn1 = (Button) mView.findViewById(R.id.expection_btn1);
		Button expectionBtn2 = (Button) mView.findViewById(R.id.expection_btn2);
		Button expectionBtn3 = (Button) mView.findViewById(R.id.expection_btn3);
		Button expectionBtn4 = (Button) mView.findViewById(R.id.expection_btn4);
		Button expectionBtn5 = (Button) mView.findViewById(R.id.expection_btn5);
		
		//latest startDatum
		Date startdate = new Date();
		// The start date of entry 0 serves for the whole list; without a full list the count
		// starts at today.
		if (mVerwachtingen != null && mVerwachtingen.size() == 12) {
			startdate = mVerwachtingen.get(0).getstartDatum();
		}

		// Check button dates
		Calendar c = Calendar.getInstance(); 
		// Each add moves the calendar forward by one day, and Calendar carries the step across
		// month and year ends.
		c.setTime(startdate); 
		checkTodayDate(c, expectionBtn1);
		// One listener serves all five buttons and tells them apart by view id.
		expectionBtn1.setOnClickListener(myButtonListener);
		c.add(Calendar.DATE, 1);
		checkTodayDate(c, expectionBtn2);
		expectionBtn2.setOnClickListener(myButtonListener);
		c.add(Calendar.DATE, 1);
		checkTodayDate(c, expectionBtn3);
		expectionBtn3.setOnClickListener(myButtonListener);
		c.add(Calendar.DATE, 1);
		checkTodayDate(c, expectionBtn4);
		expectionBtn4.setOnClickListener(myButtonListener);
		c.add(Calendar.DATE, 1);
		checkTodayDate(c, expectionBtn5);
		expectionBtn5.setOnClickListener(myButtonListener);
	}
	
	/**
	 * Compares dates as whole-day integers. A day before today is hidden and disabled, today is
	 * shown bold with the label "nu", and a later day is shown as dd-MM.
	 */
	private void checkTodayDate(Calendar calendarDate, Button expectionBtn) {
		Date currentDate = new Date();
		// The locale is fixed so the dd-MM label does not depend on the device settings.
		SimpleDateFormat actualDate =  new SimpleDateFormat("dd-MM", Locale.GERMANY);
		if (AssistProvider.dateToInteger(calendarDate.getTime()) < AssistProvider.dateToInteger(currentDate)) {
			expectionBtn.setText(actualDate.format(calendarDate.getTime()));
			expectionBtn.setTypeface(Typeface.DEFAULT);
			// GONE also removes the space the button took, so the remaining buttons move over.
			expectionBtn.setVisibility(View.GONE);
			expectionBtn.setEnabled(false);
		} else if (AssistProvider.dateToInteger(calendarDate.getTime()) == AssistProvider.dateToInteger(currentDate)) {
			expectionBtn.setText("nu");
			expectionBtn.setTypeface(Typeface.DEFAULT_BOLD);
			expectionBtn.setVisibility(View.VISIBLE);
			expectionBtn.setEnabled(true);
		} else {
			expectionBtn.setText( actualDate.format( calendarDate.getTime()));
			expectionBtn.setVisibility(View.VISIBLE);
			expectionBtn.setTypeface(Typeface.DEFAULT);
			expectionBtn.setEnabled(true);
		}
	}
	
	/**
	 * Resets every button to the normal typeface, makes the clicked one bold, then maps button 1
	 * to 5 onto day index 0 to 4.
	 */
	private View.OnClickListener myButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Set all buttons un-bold
			((Button) mView.findViewById(R.id.expection_btn1)).setTypeface(Typeface.DEFAULT);
			((Button) mView.findViewById(R.id.expection_btn2)).setTypeface(Typeface.DEFAULT);
			((Button) mView.findViewById(R.id.expection_btn3)).setTypeface(Typeface.DEFAULT);
			((Button) mView.findViewById(R.id.expection_btn4)).setTypeface(Typeface.DEFAULT);
			((Button) mView.findViewById(R.id.expection_btn5)).setTypeface(Typeface.DEFAULT);
			// Set current button bold
			((Button) mView.findViewById(v.getId())).setTypeface(Typeface.DEFAULT_BOLD);
			// Update data on map
			switch (v.getId()) {
			  // Each button's position, counted from zero, is the day index passed to
			  // loadDayVerwachtingen.
			  case R.id.expection_btn1:
				  loadDayVerwachtingen(0);
			    break;
			  case R.id.expection_btn2:
				  loadDayVerwachtingen(1);
			    break;
			  case R.id.expection_btn3:
				  loadDayVerwachtingen(2);
			    break;
			  case R.id.expection_btn4:
				  loadDayVerwachtingen(3);
			    break;
			  case R.id.expection_btn5:
				  loadDayVerwachtingen(4);
			    break;
			}
		}
	};
	
	/**
	 * Sets the filter and starts a parse of the stored feed. If that parse cancels itself to
	 * download first, onPostExecute never runs, so the filter stays set for the parse that follows
	 * the download.
	 */
	public void loadDayVerwachtingPollenSoort(String soort){
		pollenSoort = soort;
		Log.i(LOG_TAG, "Pollensoort " + pollenSoort + " - parsing XML");
		ParseVerwachtingXML parseXML = new ParseVerwachtingXML();
        parseXML.execute();
	}
	
	/**
	 * Downloads the feed to external storage, then renames it into place, stores the download date
	 * and starts a parse. A failed download keeps the old feed and date, and still starts a parse.
	 */
	public class DownloadFile extends AsyncTask<String, Integer, String> {
		 
	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        // Without a network connection, the stored feed is parsed instead. cancel(true) here
	        // keeps doInBackground and onPostExecute from running, so no download dialog is shown
	        // or dismissed.
	        DatasourceProvider dataSource = new DatasourceProvider(mParentActivity);
			if (!dataSource.isNetworkAvailable()) {
				ParseVerwachtingXML parseXML = new ParseVerwachtingXML();
				parseXML.execute();
				cancel(true);
			}

			if (!isCancelled()) {
				// set up progress dialog
				mProgressDialog = new ProgressDialog(mParentActivity);
				mProgressDialog.setMessage("Verwachtingen downloaden..");
				mProgressDialog.setIndeterminate(false);
				mProgressDialog.setCancelable(false);
				// Progress is a percentage, computed in doInBackground.
				mProgressDialog.setMax(100);
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				mProgressDialog.show();
				
				Log.i(LOG_TAG, "Ready to download");
			}
	    }
	 
	    @Override
	    protected String doInBackground(String... sUrl) {
	        try {
	            // The feed address comes from ValbeNexConfig.
	            URL url = new URL(ValbeNexConfig.xmlUrl);
	            URLConnection connection = url.openConnection();
	            connection.connect();
	            // this will be useful so that you can show a typical 0-100% progress bar
	            int fileLength = connection.getContentLength();
	 
	            // download the file
	            InputStream input = new BufferedInputStream(url.openStream());
	            
	            // Create pollen directory if it doesn't exist
	            File pollenDir = new File(Environment.getExternalStorageDirectory().getPath() + "/valbeNex");
				if (!pollenDir.exists()) {
					pollenDir.mkdirs();
				}
	            
	            // Writing to a temp file leaves the current feed intact until onPostExecute swaps
	            // it in.
	            OutputStream output = new FileOutputStream(Environment.getExternalStorageDirectory().getPath() + "/valbeNex/pollenFeed_temp.xml");
	 
	            // Reads in 1024-byte chunks; read returns -1 at the end of the stream, which ends
	            // the loop.
	            byte data[] = new byte[1024];
	            long total = 0;
	            int count;
	            while ((count = input.read(data)) != -1) {
	                // total is a long, so total * 100 is computed in long arithmetic and does not
	                // overflow int for large files.
	                total += count;
	                // publishing the progress....
	                publishProgress((int) (total * 100 / fileLength));
	                output.write(data, 0, count);
	            }
	 
	            output.flush();
	            output.close();
	            input.close();
	        } catch (Exception e) {
	            e.printStackTrace();
	            // A failed download returns its error, so onPostExecute keeps the old feed
	            return e.toString();
	        }
	        // null tells onPostExecute that the download succeeded; any other value is the error
	        // text.
	        return null;
	    }
	    
	    @Override
	    protected void onProgressUpdate(Integer... progress) {
	        super.onProgressUpdate(progress);
	        // Runs on the UI thread, so the dialog can be updated here.
	        mProgressDialog.setProgress(progress[0]);
	    }
	 
	    @Override
	    protected void onPostExecute(String result) {
	    	// A failed download leaves the old feed and its download date as they were
	    	mDownloadFailed = result != null;
	    	//Delete old XML
			File xmlFile = new File (Environment.getExternalStorageDirectory().getPath() + "/valbeNex/pollenFeed.xml");
			// The old feed is deleted only when a new one is ready to take its place.
			if (xmlFile.exists() && !mDownloadFailed) {
				xmlFile.delete();
			}
			
			//rename temp XML file
			File tempXmlFile = new File (Environment.getExternalStorageDirectory().getPath() + "/valbeNex/pollenFeed_temp.xml");
			if (!mDownloadFailed) {
				// After a successful rename the temp path no longer exists, so the delete below
				// only removes a partial file left by a failed download.
				tempXmlFile.renameTo(xmlFile);
			}
			tempXmlFile.delete();
			
	        Log.i(LOG_TAG, "Finished downloading");
	        // The download dialog is dismissed here, before the parse below puts its own dialog
	        // into mProgressDialog.
	        mProgressDialog.dismiss();
	        // Store download date preference
	        int currentdate = Integer.parseInt( new SimpleDateFormat("yyyyMMdd", Locale.GERMANY).format(new Date()) );
	        SharedPreferences mPref = mParentActivity.getSharedPreferences("ValbeNexPreferences", Context.MODE_PRIVATE);
		    SharedPreferences.Editor mEd = mPref.edit();
		    if (!mDownloadFailed) {
		    	mEd.putInt("lastDownloadDate", currentdate);
		    	// commit writes synchronously, so the date is stored before the parse below checks
		    	// it.
		    	mEd.commit();
		    }
		    
		    // Open XML file
			ParseVerwachtingXML parseXML = new ParseVerwachtingXML();
	        // Parsing always follows a download, which refreshes the static list and the map, or
	        // after a failed one parses the old feed.
	        parseXML.execute();
	    }
	}
	
	/**
	 * Builds the retry dialog on every call but shows it only while no other one is open, then
	 * marks it shown.
	 */
	public void showNoUsableDataDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mParentActivity);
		 
			// set title
			alertDialogBuilder.setTitle("Geen bruikbare data");
	 
			// set dialog message
			alertDialogBuilder
				.setMessage("De data voor de pollenverwachting is niet aanwezig of gedateerd en er is geen internet verbinding.\nDruk op de knop om het opnieuw te proberen.")
				.setCancelable(false)
				.setPositiveButton("Probeer opnieuw",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						// retry to download and parse
						mNoUsableDataDialogShown = false;
						// Retrying starts a new download; if there is still no network, that
						// task's onPreExecute parses the stored feed instead.
						DownloadFile downloadFile = new DownloadFile();
				        downloadFile.execute();
					}
				  })
				.setNegativeButton("Sluit",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						mNoUsableDataDialogShown = false;
						// Closing only dismisses the dialog; the map keeps whatever it showed
						// before.
						dialog.cancel();
					}
				});
	 
			// create alert dialog
			if (!mNoUsableDataDialogShown ) {
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
			    mNoUsableDataDialogShown = true;
			}
	}
	
	/**
	 * Reads the stored feed with SAX into the static list. onPreExecute first checks that the feed
	 * exists and is recent enough, and otherwise downloads or asks the user to retry.
	 */
	public class ParseVerwachtingXML extends AsyncTask<String, Integer, String> {
		 
	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        // The same path that DownloadFile renames its temp file to.
	        String xmlFilePath = Environment.getExternalStorageDirectory().getPath() + "/valbeNex/pollenFeed.xml";
	    	File xmlFile = new File(xmlFilePath);
	    	SharedPreferences mPref = mParentActivity.getSharedPreferences("ValbeNexPreferences", Context.MODE_PRIVATE);
	    	// The feed counts as unusable when the file is absent or was downloaded more than 4
	    	// days before today.
	    	Calendar fourDaysAgo = Calendar.getInstance();
	    	// The cutoff is today minus four days: a feed downloaded five days ago counts as
	    	// unusable, while one downloaded exactly four days ago still passes, because the check
	    	// is strictly less than.
	    	fourDaysAgo.add(Calendar.DATE, -4);
	    	if (!xmlFile.exists() || mPref.getInt("lastDownloadDate", 0) < AssistProvider.dateToInteger(fourDaysAgo.getTime())) {
	    		DatasourceProvider dataSource = new DatasourceProvider(mParentActivity);
		        // mDownloadFailed stops a failed download from starting another download through
		        // this branch, so the two tasks cannot call each other endlessly.
		        if (!dataSource.isNetworkAvailable() || mDownloadFailed) {
		        	// This task cancels itself in both branches. Without network, or after a failed
		        	// download, the user gets the retry dialog; with network a download runs and
		        	// starts a fresh parse when done.
		        	mParentActivity.toggleRefreshButton(true);
		        	showNoUsableDataDialog();
		        	cancel(true);
		        } else {
		        	cancel(true);
		        	DownloadFile downloadFile = new DownloadFile();
			        downloadFile.execute();
		        }
	    	} else {
	    		// The feed is usable, so the refresh button is toggled with false, the opposite of
	    		// the unusable case above.
	    		mParentActivity.toggleRefreshButton(false);
	    	}
			// After cancel(true) above, isCancelled is true, so a cancelled parse shows no
			// spinner.
			if (!isCancelled()) {
				mProgressDialog = new ProgressDialog(mParentActivity);
				mProgressDialog.setMessage("Verwachtingen uitlezen..");
				mProgressDialog.setIndeterminate(true);
				mProgressDialog.setCancelable(false);
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mProgressDialog.show();
				Log.i(LOG_TAG, "Ready to read XML");
			}
	    }
	 
	    @Override
	    protected String doInBackground(String... sString) {
	        try {
	        	// Parse XML file
	        	SAXParserFactory saxPF = SAXParserFactory.newInstance();
	        	// Namespace awareness is switched on before the parser is created, because the
	        	// factory setting applies only to parsers made afterwards.
	        	saxPF.setNamespaceAware(true);
	      	    SAXParser saxP = saxPF.newSAXParser();
	      	    XMLReader xmlR = saxP.getXMLReader();
	      	    // Do not resolve external entities from the feed file
	      	    try {
	      	    	// Both features are requested separately; a reader that does not support them
	      	    	// throws, which is logged, and parsing goes on without them.
	      	    	xmlR.setFeature("http://xml.org/sax/features/external-general-entities", false);
	      	    	xmlR.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	      	    } catch (Exception e) {
	      	    	Log.w(LOG_TAG, "External entity features not supported");
	      	    }
	      	    
	      	    String xmlFilePath = Environment.getExternalStorageDirectory().getPath() + "/valbeNex/pollenFeed.xml";
	      	    File xmlFile = new File(xmlFilePath);
	      	    
	      	    // Parse XML
	      	    XMLHandler myXMLHandler;
	      	    // A set pollen type selects the filtering handler; otherwise the handler reads the
	      	    // feed unfiltered.
	      	    if (pollenSoort != null) {
		      	    myXMLHandler = new XMLHandler(pollenSoort);
	      	    } else {
	      	    	myXMLHandler = new XMLHandler();
	      	    }
	      	    xmlR.setContentHandler(myXMLHandler);
	      	    // No charset is given to InputStreamReader, so the file is decoded with the
	      	    // platform default charset.
	      	    xmlR.parse( new InputSource(new InputStreamReader( new FileInputStream(xmlFile)) ));
	      	    // Replaces the static list; if parsing throws first, the list keeps its previous
	      	    // contents.
	      	    mVerwachtingen = myXMLHandler.getVerwachtingenList();
	      	    
	      	    for(int i = 0 ; i < mVerwachtingen.size() ; i++ ) {
				        Log.i(LOG_TAG, mVerwachtingen.get(i).toString() ); 
				    }
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        return null;
	    }
	    
	    @Override
	    protected void onProgressUpdate(Integer... progress) {
	        super.onProgressUpdate(progress);
	        mProgressDialog.setProgress(progress[0]);
	    }
	 
	    @Override
	    protected void onPostExecute(String result) {
	        Log.i(LOG_TAG, "Finished reading XML");
	        // The dialog is dismissed only if it is still showing, since it may already have been
	        // closed.
	        if (mProgressDialog.isShowing()) {
	        	mProgressDialog.dismiss();
	        }
	        // Store parse date preference
	        int currentdate = Integer.parseInt( new SimpleDateFormat("yyyyMMdd", Locale.GERMANY).format(new Date()) );
	        SharedPreferences mPref = mParentActivity.getSharedPreferences("ValbeNexPreferences", Context.MODE_PRIVATE);
		    SharedPreferences.Editor mEd = mPref.edit();
		    // With lastParseDate set to today, loadVerwachtingContentPhase2 can skip parsing later
		    // today while the list is full.
		    mEd.putInt("lastParseDate", currentdate);
		    mEd.commit();
		    
		    // Toggle cancel filter option
		    if (pollenSoort != null) {
		    	// Shows the cancel-filter menu item and the filter title;
		    	// supportInvalidateOptionsMenu makes the activity rebuild its menu with the new
		    	// flag.
		    	VerwachtingActivity.mCancelFilterVisible = true;
		    	VerwachtingActivity.mFilteredPollenTitle = pollenSoort;
		    	mParentActivity.supportInvalidateOptionsMenu();
				mParentActivity.getSupportActionBar().setTitle("Filter: " + pollenSoort);
				// Clearing the filter makes the next parse unfiltered unless
				// loadDayVerwachtingPollenSoort sets it again.
				pollenSoort = null;
		    } else {
		    	VerwachtingActivity.mCancelFilterVisible = false;
		    	mParentActivity.supportInvalidateOptionsMenu();
				mParentActivity.getSupportActionBar().setTitle("ValbeNex");
		    }
		    
		    // Button labels are recomputed from the new list's start date before the map is
		    // colored with the first day.
		    updateButtonDates();
			loadDayVerwachtingen(0);
	    }
	}

}
