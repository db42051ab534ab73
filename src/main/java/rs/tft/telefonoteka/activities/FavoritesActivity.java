/*
 * Shows the user's favorite companies from the shared model and lets several be ticked and deleted
 * at once. Ticking a row's checkbox, or long-pressing the row, goes through processSelection.
 * processSelection stores the tick on the TftCompany itself, counts the ticked items and opens,
 * retitles or closes a contextual action bar. Its delete item removes ticked companies from the
 * model, and closing the bar unticks the rest. A plain tap opens the company's details, and the
 * dropdown switches between screens.
 */
package rs.tft.telefonoteka.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.List;

import rs.tft.telefonoteka.R;
import rs.tft.telefonoteka.adapters.CompaniesAdapter;
import rs.tft.telefonoteka.dto.TftCompany;
import rs.tft.telefonoteka.model.TftModel;

public class FavoritesActivity extends SherlockListActivity implements
        ActionBar.OnNavigationListener, AdapterView.OnItemClickListener,
        CompoundButton.OnCheckedChangeListener {

    protected String[] mLocations;
    CompaniesAdapter adapter;
    List<TftCompany> favorites;
    ActionMode actionMode;
    /**
     * Static, so it outlives this activity instance, for example when the activity is recreated;
     * onCreate and onResume read it to reopen the contextual bar.
     */
    private static boolean isInActionMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mLocations = getResources().getStringArray(R.array.locations);
        // Set up the dropdown list navigation in the action bar.
        ArrayAdapter<CharSequence> list = ArrayAdapter.createFromResource(
                getSupportActionBar().getThemedContext(),
                R.array.locations,
                R.layout.sherlock_spinner_item);
        list.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);

        getSupportActionBar().setDisplayOptions(
                ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME);
        getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        getSupportActionBar().setListNavigationCallbacks(list, this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // The rows are the model's favorites; the ticked state lives on these TftCompany objects,
        // not on the list view.
        favorites = TftModel.getInstance().getFavorites();
        adapter = new CompaniesAdapter(this, R.layout.company_favorite_item,
                favorites, true);
        setListAdapter(adapter);

        // Passing -1 changes no item and only recounts, reopening the bar if ticked items remain.
        if (isInActionMode) {
        	processSelection(-1, true);        	
        }
        
        getListView().setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        getListView().setLongClickable(true);
        // Long press ticks the row's checkbox; returning true consumes the press, so the
        // short-click handler does not also open the details screen.
        getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
            public boolean onItemLongClick(AdapterView<?> adapter, View view,
                    int position, long id) {
				CheckBox cb = (CheckBox) view.findViewById(R.id.company_checked);
				if (cb != null)
					cb.setChecked(true);
                return true;
            }
		});

        getListView().setOnItemClickListener(this);
    }

    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.favorites_action_mode_menu, menu);
            // Set when the bar opens and cleared only in onDestroyActionMode.
            isInActionMode = true;
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the bar that its menu did not change.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            boolean result = false;
            switch (item.getItemId()) {
            case R.id.delete:
                int len = favorites.size();
                TftCompany company;
                // Walks from the last index down, so if removing a favorite shrinks this list, the
                // entries not yet visited keep their positions.
                for (int i = len - 1; i > -1; i--) {
                    company = favorites.get(i);
                    if (company.isChecked()) {
                        TftModel.getInstance().removeFavorite(company.getId());
                    }
                }

                adapter.notifyDataSetChanged();

                // finish() runs onDestroyActionMode, which unticks the remaining items and resets
                // the mode state.
                mode.finish(); // Action picked, so close the CAB
                result = true;
                break;
            default:
                result = false;
                break;
            }
            return result;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            int len = favorites.size();
            TftCompany company;
            // Unticks every item so the next selection starts from zero.
            for (int i = 0; i < len; i++) {
                company = favorites.get(i);
                if (company.isChecked()) {
                    company.setChecked(false);
                }
            }
            adapter.notifyDataSetChanged();
            isInActionMode = false;
            // Cleared so the next processSelection with a ticked item starts a new bar instead of
            // using a finished one.
            actionMode = null;
        }
    };

    /**
     * Example: with three favorites, ticking row 1 gives a count of 1, which starts the bar titled
     * with 1. Unticking it gives 0, which finishes the bar.
     */
    private void processSelection(int pos, boolean checked) {
		if (pos > -1) {
			TftCompany company = favorites.get(pos);
			company.setChecked(checked);
		}
        
        int checkedNum = 0;
        int len = favorites.size();
        TftCompany company;
        for (int i = 0; i < len; i++) {
            company = favorites.get(i);
            if (company.isChecked())
            	checkedNum += 1;
        }

        if (checkedNum > 0) {
            if (actionMode == null) {
                actionMode = startActionMode(actionModeCallback);
            }
            actionMode.setTitle("Izabranih: " + checkedNum);
            // invalidate() asks the bar to run onPrepareActionMode again.
            actionMode.invalidate();
        } else if(actionMode != null){
            // With nothing ticked, finishing the bar runs onDestroyActionMode; when no bar is
            // open, nothing happens.
            actionMode.finish();
        }
	}

	@Override
    protected void onResume() {
        super.onResume();
        getSupportActionBar().setSelectedNavigationItem(2);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            // Recounts after the redraw so the bar title matches the ticked items after returning
            // to the screen.
            if (isInActionMode) {
            	processSelection(-1, true);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
        case android.R.id.home:
            this.finish();
            return true;

        default:
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Maps the checkbox back to its row; -1 means the view is not in the list, and the change
        // is ignored.
        int pos = getListView().getPositionForView(buttonView);
        if (pos != -1) {
            processSelection(pos, isChecked);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        TftCompany company = (TftCompany) parent.getItemAtPosition(position);
        Intent intent = new Intent(getApplicationContext(),
                CompanyDetailsActivity.class);
        // Sends the whole company object under the "company" key that CompanyDetailsActivity
        // reads.
        intent.putExtra("company", company);
        startActivity(intent);
    }
    
    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        // Positions follow the locations array: 0 map, 1 discounts, 3 contact, 4 about us.
        // Discounts is started without CLEAR_TOP, and position 2, this screen, starts nothing.
        switch (itemPosition) {
        case 0:
            Intent map = new Intent(this, MapActivity.class);
            // clear history on map
            map.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(map);
            break;
        case 1:
            Intent intent = new Intent(getApplicationContext(),
                    DiscountsActivity.class);
            startActivity(intent);
            break;
        case 3:
            Intent contact = new Intent(getApplicationContext(),
                    ContactActivity.class);
            // clear history on contact
            contact.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(contact);
            break;
		case 4:
			Intent aboutUs = new Intent(this, AboutUsActivity.class);
			// clear history on about us
			aboutUs.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(aboutUs);
			break;
        default:
            break;
        }

        return true;
    }
    
}
