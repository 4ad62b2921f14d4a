package com.valvotix.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;

import java.util.List;
import java.util.Locale;

import timber.log.Timber;

/**
 * Reverse-geocodes a location to its address lines off the UI thread ("" when none is found).
 */
public class FetchAddressTask extends AsyncTask<Location, Void, String> {

    public interface OnTaskCompleted {
        void onTaskCompleted(String address);
    }

    private final Context context;
    private final OnTaskCompleted listener;

    public FetchAddressTask(Context context, OnTaskCompleted listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Location... locations) {
        StringBuilder address = new StringBuilder();
        try {
            List<Address> addresses = new Geocoder(context, Locale.ENGLISH)
                    .getFromLocation(locations[0].getLatitude(), locations[0].getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address returnedAddress = addresses.get(0);
                for (int i = 0; i <= returnedAddress.getMaxAddressLineIndex(); i++) {
                    address.append(returnedAddress.getAddressLine(i)).append("\n");
                }
            }
        } catch (Exception e) {
            Timber.e(e);
        }
        return address.toString();
    }

    @Override
    protected void onPostExecute(String address) {
        listener.onTaskCompleted(address);
    }
}
