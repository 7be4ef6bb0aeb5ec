// Stand-in for Google Maps' CameraUpdate (play-services-maps needs the Google Play services app,
// which is not here): where GoogleMap.animateCamera moves the camera. Made by CameraUpdateFactory.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * Google's CameraUpdate is opaque; this one keeps target and zoom.
 */
public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
