/*
 * Lets the user narrow the pollen forecast in one of two ways: by pollen type, picked from a
 * spinner, or by a place name typed into an edit box. A typed name is looked up through
 * DatasourceProvider; when it gives a non-zero place id, the name and id go as extras to
 * FilterPlaatsResultActivity. A spinner pick other than the first entry returns to
 * VerwachtingActivity with its position and name. setupUI wires every view outside the edit box,
 * recursively, so that touching it hides the soft keyboard and moves focus back to the parent
 * layout.
 */
package nl.valbenex.android;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;

import nl.valbenex.android.providers.DatasourceProvider;
import nl.valbenex.android.providers.KoppelData;
import nl.valbenex.android.providers.ValbeNexConfig;

public class FilterActivity extends SherlockFragmentActivity implements AdapterView.OnItemSelectedListener  {
	 
	private static final String LOG_TAG = "FilterActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_filter);
		
		Log.v(LOG_TAG, "onCreate");
		
		LinearLayout layout = (LinearLayout)findViewById(R.id.parentLayout);
		// The parent layout takes focus first so the edit box does not receive it on start and
		// open the keyboard as the screen appears.
		layout.requestFocus();
		
		/*
		 * Find all UI elements with the no keyboard property
		 * on touch we wander to the parent
		 * to prevent active edit boxes from activating the keyboard
		 */
		setupUI(layout);
		
		/*
		 * Show home (up) button in actionbar
		 */
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		
		/* 
		 * Fill spinner with data
		 */
		Spinner spinner = (Spinner) findViewById(R.id.spinner_filter);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.pollen_soorten, 
																			 android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setOnItemSelectedListener(this);
		spinner.setAdapter(adapter);

		
		/*
		 * onClick listener for clear edittext button
		 */
		Button buttonClear = (Button) findViewById(R.id.autotxt_filter_clear);
		
		buttonClear.setOnClickListener(clearEditTextButtonListener);

		/*
		 * onClick listener for filter text
		 */
		Button buttonFilter = (Button) findViewById(R.id.button_filter_city);
		buttonFilter.setOnClickListener(filterButtonListener);
		
	}
	
	/**
	 * Hides the keyboard for whichever view currently holds focus; it is called by the touch
	 * listener that setupUI installs.
	 */
	public void hideSoftKeyboard() {
	    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
	}

	
	/**
	 * Walks the view tree depth first from the given view, giving each view that is not an
	 * EditText a touch listener. The filter and clear buttons are skipped as children, so neither
	 * they nor anything inside them gets the listener, and their own clicks are left alone.
	 */
	public void setupUI(View view) {

	    if(!(view instanceof EditText)) {

	        view.setOnTouchListener(new View.OnTouchListener() {

	            public boolean onTouch(View v, MotionEvent event) {
	                hideSoftKeyboard();
	                // Moving focus to the parent layout takes it away from the edit box, so the
	                // box does not bring the keyboard back.
	                LinearLayout linlay = (LinearLayout)findViewById(R.id.parentLayout);
	        		linlay.requestFocus();
	                // Returning false leaves the touch unconsumed, so the touched view still
	                // handles it as it normally would.
	                return false;
	            }

	        });
	    }

	    //If a layout container, iterate over children and seed recursion.
	    if (view instanceof ViewGroup) {
	        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

	            View innerView = ((ViewGroup) view).getChildAt(i);
	            
	            if(innerView != findViewById(R.id.button_filter_city) && innerView != findViewById(R.id.autotxt_filter_clear))
	            	setupUI(innerView);

	        }
	    }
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
	
   @Override
   public boolean onOptionsItemSelected(MenuItem item)
   {
       boolean result = true;
       switch (item.getItemId()) 
       {
         case android.R.id.home:
       	 	Intent upIntent = new Intent(this, VerwachtingActivity.class);
       	 	// Dont create multiple instances at a time
       	 	upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
       	 	// Tells VerwachtingActivity which screen it was reached from.
       	 	upIntent.putExtra("NavigatedFrom", ValbeNexConfig.activityFilter);
       	 	startActivity(upIntent);
 	
           break;
         default:
           result = super.onOptionsItemSelected(item);
       }
       return result;
   }
	
   /* 
    * On click listener for filter text clear button
    */
   private View.OnClickListener clearEditTextButtonListener = new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
	    	EditText editTextFilter = (EditText) findViewById(R.id.autotxt_filter);
	    	editTextFilter.setText("");	    	  
	    }
	  };
	  
   /* 
    * On click listener for filter button
    */
   private View.OnClickListener filterButtonListener = new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
	    	EditText editTextFilter = (EditText) findViewById(R.id.autotxt_filter);
			DatasourceProvider ds = new DatasourceProvider(FilterActivity.this);
	    	// The text is looked up exactly as typed. A place id of 0 in the result is treated
	    	// below as no match.
	    	KoppelData koppelData = ds.getKoppelPlaatsId(editTextFilter.getText().toString());
	    	
	    	if(koppelData.getPlaatsId() != 0)
	    	{
	    		Log.i(LOG_TAG, koppelData.toString());
				
				/*
				 * Hide keyboard
				 */
				InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    			inputManager.hideSoftInputFromWindow(editTextFilter.getWindowToken(), 0);
				
	    		/*
				 * Start intent
				 */
				Intent intent = new Intent(FilterActivity.this, FilterPlaatsResultActivity.class);
				// FilterPlaatsResultActivity reads these two extras; it builds nothing if the id
				// is not positive or the name is null or empty.
				intent.putExtra("KoppelPlaatsNaam", koppelData.getPlaatsNaam());	    	
				intent.putExtra("KoppelPlaatsId", koppelData.getPlaatsId());	    	
				
				FilterActivity.this.startActivity(intent);
				
	    	}
	    	else
	    	{
	    		/*
    			 * Toast
    			 */
    			CharSequence plaatsonbekend = "Plaats niet gevonden";
    			// The application context is used so the toast does not depend on this activity's
    			// window.
    			Toast toast = Toast.makeText(getApplicationContext(), plaatsonbekend, Toast.LENGTH_LONG);
    			toast.show();	    		
	    	}
	    }
   };
	   
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
	    Log.i(LOG_TAG, (String) parent.getItemAtPosition(pos));
	    	    
	    // Position 0 is not acted on, so the selection a Spinner reports with its first item when
	    // it is first laid out does not leave this screen. Any later pick of another entry does
	    // navigate away.
	    if(pos != 0) 
	    {
	    	Intent intent = new Intent(this, VerwachtingActivity.class);
	    	// Dont create multiple instances at a time
	    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    	intent.putExtra("PollenSoortPosition", pos);	    	
	    	intent.putExtra("PollenSoortName", (String) parent.getItemAtPosition(pos));	    	
	    	
	    	startActivity(intent);
	    	// Finishing here keeps this screen from staying in the stack after the chosen pollen
	    	// type has been passed on.
	    	finish();
	    }
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
