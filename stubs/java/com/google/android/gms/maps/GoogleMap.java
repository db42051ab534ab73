/*
 * Stand-in for the Google Maps Android API (com.google.android.gms.maps), which is not served here.
 * The map draws nothing: it keeps the markers and circles added to it, the camera it is moved to
 * and the listeners it is given, and takes "my location" from Android's LocationManager.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the markers and circles added, the camera, the listeners and the adapter, and passes GPS
 * fixes on to the my-location listener, but draws nothing, unlike the Google Maps API, which
 * renders the map.
 */
public class GoogleMap {
	public interface OnMyLocationChangeListener {
		void onMyLocationChange(Location location);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	private final LocationManager locationManager;
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Circle> circles = new ArrayList<Circle>();
	private final UiSettings uiSettings = new UiSettings();
	private CameraPosition cameraPosition = new CameraPosition(null, 2);
	private boolean myLocationEnabled;
	private OnMyLocationChangeListener myLocationChangeListener;
	private OnInfoWindowClickListener infoWindowClickListener;
	private InfoWindowAdapter infoWindowAdapter;
	private int nextMarkerId;
	private final LocationListener locationListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			if (myLocationChangeListener != null)
				myLocationChangeListener.onMyLocationChange(location);
		}
	};

	GoogleMap(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, "m" + nextMarkerId++, options);
		markers.add(marker);
		return marker;
	}

	public Circle addCircle(CircleOptions options) {
		Circle circle = new Circle(circles, options);
		circles.add(circle);
		return circle;
	}

	public void clear() {
		markers.clear();
		circles.clear();
	}

	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(markers);
	}

	public List<Circle> getCircles() {
		return new ArrayList<Circle>(circles);
	}

	public void moveCamera(CameraUpdate update) {
		cameraPosition = update.apply(cameraPosition);
	}

	public void animateCamera(CameraUpdate update) {
		// Moves the camera at once with no animation, unlike the Google Maps API.
		moveCamera(update);
	}

	public CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		if (enabled)
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener, Looper.getMainLooper());
		else
			locationManager.removeUpdates(locationListener);
	}

	public Location getMyLocation() {
		return myLocationEnabled ? locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
	}

	public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
		myLocationChangeListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	// Called by Marker.showInfoWindow: the window's contents come from the adapter, if one is set.
	public View infoWindowFor(Marker marker) {
		if (infoWindowAdapter == null)
			return null;
		View window = infoWindowAdapter.getInfoWindow(marker);
		return window != null ? window : infoWindowAdapter.getInfoContents(marker);
	}

	public static final class UiSettings {
		/**
		 * Both setters ignore their argument here, while the Google Maps API shows or hides these
		 * controls.
		 */
		public void setMyLocationButtonEnabled(boolean enabled) {
		}

		public void setZoomControlsEnabled(boolean enabled) {
		}
	}
}
