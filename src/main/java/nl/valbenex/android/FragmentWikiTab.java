/*
 * Builds the "Wiki" tab: a ListView of header names from ValbeNexConfig, appended to the root of
 * the inflated tab_meldingen layout each time the fragment's view is created. Every row tap starts
 * WikiPageActivity with the tapped header's value as the "WikiHeaderValue" extra.
 */
package nl.valbenex.android;

import android.content.Intent;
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
 * "Wiki" tab: lists the wiki headers from ValbeNexConfig. Tapping a row opens WikiPageActivity
 * for that header.
 */
public class FragmentWikiTab extends SherlockFragment{
		
	private VerwachtingActivity mParentActivity;	
	private View mView;
	private List<NameValuePair> mWikiHeaders = null;
	
	public boolean mMeldingDialogShown = false;
     
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {          
    	 
     	View view = inflater.inflate(R.layout.tab_meldingen, container, false);
     	// The host must be a VerwachtingActivity or this cast throws.
     	mParentActivity = ((VerwachtingActivity)getActivity()); 	
     	mView = view;
     	
     	loadWikiContent();
    	        
        return view;
    }
    
    private void loadWikiContent()
    {
	 	//Create listview object
	 	ListView wikiHeaderList = new ListView(mParentActivity);
	 	wikiHeaderList.setDividerHeight(0);
	 	wikiHeaderList.setScrollingCacheEnabled(false); //Cache disabled
	 	
	 	//Get all wiki headers from the config	
	 	mWikiHeaders = ValbeNexConfig.getWikiHeaders();    
		  
	 	//Fill the list with the header names		
		String[] from = new String[] { "menu_item"};
		
		int[] to = new int[] { R.id.wiki_menu_item };
		List<HashMap<String, Object>> fillMaps = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map = new HashMap<String, Object>();

		// Each header yields a fresh map at the same index, so row position and header index
		// agree; one shared map would make all rows show the last name.
		for (int i = 0; i < mWikiHeaders.size(); i++){
			
			NameValuePair valuePair = mWikiHeaders.get(i);
			map = new HashMap<String, Object>();
			map.put("menu_item", valuePair.getName());
			fillMaps.add(map);
		}
		
		wikiHeaderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
            	Intent portIntent = new Intent(mParentActivity,WikiPageActivity.class);
                // Fetches the headers again instead of using mWikiHeaders, relying on the config
                // returning the same order as when the rows were filled.
                portIntent.putExtra("WikiHeaderValue", ValbeNexConfig.getWikiHeaders().get(position).getValue());
                startActivityForResult(portIntent, 0);
                // Replaces the default transition with a fade; it takes effect only when called
                // right after starting the activity.
                mParentActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });	
		
		// Binds each map's "menu_item" entry to R.id.wiki_menu_item in a wiki_list_item row.
		SimpleAdapter adapter = new SimpleAdapter(mParentActivity, fillMaps, R.layout.wiki_list_item, from, to);
		wikiHeaderList.setAdapter(adapter);
		
		// Add ListView to the layout
		LinearLayout.LayoutParams wikiHeaderListParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);		
		((ViewGroup) mView).addView(wikiHeaderList, wikiHeaderListParams);
    }
}
