package jaldaRen.android.BaseE12.geofenceWork;

public class Constants
{

    public static final int REQUEST_ENABLE_GPS = 3;
    /**
     * Radius of the geofence that MyWorker places around each new location fix.
     */
    static final float GEOFENCE_RADIUS_IN_METERS = 100;
    public static int ArSelectedPosition = -1;

    /**
     * Used to persist application state about whether geofences were added.
     */
    final static String GEOFENCES_ADDED_KEY = "jaldaRen.android.BaseE12.geofencing.GEOFENCES_ADDED_KEY";



    private static final String PACKAGE_NAME = "jaldaRen.android.BaseE12.geofencing";
}
