/*
 * Exercises the contact forms, the device scanner and the marketing pages against the backend as
 * the shop.owner user. Each test checks what was sent by reading back the last record the backend
 * kept in the matching list. Screens are reached through the menu tiles, and the newer contact
 * menu is chosen by setting the activity's usesNewContact field by reflection. Validation shows in
 * two ways: EditText errors on the older contact form, and the error icon of ComboEditBox fields
 * on the newer forms. unreachable points URLConstructor at a dead address for one send and then
 * restores the backend address, so sends after it reach the backend again.
 */
package com.ixlavio.kinesis

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import com.google.android.gms.vision.Frame
import com.google.gson.JsonObject
import com.ixlavio.kinesis.communications.URLConstructor
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.customcomponents.ComboEditBox
import com.ixlavio.kinesis.customcomponents.KinesisMenuButton
import com.ixlavio.kinesis.views.activities.KinesisActivity
import com.ixlavio.kinesis.views.activities.MarketingActivity
import com.ixlavio.kinesis.views.fragments.BarcodeQRFragment
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class ContactTest : AppTest() {

    /**
     * Same depth-first walk as in the account tests. A KinesisMenuButton is taken whole, and a
     * ViewGroup yields its children's tiles in order.
     */
    private fun buttons(v: View): List<KinesisMenuButton> = when (v) {
        is KinesisMenuButton -> listOf(v)
        is ViewGroup -> (0 until v.childCount).flatMap { buttons(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** Logs in as the user of customer 2003 (atom only, no dashcams) and opens the main menu. */
    private fun menu() {
        login("shop.owner", "Shop789")
        waitForScreen(Fragments.Main_Menu)
    }

    /** Taps the menu tile with this title and waits for the screen it opens. */
    private fun tile(title: Int, screen: Fragments) {
        // first throws if no tile has the title, so a missing tile fails at the tap.
        buttons(screenView()).first { it.buttonText.text == activity.getString(title) }.performClick()
        waitForScreen(screen)
    }

    private fun click(id: Int) = find<View>(id).performClick()

    /**
     * Null when no dialog was shown, or when the latest one has no message; only the newest dialog
     * is read.
     */
    private fun alert(): String? = ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message?.toString() }

    /** A field of the new forms is marked by the error icon its ErrorlessEditText shows. */
    private fun marked(box: ComboEditBox) = box.edit.compoundDrawables[2] != null

    /** Sends with the server out of reach: the form says so and can be sent again. */
    private fun unreachable(send: () -> Unit, sendable: () -> Boolean) {
        // localhost port 1 is not the backend, so the send is expected to end in the generic
        // error.
        URLConstructor.constructor.updateServer("http://localhost:1/")
        send()
        waitFor("failure") { alert() == activity.getString(R.string.generic_error) }
        assertTrue("can be sent again", sendable())
        // Restores the backend so later sends in the same test reach it, as the marketing test's
        // second submit needs.
        URLConstructor.constructor.updateServer(backend.address())
    }

    /**
     * Takes the newest record in the named list and throws on an empty list, so the send under
     * test must be the last one kept there.
     */
    private fun kept(list: String): JsonObject =
        backend.data.getAsJsonArray(list).last().asJsonObject

    private fun newContact() {
        menu()
        // The field is set before the tile is tapped, so Contact_Us_Menu offers the newer forms.
        KinesisActivity::class.java.getDeclaredField("usesNewContact").apply { isAccessible = true }.setBoolean(activity, true)
        tile(R.string.contact_us, Fragments.Contact_Us_Menu)
    }

    @Test
    fun contactUsSendsTheFormAndClearsTheDescription() {
        menu()
        tile(R.string.contact_us, Fragments.Contact_Us_Menu)
        // Name and email come prefilled for this user.
        assertEquals("Jo Reed", find<EditText>(R.id.text_cuf_name).text.toString())
        assertEquals("jo.reed@example.com", find<EditText>(R.id.text_cuf_email).text.toString())
        find<EditText>(R.id.text_cuf_description).setText("  Van 3 tracker offline ")
        click(R.id.button_cuf_submit)
        waitFor("thanks") { alert() == activity.getString(R.string.text_cuf_message_3) }
        // The description is emptied after the thanks alert, and the backend kept it with the
        // surrounding spaces trimmed.
        assertEquals("", find<EditText>(R.id.text_cuf_description).text.toString())
        assertEquals("Van 3 tracker offline", kept("contact_messages")["description"].asString)
        // Sent under customer 2003, this login's customer.
        assertEquals("2003", kept("contact_messages")["customer"].asString)
    }

    @Test
    fun contactUsMarksEmptyAndMalformedFieldsAndSendsNothing() {
        menu()
        tile(R.string.contact_us, Fragments.Contact_Us_Menu)
        val name = find<EditText>(R.id.text_cuf_name)
        val email = find<EditText>(R.id.text_cuf_email)
        val description = find<EditText>(R.id.text_cuf_description)
        // A single space counts as an empty name.
        name.setText(" ")
        email.setText("jo.reed@example")
        click(R.id.button_cuf_submit)
        // One submit marks all three fields, and focus moves to the description.
        assertEquals(activity.getString(R.string.error_field_required), name.error)
        assertEquals(activity.getString(R.string.error_field_email_not_valid), email.error)
        assertEquals(activity.getString(R.string.error_field_required), description.error)
        assertTrue(description.hasFocus())
        // Emptying the email changes its error from malformed to required.
        email.setText("")
        click(R.id.button_cuf_submit)
        assertEquals(activity.getString(R.string.error_field_required), email.error)
        assertTrue(find<View>(R.id.button_cuf_submit).isEnabled)
        // No dialog appears and submit stays enabled.
        assertNull(alert())
    }

    @Test
    fun aQueryOfATypeIsSentThenRatedFromZeroToTen() {
        newContact()
        tile(R.string.report_problem, Fragments.Contact_Us)
        assertEquals(activity.getString(R.string.problem_question), find<TextView>(R.id.main_question).text.toString())
        // ComboEditBox takes its text directly rather than through a nested EditText.
        find<ComboEditBox>(R.id.text_cuf_description).text = "Speed alerts arrive twice"
        click(R.id.button_cuf_submit)
        // The rating slider is shown only after the query has been sent.
        waitFor("rating") { find<View>(R.id.slider_layout).isShown }
        val query = kept("contact_feedback")
        // The report-problem form is sent with type "P" and the text as comments.
        assertEquals("P", query["contact_form_type"].asString)
        assertEquals("Speed alerts arrive twice", query["comments"].asString)
        val slider = find<SeekBar>(R.id.nps_rating)
        // Calls the listener's start-of-touch callback before setting progress to 9, as a drag
        // would.
        shadowOf(slider).onSeekBarChangeListener.onStartTrackingTouch(slider)
        slider.progress = 9
        // A score of 9 colours the very-likely label station_text_blue.
        assertEquals(activity.getColor(R.color.station_text_blue), find<TextView>(R.id.very_likely).currentTextColor)
        click(R.id.nps_submit)
        waitForScreen(Fragments.Main_Menu)
        assertEquals(9, kept("contact_feedback")["score"].asInt)
        // The newest kept record holds the score 9 and the same feedback_id as the query, which
        // ties the rating to it.
        assertEquals(query["feedback_id"], kept("contact_feedback")["feedback_id"])
    }

    @Test
    fun aCallbackNeedsAPhoneNumberTheServerAccepts() {
        newContact()
        tile(R.string.request_callback, Fragments.Contact_Us)
        val phone = find<ComboEditBox>(R.id.text_cuf_phone)
        find<ComboEditBox>(R.id.text_cuf_description).text = "Call me about van 2"
        click(R.id.button_cuf_submit)
        // An empty phone is marked on the client before anything is sent.
        assertTrue(marked(phone))
        phone.text = "+44 12"
        // A short number passes the client check, so the mark clears and the send goes out. The
        // mark then returns once the backend refuses the number.
        click(R.id.button_cuf_submit)
        assertFalse(marked(phone))
        waitFor("server's mark") { marked(phone) }
        // After the refusal the form can be sent again and no rating is offered.
        assertTrue(find<View>(R.id.button_cuf_submit).isEnabled)
        assertFalse(find<View>(R.id.slider_layout).isShown)
        // On this form, an enabled submit button is the sign it can be sent again.
        unreachable({ click(R.id.button_cuf_submit) }) { find<View>(R.id.button_cuf_submit).isEnabled }
    }

    @Test
    fun aScannedDeviceCodeGoesIntoTheEmail() {
        // Granted before the scanner opens, so no permission request is needed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        menu()
        tile(R.string.device_scanner, Fragments.Barcode_Fragment)
        val camera = (activity.supportFragmentManager.findFragmentByTag(Fragments.Barcode_Fragment.name) as BarcodeQRFragment).cameraSource
        val surface = find<SurfaceView>(R.id.surface_view)
        // The surface callbacks are invoked by hand. The camera must report started afterwards.
        shadowOf(surface).fakeSurfaceHolder.callbacks.forEach { it.surfaceCreated(surface.holder) }
        assertTrue(camera.started)
        // A frame with no code leaves the send buttons hidden.
        camera.deliverFrame(Frame(null))
        waitFor { true }
        assertFalse(find<View>(R.id.buttonlayout).isShown)
        camera.deliverFrame(Frame("356938035643809"))
        waitFor("code") { find<View>(R.id.buttonlayout).isShown }
        assertEquals("356938035643809", find<TextView>(R.id.barcode_value).text.toString())
        // The trailing space is trimmed, so the Details line of the body ends right after the
        // text.
        find<ComboEditBox>(R.id.qr_message).text = "Fitted in van YK21 ABC "
        click(R.id.send_data)
        val mail = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("IMEI Code - 356938035643809", mail.getStringExtra(Intent.EXTRA_SUBJECT))
        // The user's email is copied in CC.
        assertArrayEquals(arrayOf("jo.reed@example.com"), mail.getStringArrayExtra(Intent.EXTRA_CC))
        val body = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString()
        assertTrue(body, body.contains("Customer Name: Harbour Florists"))
        assertTrue(body, body.contains("IMEI: 356938035643809"))
        assertTrue(body, body.contains("Details: Fitted in van YK21 ABC\n"))
    }

    @Test
    fun theMarketingPageShowsTheCmsContentAndSendsTheEnquiry() {
        menu()
        // For this customer the driver performance tile opens a marketing page.
        tile(R.string.wrd_text_driver_performance, Fragments.Driver_Performance_Marketing_Page)
        waitFor("content") { find<TextView>(R.id.marketing_title).text == "Safer driving, lower costs" }
        // Compared after trim, so whitespace around the CMS text does not matter.
        assertEquals("Scores for every driver: speeding, harsh braking and idling.\n\nAsk us about hard-wired devices.",
            find<TextView>(R.id.marketing_body).text.toString().trim())
        waitFor("submit enabled") { find<View>(R.id.marketing_submit).isEnabled }
        // Checks the drawable state as well, so the button looks enabled and not just reports it.
        assertTrue(android.R.attr.state_enabled in find<View>(R.id.marketing_submit).drawableState)
        find<ComboEditBox>(R.id.text_cuf_phone).text = "01632 960555"
        // After the failed send the phone field must be editable again. The same form is then sent
        // to the restored backend.
        unreachable({ click(R.id.marketing_submit) }) { find<ComboEditBox>(R.id.text_cuf_phone).isEnabled }
        click(R.id.marketing_submit)
        waitFor("thanks") { alert() == activity.getString(R.string.yourrequest) }
        assertEquals("01632 960555", kept("contact_feedback")["contact_number"].asString)
        // The enquiry is kept with type "C" and the typed number.
        assertEquals("C", kept("contact_feedback")["contact_form_type"].asString)
    }

    /** The dashcam tile of a customer without cameras opens the enquiry form. */
    private fun enquiryForm(): MarketingActivity {
        menu()
        // The screen stays on Main_Menu because the dashcam tile starts a separate activity.
        tile(R.string.dashcam_menu_title, Fragments.Main_Menu)
        // peek leaves the intent queued, so nextStartedActivity below can take it to build
        // MarketingActivity.
        waitFor("marketing") { shadowOf(activity).peekNextStartedActivity() != null }
        return Robolectric.buildActivity(MarketingActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
    }

    @Test
    fun theDashcamTileWithoutCamerasOpensTheEnquiryForm() {
        val marketing = enquiryForm()
        val web = marketing.findViewById<WebView>(R.id.webview)
        // The page loads the cms path under the backend address.
        assertEquals(backend.address() + "cms/", shadowOf(web).lastLoadedUrl)
        // onPageFinished is invoked by hand, after which the form's scroll view must be shown.
        shadowOf(web).webViewClient.onPageFinished(web, shadowOf(web).lastLoadedUrl)
        waitFor { true }
        assertTrue(marketing.findViewById<View>(R.id.scrollView).isShown)
        marketing.findViewById<ComboEditBox>(R.id.text_cuf_name).text = "Jo Reed"
        marketing.findViewById<ComboEditBox>(R.id.text_cuf_email).text = "jo.reed@example.com"
        marketing.findViewById<ComboEditBox>(R.id.text_cuf_phone).text = "01632 960555"
        marketing.findViewById<View>(R.id.marketing_submit).performClick()
        waitFor("thanks") { alert() == marketing.getString(R.string.yourrequest) }
        // The company matches the logged-in customer, though no company field was filled.
        assertEquals("Harbour Florists", kept("dashcam_enquiries")["company"].asString)
        // Confirming the thanks dialog finishes the marketing activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor("closed") { marketing.isFinishing }
    }

    @Test
    fun theEnquiryFormMarksBadFieldsAndShowsTheServersRefusal() {
        val marketing = enquiryForm()
        // Destructured in the order of the id list.
        val (name, email, phone) = listOf(R.id.text_cuf_name, R.id.text_cuf_email, R.id.text_cuf_phone)
            .map { marketing.findViewById<ComboEditBox>(it) }
        email.text = "jo.reed@"
        // The phone has a letter O among its digits.
        phone.text = "01632 96O555"
        marketing.findViewById<View>(R.id.marketing_submit).performClick()
        assertTrue(marked(name) && marked(email) && marked(phone))
        // The spinner stays hidden, since nothing is sent while fields are marked.
        assertEquals(View.GONE, marketing.findViewById<View>(R.id.form_spinner).visibility)
        name.text = "Jo Reed"
        email.text = "jo.reed@example.com"
        // A well-formed but short number passes the client checks and is refused by the backend.
        phone.text = "+44 1632"
        marketing.findViewById<View>(R.id.marketing_submit).performClick()
        waitFor("refusal") { alert() == marketing.getString(R.string.generic_error) }
        // After the refusal all three fields are editable again.
        assertTrue("open to correct", name.isEnabled && email.isEnabled && phone.isEnabled)
    }

    @Test
    fun theScannerWaitsForCameraPermissionThenReadsCodes() {
        menu()
        tile(R.string.device_scanner, Fragments.Barcode_Fragment)
        // Without the permission, the scanner requests the camera permission alone.
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).lastRequestedPermission.requestedPermissions.single())
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        // The result is handed to the activity by hand with request code 1 and a granted result of
        // 0. After that the camera must be started.
        activity.onRequestPermissionsResult(1, arrayOf(Manifest.permission.CAMERA), intArrayOf(0))
        val camera = (activity.supportFragmentManager.findFragmentByTag(Fragments.Barcode_Fragment.name) as BarcodeQRFragment).cameraSource
        assertTrue(camera.started)
        camera.deliverFrame(Frame("861536030196001"))
        waitFor("code") { find<TextView>(R.id.barcode_value).text == "861536030196001" }
    }
}
