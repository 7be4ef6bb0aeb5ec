// Stand-in for Google Maps' Polyline (play-services-maps needs the Google Play services app, which
// is not here): the points, width and colour it was added with (getters as Google's, for tests).
// Only the stand-in GoogleMap.addPolyline makes polylines; it implements remove.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public abstract class Polyline {
    /**
     * Unlike Google's Polyline, there is no setPoints, setWidth or setColor.
     */
    private final List<LatLng> points;
    private final float width;
    private final int color;

    protected Polyline(PolylineOptions options) {
        points = new ArrayList<>(options.points);
        width = options.width;
        color = options.color;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public float getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }

    public abstract void remove();
}
