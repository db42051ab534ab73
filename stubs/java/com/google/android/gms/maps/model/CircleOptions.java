/*
 * Stand-in for the Google Maps Android API (com.google.android.gms.maps.model), which is not served
 * here. What a new circle covers and how it is coloured (colours are not kept: nothing is drawn).
 */
package com.google.android.gms.maps.model;

public final class CircleOptions {
	LatLng center;
	double radius;

	public CircleOptions center(LatLng center) {
		this.center = center;
		return this;
	}

	public CircleOptions radius(double radius) {
		this.radius = radius;
		return this;
	}

	public CircleOptions fillColor(int color) {
		return this;
	}

	public CircleOptions strokeColor(int color) {
		return this;
	}

	public CircleOptions strokeWidth(float width) {
		return this;
	}
}
