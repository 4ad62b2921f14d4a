package jaldaRen.android.BaseE12;

import android.location.Location;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Google Play services' fused location, for the tests: the last location is the one the test gives. */
@Implements(FusedLocationProviderClient.class)
public class ShadowFusedLocation {

    static Location last;

    @Implementation
    protected Task<Location> getLastLocation() {
        return Tasks.forResult(last);
    }
}
