package com.ixlavio.kinesis.views.fragments

import android.os.Bundle
import com.ixlavio.kinesis.baseclasses.BaseMapFragment
import com.ixlavio.kinesis.constants.Fragments

/**
 * The live map of the fleet on the Google map (Old_Live_Map).
 */
class TraditionalLiveMapFragment : BaseMapFragment() {

    companion object {
        fun newInstance(index: Fragments): TraditionalLiveMapFragment {
            val f = TraditionalLiveMapFragment()
            f.fragmentID = index

            val args = Bundle()
            args.putInt("index", index.ordinal)
            f.arguments = args
            return f
        }
    }
}
