/*
 * Shows an invoice PDF inside the fragment. When the view is created, the fragment posts the
 * customer ID and invoice number to request a download link, and parseSuccess reads the URL from
 * the JSON reply. downloadAndOpenPDF takes a file name from that URL. It opens a copy already in
 * the app's external Downloads directory, or queues a DownloadManager download and opens the file
 * once the completion broadcast reports success. openPDF rebuilds the viewer and sets up the email
 * button, and emailPDF shares the file through a FileProvider content URI; thePDFFile keeps the
 * last file shown so the email path can fall back to it.
 */
package com.ixlavio.kinesis.views.fragments.invoices

import android.app.DownloadManager
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.FileProvider

import com.github.barteksc.pdfviewer.PDFView
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.baseclasses.BaseFragment
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.NetworkCalls
import com.ixlavio.kinesis.constants.SettingsConstants
import com.ixlavio.kinesis.extensions.fsSend
import com.ixlavio.kinesis.helperclasses.InvoiceHelper
import com.ixlavio.kinesis.helperclasses.SettingHelper
import com.ixlavio.kinesis.helpermethods.getPostJSONString
import com.ixlavio.kinesis.models.invoicemodels.InvoiceLinkModel

import java.io.File
import java.io.IOException
import java.io.UnsupportedEncodingException

class ShowPDFFragment : BaseFragment() {
    lateinit var mWebView: PDFView
    lateinit var pDFLayout: LinearLayout
    /**
     * Holds the last PDF opened from cache or after a download. It is null until then, and
     * emailPDF reads it when its argument is null.
     */
    private var thePDFFile: File? = null
    lateinit var theTV: TextView
    private val PDF_MIME_TYPE = "application/pdf"
    private val HTML_MIME_TYPE = "text/html"

    companion object {
        /**
         * Stores the enum's ordinal under "index" in the arguments and also sets fragmentID
         * directly on the new instance.
         */
        fun newInstance(index: Fragments): ShowPDFFragment {
            val f = ShowPDFFragment()
            val args = Bundle()
            f.fragmentID = index
            args.putInt("index", index.ordinal)
            f.arguments = args
            return f

        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val theView = inflater.inflate(R.layout.rpdfview, container, false)

        theView?.let {
            pDFLayout = it.findViewById<LinearLayout>(R.id.pdfview)
            // The viewer is created in code and fills the placeholder layout; openPDF later swaps
            // it for a new instance.
            mWebView = PDFView(activity!!.baseContext, null)
            pDFLayout.addView(mWebView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

            theTV = theView.findViewById(R.id.emailbutton)

            // Runs last, after pDFLayout, mWebView and theTV are assigned, because the response
            // path later uses all three.
            getInvoice()

        }
        return theView
    }

    private fun getInvoice() {
        // params is shared request state, so it is cleared to keep keys from an earlier request
        // out of this body.
        params.clear()
        params["customer"] = SettingHelper.getInstance().readString(SettingsConstants.SettingsKeys.Customer_ID)
        params["invoice_no"] = InvoiceHelper.getInstance().reportInvoice

        try {
            val invoiceReportJsonString = getPostJSONString(params)
            // Set before posting so parseSuccess can tell that the reply is the PDF-link response.
            networkCall = NetworkCalls.Get_PDF_Link
            PostNetworkRequest(urlConstructor.FetchPDFLink(), MEDIA_TYPE_JSON, invoiceReportJsonString)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
    }


    override fun parseSuccess(response: String) {
        log.LogLongEntry(response)
        stopSpinner()


        if (networkCall == NetworkCalls.Get_PDF_Link) {
            val theInvoiceLinkModel: InvoiceLinkModel = gson.fromJson(response, InvoiceLinkModel::class.java)
            // openPDF changes views, so the download-or-open step is moved onto the UI thread.
            mActivity?.runOnUiThread {
                downloadAndOpenPDF(theInvoiceLinkModel.invoice_url)
            }
        }

    }

    private fun downloadAndOpenPDF(pdfUrl: String) {
        var fileName = ""
        try {
            val slashPos = pdfUrl.lastIndexOf("/")
            val markPost = pdfUrl.lastIndexOf("?")
            // For ".../inv123.pdf?x=1", the text between the last "/" and the last "?" is
            // "inv123.pdf". If no "?" follows the last slash, substring throws, fileName stays
            // empty and nothing is opened or downloaded.
            fileName = pdfUrl.substring(slashPos + 1, markPost)
        } catch (E: Exception) {
            fileName = ""
        }


            // check if file exists, then open, else download it.
            try {
                context?.let { context ->
                    log.Log("Calling PDF")
                    if (!fileName.equals("", true)) {
                        // Uses the same directory and name as the download destination, so a file
                        // fetched earlier is found here and not downloaded again.
                        val tempFile = File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName)
                        if (tempFile.exists()) {
                            log.Log("PDF exists")
                            log.Log("Opening PDF")
                            openPDF(context, tempFile)
                            // The email listener built in openPDF captures this field before the
                            // assignment runs. When that captured value is null, emailPDF reads
                            // the field again at click time.
                            thePDFFile = tempFile;
                        } else {
                            log.Log("PDF needs downloading")
                            val request = DownloadManager.Request(Uri.parse(pdfUrl))
                            val mDownloadMgr: DownloadManager  = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                            request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, fileName)

                            // The receiver is registered before enqueue so the completion
                            // broadcast cannot arrive before anyone is listening. It unregisters
                            // itself on that broadcast.
                            context.registerReceiver(object : BroadcastReceiver() {

                                override fun onReceive(context: Context, intent: Intent) {
                                    log.Log("PDF recieved")
                                    // Unregisters on the first completion broadcast it receives,
                                    // so it handles at most one event.
                                    context.unregisterReceiver(this)
                                    stopSpinner()
                                    // If the extra is missing, -1 matches no download, so
                                    // moveToFirst fails and nothing opens.
                                    val downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
                                    val query = DownloadManager.Query().setFilterById(downloadId)
                                    val c = mDownloadMgr.query(query)
                                    if (c.moveToFirst()) {
                                        val columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS)
                                        // Only a successful status opens the file; any other
                                        // status leaves the viewer as it was, with the spinner
                                        // already stopped.
                                        if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
                                            log.Log("Opening PDF")
                                            // Assigned before openPDF here, so the email listener
                                            // captures this downloaded file.
                                            thePDFFile = tempFile
                                            openPDF(context, tempFile)
                                        }
                                    }

                                    c.close()
                                }
                            }, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))

                            mDownloadMgr.enqueue(request)

                        }
                    }
                }

            } catch (E: Exception) {
                // Any failure while setting up the lookup or the download only stops the spinner.
                stopSpinner()
            }


    }

    private fun openPDF(context: Context, theFile: File) {
        mActivity?.let { activity ->
            try {
                // Removes the old viewer and adds a new one, so each load starts in an empty
                // PDFView.
                pDFLayout.removeAllViews()
                mWebView = PDFView(activity.baseContext, null)
                pDFLayout.addView(mWebView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

                mWebView.fromFile(theFile)
                        .defaultPage(1)
                        .enableSwipe(true)
                        .load();

                // Copied into a local so the click listener keeps the value from this moment, not
                // the field's later value.
                val thePDFFile = this.thePDFFile;
                theTV.setOnClickListener {
                    it?.fsSend(fragmentID, "Email Invoice")
                    emailPDF(thePDFFile)
                }

            } catch (E: Exception) {
                log.LogError(E.message)
            } finally {
                // Stops the spinner whether loading succeeds or throws.
                stopSpinner()
            }
        }



    }

    private fun emailPDF(pdfFile: File?) {
        val theLocalFile: File?
        if(pdfFile == null){
            log.Log("rewriting PDF")
            // A null argument falls back to the field as it is when the button is clicked.
            theLocalFile = thePDFFile
        }else{
            theLocalFile = pdfFile
        }

        this.activity?.let { activity ->
            if (theLocalFile != null) {
                try {
                    val email = Intent(Intent.ACTION_SEND)
                    // message/rfc822 is the MIME type usually used to target mail apps in the send
                    // chooser.
                    email.setType("message/rfc822");
                    email.putExtra(Intent.EXTRA_SUBJECT, resources.getString(R.string.emailsubject))

                    // This must match a FileProvider authority declared for the app; getUriForFile
                    // throws IllegalArgumentException when no provider matches or the file lies
                    // outside its configured paths.
                    val authority = activity.getApplicationContext().getPackageName() + ".fileProvider"
                    log.Log("Authority: " + authority)
                    // canonicalPath is used only for logging, but it can throw the IOException
                    // caught below.
                    val path = theLocalFile.canonicalPath
                    log.Log("Path: " + path)

                    email.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, authority, theLocalFile));
                    // Lets the receiving mail app read the content URI without any storage
                    // permission of its own.
                    email.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)


                    activity.startActivity(email)
                } catch (e: ActivityNotFoundException) {
                    // Thrown when no installed app accepts the send intent; it is only logged.
                    log.LogError("Main failed.... " + e.message)
                } catch (j: IOException) {
                    log.LogError("Path failed.... " + j.message)
                }
            }else{
                log.Log("PDF is null")
            }
        }
    }
}
