// Plain stand-in for the map projection: screen point = degrees x 1e6 (y grows southwards), and back.
package com.google.android.gms.maps;

import android.graphics.Point;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {
    public Point toScreenLocation(LatLng location) {
        return new Point((int) Math.round(location.longitude * 1e6), (int) Math.round(-location.latitude * 1e6));
    }

    public LatLng fromScreenLocation(Point point) {
        return new LatLng(-point.y / 1e6, point.x / 1e6);
    }
}
