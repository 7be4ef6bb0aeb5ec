/*
 * Robolectric shadow that makes LocationManager.getLastKnownLocation check ACCESS_FINE_LOCATION on
 * the test application first. It throws SecurityException when the permission is not granted and
 * otherwise returns what ShadowLocationManager returns.
 */
package com.renmerix.android.deliveryapp;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/** LocationManager as a device has it: without the location permission, reading the location throws. */
@Implements(LocationManager.class)
public class LocationNeedsPermission extends ShadowLocationManager {
    @Implementation
    @Override
    protected Location getLastKnownLocation(String provider) {
        // Only the fine-location permission is checked, so granting coarse location alone still
        // throws.
        if (RuntimeEnvironment.getApplication().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED)
            throw new SecurityException("the location permission is not granted");
        return super.getLastKnownLocation(provider);
    }
}
