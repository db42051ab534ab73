package rs.tft.telefonoteka.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.DialogFragment;

import com.actionbarsherlock.widget.SearchView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import rs.tft.telefonoteka.AppTestCase;
import rs.tft.telefonoteka.R;
import rs.tft.telefonoteka.model.TftModel;

public class MapSearchTest extends AppTestCase {
	private MapActivity map;
	private GoogleMap googleMap;

	@Before
	public void openMap() {
		map = Robolectric.buildActivity(MapActivity.class).setup().get();
		googleMap = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		locate(45.2553, 19.8430);
	}

	private void search(String text) {
		((SearchView) map.miSearch.getActionView()).setQuery(text, true);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<String> markers() {
		List<String> shown = new ArrayList<String>();
		for (Marker marker : googleMap.getMarkers())
			shown.add(marker.getTitle() + " | " + marker.getSnippet());
		return shown;
	}

	@Test
	public void whatsNewShowsUntilOk() {
		DialogFragment dialog = (DialogFragment) map.getSupportFragmentManager().findFragmentByTag("WhatsNewFragment");
		assertTrue(dialog.getDialog().isShowing());
		((android.app.AlertDialog) dialog.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(TftModel.getInstance().isShowUpdates());
	}

	@Test
	public void textSearchPutsCompaniesOnTheMap() {
		search("pekara");
		assertEquals(2, markers().size());
		assertTrue(markers().contains("Pekara Žito | Bulevar oslobođenja 12, Novi Sad"));
		assertEquals(500, googleMap.getCircles().get(0).getRadius(), 0);
	}
}
