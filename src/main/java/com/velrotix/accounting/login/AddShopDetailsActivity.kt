/*
 * Lets the user add or edit the business name by sending it to the server and then caching it in
 * shared preferences. onCreate prefills the field from the intent extra and sets the title to Add
 * or Edit, depending on whether that extra is blank. The save listener hides the keyboard and
 * ignores blank or unchanged names. Otherwise it shows a non-cancelable progress dialog and calls
 * ApiRepository.updateUser on the io scheduler, observing the result on the main thread. On
 * success it stores the name, shows the success layout and, after success_message_delay, opens
 * NavigationDrawer in a cleared task; on error it dismisses the dialog and toasts the message.
 */
package com.velrotix.accounting.login

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.velrotix.accounting.NavigationDrawer
import com.velrotix.accounting.R
import com.velrotix.accounting.rest.ApiRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Timer
import java.util.TimerTask

class AddShopDetailsActivity : AppCompatActivity() {

    /**
     * Writes under the store_name key in the preferences file named by token_shared_pref_name.
     * apply() writes asynchronously, so the call returns before the disk write finishes.
     */
    private fun saveStoreName(shopName: String) {
        val editor = getSharedPreferences(getString(R.string.token_shared_pref_name), Context.MODE_PRIVATE).edit()
        editor.putString(getString(R.string.store_name), shopName)
        editor.apply()
    }

    private fun showProgressDialog(): AlertDialog {
        val inflater = getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val layout = inflater.inflate(R.layout.progress, null)

        val alert = AlertDialog.Builder(this)
        alert.setCancelable(false) // disallow cancel of AlertDialog on click of back button and outside touch
        alert.setView(layout)
        val dialog = alert.create()
        dialog.show()
        return dialog
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_store_name)
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)

        val successLayout = findViewById<LinearLayout>(R.id.transaction_success_layout)
        val fullLayout = findViewById<LinearLayout>(R.id.add_store_name_layout)
        val saveButton = findViewById<Button>(R.id.add_vendor_button)

        val shopName = findViewById<EditText>(R.id.shop_name)
        val currentShopName = intent.getStringExtra(getString(R.string.store_name))
        // A null extra counts as blank, so the title reads Add Business Name, and setText(null)
        // below leaves the field empty.
        if (currentShopName.isNullOrBlank()) {
            title = "Add Business Name"
        } else {
            title = "Edit Business Name"
        }
        shopName.setText(currentShopName)

        shopName
                .setOnEditorActionListener(DoneActionListener(saveButton))
        val actionBar = this.supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
        saveButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val businessNameStr = shopName.text.toString()
                val view = this@AddShopDetailsActivity.getCurrentFocus()
                if (view != null) {
                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                    imm?.hideSoftInputFromWindow(view.windowToken, 0)
                }

                // An unchanged or blank name returns before the dialog appears, so no request is
                // made and no message is shown.
                if (businessNameStr == currentShopName || businessNameStr.isBlank()) {
                    return
                }

                val progressDialog = showProgressDialog()
                if (businessNameStr.isNotEmpty()) {
                    // observeOn makes the success and error lambdas run on the main thread, which
                    // is why they can touch views; unsubscribeOn moves disposal onto the
                    // computation scheduler.
                    ApiRepository.instance.updateUser(businessNameStr)
                            .subscribeOn(Schedulers.io())
                            .unsubscribeOn(Schedulers.computation())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({
                                // The name is cached only after the server accepts it, so a failed
                                // request leaves the stored name unchanged.
                                saveStoreName(businessNameStr)
                                progressDialog.dismiss()
                                fullLayout.visibility = View.GONE
                                successLayout.visibility = View.VISIBLE
                                Timer().schedule(object : TimerTask() {
                                    override fun run() {
                                        val backToHome = Intent(applicationContext, NavigationDrawer::class.java)
                                        backToHome.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                                        startActivity(backToHome)
                                    }
                                }, resources.getInteger(R.integer.success_message_delay).toLong())

                            }
                                    , { throwable ->
                                progressDialog.dismiss()
                                // Keeps the form visible so the user can edit the name and try
                                // again.
                                fullLayout.visibility = View.VISIBLE

                                Toast.makeText(applicationContext, throwable.message, Toast.LENGTH_SHORT).show()
                            })
                } else {
                    Toast.makeText(applicationContext, "Enter all details", Toast.LENGTH_SHORT).show()
                }

            }
        })


    }

    private class DoneActionListener internal constructor(private val saveButton: Button) : TextView.OnEditorActionListener {

        /**
         * Returning true for Done consumes the action; any other action returns false so the
         * default handling runs.
         */
        override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // performClick runs the same save path as a tap, including the unchanged-name and
                // blank-name checks.
                saveButton.performClick()
                return true
            }
            return false
        }
    }
}
