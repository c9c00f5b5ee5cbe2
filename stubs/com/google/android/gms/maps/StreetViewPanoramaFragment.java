// Plain stand-in for the framework-fragment form of the Street View fragment; the code only creates one.
package com.google.android.gms.maps;

public class StreetViewPanoramaFragment extends android.app.Fragment {
    public static StreetViewPanoramaFragment newInstance() {
        return new StreetViewPanoramaFragment();
    }
}
