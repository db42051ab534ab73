/*
 * Stand-in for the Google Maps Android API (com.google.android.gms.maps.model), which is not served
 * here. Where the camera looks and how far it is zoomed.
 */
package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds only a target and a zoom, while the Google Maps API class also carries tilt and bearing.
 */
public final class CameraPosition implements Parcelable {
	public static final Parcelable.Creator<CameraPosition> CREATOR = new Parcelable.Creator<CameraPosition>() {
		public CameraPosition createFromParcel(Parcel in) {
			LatLng target = in.readInt() == 1 ? new LatLng(in.readDouble(), in.readDouble()) : null;
			return new CameraPosition(target, in.readFloat());
		}

		public CameraPosition[] newArray(int size) {
			return new CameraPosition[size];
		}
	};

	public final LatLng target;
	public final float zoom;

	public CameraPosition(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	public static Builder builder() {
		return new Builder();
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(target != null ? 1 : 0);
		if (target != null) {
			out.writeDouble(target.latitude);
			out.writeDouble(target.longitude);
		}
		out.writeFloat(zoom);
	}

	public int describeContents() {
		return 0;
	}

	public static final class Builder {
		private LatLng target;
		private float zoom;

		public Builder target(LatLng target) {
			this.target = target;
			return this;
		}

		public Builder zoom(float zoom) {
			this.zoom = zoom;
			return this;
		}

		public CameraPosition build() {
			return new CameraPosition(target, zoom);
		}
	}
}
