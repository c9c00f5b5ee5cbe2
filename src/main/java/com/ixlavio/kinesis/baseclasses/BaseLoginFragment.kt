/*
 * Handles the login flow for fragments. AttemptLogin builds the login URL from the app's package
 * name and sends a GET request with a basic token. parseSuccess turns the JSON reply into a
 * LoginModel and saves the user. On success, tryToLogIn stores the customer settings and navigates
 * onward. On failure, the splash fragment falls back to the login screen, while other fragments
 * show an incorrect-credentials alert. invalidToken returns to login.
 */
package com.ixlavio.kinesis.baseclasses

import android.app.AlertDialog
import android.util.Log
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.application.KinesisApplication
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.SettingsConstants
import com.ixlavio.kinesis.database.entities.User
import com.ixlavio.kinesis.helperclasses.CoreVehicleDriverHelper
import com.ixlavio.kinesis.helperclasses.SettingHelper
import com.ixlavio.kinesis.helpermethods.showAlert
import com.ixlavio.kinesis.models.usermodels.LoginModel
import com.ixlavio.kinesis.models.vehiclemodels.PositionModel
import okhttp3.Response

open class BaseLoginFragment : BaseFragment(), BaseNetworkInterface {
    /**
     * Assigned in parseSuccess; reading it before any response arrives throws, since it is
     * lateinit.
     */
    lateinit var userModel:LoginModel

    override var currentDeviceBase: PositionModel = PositionModel()

    /**
     * Single-customer users get their default customer ID, its graph token (empty if no current
     * customer is found) and the app engine set before going to the main menu; multi-customer
     * users go to customer selection.
     */
    protected open fun tryToLogIn(userDetails:User) {
        mActivity?.let {

            it.runOnUiThread {
                if (!userDetails.multi_customer) {
                    SettingHelper.getInstance()
                        .writeBool(SettingsConstants.SettingsKeys.Single_Customer, true)
                    SettingHelper.getInstance().writeString(
                        SettingsConstants.SettingsKeys.Customer_ID, userDetails.default_customer
                    )
                    val currCust = CoreVehicleDriverHelper.getInstance().GetCurrentCustomer()
                    SettingHelper.getInstance().writeString(
                        SettingsConstants.SettingsKeys.Customer_Graph_Token, currCust?.graphql_token ?: ""
                    )
                    (it.application as KinesisApplication).setFlutterEngine(userDetails.default_customer)
                    NavigateTo(Fragments.Main_Menu)

                } else {
                    SettingHelper.getInstance()
                        .writeBool(SettingsConstants.SettingsKeys.Single_Customer, false)
                    NavigateTo(Fragments.Select_Customer)
                }
            }
        }
        // Runs right away, outside the UI-thread block and even when mActivity is null, so
        // Logged_In is already true before the queued navigation runs.
        SettingHelper.getInstance().writeBool(SettingsConstants.SettingsKeys.Logged_In, true)
    }

    override fun parseSuccess(response: String) {
        log.LogLongEntry(response)
        userModel = gson.fromJson(response, LoginModel::class.java)
        val userEntity = userModel.UpdateOrAdd()
        // Login counts only if the success flag is set and a saved user entity came back;
        // otherwise the fragment that is showing decides how failure is handled.
        if (userModel.success && userEntity != null){
            tryToLogIn(userEntity)
        } else if (this.fragmentID == Fragments.Splash_Fragment){
           NavigateTo(Fragments.Login_Fragment)
        } else {
            mActivity?.let {
                it.runOnUiThread {
                    showAlert(it.window.context, R.string.app_name, R.string.error_username_password_incorrect)
                }
            }
        }
        // The base handling runs after the login branch, whichever branch was taken.
        super<BaseFragment>.parseSuccess(response)
    }
    override fun parseFailure(response: Response) {
        Log.e("WRD", "Failure: got response " + response.code)
        super<BaseFragment>.parseFailure(response)
    }
    override fun parseFailure(error: String) {
        super<BaseFragment>.parseFailure(error)
    }

    fun AttemptLogin(basicToken: String) {
        mActivity?.let {
            val urlconstructor = urlConstructor
            val packageName = it.packageName
            val signInString = urlconstructor.login(packageName)
            // No request is sent when the URL builder returns null.
            if(signInString != null)
                GetNetworkRequest(signInString, basicToken)
        }
    }
    override fun invalidToken(){
        mActivity?.let {
            it.runOnUiThread {
                NavigateTo(Fragments.Login_Fragment)
                stopSpinner()
                // The session-expired dialog appears only when this fragment is itself the login
                // fragment; its OK button navigates to login again.
                if (this.fragmentID == Fragments.Login_Fragment){
                    AlertDialog.Builder(it.window.context)
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.session_expired)
                        .setPositiveButton(it.window.context.getString(R.string.ok)) {_,_->
                            NavigateTo(Fragments.Login_Fragment)
                        }
                        .show()
                }
            }
        }
    }

    override fun PostVehicleCall() {
    }

}
