// Stand-in for Google Maps' MarkerOptions (play-services-maps needs the Google Play services app,
// which is not here).
package com.google.android.gms.maps.model;

/**
 * No getPosition or getTitle, unlike Google's MarkerOptions.
 */
public final class MarkerOptions {
    LatLng position;
    String title;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }
}
