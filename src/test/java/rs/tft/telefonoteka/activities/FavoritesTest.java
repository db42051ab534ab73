/*
 * Checks favourites end to end: toggling on the details screen, persistence across a fresh model,
 * duplicate and missing ids, and deleting checked rows from the favourites list through its action
 * mode.
 */
package rs.tft.telefonoteka.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import rs.tft.telefonoteka.AppTestCase;
import rs.tft.telefonoteka.R;
import rs.tft.telefonoteka.dto.TftCompany;
import rs.tft.telefonoteka.model.TftModel;

public class FavoritesTest extends AppTestCase {
	/**
	 * Builds a company whose id also appears in its name and house number, with a fixed position
	 * and one activity; id "7" gives the name "Firma 7".
	 */
	private static TftCompany company(String id) throws Exception {
		return new TftCompany(new JSONObject("{\"id\":\"" + id + "\",\"name\":\"Firma " + id + "\",\"street\":\"Dunavska\",\"house_number\":\""
				+ id + "\",\"location\":\"Novi Sad\",\"latitude\":45.25,\"longitude\":19.84,\"activities\":[{\"title\":\"Pekara\",\"icon\":\"\"}]}"));
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void starTogglesAFavoriteThatSurvivesARestart() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompanyDetailsActivity.class).putExtra("company", company("7"));
		CompanyDetailsActivity details = Robolectric.buildActivity(CompanyDetailsActivity.class, intent).setup().get();
		// Runs the options item with id 0 on the details screen; the assertions below show that it
		// adds the company as a favourite.
		details.getWindow().performPanelIdentifierAction(android.view.Window.FEATURE_OPTIONS_PANEL, 0, 0);

		// newApp() drops the model singleton and initializes a new one, so the favourite read back
		// must come from saved storage, nested activity included.
		newApp();
		TftCompany saved = TftModel.getInstance().getFavorite("7");
		assertEquals("Firma 7", saved.getName());
		assertEquals("Dunavska", saved.getStreet());
		assertEquals(45.25, saved.getLatitude(), 0);
		assertEquals("Pekara", saved.getActivities().get(0).getTitle());

		// Running the same item again on the still-open details screen removes the favourite, and
		// the removal also survives a restart.
		details.getWindow().performPanelIdentifierAction(android.view.Window.FEATURE_OPTIONS_PANEL, 0, 0);
		newApp();
		assertTrue(TftModel.getInstance().getFavorites().isEmpty());
	}

	@Test
	public void favoritesKeepEachIdOnce() throws Exception {
		TftModel.getInstance().addFavorite(company("1"));
		TftModel.getInstance().addFavorite(company("1"));
		TftModel.getInstance().removeFavorite("2");
		// The second add of id 1 does not duplicate it, and removing the absent id 2 changes
		// nothing, so one favourite is left.
		assertEquals(1, TftModel.getInstance().getFavorites().size());
	}

	@Test
	public void checkedFavoritesAreDeleted() throws Exception {
		for (String id : new String[] { "1", "2", "3" })
			TftModel.getInstance().addFavorite(company(id));
		FavoritesActivity favorites = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
		idle();
		ListView list = favorites.getListView();
		assertEquals(3, list.getChildCount());

		((CheckBox) list.getChildAt(0).findViewById(R.id.company_checked)).setChecked(true);
		// The first row is ticked through its checkbox and a long click marks the third row too,
		// so the action mode counts two.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(2), 2, 2);
		assertEquals("Izabranih: 2", favorites.actionMode.getTitle().toString());
		favorites.actionMode.getMenu().performIdentifierAction(R.id.delete, 0);
		idle();
		assertEquals(1, TftModel.getInstance().getFavorites().size());
		// Only the unchecked middle favourite, id 2, remains, and ending the action mode clears
		// the field.
		assertEquals("2", TftModel.getInstance().getFavorites().get(0).getId());
		assertNull(favorites.actionMode);

		// Clears intents queued by earlier steps so that next() sees only the one started by the
		// row click.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals("Firma 2", next(CompanyDetailsActivity.class).getTitle().toString());
	}
}
