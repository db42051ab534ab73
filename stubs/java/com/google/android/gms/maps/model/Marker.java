/*
 * Stand-in for the Google Maps Android API (com.google.android.gms.maps.model), which is not served
 * here. A marker kept by the stand-in map; its info window is built by the map's adapter.
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
	private final String id;
	private final LatLng position;
	private final String title;
	private final String snippet;
	private final GoogleMap map;
	private boolean infoWindowShown;

	public Marker(GoogleMap map, String id, MarkerOptions options) {
		this.map = map;
		this.id = id;
		this.position = options.position;
		this.title = options.title;
		this.snippet = options.snippet;
	}

	public String getId() {
		return id;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public void showInfoWindow() {
		map.infoWindowFor(this);
		infoWindowShown = true;
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}
}
