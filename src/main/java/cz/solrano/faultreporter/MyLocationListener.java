/*
 * Finds the device location for a report and passes it to an OnMyLocationListener. getLocation
 * first looks for a recent, accurate enough last-known fix from any provider. Failing that, it
 * subscribes to network and GPS updates, which arrive in onLocationChanged until removeUpdates is
 * called. Each fix passed on is reported through onLocationFind. It goes to onLocationSet only
 * when its accuracy is at most MIN_ACCURACY metres, together with a geocoded address, which is
 * empty when offline or not found.
 */
package cz.solrano.faultreporter;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class MyLocationListener implements LocationListener {

    private static final String TAG = "MyLocationListener";

    /**
     * A reused fix must be younger than 20 seconds, and updates are requested at intervals of at
     * least 20 seconds and 15 metres.
     */
    private static final long MIN_TIME = 20000;
    private static final float MIN_DISTANCE = 15;
    private static final float MIN_ACCURACY = 75;

    public static final int MAX_TIME_TO_FIND_LOCATION = 8;

    private LocationManager mLocationManager;
    private OnMyLocationListener mListener;
    private Context mContext;

    public MyLocationListener(Context context, LocationManager locationManager) {
        mContext = context;
        mLocationManager = locationManager;
    }

    /**
     * Must be called before getLocation or before any update arrives, since mListener is used
     * without a null check.
     */
    public void setOnMyLocationListener(OnMyLocationListener listener) {
        mListener = listener;
    }

    public void getLocation() {
        // first call of my method
        mListener.onLocationStart();

        // Nastavim chovani posluchace na znamou polohu
        Location lastLocation = null;
        try {
            // A SecurityException here, such as a missing location permission, leaves lastLocation
            // null. The code then falls through to requesting updates, which may throw again.
            lastLocation = getLastLocation(MIN_ACCURACY, MIN_TIME);
        } catch (SecurityException e) {
            Log.e(TAG, "Error in getting last location: " + e.getMessage());
        }
        if (lastLocation != null) {
            Log.d(TAG, "Location gets from last saved location");
            String address = "";
            if (isOnline())
                address = getAddressFromLocation(lastLocation);
            mListener.onLocationFind(lastLocation);
            // Always true on this path, since getLastLocation returns null for any fix whose
            // accuracy exceeds MIN_ACCURACY.
            if (lastLocation.getAccuracy() <= MIN_ACCURACY) {
                mListener.onLocationSet(lastLocation, address);
            }
        } else {
            try {
                mLocationManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER,
                        MIN_TIME,
                        MIN_DISTANCE,
                        this);

                // Both providers feed the same callback, so onLocationChanged can fire from
                // either, and each fix is handled on its own.
                mLocationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER,
                        MIN_TIME,
                        MIN_DISTANCE,
                        this);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    }

    public void removeUpdates() {
        try {
            mLocationManager.removeUpdates(this);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Some actions on first find location
        mListener.onLocationFind(location);
        // Try to get address by location
        String address = "";
        // Geocoding is a blocking lookup on the thread that delivers the update. It runs even for
        // fixes too imprecise to be set.
        if (isOnline())
            address = getAddressFromLocation(location);
        // Kontrola jestli je polloha presna
        if (location.getAccuracy() <= MIN_ACCURACY) {
            mListener.onLocationSet(location, address);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // empty
    }

    @Override
    public void onProviderEnabled(String provider) {
        // empty
    }

    @Override
    public void onProviderDisabled(String provider) {
        // empty
    }

    private String getAddressFromLocation(Location location) {
        String address = "";
        Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
        try {
            // Asks for one result. The address is its first line plus its sub-admin area, or empty
            // when nothing is found or the lookup fails.
            List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && addresses.size() > 0) {
                address = addresses.get(0).getAddressLine(0) + ", " + addresses.get(0).getSubAdminArea();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return address;
    }

    private Location getLastLocation(float maxAccuracy, long maxTimeDifferenceMillis) throws SecurityException {
        List<String> matchingProviders = mLocationManager.getAllProviders();
        Location bestResult = null;
        float bestAccuracy = Float.MAX_VALUE;

        for (String provider : matchingProviders) {
            Location location = mLocationManager.getLastKnownLocation(provider);
            if (location != null) {
                float accuracy = location.getAccuracy();
                long time = location.getTime();

                // A smaller accuracy value wins, among fixes younger than the limit. For example,
                // network at 40 m and 5 s old beats GPS at 10 m and 60 s old, and 40 is at most
                // 75, so the network fix is returned.
                if (accuracy < bestAccuracy
                        && System.currentTimeMillis() - time < maxTimeDifferenceMillis) {
                    bestResult = location;
                    bestAccuracy = accuracy;
                }
            }
        }

        //Do not return if it's worse than they requested.
        if (bestAccuracy > maxAccuracy) {
            return null;
        }

        return bestResult;
    }

    private boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // With no active network, netInfo is null and the device counts as offline.
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    public interface OnMyLocationListener {
        void onLocationStart();

        void onLocationFind(Location location);

        void onLocationSet(Location location, String address);
    }
}
