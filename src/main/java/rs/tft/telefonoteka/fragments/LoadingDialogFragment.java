/*
 * Builds a spinner-style ProgressDialog with the loading message each time the fragment creates
 * its dialog.
 */
package rs.tft.telefonoteka.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import rs.tft.telefonoteka.R;

/**
 * Indeterminate progress shown while a download runs; the download's task dismisses it.
 */
public class LoadingDialogFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setIndeterminate(true);
		dialog.setMessage(getString(R.string.dialog_loading));
		return dialog;
	}

	public boolean isShowing() {
		// getDialog() is null before the dialog is created and after it is torn down, so both
		// cases count as not showing.
		return getDialog() != null && getDialog().isShowing();
	}
}
