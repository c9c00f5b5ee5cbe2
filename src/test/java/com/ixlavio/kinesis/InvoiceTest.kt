/*
 * Robolectric tests cover the invoice screens: the latest list, searching by amount, number, month
 * and date range, and opening an invoice's PDF to email it. Every test starts from tile, which
 * opens the Invoices menu tile through FuelInvoiceTest.openMenu. Searches fill a field or pickers
 * and read their results through numbers, which expects the Invoice_View_Latest_Invoices screen.
 * An empty result shows an AlertDialog; message reads it and also returns the dialog, so a later
 * call can wait for a newer one. Expected dates are counted back from today with day and ago.
 */
package com.ixlavio.kinesis

import android.app.AlertDialog
import android.app.Dialog
import android.app.DownloadManager
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import com.github.barteksc.pdfviewer.PDFView
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.MenuItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Calendar

class InvoiceTest : FuelInvoiceTest() {

    private fun tile(id: Int) {
        openMenu(MenuItem.Invoices)
        waitForScreen(Fragments.Invoice_Tiles)
        find<View>(id).performClick()
    }

    private fun searchBy(id: Int, screen: Fragments) {
        tile(R.id.invoice_button_search_invoices)
        waitForScreen(Fragments.Invoice_Search_Invoices)
        find<View>(id).performClick()
        waitForScreen(screen)
    }

    private fun search(text: String) {
        find<EditText>(R.id.searchedittext).setText(text)
        find<View>(R.id.searchbutton).performClick()
    }

    /**
     * Every search's results reuse the latest-invoices screen. Each row reads date, number,
     * amount, so index 1 is the invoice number.
     */
    private fun numbers(count: Int): List<String> {
        waitForScreen(Fragments.Invoice_View_Latest_Invoices)
        return rows(count).map { it[1] }
    }

    /**
     * Pairs the dialog with its message; the cast fails if the dialog is not an AlertDialog.
     */
    private fun message(old: Dialog? = null) = dialog(old).let { it to shadowOf(it as AlertDialog).message.toString() }

    @Test
    fun latestInvoicesWithAmountsInTheirCurrencies() {
        tile(R.id.invoice_button_latest_invoices)
        waitForScreen(Fragments.Invoice_View_Latest_Invoices)
        // Rows come newest first (3, 40, 75 and 400 days back), and each amount has a no-break
        // space after its currency sign.
        assertEquals(listOf(listOf(day(3), "240117", "£\u00a01,250.40"), listOf(day(40), "240093", "€\u00a0980.00"),
            listOf(day(75), "240071", "US$\u00a01,499.99"), listOf(day(400), "230412", "£\u00a01,250.40")), rows(4))
    }

    @Test
    fun searchInvoicesByAmount() {
        searchBy(R.id.invoice_button_search_by_amount, Fragments.Invoice_Search_By_Amount)
        // The amount text, thousands separator included, matches two invoices from different
        // years.
        search("1,250.40")
        assertEquals(listOf("240117", "230412"), numbers(2))
    }

    @Test
    fun searchByNumberOrMonthAndWhatFindsNothingOrHasAnEmptyField() {
        searchBy(R.id.invoice_button_search_by_invoice_number, Fragments.Invoice_Search_By_Invoice_Number)
        search("240071")
        assertEquals(listOf("240071"), numbers(1))
        activity.onBackPressed()
        waitForScreen(Fragments.Invoice_Search_By_Invoice_Number)
        // A number with no invoice shows the message instead of opening a result screen.
        search("999")
        val (first, text) = message()
        assertEquals("No matching invoices were found.", text)
        first.dismiss()
        // An empty field gets the same text, so message(first) waits for a dialog other than the
        // dismissed one to tell the two apart.
        search("")
        assertEquals("No matching invoices were found.", message(first).second)
        activity.onBackPressed()
        waitForScreen(Fragments.Invoice_Search_Invoices)
        find<View>(R.id.invoice_button_search_by_month).performClick()
        waitForScreen(Fragments.Invoice_Search_By_Month)
        // NumberPicker months run 1 to 12 while Calendar.MONTH starts at 0, hence the plus one.
        assertEquals("opens on this month", Calendar.getInstance().get(Calendar.MONTH) + 1, find<NumberPicker>(R.id.month_spinner).value)
        // The month and year of 40 days back hold exactly one invoice.
        find<NumberPicker>(R.id.month_spinner).value = ago(40).get(Calendar.MONTH) + 1
        find<NumberPicker>(R.id.year_spinner).value = ago(40).get(Calendar.YEAR)
        find<View>(R.id.searchbutton).performClick()
        assertEquals(listOf("240093"), numbers(1))
    }

    private fun labels() = find<TextView>(R.id.specific_start_date).text.toString() to find<TextView>(R.id.specific_end_date).text.toString()

    @Test
    fun searchByADateRangeOfAtMostThirtyOneDays() {
        searchBy(R.id.invoice_button_search_by_date_range, Fragments.Invoice_Search_By_Date_Range)
        // The labels default to 30 days back through today.
        assertEquals(day(30) to day(0), labels())
        val end = calendar(R.id.specific_end_date)
        val format = SimpleDateFormat("dd/MM/yyyy")
        // The end calendar's allowed range is the same span.
        assertEquals(day(30) to day(0), format.format(end.minDate) to format.format(end.maxDate))
        // Closed without choosing, so the labels stay as they were.
        ShadowDialog.getLatestDialog().dismiss()
        pick(R.id.specific_start_date, 120)
        // Moving the start to 120 days back pulls the end to the start plus 31 days: 120 - 31 = 89
        // days back.
        assertEquals(day(120) to day(89), labels())
        find<View>(R.id.specific_date_select).performClick()
        // No invoice lies between 120 and 89 days back, so the search shows the message.
        val (found, text) = message()
        assertEquals("No matching invoices were found.", text)
        found.dismiss()
        pick(R.id.specific_start_date, 45)
        // The old end, 89 days back, would come before the new start, so the end is set to the
        // start date.
        assertEquals(day(45) to day(45), labels())
        // 45 to 14 days back spans 31 days and covers the invoice from 40 days back.
        pick(R.id.specific_end_date, 14)
        find<View>(R.id.specific_date_select).performClick()
        assertEquals(listOf("240093"), numbers(1))
    }

    @Test
    fun openAnInvoicesPdfAndEmailIt() {
        tile(R.id.invoice_button_latest_invoices)
        numbers(4)
        // Row 0 is the newest invoice.
        shadowOf(list()).performItemClick(0)
        waitForScreen(Fragments.Invoice_View_PDF)
        // Robolectric's download manager keeps the request: the test fetches it and reports it done.
        val manager = shadowOf(activity.getSystemService(DownloadManager::class.java))
        // Exactly one request must be queued before it is read at index 0.
        waitFor("download") { manager.requestCount == 1 }
        val request = shadowOf(manager.getRequest(0))
        // Fetches the request's URL and writes the bytes to the requested destination path, doing
        // the download by hand.
        File(request.destination.path!!).writeBytes(URL(request.uri.toString()).readBytes())
        request.status = DownloadManager.STATUS_SUCCESSFUL
        // The completion broadcast carries id 0, the id the request was read by.
        activity.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L))
        val pdf = find<ViewGroup>(R.id.pdfview)
        // The PDFView is the first child of the pdfview container and gets its file once the
        // broadcast has been handled.
        waitFor("pdf") { (pdf.getChildAt(0) as PDFView).file != null }
        val view = pdf.getChildAt(0) as PDFView
        assertEquals("240117.pdf" to 1, view.file.name to view.pageCount)
        // The download's receiver is gone once it has been told.
        assertTrue(shadowOf(activity.application).registeredReceivers.none { it.intentFilter.hasAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE) })
        // Reads the PDF as text and checks that its content stream draws the number, the ISO date
        // three days back and the amount with Tj and Td operators.
        assertTrue(view.file.readText().contains("(Invoice 240117) Tj 0 -24 Td (Date ${ago(3).let { SimpleDateFormat("yyyy-MM-dd").format(it.time) }}) Tj 0 -24 Td (Amount 1250.40 GBP)"))
        find<View>(R.id.emailbutton).performClick()
        val email = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, email.action)
        // The attachment is a FileProvider content URI for the downloaded file.
        assertEquals("content://com.ixlavio.kinesis.fileProvider/downloads/240117.pdf", email.getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString())
    }
}
