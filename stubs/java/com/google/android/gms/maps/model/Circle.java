/*
 * Stand-in for the Google Maps Android API (com.google.android.gms.maps.model), which is not served
 * here. A circle kept by the stand-in map.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {
	private final List<Circle> shown;
	private final LatLng center;
	private final double radius;

	public Circle(List<Circle> shown, CircleOptions options) {
		this.shown = shown;
		this.center = options.center;
		this.radius = options.radius;
	}

	public void remove() {
		shown.remove(this);
	}

	public LatLng getCenter() {
		return center;
	}

	public double getRadius() {
		return radius;
	}
}
