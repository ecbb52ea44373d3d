/*
 * Collects a vendor's name and phone, optionally filled in from a picked device contact, and saves
 * them as a vendor Contact through the repository. Tapping the contact image asks for
 * READ_CONTACTS if it is missing, clears both fields and starts the system contact picker.
 * onActivityResult then copies the chosen contact's display name and phone number back into the
 * fields. The add button checks the name, inserts the contact in a lifecycle coroutine, shows a
 * success layout and closes the screen after a configured delay, or brings the form back with a
 * toast if the insert throws.
 */
package com.velrotix.accounting.purchase.vendorlist

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.SQLException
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
import com.velrotix.accounting.database.AccountDao
import com.velrotix.accounting.database.AccountingDatabase
import com.velrotix.accounting.database.AccountingDbRepository
import com.velrotix.accounting.entity.Contact
import com.velrotix.accounting.entity.ContactTypeEnum
import com.velrotix.accounting.util.AnalyticsLogger
import kotlinx.coroutines.launch
import java.util.Date
import java.util.Timer
import java.util.TimerTask

class AddVendorActivity : AppCompatActivity() {
    private val tag = AddVendorActivity::class.java
        .simpleName
    private lateinit var trackingHelper: AnalyticsLogger
    /**
     * Matched in onActivityResult to recognise the contact picker's reply.
     */
    private val PICK_REQUEST_CODE = 1
    /**
     * Passed with the permission request; onRequestPermissionsResult reads only grantResults and
     * never compares this code.
     */
    private val PERMISSIONS_REQUEST_CODE = 2
    /**
     * Callers pass the root view, so its window token is the one that owns the soft keyboard.
     */
    private fun hideKeyboard(v: View) {
        val inputMethodManager = v.context.getSystemService(
                Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(v.windowToken, 0)
    }

    /**
     * READ_CONTACTS is requested whenever it is not granted, also after an earlier refusal; when
     * it is granted, nothing is requested here.
     */
    fun requestContactsPermission() {
        // The request does not block. The image click handler starts the picker straight after
        // this call, and the grant or refusal arrives separately in onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
        } else {
            ActivityCompat.requestPermissions(this, arrayOf(
                    Manifest.permission.READ_CONTACTS),
                    PERMISSIONS_REQUEST_CODE)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // A cancelled pick fails this check, so the fields the click handler cleared stay empty.
        if (requestCode == PICK_REQUEST_CODE && resultCode == Activity.RESULT_OK && intent != null) {
            var cursor: Cursor? = null
            try {
                var number: String
                var cursorPhone: Cursor?
                val contactUri: Uri? = intent.data
                val phoneView: EditText = findViewById<EditText>(R.id.vendor_phone)
                // A null data URI throws here; the generic catch below logs it and leaves the
                // fields unchanged.
                cursor = contentResolver.query(contactUri!!, null, null, null, null)
                // The result is a single contact row, so only the first row is read for name, id
                // and the phone flag.
                cursor?.moveToFirst()
                val name: String? = cursor?.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME))
                val nameView: EditText = findViewById<EditText>(R.id.vendor_name)
                nameView.setText(name)
                val contactId: String? = cursor?.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID))
                var hasPhoneNumber: String? = cursor?.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER))
                val nonDigits = Regex("[^0-9]")
                // HAS_PHONE_NUMBER holds "1" when the contact has at least one number. A null
                // value or a non-numeric text throws, and the catch logs it.
                if (Integer.valueOf(hasPhoneNumber!!) == 1) {
                    // Phone rows are matched by CONTACT_ID, taken from the _ID of the picked
                    // contact.
                    cursorPhone = contentResolver.query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null)
                    // Every matching phone row overwrites the field, so the last number returned
                    // is the one kept.
                    while (cursorPhone!!.moveToNext()) {
                        number = cursorPhone.getString(cursorPhone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                        // Only digits survive; for example "(12) 345-678" becomes "12345678".
                        phoneView.setText(nonDigits.replace(number, ""))
                    }
                }
                Log.d(tag, "ZZZ number : , name : $name")
            } catch (e: Exception) {
                Log.d(tag, "Exception", e)
            } finally {
                // Runs on success and on any exception, so the contact cursor is released either
                // way.
                cursor?.close()
            }
        }
    }

    override protected fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_vendor)
        setTitle("Add New Vendor")

        //Full screen, hides the status bar
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        val addBtn: Button = findViewById<Button>(R.id.add_vendor_button)
        addBtn.text = "Add Vendor"
        val nameEt: EditText = findViewById<EditText>(R.id.vendor_name)
        val phoneEt: EditText = findViewById<EditText>(R.id.vendor_phone)
        val progressBar: ProgressBar = findViewById<ProgressBar>(R.id.progressBar)
        val addVendorLayout: LinearLayout = findViewById<LinearLayout>(R.id.add_customer_layout)
        val successLayout: LinearLayout = findViewById<LinearLayout>(R.id.transaction_success_layout)
        // The root of the content view supplies the window token that hideKeyboard uses.
        val contentView: View = findViewById(android.R.id.content)
        val rootView: View = contentView.rootView
        val image = findViewById<ImageView>(R.id.pic_contact_image)
        val dao: AccountDao = AccountingDatabase.getDatabase(baseContext).accountingDao()
        val repository = AccountingDbRepository(dao)
        trackingHelper = AnalyticsLogger(this)
        getSupportActionBar()?.setDisplayHomeAsUpEnabled(true)
        image.setOnClickListener {
            requestContactsPermission()
            val contactPickerIntent: Intent = Intent(
                    Intent.ACTION_PICK,
                    ContactsContract.Contacts.CONTENT_URI)
            // The name and phone are emptied before the picker opens, so old values never mix with
            // the picked contact's data.
            val phoneEt: EditText = findViewById<EditText>(R.id.vendor_phone)
            val contactNameTv: EditText = findViewById<EditText>(R.id.vendor_name)
            phoneEt.getText().clear()
            contactNameTv.getText().clear()
            startActivityForResult(contactPickerIntent, PICK_REQUEST_CODE)
        }
        addBtn.setOnClickListener {
            progressBar.visibility = View.VISIBLE
            addVendorLayout.visibility = View.GONE
            // Both fields are read before the coroutine starts, so later edits don't change what
            // is saved.
            val name: String = nameEt.getText()
                    .toString()
            val phoneNumber: String = phoneEt.getText()
                    .toString()
            hideKeyboard(rootView)
            // An empty name skips the insert and goes to the else branch, which shows the form
            // again.
            if (name.isNotEmpty()) {
                trackingHelper.logUserActivity("add_vendor")
                lifecycleScope.launch() {
                    try {
                        // A blank or whitespace-only phone is saved as "000" rather than as an
                        // empty string.
                        val phone: String = if (phoneNumber.isBlank()) "000" else phoneNumber
                        // createdDate is the current time in epoch milliseconds, and the contact
                        // type is fixed to Vendor.
                        val vendor = Contact(id = 0L, name = name, phone = phone, contactTypeId = ContactTypeEnum.Vendor.id, createdDate = Date().time)
                        repository.insertContact(vendor)
                        // After a successful insert the add button is hidden, so a second tap
                        // cannot save the same vendor twice.
                        addBtn.visibility = View.GONE
                        successLayout.visibility = View.VISIBLE
                        // Keeps the success layout on screen for success_message_delay
                        // milliseconds, then closes. The TimerTask runs on the Timer's own thread,
                        // which the task then ends.
                        val timer = Timer()
                        timer.schedule(object : TimerTask() {
                            override fun run() {
                                finish()
                                timer.cancel()
                            }
                        }, resources.getInteger(R.integer.success_message_delay).toLong())
                    } catch (e: SQLException) {
                        // Both failure paths bring back the form layout that the click hid, so the
                        // user can edit and retry.
                        addVendorLayout.visibility = View.VISIBLE
                        Toast.makeText(applicationContext,
                                "Vendor with same name already added. Please use a different name ", Toast.LENGTH_SHORT).show()
                    } catch (e: Exception) {
                        addVendorLayout.visibility = View.VISIBLE
                        Toast.makeText(applicationContext,
                                "Error adding Vendor. Please check the details", Toast.LENGTH_SHORT).show()
                    }
                }
            } else {
                addVendorLayout.visibility = View.VISIBLE
                Toast.makeText(applicationContext,
                        "Enter valid name", Toast.LENGTH_SHORT).show()
            }
            progressBar.visibility = View.GONE
        }
    }

    /**
     * Only the action bar's home arrow is handled here; any other item goes to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                //handle click event
                NavUtils.navigateUpFromSameTask(this)
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>, grantResults: IntArray) {
        // A grant does nothing here. The picker was already started by the click, and a refusal
        // only shows a long toast.
        if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        } else {
            Toast.makeText(applicationContext,
                    "Permission Canceled, Now your application cannot access CONTACTS.", Toast.LENGTH_LONG)
                    .show()
        }
    }
}
