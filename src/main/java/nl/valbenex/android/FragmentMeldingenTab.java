package nl.valbenex.android;

import android.os.Bundle;
import android.util.Log;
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

import nl.valbenex.android.providers.DatasourceProvider;
import nl.valbenex.android.providers.Melding;

/**
 * "Meldingen" tab: lists the stored meldingen from DatasourceProvider and opens a details dialog
 * for the tapped one.
 */
public class FragmentMeldingenTab extends SherlockFragment{
	
	private static final String LOG_TAG = "FragmentMeldingenTab";
	private VerwachtingActivity mParentActivity;
	private List<Melding> mMeldingen = null;
	private ViewGroup mViewGroup;
	
	//This variable is used to only show the MeldingDialog when no other dialog is being shown.
	public boolean mMeldingDialogShown = false;
     
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {          
    	 
     	View view = inflater.inflate(R.layout.tab_meldingen, container, false);
     	// The host must be a VerwachtingActivity. Its static meldingenTab field is then set to the
     	// most recently created instance of this tab.
     	mParentActivity = ((VerwachtingActivity)getActivity());
     	
     	//store this fragment in the parent
     	VerwachtingActivity.meldingenTab = this;
     	mViewGroup = (ViewGroup) view;
    	
     	loadMeldingenContent();	    	
    	        
        return view;
    }
    
    private void loadMeldingenContent()
    {
	 	//Create listview object
	 	ListView meldingenList = new ListView(mParentActivity);
	 	meldingenList.setDividerHeight(0);
	 	meldingenList.setScrollingCacheEnabled(false); //Cache disabled
	 	
	 	//Create reference to the datasource	
	 	DatasourceProvider datasource = new DatasourceProvider(mParentActivity);

	 	//Get all melding items from the data source	
	 	mMeldingen = datasource.getAllmeldingen();
	 	Log.i(LOG_TAG, "Aantal meldingen: " + Integer.toString(mMeldingen.size()));
	 	
	 	//Fill the melding list with the untouchable database items		
		String[] from = new String[] { "date", "month", "title", "description"};
		// from and to are paired by index, so "date" fills R.id.date and so on. The map keys below
		// must use exactly these names.
		int[] to = new int[] { R.id.date, R.id.month, R.id.title, R.id.description };
		List<HashMap<String, Object>> fillMaps = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map = new HashMap<String, Object>();

		for (int i = 0; i < mMeldingen.size(); i++){
			
			Melding melding = mMeldingen.get(i);
			// A fresh map per row, since SimpleAdapter keeps every map it gets.
			map = new HashMap<String, Object>();
			map.put("date", melding.getFormattedDate());
			map.put("month", melding.getFormattedMonth());
			// For example, a melding with id 7 is listed as "Melding 7".
			map.put("title", "Melding " + melding.getId());
			map.put("description", "Gemiddelde van klachten: " + melding.getAverage());
			fillMaps.add(map);
		}
		
		meldingenList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                   // The position indexes mMeldingen directly, which holds because fillMaps was
                   // built in the same order. After reloadMeldingen the field refers to the new
                   // list.
                   showMeldingDetailsDialog(mMeldingen.get(position));
            }
        });	
		
		SimpleAdapter adapter = new SimpleAdapter(mParentActivity, fillMaps, R.layout.melding_list_item, from, to);
		meldingenList.setAdapter(adapter);
		
		// Add ListView to the layout
		LinearLayout.LayoutParams meldingenListParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);		
		mViewGroup.addView(meldingenList, meldingenListParams);
    }
    
    public void reloadMeldingen()
    {
    	// loadMeldingenContent adds a new ListView on every call, so the old one is removed first
    	// or the lists would stack.
    	mViewGroup.removeAllViews();
    	loadMeldingenContent();
    }
    
    /**
     * Opens the add dialog only while mMeldingDialogShown is false; this method never sets the
     * flag itself.
     */
    public void showMeldingDialog() {
    	
    	//only show the melding dialog if there are no melding dialogs shown
    	if(!mMeldingDialogShown)
    	{
	        // Create an instance of the dialog fragment and show it
	        MeldingDialog newFragment = MeldingDialog.newInstance(R.string.melding_toevoegen);
	        newFragment.setParentActivity(mParentActivity, this);
	        newFragment.show(mParentActivity.getSupportFragmentManager(), "MeldingDialog");
    	}    		
    }
    
    private void showMeldingDetailsDialog(Melding mMelding)
    {
    		// Create an instance of the dialog fragment and show it
	        MeldingDetailsDialog newFragment = MeldingDetailsDialog.newInstance(R.string.melding_details);
	        newFragment.setParentActivity(mParentActivity, this);
	        newFragment.setMelding(mMelding);
	        newFragment.show(mParentActivity.getSupportFragmentManager(), "MeldingDetailsDialog");
    }
}
