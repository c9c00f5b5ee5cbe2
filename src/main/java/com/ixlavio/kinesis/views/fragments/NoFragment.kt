/*
 * Fragment that only inflates the fragment_no_fragment layout, with no views bound and no
 * listeners. It is created through newInstance, which tags it with its Fragments entry.
 */
package com.ixlavio.kinesis.views.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.baseclasses.BaseFragment
import com.ixlavio.kinesis.constants.Fragments

class NoFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val template = inflater.inflate(R.layout.fragment_no_fragment, container, false)

        return template
    }

    companion object {

        fun newInstance(index: Fragments): NoFragment {
            // The fragment@ label is needed because inside Bundle().apply, this is the Bundle.
            // fragmentID is set on the fragment, while the ordinal goes into the bundle under
            // "index", for example 0 for the first enum constant.
            return NoFragment().apply fragment@{
                arguments = Bundle().apply {
                    this@fragment.fragmentID = index
                    putInt("index", index.ordinal)
                }
            }
        }
    }
}
