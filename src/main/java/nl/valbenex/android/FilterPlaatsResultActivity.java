/*
 * Shows a five-day pollen table for one place, named by the KoppelPlaatsId and KoppelPlaatsNaam
 * extras. onCreate starts ParseVerwachtingXML. When the cached feed on external storage is missing
 * or stale, that task cancels itself and may start DownloadFile, which writes a temporary file,
 * swaps it in, records the date and starts a fresh parse. A parse fills the static mVerwachtingen
 * list through XMLHandlerPlaats, and its onPostExecute builds one row per entry under a header of
 * dates. Both tasks share mProgressDialog, each creating its own dialog.
 */
package nl.valbenex.android;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;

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
import nl.valbenex.android.providers.KoppelData;
import nl.valbenex.android.providers.PlaatsVerwachting;
import nl.valbenex.android.providers.ValbeNexConfig;
import nl.valbenex.android.providers.XMLHandlerPlaats;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class FilterPlaatsResultActivity extends SherlockFragmentActivity {
	
	private static final String LOG_TAG = "FilterPlaatsResultActivity";
	private ProgressDialog mProgressDialog;
	private KoppelData mKoppeldata;
	/**
	 * Static, so the list outlives this activity instance. Each parse replaces it, and a failed
	 * parse sets it to null so no table is built.
	 */
	public static List<PlaatsVerwachting> mVerwachtingen = null;
	// Set when the last download failed, so the parse of an unusable feed does not start it again
	private boolean mDownloadFailed = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filter_plaats_result);
		
		Log.i(LOG_TAG, "onCreate");
		
		/*
		 * Show home (up) button in actionbar
		 */
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		
		Intent intent = getIntent();
		if(intent == null)
			return;
		
		// If any extra is missing, mKoppeldata stays null and onCreate returns before any parse
		// starts, leaving an empty screen with the default title.
		int plaatsId = intent.getIntExtra("KoppelPlaatsId", 0);
		if(plaatsId <= 0)
			return;
		
		String plaatsNaam = intent.getStringExtra("KoppelPlaatsNaam");
		if(plaatsNaam == null || plaatsNaam.isEmpty())
			return;
		
		mKoppeldata = new KoppelData(plaatsNaam, plaatsId);
		
		getSupportActionBar().setTitle("Filter: "+mKoppeldata.getPlaatsNaam());	
		
		/*
		 *  Create and start filter
		 */
		ParseVerwachtingXML parseXML = new ParseVerwachtingXML();
		parseXML.execute();
		
	}

	@Override 
	public void onStart() 
	{
		super.onStart(); 
	 	EasyTracker.getInstance().activityStart(this); 
    }
    
	@Override 
    public void onStop() 
    {
    	super.onStop(); 
	 	EasyTracker.getInstance().activityStop(this); 
    }
	
	/*
	 * Helper methods
	 */
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = true;
        switch (item.getItemId()) 
        {
          case android.R.id.home:
               finish();
            break;
          default:
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
 	
 	/**
 	 * Reads the cached feed on a background thread into mVerwachtingen, after onPreExecute has
 	 * decided whether a download must come first.
 	 */
 	public class ParseVerwachtingXML extends AsyncTask<String, Integer, String> {
	 	 
	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();

	    	// Check if we have an up to date xml file
	        String xmlFilePath = Environment.getExternalStorageDirectory().getPath() + "/valbeNex/pollenFeed.xml";
	    	File file = new File(xmlFilePath);
	    	
	        // Get preferences
	    	SharedPreferences valbeNexPrefs = getSharedPreferences("ValbeNexPreferences", MODE_PRIVATE);
	    	
	    	// The feed counts as stale when the stored lastDownloadDate is below
	    	// AssistProvider.dateToInteger of the date four days back. The default of 0 makes a
	    	// feed that was never recorded stale.
	    	Calendar fourDaysAgo = Calendar.getInstance();
	    	fourDaysAgo.add(Calendar.DATE, -4);
	    	
	    	if(mKoppeldata != null)
	    	{
		    	// Start download
		    	if(!file.exists() || valbeNexPrefs.getInt("lastDownloadDate", 0) < AssistProvider.dateToInteger(fourDaysAgo.getTime()))
		    	{
		    		DatasourceProvider ds = new DatasourceProvider(FilterPlaatsResultActivity.this);
					// If the feed needs refreshing but there is no network, or the last download
					// failed, this parse is cancelled here and nothing is downloaded.
					if(!ds.isNetworkAvailable() || mDownloadFailed)
						this.cancel(true);
					else
					{
						// With a network available, this parse is cancelled and DownloadFile takes
						// over. Its onPostExecute starts a new ParseVerwachtingXML once the file
						// has been swapped in.
						this.cancel(true);

						DownloadFile downloadFile = new DownloadFile();
						downloadFile.execute();
					}
				}
	    	}
	    	else
	    	{
    			/*
    			 * Toast
    			 */
    			CharSequence text = "Fout met filterdata";
    			Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG);
    			toast.show();
	    	}
	    	
	    	// Only a task not cancelled above shows the spinner dialog, so a cancelled parse
	    	// leaves no dialog open.
	    	if(!this.isCancelled())
	        {
	    	    mProgressDialog = new ProgressDialog(FilterPlaatsResultActivity.this);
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
		    	SAXParserFactory saxPF = SAXParserFactory.newInstance();
		    	saxPF.setNamespaceAware(true);
		        SAXParser saxP = saxPF.newSAXParser();
		        XMLReader xmlR = saxP.getXMLReader();
		         
		        String xmlFilePath = Environment.getExternalStorageDirectory().getPath() + "/valbeNex/pollenFeed.xml";
		        File file = new File(xmlFilePath);
		         
		        XMLHandlerPlaats myXMLHandler = null;
		         
		        //Initialize the XMLHandlerPlaats with city data.
		        if(mKoppeldata != null)
		        {
		         // If mKoppeldata is null the handler stays null. The parse below then ends up in
		         // the catch block, and the list is cleared.
		         myXMLHandler = new XMLHandlerPlaats(mKoppeldata);
		        }  
		        
		        xmlR.setContentHandler(myXMLHandler);
		         
		        // InputStreamReader provides encoding
		        xmlR.parse(new InputSource(new InputStreamReader(new FileInputStream(file))));

		        // Any exception from opening the file, parsing it or reading the handler's list is
		        // caught below.
		        mVerwachtingen = myXMLHandler.getPlaatsVerwachtingenList(); 
			
		        Log.i(LOG_TAG, Integer.toString(mVerwachtingen.size()));
		        
		        for (int i = 0; i < mVerwachtingen.size(); i++)
		        	Log.i(LOG_TAG, mVerwachtingen.get(i).toString());
		        		           
			} catch (Exception e) {
			    e.printStackTrace();
			    // A failed parse leaves no list, not the last place's one
			    mVerwachtingen = null;
			}

	        // The returned string goes unused; onPostExecute reads mVerwachtingen instead.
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
	         
	         if(mProgressDialog.isShowing()){
	        	 mProgressDialog.dismiss();
	         }
	         
	         TableLayout tableLayout = (TableLayout)findViewById(R.id.table_filter_data);
	         
	         // A null list comes from a failed parse, and the header row then stays in its layout
	         // state.
	         if(mVerwachtingen != null)
	        	 createResultTable(tableLayout);
	    }
	}
 	
 	/**
 	 * Fetches the feed from ValbeNexConfig.xmlUrl into a temporary file on external storage,
 	 * showing percentage progress. It then replaces the cached feed and starts a new parse.
 	 */
 	public class DownloadFile extends AsyncTask<String, Integer, String>
 	{

	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        
			DatasourceProvider ds = new DatasourceProvider(FilterPlaatsResultActivity.this);
			// Without network, this task starts a parse and cancels itself before any dialog is
			// shown. That parse then applies its own staleness check.
			if(!ds.isNetworkAvailable())
			{
				ParseVerwachtingXML parseXML = new ParseVerwachtingXML();
				parseXML.execute();
				this.cancel(true);
			}
				
	    	if(!this.isCancelled())
	    	{
	    	    mProgressDialog = new ProgressDialog(FilterPlaatsResultActivity.this);
	    	    mProgressDialog.setMessage("Verwachtingen downloaden..");
	    	    mProgressDialog.setIndeterminate(false);
	    	    mProgressDialog.setCancelable(false);
	    	    mProgressDialog.setMax(100);
	    	    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);		
	    	    mProgressDialog.show();   

	    	    Log.i(LOG_TAG, "Ready to download");
	    	}
	    }
	    
	    @Override
	    protected String doInBackground(String... sUrl) {
	        try 
	        {
	            URL url = new URL(ValbeNexConfig.xmlUrl);
	            URLConnection connection = url.openConnection();
	            connection.connect();
	            // this will be useful so that you can show a typical 0-100% progress bar
	            int fileLength = connection.getContentLength();

	            // download the file
	            InputStream input = new BufferedInputStream(url.openStream());
	            
	            //Create the directory on external storage
	            File dir = new File (Environment.getExternalStorageDirectory().getPath() + "/valbeNex");

	            //If it doesn't exists create it
	            if (!dir.exists())
	                dir.mkdirs();
	            
	            // Writing to a temporary file keeps the existing feed whole until the whole
	            // download has arrived.
	            OutputStream output = new FileOutputStream(Environment.getExternalStorageDirectory().getPath() + "/valbeNex/pollenFeed_temp.xml");

	            byte data[] = new byte[1024];
	            long total = 0;
	            int count;
	            while ((count = input.read(data)) != -1) 
	            {
	                total += count;
	                // publishing the progress....
	                publishProgress((int) (total * 100 / fileLength));
	                output.write(data, 0, count);
	            }
	            // flushing output
	            output.flush();
	            output.close();
	            // closing streams
	            input.close();
	        } 
	        catch (Exception e) 
	        {
	            e.printStackTrace();
	            // A failed download returns its error, so onPostExecute keeps the old feed
	            return e.toString();
	        }
	        return null;
	    }

	    
	    @Override
	    protected void onProgressUpdate(Integer... progress) {
	        super.onProgressUpdate(progress);
	        // setting progress percentage
	        mProgressDialog.setProgress(progress[0]);
	    }

	    @Override
	    protected void onPostExecute(String result) {
	    	// A failed download leaves the old feed and its download date as they were
	    	mDownloadFailed = result != null;
	        //Delete previous pollenfeed (if exists)
        	File file = new File(Environment.getExternalStorageDirectory().getPath() + "/valbeNex/pollenFeed.xml");
        	// The old feed is removed only after a successful download, so the rename below has a
        	// free target path.
        	if(file.exists() && !mDownloadFailed)
      		  file.delete();
        	
	        //Rename temporary file
	        file = new File(Environment.getExternalStorageDirectory().getPath() + "/valbeNex/pollenFeed_temp.xml");
	        // After a successful rename the temporary path no longer exists, so the delete below
	        // only matters when the rename failed or was skipped.
	        if(!mDownloadFailed)
	        	file.renameTo(new File(Environment.getExternalStorageDirectory().getPath() + "/valbeNex/pollenFeed.xml"));
	        
	        //Delete the temporary file
	        file.delete();
        	
	        Log.i(LOG_TAG, "Finished downloading");
	        mProgressDialog.dismiss();
	        
	        /* 
	         * Update sharedPreferences
	         */
	    	// Get date and time, store it in a date format conform the XML date
	    	SimpleDateFormat today = new SimpleDateFormat("yyyyMMdd", Locale.GERMANY);
	    	// The eight-digit yyyyMMdd text is read as an int, so a later day gives a larger
	    	// number.
	    	int currentdate = Integer.parseInt(today.format(new Date()));
	    			    	
	    	// Save date in sharedpreferences
	    	SharedPreferences valbeNexPrefs = getSharedPreferences("ValbeNexPreferences", MODE_PRIVATE);
	    	SharedPreferences.Editor prefsEditor = valbeNexPrefs.edit();
	    	if(!mDownloadFailed)
	    		prefsEditor.putInt("lastDownloadDate", currentdate);
	    	
	    	// On failure nothing was put, so the commit leaves the stored date unchanged.
	    	prefsEditor.commit();

			// A parse starts whether or not the download worked. After a failure, with a stale
			// feed, mDownloadFailed makes that parse cancel itself instead of downloading again.
			ParseVerwachtingXML parseXML = new ParseVerwachtingXML();
			parseXML.execute();
	    }    
	}
 	
    /**
     * Shows the header, fills its dates, then adds one inflated row per entry in mVerwachtingen,
     * in list order, each followed by a divider.
     */
    private void createResultTable(TableLayout table)
    {
    	/*
    	 * Show header
    	 */
    	TableRow row = (TableRow) findViewById(R.id.filter_header);
    	row.setVisibility(View.VISIBLE);
    	
    	/*
    	 * Update dates
    	 */
    	updateHeaderDates();
    	
    	/*
    	 * Create result table
    	 */
    	LayoutInflater inflater = getLayoutInflater(); 
    	
    	for(int i=0;i<mVerwachtingen.size();i++)
    	{
    		TableRow newRow = (TableRow)inflater.inflate(R.layout.row_plaats_filter, table, false);
    		/*
    		 * Fill row with data
    		 */
    		TextView soort = (TextView)newRow.findViewById(R.id.filter_soort);
    		soort.setText(mVerwachtingen.get(i).getpollenSoort());

    		/*
    		 * Check the start date 
    		 */ 
    		Date startdate = mVerwachtingen.get(i).getstartDatum();
    		
    		int startint = AssistProvider.dateToInteger(startdate);
    		int todayint = AssistProvider.dateToInteger(new Date());
    		
    		// Slot ii shows getDag(ii), counted from the entry's start date. A start date equal to
    		// today gives index 4 and fills slots 0 to 4; an earlier one fills them all as well.
    		int index = Math.min(todayint + 4 - startint, 4); // increase to show 5 days in the future
    		
    		for(int ii=0;ii<=index;ii++)  
    			createIndicator(newRow, ii, mVerwachtingen.get(i).getDag(ii));

    		/*
    		 * Now append the row to the table layout
    		 */
    		table.addView(newRow,new TableLayout.LayoutParams(
		            TableLayout.LayoutParams.WRAP_CONTENT,
		            TableLayout.LayoutParams.WRAP_CONTENT));
    		
    		/*
    		 * And add divider
    		 */
    		LinearLayout divider = new LinearLayout(this);
    		LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
    		    LinearLayout.LayoutParams.FILL_PARENT, AssistProvider.getValueInDip(this, 1));
    		divider.setBackgroundColor(getResources().getColor(R.color.medium_grey));
    		table.addView(divider, dividerParams);   		
    		
    	}

    }

    private void createIndicator(TableRow row, int day, int pollen)
    {
    	/*
    	 * Size the indicator relative to the table width
    	 */
    	TableLayout table = (TableLayout)findViewById(R.id.table_filter_data);
    	
    	int tableWidth = table.getMeasuredWidth();
    	// The indicator side is 6% of the table's measured width at the time of the call; a width
    	// of 500 px gives a 30 px square.
    	int imageSize = (int)Math.round(tableWidth*0.06);
    	
    	ImageView indicator = null;
    	
    	TableRow.LayoutParams lparams = new TableRow.LayoutParams(imageSize, imageSize);
    	
    	// Days 0 to 4 map to the views filter_dag1 to filter_dag5. Any other day leaves the
    	// indicator null.
    	switch(day)
    	{
	    	case 0:
	    		indicator = (ImageView) row.findViewById(R.id.filter_dag1);	    		
	    		indicator.setLayoutParams(lparams);
	    		break;
	    	case 1:
	    		indicator = (ImageView) row.findViewById(R.id.filter_dag2);
	    		indicator.setLayoutParams(lparams);	    		
	    		break;
	    	case 2:
	    		indicator = (ImageView) row.findViewById(R.id.filter_dag3);
	    		indicator.setLayoutParams(lparams);
	    		break;
	    	case 3:
	    		indicator = (ImageView) row.findViewById(R.id.filter_dag4);
	    		indicator.setLayoutParams(lparams);
	    		break;
	    	case 4:
	    		indicator = (ImageView) row.findViewById(R.id.filter_dag5);
	    		indicator.setLayoutParams(lparams);
	    		break;
	    	default:
	    		break;
    	}
    	
    	/*
    	 * Change the color of the indicator
    	 */
    	changeIndicator(indicator,pollen);
    }
    
    private void changeIndicator(ImageView indicator, int pollen)
    {
    	// Levels 0 to 3 map to green, yellow, orange and red; any other value leaves the view's
    	// image as it was.
    	switch(pollen)
    	{
	    	case 0:
	    		indicator.setImageResource(R.drawable.indicator_green);
	    		break;
	    	case 1:
	    		indicator.setImageResource(R.drawable.indicator_yellow);
	    		break;
	    	case 2:
	    		indicator.setImageResource(R.drawable.indicator_orange);
	    		break;
	    	case 3:
	    		indicator.setImageResource(R.drawable.indicator_red);
	    		break;
	    	default:
	    		break;
    	}
    }
    
    private void updateHeaderDates()
    {
        TextView headerDay1 = (TextView)findViewById(R.id.filter_header_dag1);
        TextView headerDay2 = (TextView)findViewById(R.id.filter_header_dag2);
        TextView headerDay3 = (TextView)findViewById(R.id.filter_header_dag3);
        TextView headerDay4 = (TextView)findViewById(R.id.filter_header_dag4);
        TextView headerDay5 = (TextView)findViewById(R.id.filter_header_dag5);
        
    	/*
    	 * Update the dates
    	 */
        Date startdate = null;
        
        // The first entry's start date is used only when the list holds exactly 18 entries;
        // otherwise the header starts at today.
        if(mVerwachtingen != null && mVerwachtingen.size() == 18)
        	startdate = mVerwachtingen.get(0).getstartDatum();
        else
        	startdate = new Date();
        
    	Calendar cal = Calendar.getInstance();
    	cal.setTime(startdate);
    	
    	// The calendar moves on one day between calls, so the five headers cover five consecutive
    	// days from the start date.
    	checkTodayDate(cal, headerDay1);
    	cal.add(Calendar.DATE, 1);
    	checkTodayDate(cal, headerDay2);
    	cal.add(Calendar.DATE, 1);
    	checkTodayDate(cal, headerDay3);
    	cal.add(Calendar.DATE, 1);
    	checkTodayDate(cal, headerDay4);
    	cal.add(Calendar.DATE, 1);
    	checkTodayDate(cal, headerDay5);
    }

    private void checkTodayDate(Calendar cal, TextView textview)
    {
    	Date today = new Date();
    	SimpleDateFormat df = new SimpleDateFormat("dd-MM", Locale.GERMANY);
    	// Days before today are hidden and disabled, today reads "nu" in bold, and later days show
    	// as dd-MM in the normal typeface.
    	if(AssistProvider.dateToInteger(cal.getTime()) < AssistProvider.dateToInteger(today))
    	{
    		textview.setText(df.format(cal.getTime()));
    		textview.setTypeface(Typeface.DEFAULT);
    		
			textview.setVisibility(View.GONE);
	    	textview.setEnabled(false);
    	}
    	else if(AssistProvider.dateToInteger(cal.getTime()) == AssistProvider.dateToInteger(today))
    	{
    		textview.setText("nu");
    		textview.setTypeface(Typeface.DEFAULT_BOLD);
    		
			textview.setVisibility(View.VISIBLE);
	    	textview.setEnabled(true);
    	}
    	else
    	{
    		textview.setText(df.format(cal.getTime()));
    		textview.setVisibility(View.VISIBLE);
    		textview.setTypeface(Typeface.DEFAULT);
    		textview.setEnabled(true);
    	}
    }
 }
