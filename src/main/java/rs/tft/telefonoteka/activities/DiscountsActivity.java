/*
 * Shows a list of discounts downloaded as a JSON array each time the screen resumes. GetDiscounts
 * fetches the body on a background thread, then refills the shared discounts list in onPostExecute
 * and tells the adapter to redraw. Tapping a row opens a dialog with the discount's title and
 * description, and that dialog can open the company's details screen. The action bar dropdown
 * switches between the app's screens, with position 1 standing for this one.
 */
package rs.tft.telefonoteka.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.MenuItem;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import rs.tft.telefonoteka.R;
import rs.tft.telefonoteka.adapters.DiscountsAdapter;
import rs.tft.telefonoteka.dto.TftDiscount;

public class DiscountsActivity extends SherlockListActivity implements
		ActionBar.OnNavigationListener, AdapterView.OnItemClickListener {

	protected String[] mLocations;
	protected ArrayList<TftDiscount> discounts;
	DiscountsAdapter adapter;
	Typeface segoeUIRegular;
	Typeface segoeUIBold;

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

		// Both typefaces are loaded once here and passed to the adapter for drawing each row.
		segoeUIRegular = Typeface.createFromAsset(getAssets(),
				"fonts/SEGOEUI.TTF");
		segoeUIBold = Typeface.createFromAsset(getAssets(), "fonts/SEGOEUIB.TTF");

		// The adapter is built around this list object; GetDiscounts later clears and refills the
		// same object and calls notifyDataSetChanged, so this field must not be reassigned.
		discounts = new ArrayList<TftDiscount>();
		adapter = new DiscountsAdapter(this, R.layout.discount_item,
				discounts, segoeUIRegular, segoeUIBold);
		setListAdapter(adapter);
		
		getListView().setBackgroundColor(getResources().getColor(R.color.discounts_background));
		getListView().setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Marks this screen's dropdown entry; onNavigationItemSelected has no case 1, so nothing
		// starts.
		getSupportActionBar().setSelectedNavigationItem(1);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

		// get discounts
		new GetDiscounts().execute();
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
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		final TftDiscount discount = (TftDiscount) parent
				.getItemAtPosition(position);

		// setCancelable(false) makes the back key leave the dialog open, so it closes only through
		// one of its two buttons.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		// set dialog message
		alertDialogBuilder
				.setTitle(discount.getTitle())
				.setMessage(discount.getDescription()).setCancelable(false)
				.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// if this button is clicked, close the dialog
						dialog.cancel();
					}
				}).setNegativeButton(R.string.dialog_company_details, new DialogInterface.OnClickListener() {
	
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Passes the discount's company under the "company" key, the same key
						// FavoritesActivity fills, so the details screen reads one key from both
						// screens.
						Intent intent = new Intent(getApplicationContext(), CompanyDetailsActivity.class);
						intent.putExtra("company", discount.getCompany());
						startActivity(intent);
					}
			
				});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}
	
	public void showDescriptionDialog(String title, String description) {
		
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		// Positions follow the locations array: 0 map, 2 favorites, 3 contact, 4 about us, each
		// with CLEAR_TOP so an existing instance is reused and the activities above it are closed.
		switch (itemPosition) {
		case 0:
			Intent map = new Intent(this, MapActivity.class);
			// clear history on map
			map.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(map);
			break;
		case 2:
			Intent favorites = new Intent(this, FavoritesActivity.class);
			// clear history on favorites
			favorites.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(favorites);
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

		// Returns true for every position, including ones that start nothing.
		return true;
	}

	/**
	 * Downloads off the UI thread and returns the raw body, or null on any failure, to
	 * onPostExecute on the UI thread.
	 */
	protected class GetDiscounts extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			HttpClient client = new DefaultHttpClient();
			String uri = "http://www.phonebook-service.example/apiclient/akcije.json";
			HttpGet httpGet = new HttpGet(uri);

			try {
				HttpResponse response = client.execute(httpGet);
				StatusLine statusLine = response.getStatusLine();
				// A status other than 200 is logged and ends in return null, as do parse and I/O
				// errors.
				if (statusLine.getStatusCode() == 200) {
					HttpEntity entity = response.getEntity();
					return EntityUtils.toString(entity);

				} else
					Log.e(MapActivity.class.toString(),
							"Failed to download file");

			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String results) {
			try {
				// A null or empty body leaves both the list and the view unchanged.
				if (results != null && !results.equals("")) {
					JSONArray json = new JSONArray(results);
					int len = json.length();
					JSONObject discountJSON;
					TftDiscount discount;
					// The old items are cleared only after the body has parsed as an array, so an
					// empty or failed response keeps the current list. If one item throws part-way
					// through, the list is left holding the items read so far, and shows them.
					discounts.clear();
					// Builds one TftDiscount per element in array order; an array of 3 objects
					// gives 3 rows, the first from index 0.
					for (int i = 0; i < len; i++) {
						discountJSON = json.getJSONObject(i);
						discount = new TftDiscount(discountJSON);
						discounts.add(discount);
					}

					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Redraws even on failure so the view matches whatever the list holds after a
				// partial refill.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
}
