package nl.valbenex.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Date;

import nl.valbenex.android.providers.DatasourceProvider;
import nl.valbenex.android.providers.Melding;

/**
 * Dialog for adding a Melding. It holds one seekbar and one result label per complaint. Call
 * setParentActivity before the add button is used, because the DatasourceProvider is built from
 * the activity.
 */
public class MeldingDialog extends DialogFragment implements SeekBar.OnSeekBarChangeListener {
	private static final String LOG_TAG = "MeldingDialog";

	// Keep a reference to the activity which created this dialog
	private VerwachtingActivity mParentActivity;
	// Keep a reference to the fragment or "tab" which created this dialog
	private FragmentMeldingenTab mParentFragmentTab;

	// The different widgets, mostly seekbars
	private SeekBar mSeekbarTranen;
	private SeekBar mSeekbarBranderigeOgen;
	private SeekBar mSeekbarJeukendeNeus;
	private SeekBar mSeekbarSlaapklachten;
	private SeekBar mSeekbarNiezen;
	private SeekBar mSeekbarBenauwdheid;
	private SeekBar mSeekbarVerstopteNeus;
	private SeekBar mSeekbarLoopneus;

	// The different widgets, mostly text fields
	private TextView mResultTranen;
	private TextView mResultBranderigeOgen;
	private TextView mResultJeukendeNeus;
	private TextView mResultSlaapklachten;
	private TextView mResultNiezen;
	private TextView mResultBenauwdheid;
	private TextView mResultVerstopteNeus;
	private TextView mResultLoopneus;

	/**
	 * Create a new instance of MeldingDialog, providing "title" as an
	 * argument.
	 */

	public static MeldingDialog newInstance(int title) {

		MeldingDialog frag = new MeldingDialog();
		Bundle args = new Bundle();
		args.putInt("title", title);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The title is read from the arguments bundle, so the dialog must be created through
		// newInstance; otherwise getArguments() is null.
		int title = getArguments().getInt("title");
		// A dialog recreated with its activity (after a rotation) takes the new activity and tab
		if (savedInstanceState != null) {
			setParentActivity((VerwachtingActivity) getActivity(), VerwachtingActivity.meldingenTab);
		}

		// Build the dialog with standard title and positive/negative buttons
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(title)
		// Positive button, adds the melding when clicked
		.setPositiveButton(R.string.add, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				doPositiveClick();
			}
		})
		// Negative button, shows text "Cancel" and when clicked the onclickListener is called
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				doNegativeClick();
			}
		});

		// Get the LayoutInflater
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// Pass null as the parent view because its going in the dialog layout
		View view = inflater.inflate(R.layout.melding_dialog, null);
		builder.setView(view);

		// Get all seekbars
		mSeekbarTranen = (SeekBar) view.findViewById(R.id.sb_tranen);
		mSeekbarBranderigeOgen = (SeekBar) view.findViewById(R.id.sb_branderige_ogen);
		mSeekbarJeukendeNeus = (SeekBar) view.findViewById(R.id.sb_jeukende_neus);
		mSeekbarSlaapklachten = (SeekBar) view.findViewById(R.id.sb_slaapklachten);
		mSeekbarNiezen = (SeekBar) view.findViewById(R.id.sb_niezen);
		mSeekbarBenauwdheid = (SeekBar) view.findViewById(R.id.sb_benauwdheid);
		mSeekbarVerstopteNeus = (SeekBar) view.findViewById(R.id.sb_verstopte_neus);
		mSeekbarLoopneus = (SeekBar) view.findViewById(R.id.sb_loopneus);

		// Get all the result text views from the dialog
		mResultTranen = (TextView) view.findViewById(R.id.lbl_tranen_result);
		mResultBranderigeOgen = (TextView) view.findViewById(R.id.lbl_branderige_ogen_result);
		mResultJeukendeNeus = (TextView) view.findViewById(R.id.lbl_jeukende_neus_result);
		mResultSlaapklachten = (TextView) view.findViewById(R.id.lbl_slaapklachten_result);
		mResultNiezen = (TextView) view.findViewById(R.id.lbl_niezen_result);
		mResultBenauwdheid = (TextView) view.findViewById(R.id.lbl_benauwdheid_result);
		mResultVerstopteNeus = (TextView) view.findViewById(R.id.lbl_verstopte_neus_result);
		mResultLoopneus = (TextView) view.findViewById(R.id.lbl_loopneus_result);

		// Set listeners for the seekbars
		mSeekbarTranen.setOnSeekBarChangeListener(this);
		mSeekbarBranderigeOgen.setOnSeekBarChangeListener(this);
		mSeekbarJeukendeNeus.setOnSeekBarChangeListener(this);
		mSeekbarSlaapklachten.setOnSeekBarChangeListener(this);
		mSeekbarNiezen.setOnSeekBarChangeListener(this);
		mSeekbarBenauwdheid.setOnSeekBarChangeListener(this);
		mSeekbarVerstopteNeus.setOnSeekBarChangeListener(this);
		mSeekbarLoopneus.setOnSeekBarChangeListener(this);

		return builder.create();
	}

	/**
	 * Executed if the add button is clicked.
	 */
	public void doPositiveClick() {
		Log.i(LOG_TAG, "Positieve klik!");

		// Create the melding object from the ui elements
		Date date = new Date();
		// The argument order must match the Melding constructor, and the details dialog reads the
		// same eight complaints back in this order. All eight are ints, so swapping two still
		// compiles but stores each value under the wrong complaint.
		Melding melding = new Melding(date, mSeekbarTranen.getProgress(), mSeekbarBranderigeOgen.getProgress(),
				mSeekbarJeukendeNeus.getProgress(), mSeekbarSlaapklachten.getProgress(), mSeekbarNiezen
						.getProgress(), mSeekbarBenauwdheid.getProgress(), mSeekbarVerstopteNeus.getProgress(),
				mSeekbarLoopneus.getProgress());

		// Insert melding into database
		DatasourceProvider dataSource = new DatasourceProvider(mParentActivity);
		dataSource.addMelding(melding);

		// Update the reference to the show status of the dialog
		if (this.mParentFragmentTab != null) {
			// Only the two button handlers clear this flag. The tab uses it to know the dialog is
			// no longer on screen.
			this.mParentFragmentTab.mMeldingDialogShown = false;
			// Reload the list of meldingen
			mParentFragmentTab.reloadMeldingen();
		}

	}

	/**
	 * Executed if cancel is clicked
	 */
	public void doNegativeClick() {
		Log.i(LOG_TAG, "Negatieve klik!");

		// Update the reference to the show status of the dialog
		if (this.mParentFragmentTab != null) {
			this.mParentFragmentTab.mMeldingDialogShown = false;
		}
	}

	/**
	 * Set a reference to the parent activity
	 * 
	 * @param activity
	 * @param fragment
	 */
	public void setParentActivity(VerwachtingActivity activity, FragmentMeldingenTab fragment) {
		this.mParentActivity = activity;
		this.mParentFragmentTab = fragment;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		Log.i(LOG_TAG, "onProgressChanged");

		// One listener serves all eight seekbars, so the bar is found by its view id. A seekbar id
		// not listed here falls to default and updates no label. fromUser is ignored, so changes
		// made in code also update the labels.
		switch (seekBar.getId()) {
		case R.id.sb_tranen:
			changeWeightComplaintTextView(mResultTranen, progress);
			break;
		case R.id.sb_branderige_ogen:
			changeWeightComplaintTextView(mResultBranderigeOgen, progress);
			break;
		case R.id.sb_jeukende_neus:
			changeWeightComplaintTextView(mResultJeukendeNeus, progress);
			break;
		case R.id.sb_slaapklachten:
			changeWeightComplaintTextView(mResultSlaapklachten, progress);
			break;
		case R.id.sb_niezen:
			changeWeightComplaintTextView(mResultNiezen, progress);
			break;
		case R.id.sb_benauwdheid:
			changeWeightComplaintTextView(mResultBenauwdheid, progress);
			break;
		case R.id.sb_verstopte_neus:
			changeWeightComplaintTextView(mResultVerstopteNeus, progress);
			break;
		case R.id.sb_loopneus:
			changeWeightComplaintTextView(mResultLoopneus, progress);
			break;
		default:
			break;
		}
	}

	/**
	 * This method takes a given progress and sets the appropriate color and text for the given
	 * TextView
	 * 
	 * @param text
	 * @param progress
	 */
	private void changeWeightComplaintTextView(TextView text, int progress) {
		// Keep this mapping in step with the copy in MeldingDetailsDialog. Values 0 to 3 map to
		// green, yellow, orange and red. Any other value leaves the label as it was.
		switch (progress) {
		case 0:
			text.setTextColor(getResources().getColor(R.color.melding_groen));
			text.setText(R.string.weight_none);
			break;
		case 1:
			text.setTextColor(getResources().getColor(R.color.melding_geel));
			text.setText(R.string.weight_little);
			break;
		case 2:
			text.setTextColor(getResources().getColor(R.color.melding_oranje));
			text.setText(R.string.weight_quite);
			break;
		case 3:
			text.setTextColor(getResources().getColor(R.color.melding_rood));
			text.setText(R.string.weight_alot);
			break;
		default:
			break;
		}
	}

	/**
	 * These are required by SeekBar.OnSeekBarChangeListener; only progress changes matter here.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

}
