/*
 * Requests fine location and, on Android 13 and above, notification permission through one
 * multiple-permission launcher that is registered on the activity; its result callback drives both
 * follow-ups. A location grant either reuses a recent GPS fix or registers this object as a
 * listener with every enabled provider. The first fix goes to a background thread that stores it
 * and a reverse-geocoded city name in shared app data, and then updates are removed. A
 * notification grant subscribes to a configured topic and reports it, while a denial unsubscribes
 * from all topics. A lifecycle observer removes location updates when the activity is destroyed.
 */
package com.galvavio.mobile.ui.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import com.galvavio.mobile.ui.MainActivity;
import com.galvavio.mobile.ui.R;
import com.galvavio.mobile.ui.configs.MainConfig;
import com.galvavio.mobile.ui.helpers.Utils;
import com.galvavio.mobile.ui.pushNotification.PushTagsManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class PermissionRequestsManager implements LocationListener {

    private Context context;

    /**
     * Must run while the activity is still being created, because AndroidX
     * registerForActivityResult throws if the activity's lifecycle has already reached STARTED.
     */
    @SuppressLint("ResourceType")
    public PermissionRequestsManager(final MainActivity activity, Context context) {
        this.mainActivity = activity;
        this.context = context;
        // The result map only holds keys for permissions that were actually requested, so
        // Boolean.TRUE.equals treats a missing key as not granted instead of failing on a null
        // unboxing.
        requestPermissionLauncher = mainActivity.registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
                (Map<String, Boolean> isGranted) -> {
                    // Handle Permission granted/rejected
                    if (Boolean.TRUE.equals(isGranted.get(Manifest.permission.ACCESS_FINE_LOCATION))) {
                        // Permission is granted
                        checkLocationPermission();
                    }

                    // POST_NOTIFICATIONS is only requested when not yet granted, so if it was
                    // already granted its key is absent and neither branch below runs.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

                        PushTagsManager pushTagsManager = new PushTagsManager(this.context);
                        JSONObject pushTags = MainConfig.main.getCurrentJsonParam("pushTags");

                        if (Boolean.TRUE.equals(isGranted.get(Manifest.permission.POST_NOTIFICATIONS))) {
                            // The topic name comes from the pushTags config object, which is keyed
                            // by a string resource rather than holding the name directly.
                            String tag = pushTags.optString(this.context.getResources().getString(R.string.important));
                            // Both handler bodies are empty and updateApi runs straight after the
                            // call, so the tag is reported whether or not the subscription
                            // succeeds.
                            pushTagsManager.subscribeToTopic(tag, new PushTagsManager.Handler() {
                                @Override
                                public void onSuccess(String logMessage) {

                                }

                                @Override
                                public void onFailure() {

                                }
                            });
                            pushTagsManager.updateApi(this.context, tag);

                        } else if (Boolean.FALSE.equals(isGranted.get(Manifest.permission.POST_NOTIFICATIONS))) {
                            // Comparing the stored tag with the remove-all tag means that, if the
                            // remove-all tag is already stored, a further denial does not
                            // unsubscribe and report again.
                            String currentMainTag = Utils.getStringFromPreferences(this.context, this.context.getResources().getString(R.string.pushTags));
                            String configTag = pushTags.optString(this.context.getResources().getString(R.string.removeAll));
                            if (!currentMainTag.equals(configTag)) {
                                pushTagsManager.unsubscribeFromAllTopics(new PushTagsManager.Handler() {
                                    @Override
                                    public void onSuccess(String logMessage) {

                                    }

                                    @Override
                                    public void onFailure() {

                                    }
                                });
                                // This is the same remove-all value as configTag; it is reported
                                // once the unsubscribe call has been issued.
                                String tag = pushTags.optString(this.context.getResources().getString(R.string.removeAll));
                                pushTagsManager.updateApi(this.context, tag);
                            }
                        }
                    }
                });
        this.locationManager = (LocationManager) mainActivity.getSystemService(Context.LOCATION_SERVICE);
        // Providers keep a reference to this listener after requestLocationUpdates, so removing
        // updates on ON_DESTROY stops fixes from arriving after the activity is gone.
        mainActivity.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY && locationManager != null) {
                locationManager.removeUpdates(this);
            }
        });
    }

    /**
     * Fine location is requested on every call, even when it is already granted, so the launcher
     * callback always reaches checkLocationPermission.
     */
    public void requestPermissions() {
        List<String> permissionsToRequest = new ArrayList<>();
        permissionsToRequest.add(android.Manifest.permission.ACCESS_FINE_LOCATION);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(Manifest.permission.POST_NOTIFICATIONS);
            }
        }
        String[] permissions = permissionsToRequest.toArray(new String[permissionsToRequest.size()]);
        requestPermissionLauncher.launch(permissions);
    }

    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    /**
     * Assigned once in the constructor and launched by requestPermissions.
     */
    private final ActivityResultLauncher<String[]> requestPermissionLauncher;

    private MainActivity mainActivity;

    private LocationManager locationManager;

    /**
     * The grant is checked again here because the callback only tested the result map. For
     * example, with the clock at 10:00:00, a GPS fix taken at 9:58:30 is 90 s old and is reused; a
     * fix taken at 9:57:00 falls outside the 120000 ms window, so fresh updates are requested.
     */
    private void checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(mainActivity,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (locationManager != null) {
                final Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                // Reuse the last GPS fix if it is no older than two minutes
                if (location != null && location.getTime() > Calendar.getInstance().getTimeInMillis() - 2 * 60 * 1000) {
                    // setLocation runs on a new thread because Geocoder.getFromLocation is a
                    // blocking lookup that can do network I/O.
                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            setLocation(location);
                        }
                    };
                    thread.start();
                } else {
                    // A minimum time and distance of 0 asks for fixes as often as possible.
                    // Because onLocationChanged removes all updates after the first fix, the first
                    // provider to answer wins.
                    try {
                        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
                            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);

                        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
                            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);

                        if (locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER))
                            locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 0, this);
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Does nothing, because permission results arrive through the launcher callback rather than
     * through a request code.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * The location is always stored first. The city name is only overwritten when geocoding yields
     * a locality, so a failed lookup keeps any earlier city.
     */
    private void setLocation(Location location) {
        if (location != null) {
            MainConfig.appData.setLocation(location);

            String city = null;
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            List<Address> addresses = null;
            try {
                // Only one result is asked for. If the geocoder throws, addresses stays null and
                // only the coordinates are kept.
                addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (addresses != null && addresses.size() > 0 && addresses.get(0).getLocality() != null) {
                city = addresses.get(0).getLocality();
                MainConfig.appData.setCityName(city);

                Log.d("testCity", city);
            }
        }
    }

    @Override
    public void onLocationChanged(final Location location) {
        // The fix is handed off to a thread so that geocoding stays off the calling thread. A
        // single removeUpdates call then unregisters this listener from every provider it was
        // registered with.
        if (location != null) {
            try {
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        setLocation(location);
                    }
                };
                thread.start();

                Log.d("LocationChanged", location.getLatitude() + " and " + location.getLongitude());

                locationManager.removeUpdates(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Provider status is ignored, because availability is only checked with isProviderEnabled when
     * updates are requested.
     */
    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
    }

    /**
     * Enabling a provider later does not start updates; only checkLocationPermission registers for
     * updates.
     */
    @Override
    public void onProviderEnabled(String s) {
    }

    /**
     * A provider that is turned off mid-request is ignored; any other registered provider can
     * still deliver the first fix.
     */
    @Override
    public void onProviderDisabled(String s) {
    }

}
