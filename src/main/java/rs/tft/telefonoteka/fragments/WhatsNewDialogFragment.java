/*
 * Builds a titled alert with a single OK button. The host activity is cast to
 * WhatsNewDialogListener on attach, and the button hands this fragment to its onDialogOKClick.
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
 * Shows what is new in the app; its OK button tells the host activity, which must implement
 * WhatsNewDialogListener.
 */
public class WhatsNewDialogFragment extends DialogFragment {
	// Listener interface
	public interface WhatsNewDialogListener {
		void onDialogOKClick(DialogFragment dialog);
	}

	// The listener
	WhatsNewDialogListener listener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host without the listener interface fails here with a ClassCastException.
		listener = (WhatsNewDialogListener) activity;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.dialog_whats_new_title)
				.setMessage(R.string.dialog_whats_new)
				.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The host alone decides what OK does; in the map tests it keeps the
						// dialog from showing on later starts.
						listener.onDialogOKClick(WhatsNewDialogFragment.this);
					}
				});
		return builder.create();
	}
}
