/*
 * Embeds a Street View panorama in a Flutter platform view. Construction parses the coordinates,
 * inflates the layout through the application's current activity, finds the panorama fragment by
 * id and asks it for its panorama. When the panorama is ready, onStreetViewPanoramaReady moves it
 * to the stored LatLng. dispose removes that fragment and clears the references.
 */
package dev.flutter.example

import android.content.Context
import android.view.LayoutInflater
import android.view.View

import androidx.fragment.app.FragmentManager

import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback
import com.google.android.gms.maps.StreetViewPanorama
import com.google.android.gms.maps.StreetViewPanoramaFragment
import com.google.android.gms.maps.SupportStreetViewPanoramaFragment
import com.google.android.gms.maps.model.LatLng
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.application.KinesisApplication
import com.ixlavio.kinesis.views.activities.KinesisActivity

import io.flutter.plugin.platform.PlatformView

class StreetViewView(context: Context, id: Int, creationParams: String) : PlatformView,
    OnStreetViewPanoramaReadyCallback {

    var mView: View? = null
    private var mStreetView: StreetViewPanoramaFragment? = null
    private var mFragmentManager: FragmentManager? = null
    var mLatLng: LatLng? = null

    /**
     * Throws once dispose has set mView to null.
     */
    override fun getView(): View {
        return mView!!;
    }

    override fun dispose() {
        // Uses the same id that init looked up, so the fragment removed is the one that was asked
        // for the panorama.
        val fragment =
            mFragmentManager!!.findFragmentById(R.id.googleMapStreetView) as SupportStreetViewPanoramaFragment?
        if (fragment != null) {
            mFragmentManager!!.beginTransaction().remove(fragment).commit()
        }
        mStreetView = null;
        mView = null;
        mLatLng = null;

        System.gc()
    }

    /**
     * Reads mLatLng, which init sets from creationParams.
     */
    override fun onStreetViewPanoramaReady(streetViewPanorama: StreetViewPanorama?) {
        streetViewPanorama!!.setPosition(mLatLng);

    }

    init {

        val application: KinesisApplication =
            context.applicationContext as KinesisApplication
        val activity: KinesisActivity? = application.currentActivity

        mStreetView = StreetViewPanoramaFragment.newInstance()
        mView = LayoutInflater.from(activity).inflate(R.layout.fragment_flutter_street_view, null, false)
        mFragmentManager = activity!!.supportFragmentManager
        var streetView: SupportStreetViewPanoramaFragment? =
            mFragmentManager!!.findFragmentById(R.id.googleMapStreetView) as SupportStreetViewPanoramaFragment?
        if (streetView != null) {
            streetView.getStreetViewPanoramaAsync(this)
        }

        // creationParams holds "latitude,longitude"
        val list = creationParams.split(",");
        // Example: "48.85,2.35" gives lat 48.85 and lng 2.35. Text without a comma, or with a part
        // that is not a number, throws.
        val lat = list[0].toDouble();
        val lng = list[1].toDouble();
        mLatLng = LatLng(lat, lng);
    }


}
