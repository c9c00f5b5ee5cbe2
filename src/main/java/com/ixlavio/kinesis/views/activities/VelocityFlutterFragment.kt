/*
 * Hosts the Flutter main menu inside a KinesisActivity. newInstance packs an engine name into the
 * arguments. onCreateView inflates a container layout and places a FlutterFragment bound to that
 * cached engine into the activity's fragment manager. Every use of the host goes through
 * mActivity, so this code works only while the fragment is attached to a KinesisActivity.
 */
package com.ixlavio.kinesis.views.activities

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.constants.Fragments

import io.flutter.embedding.android.FlutterFragment

class VelocityFlutterFragment : FlutterFragment(), MainMenuInterface {
    var TAG_FLUTTER_FRAGMENT = "FlutterFragment"
    var flutterFragment: FlutterFragment? = null
    var screenName: String = "FlutterMainMenu"

    /**
     * Casts on every read, so reading it before attach or under another activity type throws.
     */
    var mActivity : KinesisActivity
        get() {
            return activity as KinesisActivity
        }
        set(value) {}

    // Always reports the main menu; assignments are ignored
    var fragmentID: Fragments
        get() {return Fragments.Main_Menu}
        set(value) {}

    val packageName: String
        get() {return mActivity.packageName}

    fun showAlert(msg:String)
    {

    }

    override fun refreshAlertSettings() {
        super<MainMenuInterface>.refreshAlertSettings()
    }

    companion object  {

        /**
         * Stores the engine name under "engineName" and the index's ordinal under "index";
         * onCreateView requires "engineName", so fragments built without this factory fail there.
         */
        fun newInstance(index: Fragments, engineName: String): VelocityFlutterFragment {
            val f = VelocityFlutterFragment()
            val args = Bundle()
            f.fragmentID = index
            args.putInt("index", index.ordinal)
            args.putString("engineName", engineName)
            f.arguments = args
            return f
        }
    }

    override fun onCreateView(inflater:LayoutInflater, container: ViewGroup?,savedInstanceState:Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val view = inflater.inflate(R.layout.fragment_flutter_container, container, false)

        val fm = mActivity.supportFragmentManager
        flutterFragment = fm.findFragmentByTag(TAG_FLUTTER_FRAGMENT) as FlutterFragment?
        val engineName = arguments?.get("engineName")!!

        // withCachedEngine looks the engine up by id in Flutter's engine cache, so an engine must
        // already be cached under engineName when this view is created.
        flutterFragment = FlutterFragment.withCachedEngine(engineName as String).build()
        // The nested fragment goes into the activity's manager under a fixed tag, replacing the one
        // left by an earlier view, so only one fragment uses the engine.
        fm.beginTransaction()
            .replace(R.id.fragment_container, flutterFragment!!, TAG_FLUTTER_FRAGMENT)
            .commit()
        return view
    }

    override fun onResume() {
        mActivity
        super.onResume()
    }

}
