/*
 * Drives the login screen. It fills the username and password fields from saved settings and shows
 * a clear icon beside each field only while that field holds text. On the login button it trims
 * both values, builds an auth value with LoginHelper and passes it to AttemptLogin. The base class
 * reports back through parseSuccess, both parseFailure overloads and invalidToken, each of which
 * restores the button label. tryToLogIn stores the user so that finishLogin can route onward, and
 * onResume wipes the stored session and local tables whenever the screen comes back into view.
 */
package com.ixlavio.kinesis.views.fragments

import android.app.AlertDialog
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.application.KinesisApplication
import com.ixlavio.kinesis.baseclasses.BaseLoginFragment
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.SettingsConstants
import com.ixlavio.kinesis.database.entities.User
import com.ixlavio.kinesis.extensions.fsSend
import com.ixlavio.kinesis.extensions.fsShow
import com.ixlavio.kinesis.helperclasses.LoginHelper
import com.ixlavio.kinesis.helperclasses.SettingHelper
import com.ixlavio.kinesis.helpermethods.showAlert
import com.ixlavio.kinesis.views.activities.KinesisActivity
import okhttp3.Response

class LoginFragment : BaseLoginFragment()
{

	private lateinit var passWord: EditText
	private lateinit var userName: EditText
	private var clearUser: ImageView? = null
	private var clearPass: ImageView? = null
	private var login: TextView? = null
	/**
	 * Public and set by logIn; parseSuccess later writes currentUserName and currentPass to
	 * settings, so they must hold the values from the latest attempt.
	 */
	var auth: String = ""
	var currentUserName: String = ""
	var currentPass: String = ""
	/**
	 * Set only by tryToLogIn and read by finishLogin; while it is null, finishLogin does nothing.
	 */
	private var user: User? = null

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
	{
		super.onCreateView(inflater, container, savedInstanceState)
		// Inflate the layout for this fragment
		val view = inflater.inflate(R.layout.fragment_login, container, false)
		userName = view.findViewById<EditText>(com.ixlavio.fueltrace.R.id.username)
		passWord = view.findViewById<EditText>(com.ixlavio.fueltrace.R.id.password)
		setUpOfferFingerprint(view)
		login = view.findViewById(R.id.login_button)
		login?.fsShow()
		login?.setOnClickListener {
			it.fsSend(fragmentID)
			// These raw values are passed on as typed; logIn trims them, so " bob " is sent as
			// "bob".
			val username = requireView().findViewById<EditText>(R.id.username).text.toString()
			val password = requireView().findViewById<EditText>(R.id.password).text.toString()
			logIn(username, password)
		}

		view.findViewById<ImageView>(R.id.menu_button_login)?.let {
			it.setOnClickListener {
				popFingerprintSelector()
			}
		}

		view.findViewById<TextView>(R.id.gdpr_button)?.let {
			it.setOnClickListener {
				it.fsSend(fragmentID)
				GoToGDPR()
			}
		}

		// no keyboard suggestions for the username
		userName.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS

		clearUser = view.findViewById<ImageView>(R.id.username_clear)
		clearPass = view.findViewById<ImageView>(R.id.password_clear)
		clearUser?.setOnClickListener {
			it.fsSend(fragmentID, "Clear User")
			clearUsername()
		}
		clearPass?.setOnClickListener {
			it.fsSend(fragmentID, "Clear Password")
			clearPassword()
		}

		userName.addTextChangedListener(object : TextWatcher
		{
			override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int)
			{
			}

			override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int)
			{
			}

			// afterTextChanged also fires for programmatic setText calls, so restoring saved
			// values and clearing the field update the icon as well.
			override fun afterTextChanged(s: Editable)
			{
				if(s.isNotEmpty())
				{
					clearUser?.visibility = View.VISIBLE
				}
				else
				{
					// clear 'button' without replacing anything (also maintains layout)
					clearUser?.visibility = View.INVISIBLE
				}
			}
		})

		passWord.addTextChangedListener(object : TextWatcher
		{
			override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int)
			{
			}

			override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int)
			{
			}

			override fun afterTextChanged(s: Editable)
			{
				if(s.isNotEmpty())
				{
					clearPass?.visibility = View.VISIBLE
				}
				else
				{
					// clear 'button' without replacing anything (also maintains layout)
					clearPass?.visibility = View.INVISIBLE
				}
			}
		})

		// The watchers are attached before these calls, so a saved login or password shows its
		// clear icon right away.
		userName.setText(SettingHelper.instance.readString(SettingsConstants.SettingsKeys.Login))
		passWord.setText(SettingHelper.instance.readString(SettingsConstants.SettingsKeys.Pass))

		view.findViewById<ImageView>(R.id.logo_button).setOnClickListener {
			popServerScreen()
		}

		return view
	}

	/**
	 * Navigation is posted to the UI thread whatever thread calls this. Logged_In is written right
	 * after posting, so it may be set before finishLogin runs. It is written even when mActivity
	 * is null and nothing is posted.
	 */
	override fun tryToLogIn(userDetails: User)
	{
		user = userDetails
		mActivity?.runOnUiThread {
			finishLogin()
		}
		SettingHelper.instance.writeBool(SettingsConstants.SettingsKeys.Logged_In, true)
	}


	/**
	 * A multi-customer user gets Single_Customer set to false and goes to Select_Customer.
	 * Otherwise the default customer is set on the application, saved as Customer_ID with
	 * Single_Customer set to true, and Main_Menu opens.
	 */
	fun finishLogin()
	{
		user?.let { user ->
			if(user.multi_customer)
			{
				SettingHelper.instance.writeBool(SettingsConstants.SettingsKeys.Single_Customer, false)
				NavigateTo(Fragments.Select_Customer)
			}
			else
			{
				(activity!!.application as KinesisApplication).setFlutterEngine(user.default_customer)
				SettingHelper.instance.writeBool(SettingsConstants.SettingsKeys.Single_Customer, true)
				SettingHelper.instance.writeString(SettingsConstants.SettingsKeys.Customer_ID, user.default_customer)
				NavigateTo(Fragments.Main_Menu)
			}
		}
	}

	private fun GoToGDPR()
	{
		NavigateTo(Fragments.GDPR_Fragment)
	}


	private fun clearUsername()
	{
		clearUser?.visibility = View.INVISIBLE
		userName.setText("")
	}

	private fun clearPassword()
	{
		clearPass?.visibility = View.INVISIBLE
		passWord.setText("")
	}

	/**
	 * Runs on every resume, including a return from another screen. It resets Logged_In, clears
	 * customer data and the notification, notification count and user tables, and sets
	 * Update_Token to true.
	 */
	override fun onResume()
	{
		super.onResume()
		SettingHelper.instance.writeBool(SettingsConstants.SettingsKeys.Logged_In, false) // no longer logged in
		SettingHelper.instance.ClearCustomerData()
		KinesisActivity.database?.notificationDao()?.clearNotifications()
		KinesisActivity.database?.notificationCountDao()?.clearNotificationCount()
		KinesisActivity.database?.userDao()?.clearUsers()

		SettingHelper.instance.writeBool(SettingsConstants.SettingsKeys.Update_Token, true)

	}

	/**
	 * Both trimmed values must be non-empty. For example, a password of "   " trims to "" and
	 * shows the incorrect-credentials alert without sending anything. The keyboard is closed in
	 * either case.
	 */
	fun logIn(usernameText: String, passwordText: String) {
		currentUserName = usernameText.trim()
		currentPass = passwordText.trim()

		closeKeyboard(userName)

		if (currentUserName.isNotEmpty() && currentPass.isNotEmpty()) {
			auth = LoginHelper().auth(currentUserName, currentPass)
			// The button keeps the loggingin text until parseSuccess, a parseFailure overload or
			// invalidToken sets action_log_in again.
			login?.setText(R.string.loggingin)
			AttemptLogin(auth)
		} else {
			mActivity?.let {
				it.window.context.showAlert(R.string.app_name, R.string.error_username_password_incorrect)
			}
		}
	}

	/**
	 * The credentials are saved only on this success path, before the base class handles the
	 * response.
	 */
	override fun parseSuccess(response: String) {
		SettingHelper.instance.writeString(SettingsConstants.SettingsKeys.Login, currentUserName)
		SettingHelper.instance.writeString(SettingsConstants.SettingsKeys.Pass, currentPass)
		mActivity?.runOnUiThread {
			login?.let {
				it.setText(R.string.action_log_in)
			}
		}
		super.parseSuccess(response)
	}

	override fun parseFailure(response: Response) {
		// Logs the HTTP status code of the failed response, for example 401.
		Log.e("WRD", "Failure: got response " + response.code)
		mActivity?.runOnUiThread {
			login?.let {
				it.setText(R.string.action_log_in)
			}
		}
		super.parseFailure(response)
	}

	override fun parseFailure(error: String) {
		mActivity?.runOnUiThread {
			login?.let {
				it.setText(R.string.action_log_in)
			}
		}
		super.parseFailure(error)
	}

	/**
	 * Stops the spinner, restores the label and shows the incorrect-credentials alert. Pressing OK
	 * navigates to Login_Fragment.
	 */
	override fun invalidToken() {
		mActivity?.let {
			it.runOnUiThread {
				stopSpinner()
				login?.setText(R.string.action_log_in)
				AlertDialog.Builder(it.window.context)
					.setTitle(R.string.app_name)
					.setMessage(R.string.error_username_password_incorrect)
					.setPositiveButton(it.window.context.getString(R.string.ok)) { _, _ ->
						NavigateTo(Fragments.Login_Fragment)
					}
					.show()
			}
		}
	}

	override fun setUpOfferFingerprint(view: View?) {
		super.setUpOfferFingerprint(view)
		// resetPasswordButton comes from the base class and is made visible after the base setup
		// runs.
		resetPasswordButton.visibility = View.VISIBLE // we allow password reset here
	}

	private fun popServerScreen()
	{
		NavigateTo(Fragments.Server_Fragment)
	}

	companion object
	{
		/**
		 * Use this factory method to create a new instance of
		 * this fragment using the provided parameters.
		 *
		 * @return A new instance of fragment LoginFragment.
		 */
		fun newInstance(index: Fragments): LoginFragment
		{

			// fragmentID is set on the instance, and the enum's ordinal is also stored in the
			// arguments under "index"; for example, the third enum entry stores 2.
			val fragment = LoginFragment()
			fragment.fragmentID = index
			val args = Bundle()
			args.putInt("index", index.ordinal)
			fragment.arguments = args

			return fragment
		}
	}
}
