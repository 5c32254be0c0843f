/*
 * Builds the "Meer" tab as a ListView of header names from ValbeNexConfig, added under the
 * inflated layout's root when the fragment's view is created. A row tap is routed by position:
 * four positions open MeerActivity with that header's value as an extra, and the others open a web
 * link or an email chooser. MeerActivity picks its page by that value, so the config order, the
 * switch below and MeerActivity's cases must stay in step.
 */
package nl.valbenex.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nl.valbenex.android.providers.NameValuePair;
import nl.valbenex.android.providers.ValbeNexConfig;

/**
 * "Meer" tab: a list of menu headers from ValbeNexConfig, where each row position is tied to a
 * fixed action in the click handler below.
 */
public class FragmentMeerTab extends SherlockFragment{
		
	private VerwachtingActivity mParentActivity;	
	private View mView;
	private List<NameValuePair> mMeerHeaders = null;
	
	public boolean mMeldingDialogShown = false;
     
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {          
    	 
     	View view = inflater.inflate(R.layout.tab_meldingen, container, false);
     	// The cast requires the host to be a VerwachtingActivity; any other host throws
     	// ClassCastException here. It is kept because the list, adapter and intents below need a
     	// Context.
     	mParentActivity = ((VerwachtingActivity)getActivity()); 	
     	mView = view;
     	
     	// Runs on every onCreateView against the freshly inflated view, so a recreated tab gets
     	// one new list rather than a second list stacked on an old one.
     	loadMeerContent();
    	        
        return view;
    }
    
    private void loadMeerContent()
    {
	 	//Create listview object
	 	ListView meerHeaderList = new ListView(mParentActivity);
	 	meerHeaderList.setDividerHeight(0);
	 	meerHeaderList.setScrollingCacheEnabled(false); //Cache disabled
	 	
	 	//Get all meer headers from the config	
	 	mMeerHeaders = ValbeNexConfig.getMeerHeaders();    
		  
	 	//Fill the list with the header names		
		String[] from = new String[] { "menu_item"};
		
		int[] to = new int[] { R.id.meer_menu_item };
		List<HashMap<String, Object>> fillMaps = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map = new HashMap<String, Object>();

		// Row i of fillMaps comes from header i, so the click position later indexes the same
		// header in the config list.
		for (int i = 0; i < mMeerHeaders.size(); i++){
			
			NameValuePair valuePair = mMeerHeaders.get(i);
			// A new map per row is required: the list keeps references, so reusing one map would
			// make every row show the last name.
			map = new HashMap<String, Object>();
			map.put("menu_item", valuePair.getName());
			fillMaps.add(map);
		}
		
		meerHeaderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) 
            {
            	// Actions are chosen by row position, not by header, so the order of
            	// ValbeNexConfig.getMeerHeaders() must match these cases. A tap on a row past
            	// position 6 does nothing.
            	switch (position){
            	case 0:
            	case 1:
            	case 2:
            	case 6:
            		Intent portIntent = new Intent(mParentActivity,MeerActivity.class);
                    // Reads the config list again instead of mMeerHeaders, so it relies on
                    // getMeerHeaders keeping the order the rows were built in. MeerActivity reads
                    // this extra with getIntExtra and a default of -1, so only an int value
                    // selects a page.
                    portIntent.putExtra("MeerHeaderValue", ValbeNexConfig.getMeerHeaders().get(position).getValue());
                    startActivityForResult(portIntent, 0);
                    mParentActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    break;
                
                case 3:
                	String uri = "http://twitter.com/example_account";
            		Intent twitterIntent = new Intent(Intent.ACTION_VIEW);
            		twitterIntent.setData(Uri.parse(uri));
            		startActivity(twitterIntent);
            		break;
                
                case 4:
                	String uri2 = "http://www.facebook.com/example.page";
            		Intent facebookIntent = new Intent(Intent.ACTION_VIEW);
            		facebookIntent.setData(Uri.parse(uri2));
            		startActivity(facebookIntent);
            		break;
            	
                // ACTION_SEND wrapped in a chooser lets the user pick a mail app, with the address
                // and subject prefilled as extras.
                case 5:
                	Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                	emailIntent.setType("plain/text");
                	emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "info@feedback.example" } );
                	emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Vraag/feedback vanaf de ValbeNex");
                	mParentActivity.startActivity(Intent.createChooser(emailIntent, "Verstuur e-mail"));
                	break;
            	}
            }
        });	
		
		// SimpleAdapter copies each map's "menu_item" string into the R.id.meer_menu_item view of
		// a meer_list_item row.
		SimpleAdapter adapter = new SimpleAdapter(mParentActivity, fillMaps, R.layout.meer_list_item, from, to);
		meerHeaderList.setAdapter(adapter);
		
		// Add ListView to the layout
		LinearLayout.LayoutParams meerHeaderListParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);		
		((ViewGroup) mView).addView(meerHeaderList, meerHeaderListParams);
    }
}
