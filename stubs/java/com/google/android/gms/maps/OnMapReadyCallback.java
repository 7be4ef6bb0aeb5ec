// Stand-in for Google Maps' OnMapReadyCallback (play-services-maps needs the Google Play services
// app, which is not here): told the GoogleMap by SupportMapFragment.getMapAsync.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
