package nl.valbenex.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import nl.valbenex.android.providers.AssistProvider;
import nl.valbenex.android.providers.DatasourceProvider;
import nl.valbenex.android.providers.Melding;

/**
 * Read-only view of a stored Melding with a delete button. Only the title goes into the arguments
 * bundle. The Melding and both parent references are plain fields, so call setMelding and
 * setParentActivity before the dialog is shown. A dialog recreated with its activity (after a
 * rotation) gets its Melding back from the saved state and the parents from the new activity.
 */
public class MeldingDetailsDialog extends DialogFragment {
	private static final String LOG_TAG = "MeldingDetailsDialog";

	// Keep a reference to the activity which created this dialog
	private VerwachtingActivity mParentActivity;
	// Keep a reference to the fragment or "tab" which created this dialog
	private FragmentMeldingenTab mParentFragmentTab;
	// Keep the Melding around
	private Melding mMelding;

	// The different widgets, mostly text fields
	private TextView mResultTranen;
	private TextView mResultBranderigeOgen;
	private TextView mResultJeukendeNeus;
	private TextView mResultSlaapklachten;
	private TextView mResultNiezen;
	private TextView mResultBenauwdheid;
	private TextView mResultVerstopteNeus;
	private TextView mResultLoopneus;
	private TextView mTimeStamp;

	/**
	 * Create a new instance of MeldingDetailsDialog, providing "title" as an
	 * argument.
	 */

	public static MeldingDetailsDialog newInstance(int title) {

		// The title stored here is not read by this class; onCreateDialog builds its title from
		// the Melding id.
		MeldingDetailsDialog frag = new MeldingDetailsDialog();
		Bundle args = new Bundle();
		args.putInt("title", title);
		frag.setArguments(args);
		return frag;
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

	/**
	 * Set the Melding to show
	 * 
	 * @param mMelding
	 */
	public void setMelding(Melding mMelding) {
		// Keep a reference to the Melding
		this.mMelding = mMelding;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("melding", mMelding);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			mMelding = (Melding) savedInstanceState.getSerializable("melding");
			setParentActivity((VerwachtingActivity) getActivity(), VerwachtingActivity.meldingenTab);
		}

		// Without a Melding the dialog still opens, with an empty title.
		String title = "";
		// Set the title
		if (mMelding != null) {
			title = "Melding " + mMelding.getId();
		} else {
			Log.w(LOG_TAG, "Geen melding gezet om de titel te vullen");
		}

		// Build the dialog with standard title and positive/negative buttons
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(title)
		// Positive button, deletes the melding when clicked
		.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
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
		View view = inflater.inflate(R.layout.melding_details_dialog, null);
		builder.setView(view);

		// Get the timestamp text view
		mTimeStamp = (TextView) view.findViewById(R.id.lbl_details_timestamp);

		// Get all the result text views from the dialog
		mResultTranen = (TextView) view.findViewById(R.id.lbl_details_tranen_result);
		mResultBranderigeOgen = (TextView) view.findViewById(R.id.lbl_details_branderige_ogen_result);
		mResultJeukendeNeus = (TextView) view.findViewById(R.id.lbl_details_jeukende_neus_result);
		mResultSlaapklachten = (TextView) view.findViewById(R.id.lbl_details_slaapklachten_result);
		mResultNiezen = (TextView) view.findViewById(R.id.lbl_details_niezen_result);
		mResultBenauwdheid = (TextView) view.findViewById(R.id.lbl_details_benauwdheid_result);
		mResultVerstopteNeus = (TextView) view.findViewById(R.id.lbl_details_verstopte_neus_result);
		mResultLoopneus = (TextView) view.findViewById(R.id.lbl_details_loopneus_result);

		// Set the details for each complaint
		if (mMelding != null) {
			mTimeStamp.setText(AssistProvider.dateToString(mMelding.getDate()));
			changeWeightComplaintTextView(mResultTranen, mMelding.getTranen());
			changeWeightComplaintTextView(mResultBranderigeOgen, mMelding.getBranderigeOgen());
			changeWeightComplaintTextView(mResultJeukendeNeus, mMelding.getJeukendeNeus());
			changeWeightComplaintTextView(mResultSlaapklachten, mMelding.getSlaapKlachten());
			changeWeightComplaintTextView(mResultNiezen, mMelding.getNiezen());
			changeWeightComplaintTextView(mResultBenauwdheid, mMelding.getBenauwdheid());
			changeWeightComplaintTextView(mResultVerstopteNeus, mMelding.getVerstopteNeus());
			changeWeightComplaintTextView(mResultLoopneus, mMelding.getLoopneus());
		} else {
			Log.w(LOG_TAG, "Geen melding gezet om details te vullen");
		}

		return builder.create();
	}

	/**
	 * Executed if the delete button is clicked.
	 */
	public void doPositiveClick() {
		// Built from mParentActivity, so setParentActivity must be called first.
		DatasourceProvider dataSource = new DatasourceProvider(mParentActivity);

		// Delete the actual melding
		if (mMelding != null) {
			dataSource.deleteMelding(mMelding.getId());
		} else {
			Log.w(LOG_TAG, "Geen melding gezet om te verwijderen");
		}

		// Unlike MeldingDialog, there is no null check here, so setParentActivity must have been
		// given a non-null fragment. The list is reloaded even when nothing was deleted.
		mParentFragmentTab.reloadMeldingen();
	}

	/**
	 * Executed if cancel is clicked
	 */
	public void doNegativeClick() {

	}

	/**
	 * This method takes a given progress and sets the appropriate color and text for the given
	 * TextView
	 * 
	 * @param text
	 * @param progress
	 */
	private void changeWeightComplaintTextView(TextView text, int progress) {
		// Same mapping as in MeldingDialog. 0 to 3 give green, yellow, orange and red. Any other
		// stored value leaves the label's layout text and colour unchanged.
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
}
