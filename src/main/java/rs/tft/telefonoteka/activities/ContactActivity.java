/*
 * Runs a contact form screen: three fields (name, email, message) are checked when each loses
 * focus and again together when the send button is pressed. A valid form shows the action bar
 * progress spinner and starts SendEmail. SendEmail posts the trimmed values as a form on a
 * background thread and hands the response body back to the UI thread. There the spinner is hidden
 * and a toast reports success or failure. The action bar's list navigation moves between the app's
 * screens, with position 3 standing for this one.
 */
package rs.tft.telefonoteka.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import rs.tft.telefonoteka.R;

public class ContactActivity extends SherlockFragmentActivity implements
		View.OnClickListener, ActionBar.OnNavigationListener {

	protected String[] mLocations;
	EditText etName;
	EditText etEmail;
	EditText etMessage;
	Button btnSend;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, which Android enforces by
		// throwing if the order is reversed; this enables the spinner toggled around the send.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.contact_activity);

		etName = (EditText) findViewById(R.id.et_contact_name);
		// Checks only when focus leaves the field, setting or clearing an inline error; the trim
		// makes a field of only spaces count as empty, the same rule formIsValid applies.
		etName.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					if (etName.getText().toString().trim().equals("")) {
						etName.setError("Ovo polje je obavezno");
					} else {
						etName.setError(null);
					}
				}
			}
		});

		etEmail = (EditText) findViewById(R.id.et_contact_email);
		etEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					if (!Patterns.EMAIL_ADDRESS
							.matcher(etEmail.getText().toString().trim())
							.matches()) {
						etEmail.setError("Morate uneti validnu email adresu");
					} else {
						etEmail.setError(null);
					}
				}
			}
		});

		etMessage = (EditText) findViewById(R.id.et_contact_message);
		etMessage.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					if (etMessage.getText().toString().trim().equals("")) {
						etMessage.setError("Ovo polje je obavezno");
					} else {
						etMessage.setError(null);
					}
				}
			}
		});

		btnSend = (Button) findViewById(R.id.btn_contact_send);
		btnSend.setOnClickListener(this);

		// Starts with the spinner hidden; it is shown only while a send is in flight.
		setSupportProgressBarIndeterminateVisibility(false);

		mLocations = getResources().getStringArray(R.array.locations);
		// Set up the dropdown list navigation in the action bar.
		ArrayAdapter<CharSequence> list = ArrayAdapter.createFromResource(
				getSupportActionBar().getThemedContext(),
				R.array.locations,
				R.layout.sherlock_spinner_item);
		list.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);

		getSupportActionBar().setDisplayOptions(
				ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME);
		getSupportActionBar().setNavigationMode(
				ActionBar.NAVIGATION_MODE_LIST);
		getSupportActionBar().setListNavigationCallbacks(list, this);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Marks this screen's entry in the dropdown; onNavigationItemSelected has no case for 3,
		// so selecting it starts nothing.
		getSupportActionBar().setSelectedNavigationItem(3);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_contact_send:
			// An invalid form only gets a toast here; inline errors appear only on fields that
			// have lost focus.
			if (formIsValid()) {
				setSupportProgressBarIndeterminateVisibility(true);
				// The order matters: doInBackground reads name, email and message from positions
				// 0, 1 and 2.
				new SendEmail().execute(new String[] {
						etName.getText().toString().trim(),
						etEmail.getText().toString().trim(),
						etMessage.getText().toString().trim() });
			} else {
				Toast.makeText(getApplicationContext(),
						"Morate popuniti formu za slanje!", Toast.LENGTH_LONG)
						.show();
			}
			break;
		default:
			break;
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up closes this activity rather than starting a parent screen.
			this.finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		// Positions follow the locations array: 0 map, 1 discounts, 2 favorites, 4 about us. All
		// but discounts add CLEAR_TOP, which reuses an existing instance of the target and closes
		// the activities above it.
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
		case 2:
			Intent favorites = new Intent(this, FavoritesActivity.class);
			// clear history on favorites
			favorites.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(favorites);
			break;
		case 4:
			Intent aboutUs = new Intent(getApplicationContext(),
					AboutUsActivity.class);
			// clear history on about us
			aboutUs.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(aboutUs);
			break;
		default:
			break;
		}

		// Reports the event as handled for every position, including ones that start nothing.
		return true;
	}

	/**
	 * Applies all three rules at once, so fields the user never focused are checked too; && stops
	 * at the first failing rule.
	 */
	private boolean formIsValid() {
		return !etName.getText().toString().trim().equals("")
				&& Patterns.EMAIL_ADDRESS
						.matcher(etEmail.getText().toString().trim()).matches()
				&& !etMessage.getText().toString().trim().equals("");
	}

	/**
	 * The network call runs off the UI thread; the returned string, or null, reaches onPostExecute
	 * on the UI thread, where the toasts are shown.
	 */
	protected class SendEmail extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			HttpClient client = new DefaultHttpClient();
			String uri = "http://www.phonebook-service.example/kontakt";
			HttpPost httppost = new HttpPost(uri);

			try {

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						4);

				nameValuePairs.add(new BasicNameValuePair("name", params[0]));
				nameValuePairs.add(new BasicNameValuePair("email", params[1]));
				nameValuePairs
						.add(new BasicNameValuePair("message", params[2]));
				nameValuePairs
						.add(new BasicNameValuePair("action", "sendmail"));

				// Sends the four pairs as a form-encoded body; "action" is fixed, the other three
				// come from the form.
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = client.execute(httppost);

				StatusLine statusLine = response.getStatusLine();
				// A status other than 200 is logged and falls through to return null, as do
				// protocol and I/O errors, so the caller sees every failure as null.
				if (statusLine.getStatusCode() == 200) {
					HttpEntity entity = response.getEntity();
					return EntityUtils.toString(entity);

				} else
					Log.e(MapActivity.class.toString(),
							"Failed to download file");

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String results) {
			// On null only the spinner is hidden; no toast tells the user the send failed.
			if (results != null) {
				try {
					setSupportProgressBarIndeterminateVisibility(false);
					// A 200 response with an empty body hides the spinner and shows nothing.
					if (!results.equals("")) {
						JSONObject json = new JSONObject(results);
						// Only a "status" value of exactly "Success" counts as sent. A missing key
						// or non-JSON body throws, is caught below and shows the error message.
						if (json.get("status").equals("Success")) {
							Toast.makeText(getApplicationContext(),
									"Email je uspe\u0161no poslat", Toast.LENGTH_LONG)
									.show();
						} else {
							Toast.makeText(
									getApplicationContext(),
									"Do\u0161lo je do gre\u0161ke pri slanju emaila. Poku\u0161ajte ponovo kasnije.",
									Toast.LENGTH_LONG).show();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(),
							"Do\u0161lo je do gre\u0161ke pri slanju emaila. Poku\u0161ajte ponovo kasnije.",
							Toast.LENGTH_LONG).show();
				}
			} else {
				setSupportProgressBarIndeterminateVisibility(false);
			}
		}
	}

}
