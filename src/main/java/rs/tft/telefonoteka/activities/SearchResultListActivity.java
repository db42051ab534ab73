/*
 * Lists the model's current search results and opens a company's details when an item is tapped.
 * It shares the search flow of its base class with MapActivity, but overrides the map hooks:
 * drawRadius does nothing, and displaySearchResults passes the model's list to the adapter and
 * refreshes it. The results toggle item finishes this screen.
 */
package rs.tft.telefonoteka.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.view.MenuItem;

import rs.tft.telefonoteka.R;
import rs.tft.telefonoteka.adapters.CompaniesAdapter;
import rs.tft.telefonoteka.dto.TftCompany;
import rs.tft.telefonoteka.model.TftModel;

public class SearchResultListActivity extends SearchBaseActivity implements
		AdapterView.OnItemClickListener {
	
	CompaniesAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_activity);
		// Seeds the base class's pending query with the model's current query, so the search shown
		// matches the map screen.
		tempSearchQuery = TftModel.getInstance().getCurrentQuery();
		adapter = new CompaniesAdapter(this,
				R.layout.company_item, TftModel.getInstance()
						.getSearchResults(), false);
		ListView list = (ListView) findViewById(android.R.id.list);
		list.setOnItemClickListener(this);
		list.setAdapter(adapter);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.results_list:
			// Finishing returns to the screen that started this one, which is the map when opened
			// from its toggle item.
			finish();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	protected void setUpOptionsMenu() {
		super.setUpOptionsMenu();
		if (miResultsList != null)
			miResultsList.setTitle(R.string.action_map);
	}

	@Override
	protected boolean clearSearchData(boolean toShowNewResults) {
		super.clearSearchData(toShowNewResults);
		// An abandoned search leaves nothing to list, so the screen closes. The result is false
		// here, while the map returns true.
		if (!toShowNewResults) {
			finish();
		}
		return false;
	}

	@Override
	protected void drawRadius(boolean clearBeforeDrawing) {
	}
	
	@Override
	protected void displaySearchResults() {
		adapter.setDataSource(TftModel.getInstance()
				.getSearchResults());
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

		// The adapter's items are TftCompany objects from the model's results.
		TftCompany company = (TftCompany) parent.getItemAtPosition(position);
		Intent intent = new Intent(getApplicationContext(),
				CompanyDetailsActivity.class);
		intent.putExtra("company", company);
		startActivity(intent);
	}

}
