/*
 * Builds an invoice search screen whose inputs depend on InvoiceHelper.instance.chosenSearchType:
 * a text field for an invoice number or an amount, or month and year pickers for a month search.
 * setUpSearch configures the screen once in onCreateView. searchIt runs from the button or the
 * keyboard's Done action; it fills the inherited params map from the input that matches the type,
 * serializes it and posts it, with networkCall set so the reply can be recognised. The reply
 * reaches either parseSuccess, which stores the decoded list on InvoiceHelper and navigates to the
 * latest-invoices view, or parseFailure, which shows an alert; both stop the spinner that searchIt
 * started.
 */
package com.ixlavio.kinesis.views.fragments.invoices

import android.app.AlertDialog
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.method.DigitsKeyListener
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.DatePicker
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.baseclasses.BaseFragment
import com.ixlavio.kinesis.common.LoggingService
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.NetworkCalls
import com.ixlavio.kinesis.constants.SettingsConstants
import com.ixlavio.kinesis.extensions.fsSend
import com.ixlavio.kinesis.extensions.fsShow
import com.ixlavio.kinesis.helperclasses.InvoiceHelper
import com.ixlavio.kinesis.helperclasses.SettingHelper
import com.ixlavio.kinesis.helpermethods.getPostJSONString
import com.ixlavio.kinesis.helpermethods.showAlert
import com.ixlavio.kinesis.models.invoicemodels.BaseInvoiceList
import java.io.UnsupportedEncodingException
import java.text.DateFormatSymbols
import java.util.Calendar
import java.util.Date
import java.util.Locale

class InvoiceSearchFragment : BaseFragment() {
    private var theSearchButton: TextView? = null
    private var searchField: EditText? = null
    private var header: TextView? = null
    private var theDatePicker: LinearLayout?= null
    /**
     * Stays null until setCurrentDate runs, which happens only for a month search; updateTextField
     * does nothing while it is null.
     */
    private var theCurrentDateAsCalendar: Calendar? = null

    var monthSpinner: NumberPicker? = null
    var yearSpinner: NumberPicker? = null
    private var picker: DatePicker? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // Get access to the views used
        val theMainView = inflater.inflate(R.layout.fragment_invoice_search_page, container, false)
        header = theMainView?.findViewById<View>(R.id.searchtypetext) as TextView
        theSearchButton = theMainView.findViewById<View>(R.id.searchbutton) as TextView
        // The tap is passed to fsSend with this fragment's ID before the search is sent.
        theSearchButton!!.setOnClickListener { view ->
            view?.fsSend(this.fragmentID)
            searchIt()
        }
        searchField = theMainView?.findViewById<View>(R.id.searchedittext) as EditText
        // The action ID is masked to its low byte, the IME action bits, before it is logged and
        // compared. Returning true consumes every editor action, but only Done starts a search and
        // hides the keyboard.
        searchField?.setOnEditorActionListener { v, actionId, event ->
            LoggingService.getSharedService().Log(actionId.and(0xff).toString())
            // Check if the action passed is the 'Done' key only
            if (actionId.and(0xff) == 6) {
                searchIt()
                closeKB()
            }
            true
        }
        // If the manufacturer string does not contain "samsung" in any letter case, the field
        // accepts only digits, commas and periods; otherwise the field keeps the input behaviour
        // set by the layout.
        if (!Build.MANUFACTURER.contains("samsung", ignoreCase = true)) {
            searchField?.keyListener = DigitsKeyListener.getInstance("0123456789,.")
        }
        val monthName = DateFormatSymbols().getShortMonths()

        monthSpinner = theMainView.findViewById<View>(R.id.month_spinner) as NumberPicker?
        val cal = Calendar.getInstance()
        // The picker holds month numbers 1 to 12, which is Calendar.MONTH plus one, and displays
        // short month names in the default locale; the current month is preselected.
        monthSpinner?.setMinValue(1)
        monthSpinner?.setMaxValue(12)
        monthSpinner?.setDisplayedValues(monthName)
        monthSpinner?.setValue(cal.get(Calendar.MONTH) + 1)

        val years: MutableList<String?> = ArrayList()
        val year = cal.get(Calendar.YEAR)
        // For a current year Y, the year picker spans Y-10 to Y, which is eleven values, and
        // starts on Y.
        val startYear = year - 10

        yearSpinner = theMainView.findViewById<View>(R.id.year_spinner) as NumberPicker?
        yearSpinner?.setMinValue(startYear)
        yearSpinner?.setMaxValue(year)
        yearSpinner?.setValue(year)
        // Blocking focus to the pickers' inner text fields means values are chosen by scrolling,
        // not typed.
        monthSpinner?.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS)
        yearSpinner?.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS)
        theDatePicker = theMainView.findViewById<View>(R.id.thedatepicker) as LinearLayout

        picker?.setOnTouchListener { v, event -> updateTextField(); false }

        theSearchButton?.fsShow()
        monthSpinner?.fsShow()
        yearSpinner?.fsShow()

        // This runs after all views are bound because it sets their text, their hints and the date
        // picker's visibility.
        setUpSearch()

        return theMainView
    }

    //region Local Methods
    fun closeKB() {
        // Nothing happens when mActivity is null; the keyboard is hidden for searchField's window,
        // and no flags are passed.
        mActivity?.let {
            val imm = it.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(searchField?.getWindowToken(), 0)
        }
    }
    private fun updateTextField() {
        theCurrentDateAsCalendar?.let{
            it.set(Calendar.YEAR, picker?.year!!)
            it.set(Calendar.MONTH, picker?.month!!)
            searchField?.setText(formatCalendar(it))
        }
    }
    private fun searchIt() {
        // The spinner started here is stopped in parseSuccess or parseFailure.
        startSpinner()
        // Clearing first keeps keys from an earlier search, such as invoice_no, out of this
        // request.
        this.params.clear()
        this.params["customer"] = SettingHelper.instance.readString(SettingsConstants.SettingsKeys.Customer_ID)
        when (InvoiceHelper.instance.chosenSearchType) {
            Fragments.Invoice_Search_By_Invoice_Number -> {
                this.params["search_type"] = "invoice_no"
                this.params["invoice_no"] = searchField?.text.toString()
            }
            Fragments.Invoice_Search_By_Amount -> {
                this.params["search_type"] = "amount"
                this.params["amount"] = searchField?.text.toString()
            }
            Fragments.Invoice_Search_By_Month -> {
                // Month 3 with a four-digit year Y gives "3-Y", which is six characters, so a zero
                // is prefixed to give "03-Y"; month 12 gives seven characters and is left as is.
                // An unmatched type sends only the customer key.
                var searchDate = (monthSpinner?.value ?: 1).toString()+"-"+yearSpinner?.value.toString()
                if (searchDate.length == 6) {
                    searchDate = "0" + searchDate
                }
                this.params["search_type"] = "month"
                this.params["month"] = searchDate
            }
            else->{

            }
        }
        // networkCall is set before posting so parseSuccess can tell this reply apart. An
        // UnsupportedEncodingException from building the JSON only prints its stack trace, and no
        // request is sent.
        try {
            val json = getPostJSONString(this.params)
            this.networkCall = NetworkCalls.Search_Invoices
            this.PostNetworkRequest(urlConstructor.FindInvoiceBy(), MEDIA_TYPE_JSON, json)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
    }

    private fun setUpSearch() {
        // Each setup starts with the date picker hidden and the field empty, so only the month
        // case shows the pickers.
        theDatePicker?.visibility = View.GONE
        searchField?.setText("")
        when (InvoiceHelper.instance.chosenSearchType) {
            Fragments.Invoice_Search_By_Invoice_Number -> {
                header?.setText(R.string.invoicenumbersearch)
                searchField?.setHint(R.string.invoicenumbersearch)
            }
            Fragments.Invoice_Search_By_Amount -> {
                header?.setText(R.string.invoiceamount)
                searchField?.setHint(R.string.invoiceamount)
            }
            Fragments.Invoice_Search_By_Month -> {
                // Resets theCurrentDateAsCalendar to the present moment, which gives
                // updateTextField a calendar to write into.
                setCurrentDate()
                header?.setText(R.string.invoicemonth)
                searchField?.setHint(R.string.invoicemonth)
                theDatePicker?.visibility = View.VISIBLE

            }
            else -> {
                // Any other type shows a placeholder header built from the name of
                // chosenInvoiceSearch, a property separate from the chosenSearchType checked
                // above.
                header?.setText("Nothing here... "+InvoiceHelper.instance.chosenInvoiceSearch.name)
            }
        }
    }
    // Sets the calendar to today's date
    private fun setCurrentDate() {
        val dateIsNow = Date()
        theCurrentDateAsCalendar = Calendar.getInstance()
        theCurrentDateAsCalendar?.let {
            it.time = dateIsNow
        }
    }

    private fun formatCalendar(theDate : Calendar): String {
        // Joins the short month name in the default locale, a space and the year; in an English
        // locale a March calendar gives "Mar" followed by the year.
        return theDate.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()) + " " + theDate.get(Calendar.YEAR)
    }
    // A 400 reply (nothing found, or a field missing) gets the same message as a failure.
    override fun parseSuccessfulFailure(response: String) = parseFailure(response)

    override fun parseFailure(error: String) {
        // The spinner is stopped before switching to the UI thread, where the dialogs are built.
        stopSpinner()
        this.mActivity?.let { activity ->
            activity.runOnUiThread {
                // Only an error string exactly equal to "Server Error" gets the generic message,
                // and its OK button navigates to the login fragment. Every other failure,
                // including replies routed here from parseSuccessfulFailure, is shown as no
                // matching invoices.
                if (error == "Server Error") {
                    val dialog = AlertDialog.Builder(activity.window.context)
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.generic_error)
                        .setPositiveButton(activity.window.context.getString(R.string.ok)
                        ) { _, _ -> NavigateTo(Fragments.Login_Fragment) }
                    dialog.show()
                }
                else{
                    showAlert(
                        activity.window.context,
                        R.string.app_name,
                        R.string.nomatchinginvoices
                    )
                }
            }
        }
    }
    override fun parseSuccess(response: String) {
        log.LogLongEntry(response)
        stopSpinner()
        // Replies to any other networkCall are logged and stop the spinner but are otherwise
        // ignored.
        if (this.networkCall == NetworkCalls.Search_Invoices) {
            // The decoded list is stored on the shared InvoiceHelper before the UI thread
            // navigates to the latest-invoices view.
            InvoiceHelper.instance.theInvoiceListItem = gson.fromJson(response, BaseInvoiceList::class.java)
            this.mActivity?.runOnUiThread {
                this.NavigateTo(Fragments.Invoice_View_Latest_Invoices)
            }
        }
    }
    //endregion
    //region Public Methods
    companion object {
        fun newInstance(index: Fragments): InvoiceSearchFragment {
            val fragment = InvoiceSearchFragment()
            val args = Bundle()
            // fragmentID is set directly on the instance, and the ordinal of the same value is
            // also saved in the arguments under "index".
            fragment.fragmentID = index
            args.putInt("index", index.ordinal)
            fragment.arguments = args
            return fragment
        }
    }
    //endregion
}
