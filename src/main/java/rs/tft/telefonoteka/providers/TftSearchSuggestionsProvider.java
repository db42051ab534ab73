/*
 * Builds search suggestions for the system search UI. Text shorter than four characters gets only
 * the saved recent queries. Longer text is also sent to a remote company search, which reads the
 * current position and distance from the shared TftModel singleton. The resulting JSON companies
 * become a MatrixCursor that is appended after the recent queries in a MergeCursor.
 */
package rs.tft.telefonoteka.providers;

import android.app.SearchManager;
import android.content.SearchRecentSuggestionsProvider;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import rs.tft.telefonoteka.R;
import rs.tft.telefonoteka.dto.TftCompany;
import rs.tft.telefonoteka.model.TftModel;

public class TftSearchSuggestionsProvider extends SearchRecentSuggestionsProvider {
	public final static String AUTHORITY = "rs.tft.telefonoteka.providers.TftSearchSuggestionsProvider";
    /**
     * Combining both flags lets saved recent queries carry a second text line, and the same mode
     * value has to be used wherever recent queries are saved under this authority.
     */
    public final static int MODE = DATABASE_MODE_QUERIES | DATABASE_MODE_2LINES;

    public TftSearchSuggestionsProvider() {
        setupSuggestions(AUTHORITY, MODE);
    }
    
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    	// The typed text arrives as the first selection argument, and it is trimmed so that
    	// surrounding spaces don't count toward the length threshold below.
    	String httpParams = selectionArgs[0].trim();
    	
    	// Encode
    	try {
    		// Encoding comes before the length test, so the threshold counts encoded characters:
    		// "ab c" becomes "ab+c", length 4, and goes to the remote search. If encoding fails,
    		// the trimmed text is used as it is.
    		httpParams = URLEncoder.encode(httpParams, "UTF-8");
    	} catch (UnsupportedEncodingException unsupportedEncodingException) {
    		// TODO: Implement
    	}
    	
    	Cursor result;
    	// If the string has less than 4 characters,
    	// return "recent queries" suggestions
    	if (httpParams.length() < 4) {
    		// Short input skips the network entirely and returns only the recent-queries cursor.
    		result = super.query(uri, projection, selection, selectionArgs, sortOrder);
    	} else {
    		// Get the recent suggestions cursor
	    	Cursor recentSuggestions = super.query(uri, projection, selection, selectionArgs, sortOrder);
	    	
			// Create a new HttpClient
			HttpClient httpclient = new DefaultHttpClient();
			
			// Set location and area distance
			LatLng position = TftModel.getInstance().getCurrentPosition();
			// TftModel.initialize must have run before this point, since it sets the position (0,
			// 0 at start) and loads the distance (500 when none is stored).
			int area = TftModel.getInstance().getCurrentDistance();
			
			// Using the query method
			String apiMode = "0";
			
			// Prepare the URL for the request
			String url = "https://www.phonebook.example/apiclient/query/" + apiMode + "/" + httpParams + "/" + position.latitude + "/" + position.longitude + "/" + area + "/0/data.json";
			
			// Create a new HttpGet
			HttpGet httpGet = new HttpGet(url);
			
			// This stays empty on a non-200 status or on a network exception. In that case no
			// company rows are built and only recent suggestions are returned.
			String companiesJsonString = "";
			
			try {
			    HttpResponse response = httpclient.execute(httpGet);
			    
			    int statusCode = response.getStatusLine().getStatusCode();
				// If downloaded successfully
				if (statusCode == 200) {
					HttpEntity entity = response.getEntity();
					companiesJsonString = EntityUtils.toString(entity);
				}
				// Something went wrong
				else {
					Log.e(TftSearchSuggestionsProvider.class.toString(), "Failed to download file");
				}
			} catch (ClientProtocolException e) {
			    e.printStackTrace();
			} catch (IOException e) {
			    e.printStackTrace();
			}
	    	
	    	// The company cursor copies the recent cursor's choice of whether to include an icon
	    	// column, so both halves of the merge offer the same set of columns.
	    	boolean hasIcon = (recentSuggestions.getColumnIndex(SearchManager.SUGGEST_COLUMN_ICON_1) != -1);
	    	// Create a cursor for the companies found by the search
			MatrixCursor customCursor;
	    	// Initialize
			if (hasIcon) {
				String[] cols = new String[]{
						SearchManager.SUGGEST_COLUMN_FORMAT,
		                SearchManager.SUGGEST_COLUMN_ICON_1,
						SearchManager.SUGGEST_COLUMN_TEXT_1,
						SearchManager.SUGGEST_COLUMN_TEXT_2,
						SearchManager.SUGGEST_COLUMN_QUERY,
						BaseColumns._ID
		        };
				customCursor = new MatrixCursor(cols);
			} else {
				String[] cols = new String[]{
						SearchManager.SUGGEST_COLUMN_FORMAT,
						SearchManager.SUGGEST_COLUMN_TEXT_1,
						SearchManager.SUGGEST_COLUMN_TEXT_2,
						SearchManager.SUGGEST_COLUMN_QUERY,
						BaseColumns._ID
		        };
				customCursor = new MatrixCursor(cols);
			}
			// If parsing fails partway, rows already added are kept and the remaining companies
			// are dropped.
			if (!companiesJsonString.equals("")) {
				try {
					// Iterate companies JSON array
					JSONArray companiesJsonArray = new JSONArray(companiesJsonString);
					int arrayLen = companiesJsonArray.length();
					for (int i = 0; i < arrayLen; i++) {
						JSONObject companyJson = companiesJsonArray.getJSONObject(i);
						TftCompany currentCompany = new TftCompany(companyJson);
						
						//add company to cursor
						String street = currentCompany.getStreet();
						String houseNumber = currentCompany.getHouseNumber();
						String location = currentCompany.getLocation();
						
						String companyAddress = "";
						// An empty string marks a missing field. For example street "Main", no
						// number, location "Town" gives "Main, Town".
						if (!street.equals("")) {
							companyAddress += street;
							if (!houseNumber.equals("")) {
								companyAddress += " " + houseNumber;
							}
						}
						
						if (!location.equals("")) {
							companyAddress += (companyAddress.equals("") ? "" : ", ") + location;
						}
						
						// The full company JSON goes into the query column, so picking this
						// suggestion hands that JSON, rather than the typed text, to the search as
						// its query.
						if (hasIcon) {
							Object [] columnValues = new Object [] {
								null, // SUGGEST_COLUMN_FORMAT
								R.drawable.ic_launcher, // SUGGEST_COLUMN_ICON_1
								currentCompany.getName(), // SUGGEST_COLUMN_TEXT_1
								companyAddress, // SUGGEST_COLUMN_TEXT_2
								companyJson.toString(), // SUGGEST_COLUMN_QUERY
								null // _ID
							};
							customCursor.addRow(columnValues);
						} else {
							Object [] columnValues = new Object [] {
								null, // SUGGEST_COLUMN_FORMAT
								currentCompany.getName(), // SUGGEST_COLUMN_TEXT_1
								companyAddress, // SUGGEST_COLUMN_TEXT_2
								companyJson.toString(), // SUGGEST_COLUMN_QUERY
								null // _ID
							};
							customCursor.addRow(columnValues);
	    				}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Recent suggestions come first, then the companies found by the remote search.
			Cursor[] cursors = {recentSuggestions, customCursor};
	    	result = new MergeCursor(cursors);
    	}
        return result;
    }
}
