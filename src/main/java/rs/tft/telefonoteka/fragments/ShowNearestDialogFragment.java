/*
 * Builds a two-button alert whose buttons forward to the host activity, which is cast to
 * ShowNearestDialogListener when the fragment attaches. Both callbacks receive this fragment and
 * the isQuerySearch flag it was created with.
 */
package rs.tft.telefonoteka.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import rs.tft.telefonoteka.R;

/**
 * Tells that no company was found in the radius and offers the nearest one; the host activity,
 * which must implement ShowNearestDialogListener, gets the answer with the kind of search.
 */
public class ShowNearestDialogFragment extends DialogFragment {
	// Listener interface
	public interface ShowNearestDialogListener {
		void onDialogPositiveClick(DialogFragment dialog, boolean isQuerySearch);

		void onDialogNegativeClick(DialogFragment dialog, boolean isQuerySearch);
	}

	/**
	 * Handed back unchanged in both callbacks so the host can tell which kind of search came up
	 * empty; the no-argument constructor leaves it false.
	 */
	private boolean isQuerySearch;

	// The listener
	ShowNearestDialogListener listener;

	public ShowNearestDialogFragment() {
	}

	public ShowNearestDialogFragment(boolean isQuerySearch) {
		this.isQuerySearch = isQuerySearch;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host that does not implement the listener fails here with a ClassCastException, before
		// any button can be pressed.
		listener = (ShowNearestDialogListener) activity;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.dialog_no_results)
				.setPositiveButton(R.string.dialog_show_nearest, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// listener is set in onAttach, which runs before the dialog is created, so
						// it is present by the time a button is clicked.
						listener.onDialogPositiveClick(ShowNearestDialogFragment.this, isQuerySearch);
					}
				})
				.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						listener.onDialogNegativeClick(ShowNearestDialogFragment.this, isQuerySearch);
					}
				});
		return builder.create();
	}
}
