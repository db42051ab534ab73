/*
 * Exposes one custom permission name, prefixed with the app's package, as a constant.
 */
package rs.tft.telefonoteka;

public final class Manifest {
	public static final class permission {
		public static final String MAPS_RECEIVE="rs.tft.telefonoteka.permission.MAPS_RECEIVE";
	}
}
