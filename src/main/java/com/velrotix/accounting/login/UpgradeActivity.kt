/*
 * Shows the upgrade price fetched from the server and, once it arrives, lets the upgrade button
 * open a WhatsApp chat with the sales contact. Until the pricing call succeeds, the button only
 * toasts a contact-sales message, and a non-cancelable progress dialog covers the screen.
 * fetchPricing runs on the io scheduler and is observed on the main thread. There the success
 * handler sets the price text and replaces the click listener with one built from the response's
 * contact and message. On error, DismissOnErrorListener only closes the dialog, so the placeholder
 * listener stays.
 */
package com.velrotix.accounting.login

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.velrotix.accounting.R
import com.velrotix.accounting.ViewIds
import com.velrotix.accounting.rest.ApiRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.net.URLEncoder

class UpgradeActivity : AppCompatActivity() {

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
        setContentView(R.layout.activity_upgrade)

        setSupportActionBar(getCachedView(ViewIds.toolbar) as Toolbar?)

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)

        val upgradeButton = findViewById<View>(R.id.upgrade_btn) as Button
        title = "Upgrade Now"

        val priceTv =findViewById<View>(R.id.upgrade_price) as TextView
        upgradeButton.setOnClickListener(null)
        upgradeButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                Toast.makeText(applicationContext, "Please contact sales",Toast.LENGTH_SHORT).show()
            }
        })

        // The dialog opens before the request so it covers the whole call; both the success path
        // and the error path dismiss it.
        val progressDialog = showProgressDialog()
        ApiRepository.instance.fetchPricing()
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ priceResponse ->
                    progressDialog.dismiss()
                    priceTv.text=priceResponse.price
                    upgradeButton.setOnClickListener(null)
                    upgradeButton.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            val pm = getPackageManager()

                            val sendIntent =
                                Intent("android.intent.action.VIEW")
                            try {
                                // URLEncoder.encode produces form-encoded text, so spaces in the
                                // message become plus signs; the contact is inserted as it is,
                                // through toString.
                                val url = "https://api.whatsapp.com/send?phone=" + priceResponse.contact.toString() + "&text=" + URLEncoder.encode(priceResponse.message, "UTF-8")


                                // Setting the package limits the intent to the WhatsApp app, so
                                // resolveActivity returns null when that app is not installed, and
                                // the contact number is toasted instead.
                                sendIntent.`package` = "com.whatsapp"

                                sendIntent.data = Uri.parse(url)
                                if (sendIntent.resolveActivity(pm) != null) {
                                    startActivity(sendIntent)
                                } else {
                                    Toast.makeText(applicationContext, "Please contact sales "+priceResponse.contact,Toast.LENGTH_LONG).show()

                                }
                            } catch (e: Exception) {
                                // Any exception thrown while building or starting the intent falls
                                // back to the generic contact message.
                                Toast.makeText(applicationContext, "Please contact sales",Toast.LENGTH_LONG).show()
                                e.printStackTrace()
                            }

                        }
                    })

                }
                , DismissOnErrorListener(progressDialog))
    }

    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Creates the map on first use and caches each view by id. Only non-null entries skip
     * findViewById, so an id with no view is looked up again on every call.
     */
    fun getCachedView(viewId:Int): View?{
        if (viewCache==null){
            viewCache=HashMap()
        }
        var view:View? = viewCache!![viewId]
        if (view==null){
            view=findViewById(viewId)
            viewCache!![viewId]=view
        }
        return view
    }

    /**
     * Only dismisses the dialog; the error is neither shown nor logged.
     */
    private class DismissOnErrorListener internal constructor(private val dialog: AlertDialog) : Consumer<Throwable> {

        override fun accept(throwable: Throwable) {
            dialog.dismiss()

        }
    }


}
