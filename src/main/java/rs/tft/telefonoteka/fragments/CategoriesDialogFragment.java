package rs.tft.telefonoteka.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

import rs.tft.telefonoteka.R;
import rs.tft.telefonoteka.adapters.CategoriesAdapter;
import rs.tft.telefonoteka.dto.TftCategory;

/**
 * Dialog listing the given categories; tapping one passes it to the host activity, which must
 * implement CategoriesDialogListener.
 */
public class CategoriesDialogFragment extends DialogFragment {
	// Listener interface
    public interface CategoriesDialogListener {
        void onItemSelectedListener(DialogFragment dialog, TftCategory item);
    }

    /**
     * Must be set before the dialog is created; the adapter and the click handler both read this
     * list. It is saved with the dialog, so a recreated dialog gets it back.
     */
    public List<TftCategory> categories;
    private CategoriesAdapter adapter;
    
	// The listener
    CategoriesDialogListener listener;
    
    /**
     * Attaching to an activity that does not implement the listener fails here with a clearer
     * ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// Verify listener
        try {
            // Instantiate the CategoriesDialogListener so we can send events to the host
            listener = (CategoriesDialogListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString() + " must implement CategoriesDialogListener");
        }
	}
    
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if (savedInstanceState != null)
			categories = savedInstanceState.getParcelableArrayList("categories");
		// Initialize adapter
		adapter = new CategoriesAdapter(getActivity(), R.layout.category_item, categories);
		// Use the Builder class for convenient dialog construction
	    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    builder.setTitle(R.string.dialog_category_select)
	           .setAdapter(adapter, 
    			   new DialogInterface.OnClickListener() {
		    		   
		               @Override
		               public void onClick(DialogInterface dialog, int which) {
		    		       // The click position indexes the same list the adapter shows, so the
		    		       // list must not change while the dialog is open.
		    		       TftCategory category = categories.get(which);

		    		       // Send the item selected event
		    		       listener.onItemSelectedListener(CategoriesDialogFragment.this, category);
		               }
		        });

	    // Create the AlertDialog object and return it
	    return builder.create();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelableArrayList("categories", new ArrayList<TftCategory>(categories));
	}
}
