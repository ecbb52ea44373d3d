/*
 * Base screen for transaction forms. It keeps the form's state in public fields: the chosen
 * account, the debit account, the contact, the date and the names of attached images.
 * loadTransactionData fills the form and that state from the database in a coroutine.
 * showAccountBottomSheet lets the user pick an asset account. Photos follow this order:
 * requestPermissions, onRequestPermissionsResult, takePicture (which stores the target file name
 * in pendingImageName, kept across recreation), onActivityResult, then addImage. addImage
 * compresses the photo, shows a thumbnail and updates imageCount and imageNames.
 */
package com.velrotix.accounting

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.app.NavUtils
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.widget.TextViewCompat
import androidx.lifecycle.lifecycleScope

import com.velrotix.accounting.cashaccount.ChartOfAccountListActivity
import com.velrotix.accounting.database.AccountingDatabase
import com.velrotix.accounting.database.AccountingDbRepository
import com.velrotix.accounting.dto.TransactionWithContact
import com.velrotix.accounting.entity.AccountEnum
import com.velrotix.accounting.entity.TransactionType
import com.velrotix.accounting.util.AmountFormatter
import com.velrotix.accounting.util.DateFormatter
import com.velrotix.accounting.util.ImageCompressor

import com.google.android.material.bottomsheet.BottomSheetDialog

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import java.io.File
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.LinkedHashSet

abstract class AbstractTransactionActivity : AppCompatActivity() {

    /**
     * Filled from the contact linked to a loaded transaction; the id is kept as its string form.
     */
    var contactId: String? = null
    var contactName: String? = null
    /**
     * lateinit, so reading it before loadTransactionData assigns it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var debitAccount: String
    var debitAccountId: Long = 0L
    fun onAccountIdChanged(accountId: Long) {

    }

    /**
     * Set by loadTransactionData or by a tap in the account sheet; reading it before either
     * throws, as it is lateinit.
     */
    lateinit var selectedAccount: String
    /**
     * 0 means no account chosen yet, and the account sheet then highlights Cash instead.
     */
    var selectedAccountId: Long = 0

    /**
     * Raised by one for each thumbnail addImage shows and lowered by one when its delete icon is
     * tapped.
     */
    var imageCount = 0

    /**
     * Name of the file the camera is told to write; onActivityResult rebuilds the path from it.
     */
    private var pendingImageName: String? = null
    private val PERMISSION_REQUEST_CODE = 2
    private val IMAGE_CAPTURE_REQUEST_CODE = 1
    val CALCULATOR_REQUEST_CODE = 3
    // The most photos one transaction takes.
    val maxImages = 3
    val imageLimit = maxImages

    /**
     * Insertion order is kept and a repeated name is stored once. The entries are names of the
     * compressed copies, not the camera originals.
     */
    val imageNames: MutableSet<String> = LinkedHashSet()
    /**
     * Epoch milliseconds; starts at the moment the screen is built until a load or the date picker
     * changes it.
     */
    var transactionDate: Long = Date().time

    /**
     * For Sale and CustomerCreditReceived the debit side is the account shown to the user; every
     * other type shows the credit side. For example, a Sale sets selectedAccount to
     * t.debitAccountName.
     */
    private fun setAccountFromTransaction(t: TransactionWithContact) {
        when (t.type) {
            TransactionType.Sale, TransactionType.CustomerCreditReceived -> {
                selectedAccount = t.debitAccountName
                selectedAccountId = t.debitAccount
            }
            else -> {
                selectedAccount = t.creditAccountName
                selectedAccountId = t.creditAccount
            }
        }
    }


    /**
     * The name comes from the clock to the second, in the yyyyMMdd_HHmmss pattern. createNewFile
     * leaves an existing file of that name in place.
     */
    private fun createImageFile(imageCount: Int): File {
        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val directory = getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!
        if (!directory.exists()) {
            directory.mkdirs()
        }
        val imageFile = File(directory, "$timeStamp.jpg")
        imageFile.createNewFile()
        // Recorded so that, once the camera returns, onActivityResult can find the file in the
        // same pictures directory.
        pendingImageName = imageFile.name

        return imageFile
    }

    /**
     * Opens a sheet listing asset accounts. The rows are added after the query returns inside the
     * coroutine, and the sheet is shown only then.
     */
    fun showAccountBottomSheet() {
        val modalBottomSheet = BottomSheetDialog(this)
        modalBottomSheet.setContentView(R.layout.bottom_sheet_account)

        val accountDao = AccountingDatabase.getDatabase(baseContext).accountingDao()
        val accountListLayout = modalBottomSheet.findViewById<LinearLayout>(R.id.account_list_layout)
        val addAccountBtn = modalBottomSheet.findViewById<Button>(R.id.add_account_btn)

        // Leaves the sheet to open the chart of accounts, where a new account can be made.
        addAccountBtn?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                modalBottomSheet.hide()
                val intent = Intent(applicationContext, ChartOfAccountListActivity::class.java)
                startActivity(intent)
            }
        })

        val accountRepo = AccountingDbRepository(accountDao)
        val accountNameTv: TextView = findViewById(R.id.account)
        lifecycleScope.launch {
            val accountList = accountRepo.getAssetAccounts()
            accountList.forEach { a ->
                val tv = TextView(applicationContext)
                val layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                layoutParams.setMargins(10, 10, 10, 10)
                tv.layoutParams = layoutParams
                tv.text = a.name
                tv.setTypeface(tv.typeface, Typeface.BOLD)
                tv.setPadding(20, 20, 20, 20)
                tv.background =
                    ContextCompat.getDrawable(applicationContext, R.drawable.rounded_border_transaction)

                // With nothing chosen (id 0) the Cash row gets the selected style; otherwise only
                // the row whose id equals selectedAccountId does.
                val style = if (selectedAccountId == 0L && a.id == AccountEnum.Cash.id
                    || selectedAccountId == a.id
                ) {
                    R.style.AccountSelectionTextSelected
                } else {
                    R.style.AccountSelectionText
                }
                TextViewCompat.setTextAppearance(tv, style)

                // A tap copies the account into the label and both selected fields, then hides the
                // sheet.
                tv.setOnClickListener {
                    accountNameTv.text = a.name
                    selectedAccount = a.name
                    selectedAccountId = a.id
                    modalBottomSheet.hide()
                }
                accountListLayout?.addView(tv)
            }

            modalBottomSheet.show()
        }
    }

    /** Returns the load's Job, so a form can name the contact once the load has read it. */
    fun loadTransactionData(transactionId: Long): Job {

        val accountingDao = AccountingDatabase.getDatabase(this.applicationContext).accountingDao()
        val accountingDbRepository = AccountingDbRepository(accountingDao)

        val categoryNameTv: TextView = findViewById(R.id.account)
        // The returned Job completes after every step below, including the image thumbnails being
        // queued.
        return lifecycleScope.launch {
            val transaction = accountingDbRepository.getTransactionWithContact(transactionId)
            val amountEt: EditText = findViewById(R.id.amount)
            val remarkEt: EditText = findViewById(R.id.remark)

            // The stored amount is in hundredths and is shown with its cents, 124975 as "1249.75".
            amountEt.setText(BigDecimal.valueOf(transaction.amount, 2).stripTrailingZeros().toPlainString())
            remarkEt.setText(transaction.comment)

            // Must run before the label line below, which reads selectedAccount.
            setAccountFromTransaction(transaction)

            categoryNameTv.text = selectedAccount
            debitAccountId = transaction.debitAccount
            // The name is looked up from the id through AccountEnum rather than taken from the
            // transaction row.
            debitAccount = AccountEnum.fromId(debitAccountId)

            // The contact is the one linked to the transaction. If nothing is found, contactId
            // and contactName keep their previous values.
            val contact = accountingDbRepository.getContactForTransaction(transactionId)
            // Stored so that setupDatePicker shows and keeps the saved day.
            transactionDate = Date(transaction.createdDate).time
            contact?.also {
                contactId = contact.id.toString()
                contactName = contact.name
            }
            val createdDate: TextView = findViewById(R.id.date)
            createdDate.text = DateFormatter.formatDate((Date(transaction.createdDate)))

            val imageList = accountingDbRepository.getTransactionImages(transactionId)
            // The image strip stays hidden when the transaction has no images.
            if (imageList.isNotEmpty()) {
                val imageLayout: LinearLayout = findViewById(R.id.image_layout)
                imageLayout.visibility = View.VISIBLE
                imageList.forEach { ti ->
                    val file = ImageCompressor.getCompressedFile(applicationContext, ti.localUrl)
                    // Image rows whose file is gone from local storage are skipped.
                    if (file.exists()) {
                        // Each saved image goes through addImage, so it counts in imageCount and
                        // imageNames just as a new photo does.
                        addImage(file, true)
                    }
                }
            }
        }
    }

    /**
     * Routes taps on the field's right-hand drawable to onClicked via DrawableClickListener.
     */
    fun setDrawableClickListener(editText: EditText, onClicked: (EditText) -> Unit) {
        val drawableClickListener = DrawableClickListener(editText, onClicked)
        editText.setOnTouchListener(drawableClickListener)
    }

    /**
     * Compression and view building run in a coroutine. If compressImage returns null, nothing is
     * shown and neither imageCount nor imageNames changes.
     */
    fun addImage(file: File, recall: Boolean = false) {
        val imageHolder: LinearLayout = findViewById(R.id.image_holder)
        val paddingLp = LinearLayout.LayoutParams(ViewGroup.LayoutParams(WRAP_CONTENT, WRAP_CONTENT))
        val imageV = ImageView(applicationContext)
        paddingLp.gravity = Gravity.CENTER

        imageV.layoutParams = paddingLp
        lifecycleScope.launch {
            Log.i("ImageUtil", "Image size before compression: ${file.length()}")
            val compressedFilePath = ImageCompressor.compressImage(applicationContext, file.absolutePath) ?: return@launch
            val compressedFile = File(compressedFilePath)
            Log.i("ImageUtil", "Image size after compression: ${compressedFile.length()}")

            file.deleteOnExit()

            imageV.setImageBitmap(BitmapFactory.decodeFile(compressedFile.absolutePath))

            val deleteIcon = ImageView(applicationContext)
            val deleteIconLp = LinearLayout.LayoutParams(ViewGroup.LayoutParams(WRAP_CONTENT, WRAP_CONTENT))
            deleteIconLp.gravity = Gravity.TOP or Gravity.RIGHT
            deleteIcon.layoutParams = deleteIconLp
            deleteIcon.setImageResource(R.drawable.ic_remove_circle_black_24dp)

            // Each thumbnail is a 75dp square with a 5dp margin on every side, with the delete
            // icon at its top right.
            val frameLayoutLp = LinearLayout.LayoutParams(AmountFormatter.dpToPx(75), AmountFormatter.dpToPx(75))
            frameLayoutLp.setMargins(
                AmountFormatter.dpToPx(5),
                AmountFormatter.dpToPx(5),
                AmountFormatter.dpToPx(5),
                AmountFormatter.dpToPx(5)
            )

            val frameLayout = FrameLayout(applicationContext)
            frameLayout.layoutParams = frameLayoutLp

            frameLayout.addView(imageV)
            frameLayout.addView(deleteIcon)

            deleteIcon.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    imageHolder.removeView(frameLayout)
                    // Undoes exactly what the end of addImage did for this image: the view, the
                    // count and the name.
                    imageCount--
                    imageNames.remove(compressedFile.name)
                    compressedFile.deleteOnExit()
                }
            })
            // Index 0 puts the newest image first in the strip.
            imageHolder.addView(frameLayout, 0)
            imageCount++
            imageNames.add(compressedFile.name)
        }
    }

    /**
     * EXTRA_OUTPUT points the camera at a FileProvider content URI for the new file. The full-size
     * photo is written there, and onActivityResult reads it by pendingImageName.
     */
    fun takePicture(imageCount: Int) {
        val imageIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val uri: Uri = FileProvider.getUriForFile(
            this,
            "com.velrotix.accounting.provider",
            createImageFile(imageCount)
        )
        imageIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
        startActivityForResult(imageIntent, IMAGE_CAPTURE_REQUEST_CODE)
    }

    fun hideKeyboard(view: View) {
        val inputMethodManager =
            view.context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * True only when both camera and external-storage write permission are granted.
     */
    fun hasCameraAndStoragePermission():Boolean {
        val cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
        val storagePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        return (cameraPermission == PackageManager.PERMISSION_GRANTED) && (storagePermission == PackageManager.PERMISSION_GRANTED)
    }

    // The camera's file name outlives this screen being recreated while the camera is open.
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("pending_image_name", pendingImageName)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        pendingImageName = savedInstanceState.getString("pending_image_name")
    }

    override fun onActivityResult(
        requestCode: Int, resultCode: Int, data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // After a successful capture, the photo file is rebuilt from the pictures directory and
        // the saved name, then attached.
        if (requestCode == IMAGE_CAPTURE_REQUEST_CODE && resultCode == RESULT_OK) {
            val dir =
                getExternalFilesDir(
                    Environment.DIRECTORY_PICTURES
                )
            addImage(File(dir, pendingImageName))
        }
        // Puts the calculator's result into the amount field with commas removed, so "1,249.75"
        // becomes "1249.75".
        if (resultCode == 2) {
            val amountTv: TextView = findViewById(R.id.amount)
            amountTv.text = data?.getStringExtra("result_calculator")?.replace(",", "")
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // Goes to the parent activity named in the manifest and returns true so the event
                // is not handled further.
                NavUtils.navigateUpFromSameTask(this)
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // Result order follows the array in requestPermissions: index 0 is storage and index 1
            // is camera.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED
            ) {
                // Passes the number the new photo will have once added.
                takePicture(imageCount + 1)
            } else {
                Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show()
            }
        }
    }

    fun requestPermissions() {
        // Both permissions are asked for in one dialog; the answer arrives in
        // onRequestPermissionsResult under PERMISSION_REQUEST_CODE.
        ActivityCompat.requestPermissions(
            this,
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA), PERMISSION_REQUEST_CODE
        )
    }

    /**
     * The label shows transactionDate, the day that will be saved: now on a new form, the saved
     * or last picked day otherwise. The dialog reopens at the last picked day because myCalendar
     * keeps that choice.
     */
    fun setupDatePicker() {
        val dateText = findViewById<TextView>(R.id.date)
        dateText.text = DateFormatter.formatDate(Date(transactionDate))
        // Starts at the current moment. Only year, month and day are replaced on a pick, so
        // transactionDate keeps the current time of day on the chosen date.
        val myCalendar = Calendar.getInstance()

        val dateSetListener =
            DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                myCalendar[Calendar.YEAR] = year
                myCalendar[Calendar.MONTH] = monthOfYear
                myCalendar[Calendar.DAY_OF_MONTH] = dayOfMonth
                dateText.text = DateFormatter.formatDate(myCalendar.time)
                transactionDate = myCalendar.time.time
            }

        dateText.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                DatePickerDialog(this@AbstractTransactionActivity, dateSetListener
                    // open DatePickerDialog at the currently selected date
                    , myCalendar[Calendar.YEAR], myCalendar[Calendar.MONTH],
                    myCalendar[Calendar.DAY_OF_MONTH]
                ).show()
            }
        })
    }
}
