/*
 * Drives the map screen with the device placed in Novi Sad. It covers text search, the no-result
 * dialog, results without positions, suggestions, categories, the radius editor, clearing a search
 * and the legal notice. Most steps submit input and then idle the main looper, so posted results
 * are applied before the markers, circles, model and saved preferences are checked.
 */
package rs.tft.telefonoteka.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SimpleCursorAdapter;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.widget.SearchView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import rs.tft.telefonoteka.AppTestCase;
import rs.tft.telefonoteka.R;
import rs.tft.telefonoteka.dto.TftCategory;
import rs.tft.telefonoteka.fragments.CategoriesDialogFragment;
import rs.tft.telefonoteka.model.TftModel;
import rs.tft.telefonoteka.providers.TftSearchSuggestionsProvider;

public class MapSearchTest extends AppTestCase {
	private ActivityController<MapActivity> controller;
	private MapActivity map;
	private GoogleMap googleMap;

	@Before
	public void openMapInNoviSad() {
		// setup() takes the activity through create, start and resume, so its menu items and map
		// fragment exist.
		controller = Robolectric.buildActivity(MapActivity.class).setup();
		map = controller.get();
		googleMap = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		// Searches below measure their radius from this point, as the circle-centre check shows.
		locate(45.2553, 19.8430);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private SearchView searchView() {
		return (SearchView) map.miSearch.getActionView();
	}

	private void search(String text) {
		// Passing true submits the query as the search key would; idle() then applies the results
		// posted to the main looper.
		searchView().setQuery(text, true);
		idle();
	}

	private void click(String fragmentTag, int button) {
		DialogFragment dialog = (DialogFragment) map.getSupportFragmentManager().findFragmentByTag(fragmentTag);
		((AlertDialog) dialog.getDialog()).getButton(button).performClick();
		idle();
	}

	private List<String> markers() {
		List<String> shown = new ArrayList<String>();
		for (Marker marker : googleMap.getMarkers())
			shown.add(marker.getTitle() + " | " + marker.getSnippet());
		return shown;
	}

	private Cursor suggestions(String typed) {
		// Queries the suggestions provider as a search view does, with the typed text as the only
		// selection argument.
		return map.getContentResolver().query(Uri.parse("content://" + TftSearchSuggestionsProvider.AUTHORITY + "/"
				+ SearchManager.SUGGEST_URI_PATH_QUERY), null, " ?", new String[] { typed }, null);
	}

	private List<String> rows(Cursor cursor) {
		List<String> rows = new ArrayList<String>();
		while (cursor.moveToNext())
			rows.add(cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)) + " | "
					+ cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_2)));
		cursor.close();
		return rows;
	}

	@Test
	public void whatsNewShowsUntilOk() {
		assertNotNull(map.getSupportFragmentManager().findFragmentByTag("WhatsNewFragment"));
		click("WhatsNewFragment", DialogInterface.BUTTON_POSITIVE);
		// OK turns the dialog off both in the model and in the saved preference, so a second map
		// activity does not show it.
		assertFalse(TftModel.getInstance().isShowUpdates());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(map).getBoolean("rs.tft.telefonoteka.preferences.showUpdates", true));

		MapActivity again = Robolectric.buildActivity(MapActivity.class).setup().get();
		assertNull(again.getSupportFragmentManager().findFragmentByTag("WhatsNewFragment"));
	}

	@Test
	public void textSearchPutsCompaniesInTheRadiusOnTheMap() {
		search("pekara");
		assertEquals(Arrays.asList("Pekara Žito | Bulevar oslobođenja 12, Novi Sad", "Pekara Kod Mileta | Zmaj Jovina 3, Novi Sad"), markers());
		// The circle is the default 500 m radius centred on the located position; only companies
		// inside it become markers.
		assertEquals(500, googleMap.getCircles().get(0).getRadius(), 0);
		assertEquals(45.2553, googleMap.getCircles().get(0).getCenter().latitude, 0);
		assertTrue(map.miResultsList.isVisible());
		assertFalse(map.loadingDialog.isShowing());
		// The submitted query is remembered, so typing "pek" suggests it back; such rows have no
		// second line, hence null.
		assertEquals(Arrays.asList("pekara | null"), rows(suggestions("pek")));
	}

	@Test
	public void noResultOffersTheNearestCompany() {
		search("futog");
		// No company inside the radius brings up the dialog; its positive button shows the nearest
		// company instead.
		click("ShowNearestCompanyFragment", DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("Pekara Futog | Carice Milice 4, Futog"), markers());

		search("nema takve firme");
		click("ShowNearestCompanyFragment", DialogInterface.BUTTON_NEGATIVE);
		// Cancel just closes the dialog; asking for the nearest company when none exists ends in
		// the no-results toast.
		assertFalse(map.showNearestDialog.getDialog() != null && map.showNearestDialog.getDialog().isShowing());
		search("nema takve firme");
		click("ShowNearestCompanyFragment", DialogInterface.BUTTON_POSITIVE);
		assertEquals(map.getString(R.string.toast_no_company_results), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void resultsWithoutPositionOpenTheList() {
		search("knjigovod");
		// These companies have no position, so nothing goes on the map and the result list opens
		// instead.
		assertTrue(markers().isEmpty());
		SearchResultListActivity list = next(SearchResultListActivity.class);
		AdapterView<?> rows = (AdapterView<?>) list.findViewById(android.R.id.list);
		assertEquals(2, rows.getAdapter().getCount());
		// The second company has no street, so its address is only the location.
		assertEquals("Novi Sad", ((TextView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.company_address)).getText().toString());
		list.miSearch.collapseActionView();
		assertTrue(list.isFinishing());
	}

	@Test
	public void suggestionsGiveRecentQueriesThenCompanies() {
		search("pekara");
		assertEquals(Arrays.asList("pekara | null"), rows(suggestions("pek")));
		// Text that matches no earlier query is answered with companies, each with its address as
		// the second line.
		assertEquals(Arrays.asList("Knjigovodstvo Računko | Kisačka 10, Novi Sad", "Knjigovođa Marković | Novi Sad"), rows(suggestions("knjigovod")));

		Cursor cursor = suggestions("pekara");
		searchView().setSuggestionsAdapter(new SimpleCursorAdapter(map, android.R.layout.simple_list_item_1, cursor,
				new String[] { SearchManager.SUGGEST_COLUMN_TEXT_1 }, new int[] { android.R.id.text1 }, 0));
		AdapterView.OnItemClickListener dropDown = ((AutoCompleteTextView) searchView().findViewById(R.id.abs__search_src_text)).getOnItemClickListener();
		// Row 1 of the cursor for "pekara" is a company. Choosing it sets the query to that
		// company's name in lower case and leaves only its marker. Row 0, the remembered query,
		// brings both bakeries back.
		dropDown.onItemClick(null, null, 1, 0);
		idle();
		assertEquals("pekara žito", TftModel.getInstance().getCurrentQuery());
		assertEquals(Arrays.asList("Pekara Žito | Bulevar oslobođenja 12, Novi Sad"), markers());

		dropDown.onItemClick(null, null, 0, 0);
		idle();
		assertEquals("pekara", TftModel.getInstance().getCurrentQuery());
		assertEquals(2, markers().size());
	}

	@Test
	public void categoriesLeadFromParentToChildToCompanies() {
		map.mMenu.performIdentifierAction(R.id.categories, 0);
		idle();
		// The open dialog keeps its list when the screen is rotated.
		map = controller.recreate().get();
		idle();
		CategoriesDialogFragment parents = (CategoriesDialogFragment) map.getSupportFragmentManager().findFragmentByTag("ParentCategoriesDialogFragment");
		AdapterView<?> list = ((AlertDialog) parents.getDialog()).getListView();
		// The title arrives with "&amp;" and is shown with a plain ampersand.
		assertEquals("Hrana & piće", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
		list.performItemClick(null, 0, 0);
		idle();

		CategoriesDialogFragment children = (CategoriesDialogFragment) map.getSupportFragmentManager().findFragmentByTag("ChildCategoriesDialogFragment");
		TftCategory bakeries = children.categories.get(0);
		assertEquals("Pekare", bakeries.getTitle());
		((AlertDialog) children.getDialog()).getListView().performItemClick(null, 0, 0);
		idle();
		assertEquals(2, markers().size());
		// Choosing a child category runs a category search, shows its two companies and puts the
		// category title in the action bar.
		assertEquals("Pekare", ((TextView) map.miCategories.getActionView()).getText().toString());
		assertTrue(TftModel.getInstance().isCurrentSearchMode(TftModel.CATEGORY_SEARCH_MODE));

		assertTrue(TftModel.getInstance().childCategoriesForParentLoaded(bakeries.getParent()));
		// The children are already loaded, so reopening the dialog must not create a loading
		// dialog; nulling the field first makes that visible.
		map.loadingDialog = null;
		map.mMenu.performIdentifierAction(R.id.categories, 0);
		idle();
		assertNull(map.loadingDialog);
	}

	private EditText openRadius() {
		map.mMenu.performIdentifierAction(R.id.distance, 0);
		idle();
		return (EditText) map.actionMode.getCustomView().findViewById(R.id.et_distance);
	}

	private void radiusDone() {
		// Pressing the platform's action mode close button ends the mode, which applies the
		// entered radius.
		map.findViewById(Resources.getSystem().getIdentifier("action_mode_close_button", "id", "android")).performClick();
		idle();
	}

	@Test
	public void radiusIsSetInStepsOfFiftyAndRerunsTheSearch() {
		EditText text = openRadius();
		SeekBar bar = (SeekBar) map.actionMode.getCustomView().findViewById(R.id.sb_distance);
		assertEquals("500", text.getText().toString());
		bar.setProgress(1225);
		// The bar snaps to steps of 50: 1225 shows 1200 and 1226 shows 1250, so a value exactly
		// halfway goes down.
		assertEquals("1200", text.getText().toString());
		bar.setProgress(1226);
		assertEquals("1250", text.getText().toString());
		text.setText("10001");
		// 10001 is refused and the field emptied, while 1010 is rounded to 1000 when the mode
		// closes.
		assertEquals("", text.getText().toString());
		text.setText("1010");
		radiusDone();
		assertEquals(1000, googleMap.getCircles().get(0).getRadius(), 0);

		search("apoteka");
		assertEquals(Arrays.asList("Apoteka Centar | Trg slobode 1, Novi Sad"), markers());
		openRadius().setText("3010");
		radiusDone();
		// With a search active, a new radius of 3010 is saved as 3000 and the search is rerun, now
		// finding two companies.
		assertEquals(3000, PreferenceManager.getDefaultSharedPreferences(map).getInt("rs.tft.telefonoteka.preferences.currentDistance", 0));
		assertEquals(3000, googleMap.getCircles().get(0).getRadius(), 0);
		assertEquals(2, markers().size());
	}

	@Test
	public void collapsingTheSearchClearsIt() {
		search("pekara");
		map.miSearch.collapseActionView();
		idle();
		assertTrue(markers().isEmpty());
		assertTrue(TftModel.getInstance().getSearchResults().isEmpty());
		// Collapsing the search view removes the markers, empties the model's results, returns to
		// no search mode and hides the results-list item.
		assertTrue(TftModel.getInstance().isCurrentSearchMode(TftModel.NO_SEARCH_MODE));
		assertFalse(map.miResultsList.isVisible());
	}

	@Test
	public void legalNoticeShowsTheMapLicence() {
		// The legal notice is the options item with id 0; the check looks only at how its message
		// begins.
		map.mMenu.performIdentifierAction(0, 0);
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Map stand-in"));
	}
}
