/*
 * Lets the user enter a customer's name and phone, either typed or filled from a contact picked in
 * the system contacts app, and saves it as a Customer contact through the repository. onCreate
 * wires two click handlers. The contact image asks for READ_CONTACTS and opens the picker; the
 * picker's result arrives in onActivityResult, which fills the two text fields. The add button
 * reads those fields, inserts the contact in a lifecycle coroutine and, on success, closes the
 * screen after a delay. The repository and analytics logger are lateinit and set in onCreate,
 * before any click handler can run.
 */
package com.velrotix.accounting.credit

import android.Manifest
import android.database.Cursor
import android.database.SQLException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.app.NavUtils
import androidx.lifecycle.lifecycleScope
import com.velrotix.accounting.R
import com.velrotix.accounting.database.AccountingDatabase
import com.velrotix.accounting.database.AccountingDbRepository
import com.velrotix.accounting.entity.Contact
import com.velrotix.accounting.entity.ContactTypeEnum
import com.velrotix.accounting.util.AnalyticsLogger
import kotlinx.coroutines.launch
import java.util.Date
import java.util.Timer
import java.util.TimerTask

class AddCustomerActivity : AppCompatActivity() {

    private lateinit var trackingHelper: AnalyticsLogger
    private lateinit var repository: AccountingDbRepository
    /**
     * Request codes keep the two callbacks apart: pickRequestCode is matched in onActivityResult,
     * permissionRequestCode in onRequestPermissionsResult.
     */
    private val pickRequestCode = 1
    private val permissionRequestCode = 2

    private  val tag = this::class.java.simpleName

    fun requestContactsPermission() {

        // The permission dialog is requested whenever the permission is not granted, also after
        // an earlier refusal; otherwise this returns without asking.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_CONTACTS), permissionRequestCode)
        }
    }

    /**
     * Called with the root view, so the token belongs to the whole window and the keyboard closes
     * whichever field has focus.
     */
    private fun hideKeyboard(view: View) {
        val inputMethodManager =
            view.context.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful pick that carries a result intent is handled; a cancelled picker
        // leaves both fields empty, as the click handler cleared them before launching it.
        if (requestCode == pickRequestCode && resultCode == RESULT_OK && data != null) {
            val contactPicked: Uri
            var cursor: Cursor? = null
            try {
                contactPicked = data.data!!
                val projection = null
                val selection = null
                val selectionArgs = null
                // A null projection returns every column of the picked contact row, so the display
                // name, id and phone flag can all be read from this one cursor.
                cursor = contentResolver.query(contactPicked, projection, selection, selectionArgs, null)


                // Only the first row is read, since a URI picked from Contacts.CONTENT_URI
                // identifies a single contact.
                cursor!!.moveToFirst()
                val phoneView = findViewById<EditText>(R.id.vendor_phone)
                var number: String?
                val nameIndex = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)
                val name = cursor.getString(nameIndex)
                val nameView: EditText = findViewById(R.id.vendor_name)
                nameView.setText(name)

                // Matches any character that is not a digit, so replace() below keeps digits only.
                val regex = Regex("[^0-9]")
                val id = cursor.getString(
                    cursor.getColumnIndex(ContactsContract.Contacts._ID)
                )
                // HAS_PHONE_NUMBER is stored as text and parsed here; a value of 1 means the
                // contact has at least one number, and any other value skips the phone lookup.
                if (cursor.getString(
                        cursor.getColumnIndex(
                            ContactsContract.Contacts.HAS_PHONE_NUMBER
                        )
                    ).toInt() == 1
                ) {
                    // Phone numbers live in separate data rows, so they are queried by the
                    // contact's id, which is placed directly in the selection string.
                    val phones = contentResolver.query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id,
                        null, null
                    )
                    // Keep only the digits of each phone number of the contact
                    while (phones!!.moveToNext()) {
                        number = phones.getString(
                            phones.getColumnIndex(
                                ContactsContract.CommonDataKinds.Phone.NUMBER
                            )
                        )
                        // Each row overwrites the field, so with several numbers the last one
                        // returned wins; for example "+1 (555) 010-2000" is written as
                        // "15550102000".
                        phoneView.setText(regex.replace(number, ""))
                    }
                    phones.close()
                }

                Log.d(tag, "ZZZ number : , name : $name")

            } catch (e: Exception) {
                // Any failure, such as a null result URI or cursor hitting !! or a missing column,
                // is logged and swallowed, leaving whatever was filled before it.
                Log.d(tag, "Exception", e)
            } finally {
                cursor?.close()
            }
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left)
        // The vendor layout is reused; the title and button text set below turn it into the
        // customer form.
        setContentView(R.layout.activity_add_vendor)
        title = "Add New Customer"
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        val successLayout: LinearLayout = findViewById(R.id.transaction_success_layout)
        val addNewContact: Button = findViewById(R.id.add_vendor_button)
        addNewContact.text = "Add Customer"
        val nameView: EditText = findViewById(R.id.vendor_name)
        val phoneView: EditText = findViewById(R.id.vendor_phone)
        val progressBar: ProgressBar = findViewById(R.id.progressBar)
        val addVendorLayout: LinearLayout = findViewById(R.id.add_customer_layout)
        val rootView: View = findViewById<View>(android.R.id.content).rootView
        val contactImage: ImageView = findViewById(R.id.pic_contact_image)
        trackingHelper = AnalyticsLogger(this)
        val contactDao = AccountingDatabase.getDatabase(baseContext).accountingDao()
        repository = AccountingDbRepository(contactDao)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)


        // The permission request is asynchronous, so the picker is started right away whether or
        // not access is granted yet; both fields are cleared first so a contact without a phone
        // leaves no old number behind.
        contactImage.setOnClickListener {
            requestContactsPermission()
            val pickContact = Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI)
            phoneView.text.clear();
            nameView.text.clear();
            startActivityForResult(pickContact, pickRequestCode)
        }

        // The form is hidden and the progress bar shown first; each failure path below makes the
        // form visible again.
        addNewContact.setOnClickListener {
            progressBar.visibility = View.VISIBLE
            addVendorLayout.visibility = View.GONE
            val contactName = nameView.text.toString()
            var phoneNumber = phoneView.text.toString()
            hideKeyboard(rootView)

            if (contactName.isNotEmpty()) {
                lifecycleScope.launch {

                    try {
                        // A blank phone is stored as "000", so a name alone is enough to add a
                        // customer.
                        phoneNumber = phoneNumber.ifBlank { "000" }

                        // Id 0L is passed for a new row, the type is the Customer id, and the
                        // current time is stored in milliseconds since the epoch.
                        val contact = Contact(
                            0L, contactName, phoneNumber,
                            ContactTypeEnum.Customer.id, Date().time
                        )

                        repository.insertContact(contact)

                        addNewContact.visibility = View.GONE
                        successLayout.visibility = View.VISIBLE

                        // After a successful insert the success layout stays visible for the delay
                        // read from resources, and then the activity finishes.
                        Timer().schedule(object : TimerTask() {
                            override fun run() {
                                finish()
                            }
                        }, resources.getInteger(R.integer.success_message_delay).toLong())

                        trackingHelper.logUserActivity("add_customer");

                    } catch (e: SQLException) {
                        // An SQLException is reported to the user as a duplicate name.
                        addVendorLayout.visibility = View.VISIBLE
                        Toast.makeText(
                            applicationContext,
                            "Vendor with same name already added. Please use a different name ",
                            Toast.LENGTH_SHORT
                        ).show()
                    } catch (e: Exception) {
                        addVendorLayout.visibility = View.VISIBLE
                        Log.d(tag, e.message)
                        Toast.makeText(
                            applicationContext,
                            "Error adding contact. Please check the details",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }

            } else {
                addVendorLayout.visibility = View.VISIBLE
                Toast.makeText(
                    applicationContext, "Enter valid name", Toast.LENGTH_SHORT
                ).show()
            }
            // This runs as soon as the coroutine is launched, not when the insert ends.
            progressBar.visibility = View.GONE
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // The home (Up) button returns to this activity's parent within the same task;
                // other items go to the default handling.
                NavUtils.navigateUpFromSameTask(this)
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    // track system permission
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        when (requestCode) { // check the "requestCode" passed in parameter of the method
            // An empty result array means the request was interrupted and is treated as a refusal;
            // only index 0 is checked because one permission is requested.
            permissionRequestCode -> if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) { // check the user's decision
                Toast.makeText(
                    applicationContext, "Permission Canceled, Now your application cannot access CONTACTS.", Toast.LENGTH_LONG
                ).show()
            }
        }
    }
}
