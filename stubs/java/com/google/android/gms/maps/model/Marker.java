// Stand-in for Google Maps' Marker (play-services-maps needs the Google Play services app, which is
// not here): position and title. Only the stand-in GoogleMap.addMarker makes markers; it implements
// remove and the info window.
package com.google.android.gms.maps.model;

public abstract class Marker {
    /**
     * Final, with no setPosition: unlike a Google Marker, this one cannot be moved.
     */
    private final LatLng position;
    private String title;

    protected Marker(MarkerOptions options) {
        position = options.position;
        title = options.title;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public abstract void remove();

    public abstract void showInfoWindow();

    public abstract boolean isInfoWindowShown();
}
