/*
 * Adds a staff member, saved as a Contact of the Employee type, using a layout shared with vendor
 * entry whose title and button text are set to staff wording here. The name and phone fields are
 * either typed or filled from the system contact picker, which the picture tap opens after asking
 * for READ_CONTACTS. onActivityResult then copies the picked contact's name and digits-only phone
 * into those fields. The add button checks the name, inserts the contact through the repository in
 * lifecycleScope, shows a success layout and closes the screen after a configured delay. When the
 * insert fails, the form comes back with a toast.
 */
package com.velrotix.accounting.staff

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.SQLException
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

class AddStaffActivity : AppCompatActivity() {

    private lateinit var trackingHelper: AnalyticsLogger
    /**
     * These request codes tell the picker result in onActivityResult apart from the permission
     * reply in onRequestPermissionsResult, so they only need to differ from each other.
     */
    private val pickRequestCode = 1
    private val permissionRequestCode = 2
    private val tag = AddStaffActivity::class.java.simpleName

    /**
     * Flag 0 hides the soft keyboard with no extra conditions; any view attached to the window can
     * supply the token.
     */
    private fun hideKeyboard(view: View) {
        val inputMethodManager =
            view.context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Requests the permission whenever it is not granted, also after an earlier refusal. When it
     * is granted, nothing is requested and nothing is shown.
     */
    fun requestContactsPermission() {
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_CONTACTS
        ) != PackageManager.PERMISSION_GRANTED
        ) {
            // Requesting the permission
            ActivityCompat.requestPermissions(
                this, arrayOf(Manifest.permission.READ_CONTACTS),
                permissionRequestCode
            )
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)


        // Only the picker result is handled, and only when a contact was chosen; if the picker is
        // cancelled, the fields it cleared stay empty.
        if (requestCode == pickRequestCode) {

            if (resultCode == Activity.RESULT_OK && data != null) {
                var cursor: Cursor? = null
                try {
                    cursor = data.data?.let { contentURI ->
                        contentResolver.query(
                            contentURI, null, null, null, null,
                        )
                    }
                    // A null URI or cursor makes this throw, and the catch below logs and swallows
                    // the error, so the fields are left as they were.
                    cursor!!.moveToFirst()
                    val mobileNumber =  findViewById<EditText>(R.id.vendor_phone)
                    val displayName = cursor?.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME))

                    val name =  findViewById<EditText>(R.id.vendor_name)
                    name.setText(displayName)

                    // Strips every character except digits, so "+1 (555) 010-2000" becomes
                    // "15550102000".
                    val nonDigits = "[^0-9]".toRegex()

                    val id = cursor?.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID))

                    val hasPhone: String? = cursor?.run {
                        getString(getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))
                    }
                    // HAS_PHONE_NUMBER is "1" when the contact has at least one number; any other
                    // value skips the phone query and leaves the phone field empty.
                    if (hasPhone!!.toInt() == 1) {
                        val phones: Cursor = contentResolver.query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                            arrayOf(id.toString()),
                            null
                        )!!
                        // Each number overwrites the field, so when a contact has several numbers
                        // the cursor's last row wins.
                        while (phones.moveToNext()) {
                            val phoneNumber: String =
                                phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                            mobileNumber.setText(phoneNumber.replace(nonDigits, ""))
                        }
                        phones.close()
                    }

                    Log.d(tag, "ZZZ number : , name : $displayName")
                } catch (e: Exception) {
                    Log.d(tag, "Exception", e)
                } finally {
                    // Closing in finally releases the contact cursor whether the block succeeded
                    // or threw.
                    cursor?.close()
                }
            }


        }
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Plays a slide-in transition as the screen opens.
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
        setContentView(R.layout.activity_add_vendor)
        title = "Add New Staff"
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        val transactionSuccessLayout =
            findViewById<LinearLayout>(R.id.transaction_success_layout)
        val addVendorButton = findViewById<Button>(R.id.add_vendor_button)
        addVendorButton.setText("Add Staff")
        val vendorName = findViewById<EditText>(R.id.vendor_name)
        val vendorPhone = findViewById<EditText>(R.id.vendor_phone)

        val progressBar = findViewById<ProgressBar>(R.id.progressBar);
        val addVendorLayout = findViewById<LinearLayout>(R.id.add_customer_layout)
        val view = this.findViewById<View>(android.R.id.content)
        val rootView = view.rootView
        val contactImage = findViewById<ImageView>(R.id.pic_contact_image)
        trackingHelper = AnalyticsLogger(this)

        val dao = AccountingDatabase.getDatabase(baseContext).accountingDao()
        val repository = AccountingDbRepository(dao)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
        }

        // The picker opens straight after the permission request, without waiting for the user's
        // answer, and both fields are cleared before it appears.
        contactImage.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                requestContactsPermission()
                val contactPickerIntent = Intent(
                    Intent.ACTION_PICK,
                    ContactsContract.Contacts.CONTENT_URI
                )

                val vendorPhone = findViewById<EditText>(R.id.vendor_phone)
                val vendorName = findViewById<EditText>(R.id.vendor_name)
                vendorPhone.text.clear()
                vendorName.text.clear()

                startActivityForResult(contactPickerIntent, pickRequestCode)
            }

        })

        addVendorButton.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                progressBar.setVisibility(View.VISIBLE)
                addVendorLayout.setVisibility(View.GONE)
                val staffName = vendorName.text.toString()
                var staffPhone = vendorPhone.text.toString()
                hideKeyboard(rootView)
                // The name is the only required field; an empty name restores the form and shows a
                // toast without touching the database.
                if (staffName.isNotEmpty()) {
                    lifecycleScope.launch {
                        try {
                            // A blank phone, either empty or only whitespace, is stored as "000".
                            if (staffPhone.isBlank()) {
                                staffPhone = "000"
                            }
                            // The arguments are positional: id 0L, name, phone, the Employee type
                            // id, and the current time in milliseconds.
                            val contact = Contact(
                                0L,
                                staffName,
                                staffPhone,
                                ContactTypeEnum.Employee.getId(),
                                Date().time
                            )

                            // insertContact suspends, and the success UI below runs only if it
                            // returns without throwing.
                            repository.insertContact(contact)
                            addVendorButton.setVisibility(View.GONE)
                            transactionSuccessLayout.setVisibility(View.VISIBLE)


                            // The timer calls finish() after the delay from
                            // R.integer.success_message_delay, read as milliseconds, so the
                            // success layout stays visible for that long.
                            Timer().schedule(object : TimerTask() {
                                override fun run() {
                                    finish()
                                }
                            }, resources.getInteger(R.integer.success_message_delay).toLong())

                            trackingHelper.logUserActivity("add_staff")
                        } catch (e: SQLException) {
                            // An SQLException from the insert is reported as a duplicate name;
                            // this catch sits before the general Exception catch, which would
                            // otherwise take it. The add button is still visible here, because it
                            // is hidden only on success.
                            addVendorLayout.setVisibility(View.VISIBLE)
                            Toast.makeText(
                                applicationContext,
                                "Staff with same name already added. Please use a different name ",
                                Toast.LENGTH_SHORT
                            ).show()
                        } catch (e: Exception) {
                            addVendorLayout.setVisibility(View.VISIBLE)
                            Log.d(tag, e.message)
                            Toast.makeText(
                                applicationContext,
                                "Error adding contact. Please check the details",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }

                } else {
                    addVendorLayout.setVisibility(View.VISIBLE)
                    Toast.makeText(applicationContext, "Enter valid name", Toast.LENGTH_SHORT).show()
                }
                // This runs as soon as launch returns, before the insert completes, so the bar can
                // disappear while the coroutine is still working.
                progressBar.setVisibility(View.GONE)

            }


        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {

            // The toolbar up arrow, enabled in onCreate, navigates to the parent activity declared
            // for this one.
            android.R.id.home -> {
                NavUtils.navigateUpFromSameTask(this)
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        if (requestCode == permissionRequestCode) {

            // An empty results array means the request was interrupted and is treated as a
            // refusal; a grant shows nothing.
            if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {

                Toast.makeText(
                    applicationContext, "Permission Canceled, Now your application cannot access CONTACTS.",
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

}
