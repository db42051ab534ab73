package rs.tft.telefonoteka.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;

import rs.tft.telefonoteka.R;

public class AboutUsActivity extends SherlockFragmentActivity implements ActionBar.OnNavigationListener {
	protected class GetAboutUsText extends AsyncTask<Void, Void, String> {

		/**
		 * Runs off the main thread and returns the raw JSON body, or null on a non-200 status or
		 * network error.
		 */
		protected String doInBackground(Void... params) {
			HttpClient httpClient = new DefaultHttpClient();
			String url = "http://www.catalog.example/apiclient/page/o_nama/data.json";
			HttpGet httpGet = new HttpGet(url);
			HttpResponse response;
			try {
				response = httpClient.execute(httpGet);
				StatusLine statusLine = response.getStatusLine();
				int statusCode = statusLine.getStatusCode();
				if (statusCode == HttpStatus.SC_OK) {
					HttpEntity entity = response.getEntity();
					return EntityUtils.toString(entity);
				} else {
					Log.e(MapActivity.class.toString(), "Failed to download file");
				}

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String results) {

			if (results != null) {
				try {
					setSupportProgressBarIndeterminateVisibility(false);
					// An empty body is skipped, so the text view keeps whatever it already shows.
					if (!results.equals("")) {
						JSONArray jArray = new JSONArray(results);

						// Take the first entry of the json array as the page text
						aboutUsText = new String(jArray.getString(0).getBytes("ISO-8859-1"), "UTF-8");
						// Unescapes "&amp;" first so Html.fromHtml sees real entities instead of
						// double-escaped ones.
						aboutUsText = aboutUsText.replace("&amp;", "&");
						tvAboutUs.setText(Html.fromHtml(aboutUsText));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				setSupportProgressBarIndeterminateVisibility(false);
			}
		}
	}

	private TextView tvAboutUs;
	private String aboutUsText;

	protected String[] mLocations;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.about_us_activity);
		
		setSupportProgressBarIndeterminateVisibility(false);
		
		tvAboutUs = (TextView) findViewById(R.id.tv_about_us_text);

		// After a rotation the text comes back from the saved bundle, so no new download is
		// started; if the earlier download never finished, the text is downloaded again.
		if (savedInstanceState != null && savedInstanceState.getString("aboutUsText") != null) {
			aboutUsText = savedInstanceState.getString("aboutUsText");
			tvAboutUs.setText(Html.fromHtml(aboutUsText));
		} else {
			setSupportProgressBarIndeterminateVisibility(true);
			new GetAboutUsText().execute();
		}

		mLocations = getResources().getStringArray(R.array.locations);

		// Specify a SpinnerAdapter to populate the dropdown list.
		ArrayAdapter<CharSequence> list = ArrayAdapter.createFromResource(getSupportActionBar().getThemedContext(), R.array.locations,
				R.layout.sherlock_spinner_item);
		list.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);

		// Set up the dropdown list navigation in the action bar.
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME);
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		// Set the adapter and context for the list navigation, as well as the
		// listener that will respond to user selection
		getSupportActionBar().setListNavigationCallbacks(list, this);
		// catch home button click
		ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setHomeButtonEnabled(true);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Index 4 is this screen's entry in the locations list; re-selecting it on every resume
		// keeps the dropdown from showing the previous screen's entry.
		getSupportActionBar().setSelectedNavigationItem(4);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("aboutUsText", aboutUsText);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal;
		switch (item.getItemId()) {
		case android.R.id.home:
			// This is called when the Home (Up) button is pressed
			// in the Action Bar.
			finish();
			retVal=true;
			break;
		default:
			retVal = super.onOptionsItemSelected(item);
			break;
		}
		return retVal;
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		Intent intent;
		switch (itemPosition) {
		case 0:
			intent = new Intent(this, MapActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		// Unlike the other entries, this one starts without FLAG_ACTIVITY_CLEAR_TOP, so repeated
		// selection can stack instances.
		case 1:
			intent = new Intent(getApplicationContext(), DiscountsActivity.class);
			startActivity(intent);
			break;
		case 2:
			intent = new Intent(this, FavoritesActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case 3:
			intent = new Intent(getApplicationContext(), ContactActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		// The navigation callback also fires when onResume selects index 4, so this case must do
		// nothing or it would loop.
		case 4:
			// Already on this screen
			break;
		}

		return true;
	}
	
}
