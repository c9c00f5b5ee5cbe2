/*
 * Scans QR codes with the camera, shows the first decoded value, and lets the user email it
 * together with their stored details. onCreateView binds the views and wires the send button.
 * onResume builds the camera pipeline through setUpCamera when checkCamera passes, and forceSetup
 * rebuilds it and then starts the source directly. setUpCamera releases any earlier CameraSource,
 * swaps the SurfaceHolder callback, creates a QR-only detector wrapped in MyQRDetector and
 * attaches a processor that posts non-empty results to the UI. Sending builds a mailto intent from
 * settings, the message box and the shown code.
 */
package com.ixlavio.kinesis.views.fragments

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.barcode.MyQRDetector
import com.ixlavio.kinesis.baseclasses.BaseFragment
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.SettingsConstants.SettingsKeys
import com.ixlavio.kinesis.customcomponents.ComboEditBox
import com.ixlavio.kinesis.extensions.fsSend
import com.ixlavio.kinesis.helpermethods.checkCamera
import com.ixlavio.kinesis.helpermethods.concatStrings
import java.io.IOException

class BarcodeQRFragment : BaseFragment() {

    private val BARCODE_DETECTION = "Barcode Detection"
    private var selectedModel = BARCODE_DETECTION
    private lateinit var cameraView: SurfaceView
    private lateinit var barcodeValue: TextView
    private lateinit var infoView: TextView
    private lateinit var buttonView: LinearLayout
    private lateinit var messageView: ComboEditBox
    /**
     * Reassigned on every setUpCamera; the isInitialized check lets the first call skip releasing
     * a source that does not exist yet.
     */
    lateinit var cameraSource: CameraSource
    /**
     * Kept so the next setUpCamera can remove the callback it added; otherwise every rebuild would
     * leave another callback registered on the same holder.
     */
    private var surfaceCallback: SurfaceHolder.Callback? = null

    private lateinit var sendButton: TextView

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        super.onCreateView(inflater, container, savedInstanceState)

        val view = inflater.inflate(R.layout.fragment_barcode, container, false)
        cameraView = view.findViewById(R.id.surface_view)
        barcodeValue = view.findViewById(R.id.barcode_value)
        sendButton = view.findViewById(R.id.send_data)
        infoView = view.findViewById(R.id.infoview)
        buttonView = view.findViewById(R.id.buttonlayout)
        messageView = view.findViewById(R.id.qr_message)
        messageView.edit.setHint(R.string.enter_details)

        // fsSend receives this fragment's fragmentID before the email intent is built.
        sendButton.setOnClickListener {
            sendButton.fsSend(fragmentID)
            sendData()
        }
        return view
    }

    /**
     * The camera is rebuilt on every resume; if the permission check fails, nothing is built, and
     * on a first resume cameraSource stays uninitialised.
     */
    override fun onResume() {
        super.onResume()
        mActivity?.let {
            if (it.checkCamera())
                setUpCamera()
            else
                log.Log("No permission for camera found")
        }
    }

    /**
     * Any exception from start, of any type, is logged here instead of being thrown.
     */
    fun forceSetup() {
        setUpCamera()
        try{
            cameraSource.start(cameraView.holder)
        }
        catch (e: Exception){ log.LogError("Cannot update camerasource - ${e.message}")}
    }

    /**
     * Each call releases the previous cameraSource and replaces its surface callback. The callback
     * reads the property, so it acts on the latest source.
     */
    fun setUpCamera() {
        if (::cameraSource.isInitialized) cameraSource.release()
        surfaceCallback?.let { cameraView.holder.removeCallback(it) }
        // Only QR_CODE is decoded, so other barcode formats in view produce no detections.
        val barcodeDetector = BarcodeDetector.Builder(mActivity)
            .setBarcodeFormats(Barcode.QR_CODE)
            .build()
        val barcodeDetectorMain = MyQRDetector(barcodeDetector)

        cameraSource = CameraSource.Builder(mActivity, barcodeDetectorMain)
            .setRequestedPreviewSize(1600, 1024)
            .setAutoFocusEnabled(true)
            .build()

        surfaceCallback = object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                try {
                    // Starts on cameraView.holder rather than the holder argument; both refer to
                    // the same surface.
                    cameraSource.start(cameraView.holder)
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
                log.Log("Surface changed")
            }

            override fun surfaceDestroyed(holder: SurfaceHolder) {
                // stop rather than release, so the same source can start again when the surface is
                // recreated.
                cameraSource.stop()
            }
        }.also { cameraView.holder.addCallback(it) }
        // A callback added after the surface already exists does not get surfaceCreated, so the
        // preview is started here in that case.
        if (cameraView.holder.surface?.isValid == true) {
            try {
                cameraSource.start(cameraView.holder)
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        barcodeDetectorMain.setProcessor(object : Detector.Processor<Barcode> {
            override fun release() {

            }

            override fun receiveDetections(detections: Detector.Detections<Barcode>) {

                // Detections arrive off the UI thread, which is why the view updates below are
                // posted to barcodeValue.
                val barcodes = detections.detectedItems
                if (barcodes.size() != 0) {
                    barcodeValue.post {
                        // Only the item at index 0 is shown; with several codes in frame, the
                        // others are ignored.
                        barcodeValue.text = barcodes.valueAt(0).displayValue
                        infoView.setText(R.string.imeicode)
                        // The send controls appear after the first read and stay visible for later
                        // scans.
                        buttonView.visibility = View.VISIBLE
                    }
                }
            }
        })
    }

    private fun sendData() {
        emailData()
    }

    private fun emailData() {

        // With no attached activity, nothing is sent.
        activity?.let {
            try {
                val fromDetails = concatStrings(
                    settings.readString(SettingsKeys.First_Name),
                    settings.readString(SettingsKeys.Surname)
                )

                val custDetails = settings.readString(SettingsKeys.Customer_Name)
                val custID = settings.readString(SettingsKeys.Customer_ID)
                val emailAddress = settings.readString(SettingsKeys.Email_Address)
                val details = messageView.text.trim()

                val body = "<p>User: $fromDetails</p>" +
                        "<p>Customer Name: $custDetails</p>" +
                        "<p>Customer Number: $custID</p>" +
                        "<p>IMEI: ${barcodeValue.text}</p>" +
                        "<p>Details: $details</p>"

                // ACTION_SENDTO with a bare mailto: URI limits the chooser to email apps.
                val intent = Intent(Intent.ACTION_SENDTO)
                intent.data = Uri.parse("mailto:")
                intent.putExtra(Intent.EXTRA_SUBJECT, "${resources.getString(R.string.imeicode)} - ${barcodeValue.text}")
                intent.putExtra(Intent.EXTRA_EMAIL, arrayOf("service@support.example"))
                // The user's stored address is copied in, next to the fixed recipient.
                intent.putExtra(Intent.EXTRA_CC, arrayOf(emailAddress))

                // From API 24, fromHtml turns the paragraphs into styled text. Older versions
                // strip the tags instead, so "<p>User: A B</p><p>Customer Name: C</p>" becomes
                // "User: A B\nCustomer Name: C\n".
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body,Html.FROM_HTML_MODE_LEGACY))
                } else {
                    intent.putExtra(Intent.EXTRA_TEXT, body.replace("<p>", "").replace("</p>", "\n"))
                }

                it.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                log.LogError("Main failed.... ${e.message}")
            } catch (e: IOException) {
                log.LogError("Path failed.... ${e.message}")
            }

        }
    }


        companion object {

        /**
         * fragmentID is set as a field, while the ordinal is also stored in the arguments Bundle
         * under "index".
         */
        fun newInstance(index: Fragments): BarcodeQRFragment {

            val fragment = BarcodeQRFragment()
            fragment.fragmentID = index

            // Supply index input as an argument.
            val args = Bundle()
            args.putInt("index", index.ordinal)
            fragment.arguments = args
            return fragment
        }
    }
}
