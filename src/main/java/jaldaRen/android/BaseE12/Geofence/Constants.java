/*
 * Holds shared geofence settings as package-private static constants in a class that cannot be
 * instantiated, since its only constructor is private.
 */
package jaldaRen.android.BaseE12.Geofence;

final class Constants {

    private static final String PACKAGE_NAME = "com.google.android.gms.location.Geofence";
    static final String GEOFENCES_ADDED_KEY = PACKAGE_NAME + ".GEOFENCES_ADDED_KEY";

    static final float GEOFENCE_RADIUS_IN_METERS = 1609;
    private static final long GEOFENCE_EXPIRATION_IN_HOURS = 12;
    /**
     * Worked out as 12 × 60 × 60 × 1000 = 43,200,000 milliseconds.
     */
    static final long GEOFENCE_EXPIRATION_IN_MILLISECONDS =
            GEOFENCE_EXPIRATION_IN_HOURS * 60 * 60 * 1000;

    private Constants() {

    }
}
