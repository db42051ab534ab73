/*
 * Shows the model's search results as markers on a Google map, with a circle for the search radius
 * around the current position, and opens a company's details when a marker's info window is
 * tapped. setUpUI runs from onCreate and onResume. It gets the map from the fragment only once,
 * configures it in setUpMap, and then redraws everything through displaySearchResults. The
 * marker-id to company map is filled while markers are added, and it is how onInfoWindowClick
 * finds the company. That map and cp survive recreation through the saved-instance bundle. The
 * first location fix sets the model's current position, redraws the radius and then unregisters
 * itself.
 */
package rs.tft.telefonoteka.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import rs.tft.telefonoteka.R;
import rs.tft.telefonoteka.dto.TftCompany;
import rs.tft.telefonoteka.model.TftModel;

public class MapActivity extends SearchBaseActivity implements
		GoogleMap.OnMyLocationChangeListener, GoogleMap.OnInfoWindowClickListener,
		GoogleMap.OnCameraChangeListener {

	/**
	 * Null until setUpUI gets a map from the fragment; clearSearchData and drawRadius skip their
	 * map work while it is null.
	 */
	private GoogleMap mMap;
	/**
	 * Keys are map marker ids and values the company each marker shows; cleared and refilled on
	 * every displaySearchResults call.
	 */
	protected HashMap<String, TftCompany> searchResultsMarkers;
	/**
	 * Saved in the bundle. While it is null, the first location fix moves the camera to the user
	 * at zoom 14.
	 */
	protected CameraPosition cp;
	/**
	 * Last circle added by drawRadius, kept so onMyLocationChange can remove it before drawing a
	 * new one.
	 */
	Circle radiusCircle;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_activity);
		if (savedInstanceState != null) {
			// The unchecked cast relies on onSaveInstanceState having stored a HashMap under
			// "markers".
			searchResultsMarkers = (HashMap<String, TftCompany>) savedInstanceState
					.getSerializable("markers");
			cp = (CameraPosition) savedInstanceState
					.getParcelable("cameraPosition");
		} else {
			searchResultsMarkers = new HashMap<String, TftCompany>();
		}
		// onResume calls setUpUI again; because mMap is then non-null, the fragment lookup and
		// setUpMap run only once.
		setUpUI();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws from the model each time the screen returns, so results changed while another
		// activity was in front are shown.
		setUpUI();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("markers", searchResultsMarkers);
		outState.putParcelable("cameraPosition", cp);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		MenuItem miLegalNotices = menu.add(R.string.action_legal_notice);
		miLegalNotices
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		miLegalNotices
				.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(
							MenuItem item) {

						// The legal-notice item shows the Google Play services license text in a
						// dialog; returning true consumes the click.
						String licenseInfo = GooglePlayServicesUtil
								.getOpenSourceSoftwareLicenseInfo(MapActivity.this);
						AlertDialog.Builder dialog = new AlertDialog.Builder(
								MapActivity.this);
						dialog.setMessage(licenseInfo).setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
						dialog.show();
						return true;
					}
				});
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		// The results-list item opens the same results as a list; every other item goes to the
		// base class.
		switch (item.getItemId()) {
		case R.id.results_list:
			Intent intent = new Intent(getApplicationContext(),
					SearchResultListActivity.class);
			startActivity(intent);
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);

		}
		return result;
	}

	private void setUpUI() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setSelectedNavigationItem(0);
		// Retaining the fragment keeps the map across configuration changes. When getMap returns
		// null, mMap stays null, setUpMap is skipped, and the next setUpUI call tries again.
		if (mMap == null) {
			SupportMapFragment smf = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map));
			mMap = smf.getMap();
			if (!smf.getRetainInstance()) {
				smf.setRetainInstance(true);
			}

			if (mMap != null) {
				setUpMap();
			}
		}

		if (mMap != null)
			displaySearchResults();
	}

	@Override
	protected void setUpOptionsMenu() {
		super.setUpOptionsMenu();
		// This screen is the map, so the toggle item is titled for the list; the list screen
		// titles it for the map.
		if (miResultsList != null)
			miResultsList.setTitle(R.string.action_list);
	}

	@Override
	protected boolean clearSearchData(boolean toShowNewResults) {
		super.clearSearchData(toShowNewResults);
		// Empties the model's results and the marker map before the base class or a new search
		// fills them.
		TftModel.getInstance().setSearchResults(new ArrayList<TftCompany>());
		searchResultsMarkers = new HashMap<String, TftCompany>();
		// The circle is removed too; the user's location is read again below so the next radius is
		// centred on it. Without a map both steps are skipped.
		if (mMap != null)
			mMap.clear();
		// When no new results follow, the search is abandoned: category and search mode are reset
		// and the toggle to the list is hidden.
		if (!toShowNewResults) {
			TftModel.getInstance().setSelectedCategory(null);
			TftModel.getInstance().setCurrentSearchMode(TftModel.NO_SEARCH_MODE);
			miResultsList.setVisible(false);
		}
		Location usersLocation = mMap != null ? mMap.getMyLocation() : null;
		if (usersLocation != null)
			TftModel.getInstance().setCurrentPosition(
					new LatLng(usersLocation.getLatitude(), usersLocation
							.getLongitude()));
		return true;
	}

	@Override
	protected void drawRadius(boolean clearBeforeDrawing) {
		if (mMap == null)
			return;
		// Radius is in metres around the model's current position. Fill and stroke share one
		// colour, with alpha 35 for the fill and 180 for the outline.
		CircleOptions circleOptions = new CircleOptions()
				.center(TftModel.getInstance().getCurrentPosition())
				.radius(TftModel.getInstance().getCurrentDistance())
				.fillColor(Color.argb(35, 255, 164, 0))
				.strokeColor(Color.argb(180, 255, 164, 0)).strokeWidth(5);
		// clear() also removes every marker, so callers pass true only when results need not stay
		// on screen.
		if (clearBeforeDrawing) {
			mMap.clear();
		}
		radiusCircle = mMap.addCircle(circleOptions);
	}

	@Override
	protected void displaySearchResults() {
		// Rebuilds the map from the model: the radius circle first, then one marker per plottable
		// company, then the camera framing.
		int len = TftModel.getInstance().getSearchResults().size();
		
		Marker markerToSelect = null;
		mMap.clear();
		searchResultsMarkers.clear();
		drawRadius(false);
		TftCompany companyToSelect = TftModel.getInstance().getSelectedCompany();
		// The list path runs when there are results, or when nothing is selected. For example,
		// with len 0 and no selection the loop is skipped, the marker map stays empty and the
		// method returns early. The other branch handles no results with a selected company.
		if (len != 0 || companyToSelect==null) {
			for (int i = 0; i < len; i++) {
				TftCompany company = TftModel.getInstance()
						.getSearchResults().get(i);
				// A latitude or longitude of exactly 0.0 counts as no location: such a company
				// gets no marker and stays out of the marker map and the bounds.
				if (company.getLatitude() != 0.0 && company.getLongitude() != 0.0) {
					String street = company.getStreet();
					String number = company.getHouseNumber();
					String location = company.getLocation();
					// Street "A", number "5" and location "B" give "A 5, B". An empty street gives
					// just "B", and a number without a street is dropped.
					String address = "";
					if (!street.equals("")) {
						address += street;
						if (!number.equals("")) {
							address += " " + number;
						}
					}
					if (!location.equals("")) {
						address += (address.equals("") ? "" : ", ") + location;
					}
					MarkerOptions mo = new MarkerOptions()
							.position(
									new LatLng(company.getLatitude(), company
											.getLongitude()))
							.title(company.getName()).snippet(address);
					Marker m = mMap.addMarker(mo);
					// The selected company's marker is remembered for the end of the method. The
					// model's selection is cleared so it is highlighted only once.
					if (companyToSelect != null)
						if ((company.getId().equals(companyToSelect.getId()))) {
							markerToSelect = m;
							TftModel.getInstance().setSelectedCompany(null);
						}
					searchResultsMarkers.put(m.getId(), company);
				}
			}
		
			// With no markers there is nothing to bound, so the loading dialog is closed and the
			// camera is left as it is.
			if (searchResultsMarkers.size() == 0) {
				if (loadingDialog != null && loadingDialog.isShowing())
					loadingDialog.dismiss();
				return;
			}
			LatLngBounds bounds;
			LatLng currentPosition = TftModel.getInstance().getCurrentPosition();
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			// The user's position is framed together with the markers only when both of its
			// coordinates are non-zero.
			if (currentPosition.latitude !=0 && currentPosition.longitude != 0)
				builder.include(currentPosition);
		
			Iterator<Map.Entry<String, TftCompany>> it = searchResultsMarkers.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, TftCompany> pairs = it.next();
				builder.include(new LatLng(pairs.getValue().getLatitude(), pairs
						.getValue().getLongitude()));
			}
	
			bounds = builder.build();
			// Padding is in pixels around the bounds.
			int padding = 40;
			CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
			try {
				mMap.animateCamera(cu);
			} // Map view has no size yet, fall back to the display size
			catch (IllegalStateException e) {
				// The overload taking width and height uses the full screen size in pixels as the
				// map's dimensions.
				Display display = getWindowManager().getDefaultDisplay();
				Point size = new Point();
				display.getSize(size);
				cu = CameraUpdateFactory.newLatLngBounds(bounds, size.x, size.y,
						padding);
				mMap.animateCamera(cu);
			}
	
			// Issued after the bounds animation, this pans to the selected company with its info
			// window open.
			if (markerToSelect != null) {
				markerToSelect.showInfoWindow();
				mMap.animateCamera(CameraUpdateFactory.newLatLng(markerToSelect.getPosition()));
			}
		} else { //  only one selected company is to be shown
			String street = companyToSelect.getStreet();
			String number = companyToSelect.getHouseNumber();
			String location = companyToSelect.getLocation();
			String address = "";
			if (!street.equals("")) {
				address += street;
				if (!number.equals("")) {
					address += " " + number;
				}
			}
			if (!location.equals("")) {
				address += (address.equals("") ? "" : ", ") + location;
			}
			MarkerOptions mo = new MarkerOptions()
					.position(
							new LatLng(companyToSelect.getLatitude(), companyToSelect
									.getLongitude()))
					.title(companyToSelect.getName()).snippet(address);
			Marker m = mMap.addMarker(mo);
			// Registered like the list markers, so tapping its info window still opens the
			// details.
			searchResultsMarkers.put(m.getId(), companyToSelect);
			m.showInfoWindow();
			mMap.animateCamera(CameraUpdateFactory
					.newLatLng(m.getPosition()));
		
		}
	}

	/**
	 * Starts at a fixed coordinate at zoom 12, then enables the my-location layer and button. It
	 * registers this activity for location changes and info-window clicks, hides the zoom controls
	 * and uses the custom info-window contents.
	 */
	private void setUpMap() {
		mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(45.26224,
				19.85186)));
		mMap.animateCamera(CameraUpdateFactory.zoomTo(12));
		mMap.setMyLocationEnabled(true);
		mMap.getUiSettings().setMyLocationButtonEnabled(true);
		mMap.setOnMyLocationChangeListener(this);
		mMap.getUiSettings().setZoomControlsEnabled(false);
		mMap.setOnInfoWindowClickListener(this);
		mMap.setInfoWindowAdapter(new TftInfoWindowAdapter());
	}

	/**
	 * getInfoWindow returns null to keep the default frame. getInfoContents fills one view,
	 * inflated once in the constructor and reused for every marker, with the marker's title and
	 * snippet.
	 */
	class TftInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
		private final View mContents;

		TftInfoWindowAdapter() {
			mContents = getLayoutInflater().inflate(
					R.layout.info_window_contents, null);
		}

		@Override
		public View getInfoWindow(Marker marker) {
			return null;
		}

		@Override
		public View getInfoContents(Marker marker) {
			TextView tvTitle = ((TextView) mContents.findViewById(R.id.title));
			tvTitle.setText(marker.getTitle());
			TextView tvSnippet = ((TextView) mContents.findViewById(R.id.snippet));
			tvSnippet.setText(marker.getSnippet());
			return mContents;
		}
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		// The company is found by marker id in the map filled by displaySearchResults, then passed
		// to the details screen under the "company" extra.
		TftCompany company = searchResultsMarkers.get(marker.getId());
		Intent intent = new Intent(getApplicationContext(),
				CompanyDetailsActivity.class);
		intent.putExtra("company", company);
		startActivity(intent);
	}

	@Override
	public void onCameraChange(CameraPosition position) {
		// Keeps the latest camera position so onSaveInstanceState can store it.
		cp = position;
	}

	@Override
	public void onMyLocationChange(Location lastKnownLocation) {
		LatLng position = new LatLng(lastKnownLocation.getLatitude(),
				lastKnownLocation.getLongitude());
		// Later searches centre on this position, and drawRadius uses it as the circle's centre.
		TftModel.getInstance().setCurrentPosition(position);
		if (cp == null) {
			cp = CameraPosition.builder().target(position).zoom(14).build();
			CameraUpdate myLoc = CameraUpdateFactory.newCameraPosition(cp);
			mMap.moveCamera(myLoc);
		}
		// The circle drawn around the earlier position gives way to the one around the user.
		if (radiusCircle != null)
			radiusCircle.remove();
		drawRadius(false);
		// Unregistering after the first fix means later movement no longer updates the model.
		// clearSearchData reads the location again when a search is reset.
		mMap.setOnMyLocationChangeListener(null);

	}
}
