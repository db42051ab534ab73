/*
 * Stand-in for Google Play services (com.google.android.gms.common), which is not served here. It
 * gives the notice that MapActivity's legal-notices item shows.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
	public static String getOpenSourceSoftwareLicenseInfo(Context context) {
		return "Map stand-in: a plain local replacement for the Google Maps Android API, which this build "
				+ "cannot use. It keeps markers and circles in memory and draws no map tiles.";
	}
}
