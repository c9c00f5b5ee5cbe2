// Plain stand-in for the maps PolylineOptions: the points, colour, width and z-index of a line.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Colour, width and z-index are public fields here; the real class uses getters.
 */
public final class PolylineOptions {
    private final List<LatLng> points = new ArrayList<>();
    public int color = 0xff000000;
    public float width = 10;
    public float zIndex;

    public PolylineOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    public PolylineOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }
}
