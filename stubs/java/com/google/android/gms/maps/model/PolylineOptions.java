// Stand-in for Google Maps' PolylineOptions (play-services-maps needs the Google Play services app,
// which is not here). Defaults as Google's: width 10, colour black.
package com.google.android.gms.maps.model;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
    final List<LatLng> points = new ArrayList<>();
    float width = 10;
    int color = Color.BLACK;

    /**
     * Only addAll; Google's add, for one or more single points, is absent.
     */
    public PolylineOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) {
            this.points.add(point);
        }
        return this;
    }

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }
}
