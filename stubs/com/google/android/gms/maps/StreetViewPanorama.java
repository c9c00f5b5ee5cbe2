// Plain stand-in for the Street View panorama, which cannot run here: keeps the position it is given and reports
// the move to its change listener (a null position reports no panorama, as a place without one does).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;

public final class StreetViewPanorama {
    public LatLng position;
    private OnStreetViewPanoramaChangeListener changeListener;

    public interface OnStreetViewPanoramaChangeListener {
        void onStreetViewPanoramaChange(StreetViewPanoramaLocation location);
    }

    public void setOnStreetViewPanoramaChangeListener(OnStreetViewPanoramaChangeListener listener) {
        changeListener = listener;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        if (changeListener != null) {
            changeListener.onStreetViewPanoramaChange(position == null ? null : new StreetViewPanoramaLocation(position));
        }
    }
}
