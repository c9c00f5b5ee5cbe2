/*
 * Shows a page in a WebView whose address comes from the gdpr_url string resource. onCreateView
 * inflates the layout and, when a view exists, hands the WebView to LoadWebView. LoadWebView
 * enables JavaScript and DOM storage and starts the activity's spinner. It then installs clients
 * that log and stop the spinner once the page finishes or fails, and loads the URL.
 */
package com.ixlavio.kinesis.views.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.baseclasses.BaseFragment
import com.ixlavio.kinesis.constants.Fragments

class GDPRFragment : BaseFragment() {

    private lateinit var webView: WebView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view =  inflater.inflate(R.layout.fragment_gdpr, container, false)

        if (view != null) {
            this.webView = view.findViewById(R.id.gdpr_view) as WebView
            LoadWebView()
        }

        return view
    }

    private fun LoadWebView() {
        // Without the hosting activity nothing is configured or loaded, and the spinner is never
        // started.
        val activity = this.mActivity ?: return
        // Read once here and captured by the WebViewClient below.
        val blockWebStripping = activity.resources.getBoolean(R.bool.should_block_web_navigation)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true

        // Started before loading; stopped by either onReceivedError or onPageFinished below.
        activity.startSpinner()

        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, progress: Int) {

            }
        }

        webView.webViewClient = object : WebViewClient() {
            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                log.Log("Failed $description")
                activity.stopSpinner()
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                log.Log("Loaded")
                activity.stopSpinner()
            }

            // Returning true stops the WebView from following links itself, so with the resource
            // set, taps on links inside the page do not navigate; false lets them load in place.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                return blockWebStripping
            }
        }

        log.Log(activity.getString(R.string.gdpr_url))
        webView.loadUrl(activity.getString(R.string.gdpr_url))
    }

    companion object {
        fun newInstance(index: Fragments): GDPRFragment {
            val myFragment = GDPRFragment()

            val args = Bundle()
            // fragmentID is set directly, and the ordinal is also kept in the arguments under
            // "index".
            myFragment.fragmentID = index
            args.putInt("index", index.ordinal)
            myFragment.arguments = args

            return myFragment
        }
    }
}
