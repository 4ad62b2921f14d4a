package jaldaRen.android.BaseE12;

import android.location.Location;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Google Play services' fused location, for the tests: the last location is the one the test gives,
 * and the location settings check answers what the test says (ShadowSettings).
 */
@Implements(FusedLocationProviderClient.class)
public class ShadowFusedLocation {

    static Location last;

    @Implementation
    protected Task<Location> getLastLocation() {
        return Tasks.forResult(last);
    }

    @Implements(SettingsClient.class)
    public static class ShadowSettings {

        static Task<LocationSettingsResponse> answer;

        @Implementation
        protected Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
            return answer != null ? answer : new TaskCompletionSource<LocationSettingsResponse>().getTask();
        }
    }
}
