/*
 * Stand-in for the Google Maps Android API (com.google.android.gms.maps.model), which is not served
 * here. A circle kept by the stand-in map.
 */
package com.google.android.gms.maps.model;

public final class Circle {
	private final LatLng center;
	private final double radius;

	public Circle(CircleOptions options) {
		this.center = options.center;
		this.radius = options.radius;
	}

	public LatLng getCenter() {
		return center;
	}

	public double getRadius() {
		return radius;
	}
}
