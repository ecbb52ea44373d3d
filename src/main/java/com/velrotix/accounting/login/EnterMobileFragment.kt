/*
 * Collects a phone number, asks the server to send a one-time code to it, and then replaces itself
 * with OtpFragment carrying that number. The phone input's validity listener enables the button
 * and hides the keyboard. A click with a valid number locks the input, shows a non-cancelable
 * progress dialog and calls ApiRepository.sendOtp on the io scheduler, with results handled on the
 * main thread. Success opens the code screen. Failure unlocks the input so the number can be sent
 * again.
 */
package com.velrotix.accounting.login

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.velrotix.accounting.R
import com.velrotix.accounting.rest.ApiRepository
import com.velrotix.accounting.models.SendOtpResponse
import com.velrotix.accounting.util.AnalyticsLogger
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import net.rimoto.intlphoneinput.IntlPhoneInput

class EnterMobileFragment : Fragment() {

    /**
     * Created in onCreate from the fragment's context and used to log the submit click.
     */
    private lateinit var trackingHelper: AnalyticsLogger

    /**
     * Asks the input method service to close the soft keyboard for the window that holds the given
     * view.
     */
    private fun hideKeyboard(view: View) {
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    lateinit var mobileNumber: IntlPhoneInput

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_enter_mobile, container, false)
        val btnLogin = view.findViewById<Button>(R.id.login)
        mobileNumber = view.findViewById(R.id.mobile)
        mobileNumber.setEmptyDefault("IN")
        // The button follows validity: it is enabled only while the number is valid, and a valid
        // number also closes the keyboard.
        mobileNumber.setOnValidityChange(object : IntlPhoneInput.IntlPhoneInputListener {
            override fun done(view: View?, isValid: Boolean) {
                if (isValid ) {
                    btnLogin.isEnabled = true
                    hideKeyboard(view!!)
                } else {
                    btnLogin.isEnabled = false
                }
            }
        })
        btnLogin.setOnClickListener {
            if (trackingHelper != null) {
                trackingHelper.logUserActivity("submit_mobile")
            }

            // Nothing is sent while the number is invalid.
            if (mobileNumber.isValid()) {
                hideKeyboard(view)
                btnLogin.visibility = View.VISIBLE
                // Focus is removed so the number cannot be edited while the request is in flight;
                // the error handler gives it back.
                mobileNumber.isFocusable = false
                mobileNumber.isFocusableInTouchMode = false
                val progressDialog = showProgressDialog()
                // The call runs on the io scheduler and its result arrives on the main thread,
                // where the dialog and views may be touched.
                ApiRepository.sendOtp(mobileNumber.number)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        Consumer<SendOtpResponse> {
                            progressDialog.dismiss()
                            // Removing the listener stops a second click from requesting another
                            // code before the fragment is replaced.
                            btnLogin.setOnClickListener(null)
                            val fragmentManager = activity!!.supportFragmentManager
                            val ft = fragmentManager.beginTransaction()
                            // The four animations are enter, exit, pop enter and pop exit,
                            // covering both the replacement and back navigation.
                            ft.setCustomAnimations(
                                R.anim.enter_from_right,
                                R.anim.exit_to_left,
                                R.anim.enter_from_left,
                                R.anim.enter_from_right
                            )
                            val otpFragment = OtpFragment()
                            // setMobile also puts the number into the fragment's arguments.
                            otpFragment.setMobile(mobileNumber.number)
                            ft.replace(R.id.fragment_place_holder, otpFragment)
                            // The answer may come after the screen has saved its state (app sent to
                            // the background): the code screen is still shown on return.
                            ft.commitAllowingStateLoss()
                        },
                        Consumer<Throwable> {
                        progressDialog.dismiss()
                        // The number can be corrected and sent again.
                        mobileNumber.isFocusable = true
                        mobileNumber.isFocusableInTouchMode = true
                        Toast.makeText(context, "Error requesting OTP", Toast.LENGTH_SHORT).show()
                    })
            }
        }

        return view
    }

    /**
     * The tracking helper is built before super.onCreate, and only when a context is attached.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        if (context != null) {
            trackingHelper = AnalyticsLogger(context!!)
        }
        super.onCreate(savedInstanceState)

    }

    /**
     * Inflates R.layout.progress into a dialog that cannot be cancelled by the user and shows it;
     * each caller dismisses it on both success and error.
     */
    private fun showProgressDialog(): AlertDialog {

        val inflater = activity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val inflatedView = inflater.inflate(R.layout.progress, null)
        val dialogBuilder = AlertDialog.Builder(context)
        dialogBuilder.setCancelable(false)
        dialogBuilder.setView(inflatedView)
        val dialog = dialogBuilder.create()
        dialog.show()
        return dialog
    }
}
