/*
 * Checks the result list and the company details screen after a text search for bakeries around a
 * fixed position. Details screens are reached by clicking a marker's info window. Each button's
 * effect is read from the intent the app starts next, from the views shown, or from the content
 * operations applied.
 */
package rs.tft.telefonoteka.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.widget.SearchView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import rs.tft.telefonoteka.AppTestCase;
import rs.tft.telefonoteka.R;
import rs.tft.telefonoteka.dto.TftCompany;
import rs.tft.telefonoteka.model.TftModel;

public class ResultsAndDetailsTest extends AppTestCase {
	private MapActivity map;

	@Before
	public void searchBakeriesInNoviSad() {
		map = Robolectric.buildActivity(MapActivity.class).setup().get();
		locate(45.2553, 19.8430);
		((SearchView) map.miSearch.getActionView()).setQuery("pekara", true);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private GoogleMap googleMap(MapActivity activity) {
		return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	private CompanyDetailsActivity details(String name) {
		// Only the marker with that title is clicked, so next() gets the details screen of that
		// company.
		for (Marker marker : googleMap(map).getMarkers())
			if (marker.getTitle().equals(name))
				map.onInfoWindowClick(marker);
		return next(CompanyDetailsActivity.class);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(android.app.Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	private static Intent click(CompanyDetailsActivity details, int button) {
		details.findViewById(button).performClick();
		// Returns the intent the click started, or null if it started none.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void resultsListShowsTheSameResults() {
		map.mMenu.performIdentifierAction(R.id.results_list, 0);
		SearchResultListActivity list = next(SearchResultListActivity.class);
		ListView rows = (ListView) list.findViewById(android.R.id.list);
		View first = rows.getAdapter().getView(0, null, rows);
		assertEquals("Pekara Žito", text(first, R.id.company_name));
		assertEquals("Bulevar oslobođenja 12, Novi Sad", text(first, R.id.company_address));
		// The distance appears as whole metres with an "m" suffix; its value depends on the
		// position, so only the form is checked.
		assertTrue(text(first, R.id.company_distance).matches("\\d+m"));
		// The first bakery's two activities appear as two child views, as on its details screen.
		assertEquals(2, ((android.view.ViewGroup) first.findViewById(R.id.ll_company_details)).getChildCount());

		rows.performItemClick(first, 1, 1);
		assertEquals("Pekara Kod Mileta", next(CompanyDetailsActivity.class).getTitle().toString());
		list.mMenu.performIdentifierAction(R.id.results_list, 0);
		// The results-list item on the list screen closes the list rather than opening another.
		assertTrue(list.isFinishing());
	}

	@Test
	public void detailsShowFieldsAndHideEmptyOnes() throws Exception {
		CompanyDetailsActivity full = details("Pekara Žito");
		assertEquals("Bulevar oslobođenja 12, Novi Sad", text(full, R.id.tv_c_details_address));
		assertEquals("021/456-780", text(full, R.id.tv_c_details_fax));
		assertEquals("07-20h", text(full, R.id.tv_c_details_worktime));
		assertEquals("pekara.zito", text(full, R.id.tv_c_details_skype));
		assertEquals(2, ((android.view.ViewGroup) full.findViewById(R.id.ll_c_details_activities)).getChildCount());
		ImageView logo = (ImageView) full.findViewById(R.id.iv_c_details_image);
		// The logo is fetched in the background, so the test waits until an image is set.
		waitFor(() -> logo.getDrawable() != null);

		CompanyDetailsActivity sparse = details("Pekara Kod Mileta");
		assertEquals(View.VISIBLE, sparse.findViewById(R.id.ll_c_details_phone).getVisibility());
		for (int row : new int[] { R.id.ll_c_details_fax, R.id.ll_c_details_worktime, R.id.ll_c_details_email, R.id.ll_c_details_skype, R.id.ll_c_details_links })
			assertEquals(View.GONE, sparse.findViewById(row).getVisibility());
		assertFalse(sparse.findViewById(R.id.btn_c_details_email).isEnabled());
		assertTrue(sparse.findViewById(R.id.btn_c_details_call).isEnabled());
	}

	@Test
	public void detailsActionsStartTheirIntents() {
		CompanyDetailsActivity details = details("Pekara Žito");
		// The dial URI holds only the digits of the phone number.
		assertEquals("tel:021456789", click(details, R.id.btn_c_details_call).getDataString());
		assertArrayEquals(new String[] { "info@zito.example" }, click(details, R.id.btn_c_details_email).getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("http://www.zito.example", click(details, R.id.btn_c_details_website).getDataString());
		assertEquals("http://facebook.com/pekarazito", click(details, R.id.btn_c_details_facebook).getDataString());
		assertEquals("https://twitter.com/pekarazito", click(details, R.id.btn_c_details_twitter).getDataString());

		// Each route button puts a directions address ending in its travel mode into the "url"
		// extra.
		assertTrue(click(details, R.id.btn_c_details_directions_walking).getStringExtra("url").endsWith("&mode=walking"));
		assertTrue(click(details, R.id.btn_c_details_directions_bicycling).getStringExtra("url").endsWith("&mode=bicycling"));
		details.findViewById(R.id.btn_c_details_directions_by_car).performClick();
		ShowDirectionsActivity directions = next(ShowDirectionsActivity.class);
		String url = directions.getIntent().getStringExtra("url");
		// The origin is the located position and the destination the company's; 19.8430 appears as
		// 19.843 because the double is printed without trailing zeros.
		assertTrue(url.contains("origin=45.2553,19.843&destination=45.2551,19.8421&mode=driving"));
		View page = ((android.view.ViewGroup) directions.findViewById(android.R.id.content)).getChildAt(0);
		// The directions screen's content is its WebView, which loaded exactly that address.
		assertEquals(url, shadowOf((android.webkit.WebView) page).getLastLoadedUrl());

		details.findViewById(R.id.btn_c_details_add_to_contacts).performClick();
		// Adding to contacts applies eight content provider operations under the contacts
		// authority and confirms with a toast.
		assertEquals(8, shadowOf(details.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY).size());
		assertEquals("Kartica je uspešno dodata u kontakte", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void showOnMapOpensOnlyThatCompany() {
		CompanyDetailsActivity details = details("Pekara Kod Mileta");
		TftCompany company = TftModel.getInstance().getSearchResults().get(1);
		// Collapsing the search first clears the results, so a single marker on the new map can
		// only come from the selected company.
		map.miSearch.collapseActionView();
		Intent intent = click(details, R.id.btn_c_details_show_on_map);
		// The model's selected company is the very object from the search results.
		assertSame(company, TftModel.getInstance().getSelectedCompany());
		// CLEAR_TOP brings back the map activity already below rather than placing another on top.
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

		MapActivity shown = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
		Marker marker = googleMap(shown).getMarkers().get(0);
		assertEquals(1, googleMap(shown).getMarkers().size());
		assertEquals("Pekara Kod Mileta", marker.getTitle());
		assertTrue(marker.isInfoWindowShown());
		// The only marker has its info window open and the camera centred on it.
		assertEquals(marker.getPosition(), googleMap(shown).getCameraPosition().target);
	}
}
