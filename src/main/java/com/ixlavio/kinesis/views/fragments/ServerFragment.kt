/*
 * Lets the user see and edit the server address held by URLConstructor. When the view is built,
 * the text field is filled with the current server string. Two buttons replace the field's text
 * with the live or development string resource. Update writes the field's text back to
 * URLConstructor and returns to the login fragment, while cancel returns there without saving. The
 * button handlers rely on onCreateView having already assigned serverFreetext.
 */
package com.ixlavio.kinesis.views.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.baseclasses.BaseFragment
import com.ixlavio.kinesis.communications.URLConstructor
import com.ixlavio.kinesis.constants.Fragments

class ServerFragment : BaseFragment() {

    /**
     * Assigned in onCreateView, and setLiveServer, setDevServer and update all read it, so calling
     * any of them before the view exists throws UninitializedPropertyAccessException.
     */
    lateinit var serverFreetext: EditText;

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.fragment_server, container, false)

        rootView?.let {
            serverFreetext = it.findViewById(R.id.freetext_server);
            // Starts the field from the server URLConstructor currently holds, so the user edits
            // that value rather than a blank field.
            serverFreetext.setText(URLConstructor.constructor.ServerString());

            val cancelButton = it.findViewById<TextView>(R.id.button_cancel_server);
            cancelButton?.let {
                it.setOnClickListener {
                    this.cancel()
                }
            }

            val devButton = it.findViewById<TextView>(R.id.button_dev_server);
            devButton?.let {
                it.setOnClickListener {
                    this.setDevServer()
                }
            }

            val liveButton = it.findViewById<TextView>(R.id.button_live_server);
            liveButton?.let {
                it.setOnClickListener {
                    this.setLiveServer()
                }
            }

            val updateButton = it.findViewById<TextView>(R.id.button_update_server);
            updateButton?.let {
                it.setOnClickListener {
                    this.update()
                }
            }
        }

        return rootView
    }


    /**
     * Only changes the visible text; nothing reaches URLConstructor until update runs.
     */
    fun setLiveServer() {
        serverFreetext.setText(R.string.server_live);
    }

    fun setDevServer() {
        serverFreetext.setText(R.string.server_development);
    }

    fun cancel() {
        NavigateTo(Fragments.Login_Fragment);
    }

    fun update() {
        // Passes the field's text exactly as typed, before navigating away, so the new server is
        // stored before the login fragment is shown.
        URLConstructor.constructor.updateServer(serverFreetext.text.toString());
        NavigateTo(Fragments.Login_Fragment);
    }

    companion object {
        fun newInstance(index: Fragments): ServerFragment {
            val f = ServerFragment()

            // Supply index input as an argument.
            val args = Bundle()
            // fragmentID is set on the instance, and the enum's ordinal is also stored in the
            // arguments under "index".
            f.fragmentID = index
            args.putInt("index", index.ordinal)
            f.arguments = args

            return f
        }
    }
}
