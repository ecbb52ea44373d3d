/*
 * Verifies the one-time code for the number passed in through setMobile, then stores the session
 * and opens NavigationDrawer as a new task. When the view is created, it starts the SMS Retriever.
 * Once that succeeds, it registers SMSBroadcastReceiver, whose onResult callback fills the code
 * field, and onStop unregisters it. A four-minute countdown keeps the resend link hidden until it
 * runs out, and a successful resend restarts it. Verify and resend both show a blocking progress
 * dialog and run the API call on the io scheduler, handling the result on the main thread.
 */
package com.velrotix.accounting.login

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.velrotix.accounting.NavigationDrawer
import com.velrotix.accounting.R
import com.velrotix.accounting.rest.ApiRepository
import com.velrotix.accounting.models.SendOtpResponse
import com.velrotix.accounting.models.VerifyOtpResponse
import com.velrotix.accounting.util.AnalyticsLogger
import com.velrotix.accounting.util.Callback
import com.velrotix.accounting.util.SMSBroadcastReceiver
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * This fragment receives a mobile number from the EnterMobileFragment.
 * It verifies the otp and then moves on to the NavigationDrawer activity
 */
class OtpFragment : Fragment(), Callback {
    /**
     * Writes the tokens, payment status, uuid, optional store name and a sync flag into the token
     * preferences file. new_user_login compares the previously saved user id with this mobile. A
     * saved "9876543210" with mobile "9876543210" gives false, while nothing saved ("" default) or
     * a different number gives true. getSavedUserId reads the stored file, which these pending
     * edits do not change until applied, so it still sees the old id.
     */
    private fun saveSession(verifyOtpResponse: VerifyOtpResponse, mobile: String) {
        val sharedPref = activity!!.getSharedPreferences(context!!.getString(R.string.token_shared_pref_name), Context.MODE_PRIVATE)
        with (sharedPref.edit()) {
            putString(getString(R.string.jwt_token), verifyOtpResponse.token)
            putString(getString(R.string.jwt_refresh_token), verifyOtpResponse.refreshToken)
            putBoolean(getString(R.string.payment_status), verifyOtpResponse.paymentStatus)
            putString(getString(R.string.user_uuid), verifyOtpResponse.uuid)
            // A null or blank store name leaves any stored name as it was.
            if (!verifyOtpResponse.storeName.isNullOrBlank()) {
                putString(getString(R.string.store_name), verifyOtpResponse.storeName)
            }
            // A data sync is requested on every successful login.
            putBoolean(getString(R.string.need_data_sync), true)
            // Check for new user
            val lastUserId = getSavedUserId()
            if (lastUserId != null && lastUserId.isNotBlank() && lastUserId == mobile) {
                putBoolean(getString(R.string.new_user_login), false)
            } else {
                putBoolean(getString(R.string.new_user_login), true)
            }
            putString(getString(R.string.user_id), mobile)
            apply()
            commit()
        }
    }

    /**
     * Maps the keyboard's Done action to a click on the verify button. It returns true to consume
     * Done, and false so other actions keep their default handling.
     */
    class OtpEditorActionListener(private val button: Button)
        : TextView.OnEditorActionListener {
        override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                button.performClick()
                return true
            }
            return false
        }
    }

    private fun hideKeyboard(view: View) {
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * The session is saved before NavigationDrawer starts, so the next screen finds the tokens
     * already in preferences.
     */
    private fun verifyOtp(mobile: String, otp: String) {
        val progressDialog = showProgressDialog()
        view?.let { hideKeyboard(it) }
        ApiRepository.verifyOtp(mobile, otp)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                Consumer<VerifyOtpResponse> {
                    progressDialog.dismiss()
                    saveSession(it, mobile)

                    val intent = Intent(context, NavigationDrawer::class.java)
                    // On a first login home asks for the opening cash once its first download is done.
                    intent.putExtra("first_run", it.firstRun)
                    // CLEAR_TASK together with NEW_TASK makes NavigationDrawer the root of a new
                    // task, removing the login screens so back does not return to them.
                    intent.flags =
                        Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                },
                Consumer<Throwable> {
                    progressDialog.dismiss()
                    Toast.makeText(context, "Login failed. Please retry", Toast.LENGTH_SHORT).show()
                })
    }

    /**
     * Requests a fresh code for the same number. On success, the resend link is hidden and the
     * countdown restarts; on failure, the link stays visible for another try.
     */
    private fun sendOtp(mobile: String) {
        val progressDialog = showProgressDialog()
        ApiRepository.sendOtp(mobile)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                Consumer<SendOtpResponse> {
                    resendLayout.visibility = View.GONE
                    progressDialog.dismiss()
                    showResendTimer()
                },
                Consumer<Throwable> {
                    progressDialog.dismiss()
                    Toast.makeText(context, "Error requesting OTP", Toast.LENGTH_SHORT).show()
                })
    }

    /**
     * Counts 240000 ms (four minutes) in 1000 ms ticks, updating the timer text each second and
     * showing the resend layout at the end. It touches views found in onCreateView, so it is
     * started only after they are set.
     */
    private val resendTimer: CountDownTimer = object : CountDownTimer(240000, 1000) {
        override fun onFinish() {
            resendLayout.visibility = View.VISIBLE
        }

        override fun onTick(millisUntilFinished: Long) {
            timerText!!.text = formatTime(millisUntilFinished / 1000)
        }
    }

    /**
     * Splits seconds into minutes and remainder and pads with zeros. For example, 125 gives
     * minutes 2 and seconds 5, so "02:05", and 240 gives "04:00". Minutes come from the
     * four-minute timer, so they stay a single digit behind the fixed leading '0'.
     */
    private fun formatTime(seconds: Long): String {
        var seconds = seconds
        val sb = StringBuilder()
        val secondsI = seconds % 60
        seconds /= 60
        if (secondsI < 10) {
            sb.append('0').append(seconds).append(":0")
        } else {
            sb.append('0').append(seconds).append(':')
        }
        sb.append(secondsI)
        return sb.toString()
    }

    /**
     * Returns the user id stored by the last login, or "" when none is stored.
     */
    private fun getSavedUserId():String? {
        val pref = activity!!.getSharedPreferences(activity!!.getString(R.string.token_shared_pref_name), Context.MODE_PRIVATE)
        return pref.getString(activity!!.getString(R.string.user_id), "")
    }

    /**
     * Created in onCreateView and set to report codes back to this fragment through Callback.
     */
    var smsReceiver: SMSBroadcastReceiver? = null
    // Set once the receiver is registered, so onStop unregisters only a registered receiver.
    private var smsReceiverRegistered = false

    private fun showProgressDialog(): AlertDialog {

        val progressView = (activity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.progress, null)
        val dialogBuilder = AlertDialog.Builder(context)
        dialogBuilder.setCancelable(false)
        dialogBuilder.setView(progressView)
        val dialog = dialogBuilder.create()
        dialog.show()
        return dialog

    }

    private lateinit var trackingHelper: AnalyticsLogger

    /**
     * Set in onCreateView and written by each timer tick.
     */
    private var timerText: TextView? = null

    private lateinit var resendOtpLink: TextView

    private lateinit var resendLayout: LinearLayout

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_otp, container, false)
        val etOtp = view.findViewById<EditText>(R.id.otp)
        val btnVerifyOTP = view.findViewById<Button>(R.id.login)
        timerText = view.findViewById(R.id.timer)
        resendLayout = view.findViewById(R.id.resend_otp_layout)
        resendOtpLink = view.findViewById(R.id.resend_otp)

        smsReceiver = SMSBroadcastReceiver()
        smsReceiver!!.setListener(this)

        // startSmsRetriever waits for one matching SMS. The receiver is registered only when that
        // start succeeds; a failure is only logged, and the code must then be typed.
        val client = SmsRetriever.getClient(activity!!)
        val task = client.startSmsRetriever()
        task.addOnSuccessListener (
            OnSuccessListener<Void> {
                // Listens for the SMS_RETRIEVED broadcast; the receiver reports the code through
                // onResult. Play services sends it from outside the app, so from API 33 on the
                // receiver is registered as exported.
                val filter = IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    activity!!.registerReceiver(smsReceiver, filter, Context.RECEIVER_EXPORTED)
                } else {
                    activity!!.registerReceiver(smsReceiver, filter)
                }
                smsReceiverRegistered = true
            }
        )
        task.addOnFailureListener(
            OnFailureListener {
                Log.e(TAG, it.toString())
            }
        )

        // Pressing Done on the keyboard submits the code.
        etOtp.setOnEditorActionListener(OtpEditorActionListener(btnVerifyOTP))

        btnVerifyOTP.setOnClickListener {
            if (trackingHelper != null) {
                trackingHelper.logUserActivity("verify_otp")
            }
            val otp = etOtp.text.toString()
            if (this.mobile != null) {
                verifyOtp(this.mobile, otp)
            }

        }

        // A resend uses the same number given through setMobile.
        resendOtpLink.setOnClickListener {
            sendOtp(mobile)
        }

        // The countdown starts with the view, so the resend link is hidden at first.
        showResendTimer()

        return view
    }

    private fun showResendTimer() {
        resendLayout.visibility = View.GONE
        resendTimer.start()

    }

    override fun onCreate(savedInstanceState: Bundle?) {

        if (context != null) {
            trackingHelper = AnalyticsLogger(context!!)
            trackingHelper.logUserActivity(EnterMobileFragment::class.simpleName)
        }
        super.onCreate(savedInstanceState)
        // Reads back the number that setMobile stored in the arguments, so a fragment recreated by
        // the system still has it.
        arguments?.getString("mobile")?.let { mobile = it }
    }

    /**
     * Set through setMobile before the fragment is shown. It is kept in the arguments, so a
     * recreated fragment reads it back in onCreate.
     */
    private lateinit var mobile: String

    /**
     * Call before the fragment is shown; it replaces any arguments already set.
     */
    fun setMobile(mobile: String) {
        this.mobile = mobile
        arguments = Bundle().apply { putString("mobile", mobile) }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * After this, the receiver is registered again only if onCreateView runs again and the
     * retriever starts.
     */
    override fun onStop() {
        super.onStop()
        if (smsReceiverRegistered) {
            activity!!.unregisterReceiver(smsReceiver)
            smsReceiverRegistered = false
        }
    }

    /**
     * Called by SMSBroadcastReceiver with the code taken from the SMS. It only fills the field,
     * leaving the user to tap verify or press Done, and does nothing when the view is gone.
     */
    override fun onResult(otp: String) {
        view?.let { it.findViewById<EditText>(R.id.otp).setText(otp) }
    }

    override fun onReset() {

    }

    /**
     * Tag used when logging a failed start of the SMS Retriever.
     */
    var TAG: String = OtpFragment::class.java.simpleName

}
