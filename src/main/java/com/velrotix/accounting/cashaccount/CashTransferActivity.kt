/*
 * Records a transfer between the source account passed in by the caller and another asset account
 * the user picks, and optionally attaches up to three photos. onCreate reads the source account,
 * the transaction id and the operation from the intent, then calls loadData to fill the form when
 * editing. The account sheet, the date picker and the camera round trip (launchCamera,
 * onActivityResult, addImage) update the fields selectedAccountId, selectedDateMillis, imageCount
 * and savedImageNames. The pay button reads those fields to save the transfer and its images,
 * starts syncing, shows a success view, and finishes with a data-changed result after a delay.
 */
package com.velrotix.accounting.cashaccount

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
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.widget.TextViewCompat
import androidx.lifecycle.lifecycleScope
import com.velrotix.accounting.BuildConfig
import com.velrotix.accounting.R
import com.velrotix.accounting.database.AccountingDatabase
import com.velrotix.accounting.database.AccountingDbRepository
import com.velrotix.accounting.database.TransactionImageRepository
import com.velrotix.accounting.database.TransactionRecorder
import com.velrotix.accounting.entity.AccountEnum
import com.velrotix.accounting.util.AmountFormatter
import com.velrotix.accounting.util.AnalyticsLogger
import com.velrotix.accounting.util.DataChangeEvent
import com.velrotix.accounting.util.DateFormatter
import com.velrotix.accounting.util.ImageCompressor
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlinx.coroutines.launch
import java.io.File
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Timer
import java.util.TimerTask

class CashTransferActivity: AppCompatActivity() {
    /**
     * Request code that tags the permission request made by requestCameraPermissions.
     */
    private val permissionRequestCode = 2
    /**
     * onActivityResult matches this code to recognise the result coming back from the camera.
     */
    private val imageCaptureRequestCode = 1
    /**
     * Number of thumbnails on screen: addImage raises it after a successful compression and the
     * remove icon lowers it. The photo button compares it with maxImages.
     */
    private var imageCount: Int = 0
    private val maxImages: Int = 3
    private lateinit var trackingHelper: AnalyticsLogger
    /**
     * Names of the compressed files to attach when saving. Being a set, adding the same name twice
     * leaves one entry.
     */
    private val savedImageNames: MutableSet<String> = mutableSetOf()
    /**
     * Name of the file made for the current camera capture. onActivityResult reads it, and
     * onSaveInstanceState keeps it.
     */
    private var imageFileName: String? = null
    /**
     * Starts as Cash and is replaced by the sheet or by loadData. The pay handler turns 0 back
     * into Cash.
     */
    private var selectedAccountId = AccountEnum.Cash.id
    private var selectedAccountName = AccountEnum.Cash.name
    /**
     * Starts at the moment the screen is created, and is replaced by a picked date or, when
     * editing, by the stored date.
     */
    private var selectedDateMillis: Long = Date().time


    /**
     * Builds a new sheet on each call that lists the asset accounts other than currentAccountId.
     * Tapping a row copies its name and id into the account view and the selection fields, then
     * hides the sheet.
     */
    private fun showAccountPicker(currentAccountId: Long) {
        // Create the object of BottomSheetDialog and set the view.
        val dialog = BottomSheetDialog(this)
        dialog.setContentView(R.layout.bottom_sheet_account)

        val dao = AccountingDatabase.getDatabase(baseContext).accountingDao()
        val repository = AccountingDbRepository(dao)

        val accountListLayout: LinearLayout? = dialog.findViewById(R.id.account_list_layout)
        val addAccount: Button? = dialog.findViewById(R.id.add_account_btn)
        addAccount?.setOnClickListener {
            val intent = Intent(applicationContext, ChartOfAccountListActivity::class.java)
            startActivity(intent)
        }

        val accountTV = findViewById<TextView>(R.id.account)

        // Load accounts
        lifecycleScope.launch {

            // Leaving out the current account keeps a transfer from targeting itself: with Cash as
            // the source, Cash is not offered.
            val assetAccounts = repository.getAssetAccounts().filter { accountType -> accountType.id != currentAccountId }

            for (account in assetAccounts) {
                val lp = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )

                lp.setMargins(10, 10, 10, 10)

                var accountTextView = TextView(applicationContext)
                accountTextView.layoutParams = lp
                accountTextView.text = account.name
                accountTextView.setTypeface(accountTextView.typeface, Typeface.BOLD)
                accountTextView.setPadding(20, 20, 20, 20)
                accountTextView.background = ContextCompat.getDrawable(applicationContext, R.drawable.rounded_border_transaction)
                // The row matching the current selection gets the selected style, so reopening the
                // sheet shows the earlier choice.
                TextViewCompat.setTextAppearance(accountTextView, if(selectedAccountId == account.id) R.style.AccountSelectionTextSelected else R.style.AccountSelectionText)

                accountTextView.setOnClickListener {
                    accountTV.text = account.name
                    selectedAccountName = account.name
                    selectedAccountId = account.id

                    dialog.hide()
                }

                accountListLayout?.addView(accountTextView)
            }

            // The sheet is shown only after the coroutine has added every row.
            dialog.show()
        }
    }

    /**
     * With transactionId 0 nothing is filled and the defaults stay. Otherwise the amount, remark,
     * date, images and other account are filled from the stored transaction.
     */
    private fun loadData(sourceAccountId: Long, transactionId: Long) {

        val dao = AccountingDatabase.getDatabase(baseContext).accountingDao()
        val repository = AccountingDbRepository(dao)

        lifecycleScope.launch {

            // Candidates for the other side of the transfer, which never include the source
            // account.
            val assetAccounts = repository.getAssetAccounts().filter { accountType -> accountType.id != sourceAccountId }
            val accountTV = findViewById<TextView>(R.id.account)

            if(transactionId != 0L){
                val transaction = repository.findTransaction(transactionId)!!
                val amountEditText = findViewById<EditText>(R.id.amount)
                val remarkEditText = findViewById<EditText>(R.id.remark)

                // The title names the credit account as the sender and the debit account as the
                // receiver.
                title = "Transfer from ${repository.getAccountName(transaction.creditAccount)} to ${repository.getAccountName(transaction.debitAccount)}"

                // Stored amounts are in hundredths (the save path multiplies by 100), so this
                // shows them with their cents, 124975 as "1249.75".
                amountEditText.setText(BigDecimal.valueOf(transaction.amount, 2).stripTrailingZeros().toPlainString())
                remarkEditText.setText(transaction.comment)

                // The stored date is copied into selectedDateMillis so that saving without
                // touching the picker keeps it.
                selectedDateMillis = Date(transaction.createdDate).time
                val tvDate = findViewById<TextView>(R.id.date)
                tvDate.text = DateFormatter.formatDate(Date(transaction.createdDate))

                val savedImages = repository.getTransactionImages(transactionId)

                if(savedImages.isNotEmpty()) {
                    //set more images view
                    val imageLayout = findViewById<LinearLayout>(R.id.image_layout)
                    imageLayout.visibility = View.VISIBLE

                    // Stored images go through addImage, so they are counted against maxImages and
                    // placed in savedImageNames again for the next save. Files missing on this
                    // device are skipped.
                    for (transactionImage in savedImages){
                        val imageFile = ImageCompressor.getCompressedFile(applicationContext, transactionImage.localUrl)

                        if(imageFile.exists())
                            addImage(imageFile, true)
                    }
                }

                // This runs only when editing: the other side of the transfer is picked, so an
                // edit keeps its direction.
                val account = assetAccounts.first { it.id == transaction.debitAccount || it.id == transaction.creditAccount }

                accountTV.text = account.name
                selectedAccountName = account.name
                selectedAccountId = account.id
            }
        }
    }

    /**
     * The file name is the capture time down to the second plus ".jpg", inside the app's external
     * pictures folder. The name is stored in imageFileName because the camera result carries no
     * path.
     */
    private fun createImageFile(index: Int): File {
        // Create an image file name
        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val storageDir: File = getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!
        if (!storageDir.exists()) {
            // The folder is created on first use so that createNewFile below has a parent.
            storageDir.mkdirs()
        }
        val image = File(storageDir, "$timeStamp.jpg")
        // The empty file is created up front so FileProvider can hand out a URI for it before the
        // camera writes anything.
        image.createNewFile()

        imageFileName = image.getName()

        return image
    }

    /**
     * Shows a 75dp thumbnail with a remove icon in the top right corner, built inside a coroutine
     * after compression. If compressImage returns null the coroutine ends early, so nothing is
     * shown, counted or recorded.
     */
    fun addImage(imageFile: File, isExisting: Boolean) {

        val screenLayout = findViewById<LinearLayout>(R.id.image_holder)
        val lp = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        val image = ImageView(applicationContext)

        lp.gravity = Gravity.CENTER
        image.layoutParams = lp

        // START COROUTINE in your lifecycleScope (or another CoroutineScope)
        lifecycleScope.launch {
            Log.i("ImageUtil", "Image size before compression: ${imageFile.length()}")
            val compressedImagePath = ImageCompressor.compressImage(applicationContext, imageFile.absolutePath) ?: return@launch
            val compressedImage: File = File(compressedImagePath)
            Log.i("ImageUtil", "Image size after compression: ${compressedImage.length()}")

            // Only the compressed copy is kept for the transaction. The uncompressed file is
            // marked for deletion when the VM exits.
            imageFile.deleteOnExit()

            val sharedImageBitmap = BitmapFactory.decodeFile(compressedImage.absolutePath)

            image.setImageBitmap(sharedImageBitmap)

            val removeImage = ImageView(applicationContext)
            val removeImagelp = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )

            removeImagelp.gravity = Gravity.TOP or Gravity.RIGHT
            removeImage.setLayoutParams(removeImagelp)

            removeImage.setImageResource(R.drawable.ic_remove_circle_black_24dp)

            var frameParams: LinearLayout.LayoutParams = LinearLayout.LayoutParams(AmountFormatter.dpToPx(75), AmountFormatter.dpToPx(75))
            frameParams.setMargins(AmountFormatter.dpToPx(5), AmountFormatter.dpToPx(5), AmountFormatter.dpToPx(5), AmountFormatter.dpToPx(5))
            val frame = FrameLayout(applicationContext)
            frame.setLayoutParams(frameParams)

            frame.addView(image)
            frame.addView(removeImage)

            // Removal undoes what adding did: the frame goes, the count drops by one and the name
            // leaves savedImageNames, so the photo is not attached on save.
            removeImage.setOnClickListener {

                screenLayout.removeView(frame)

                setImageCount(getImageCount() - 1)
                savedImageNames.remove(compressedImage.name)
                compressedImage.deleteOnExit()
            }

            // Inserting at index 0 places the newest photo first.
            screenLayout.addView(frame, 0)

            // The count rises only here, after compression has succeeded.
            setImageCount(getImageCount() + 1)

            savedImageNames.add(compressedImage.name)

        }
    }

    fun setImageCount(count: Int){
        imageCount = count
    }

    /**
     * The camera app gets a content URI, with authority application id plus ".provider", for the
     * file createImageFile just made, and writes the full photo into it.
     */
    fun launchCamera(index: Int) {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

        // Get a content URI for a new image file
        val imageURI : Uri = FileProvider.getUriForFile(this, BuildConfig.APPLICATION_ID + ".provider", createImageFile(index))

        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageURI)

        // The result arrives in onActivityResult under imageCaptureRequestCode.
        startActivityForResult(intent, imageCaptureRequestCode)
    }

    fun hasCameraPermissions(): Boolean {
        // Both camera and storage-write permission must already be granted before the camera is
        // launched.
        return (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
                && (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
    }

    /**
     * Exposes the set itself, so it reflects later additions and removals.
     */
    fun getSavedImageNames(): Set<String> {
        return savedImageNames
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The screen runs without the status bar.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_cash_transfer)

        val overview = findViewById<LinearLayout>(R.id.transaction_success_layout)

        // source_account_id defaults to Cash. A transaction_id of 0 means a new transfer.
        val sourceAccountName = intent.getStringExtra("source_account")
        val sourceAccountId = intent.getLongExtra("source_account_id", AccountEnum.Cash.id)
        val transactionId = intent.getLongExtra("transaction_id", 0L)
        // "withdraw" reverses the direction of the transfer in the pay handler.
        val operation = intent.getStringExtra("operation")

        title = "Transfer Money"

        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
        val payBtn = findViewById<Button>(R.id.pay_btn)
        val amount = findViewById<EditText>(R.id.amount)
        val remark = findViewById<TextView>(R.id.remark)
        val screenLayout = findViewById<LinearLayout>(R.id.pay_layout)

        trackingHelper = AnalyticsLogger(this@CashTransferActivity)

        val accountTV = findViewById<TextView>(R.id.account)
        // The sheet is built with the source account excluded each time the account view is
        // tapped.
        accountTV.setOnClickListener {
            showAccountPicker(sourceAccountId)
        }

        loadData(sourceAccountId, transactionId)
        setupDatePicker()

        payBtn.setOnClickListener {
            val dao = AccountingDatabase.getDatabase(this@CashTransferActivity).accountingDao()
            val transactionRecorder = TransactionRecorder(dao)

            // Non-numeric text becomes null here.
            val amountFloat = amount.text.toString().toDoubleOrNull()
            val remarkStr = remark.text.toString()

            if(AmountFormatter.isValidAmount(amountFloat)) {
                // The !! relies on isValidAmount having rejected the null that toDoubleOrNull gives
                // for non-numeric text.
                trackingHelper.logTransactionAdded("sale", (amountFloat!!*100).toLong())

                // Hiding the button while saving stops a second tap from recording the transfer
                // twice.
                payBtn.visibility = View.GONE
                progressBar.visibility = View.VISIBLE

                // No account chosen (0) falls back to Cash.
                if(selectedAccountId == 0L){
                    selectedAccountId = AccountEnum.Cash.id
                }
                lifecycleScope.launch {

                    // The amount is stored in hundredths, so 12.5 is stored as 1250, rounded to
                    // the nearest hundredth.
                    val amountInLong = Math.round(amountFloat * 100)
                    // The two branches differ only in argument order: for "withdraw" the picked
                    // account comes before the source account, and otherwise the source comes
                    // first. The same transactionId is passed, so 0 creates a transfer and any
                    // other value edits that one.
                    val savedTransactionId: Long = if(operation == "withdraw")
                        transactionRecorder.recordTransfer(
                            transactionId, amountInLong, selectedDateMillis, selectedAccountId, sourceAccountId, remarkStr.trim(), "Transfer")
                    else
                        transactionRecorder.recordTransfer(
                            transactionId, amountInLong, selectedDateMillis, sourceAccountId, selectedAccountId, remarkStr.trim(), "Transfer")

                    val imageRepository = TransactionImageRepository(dao)

                    // Each attached name is stored against the saved transaction, and the id that
                    // comes back is used to sync that image.
                    for (imageName in savedImageNames){
                        val serverImageId = imageRepository.addTransactionImage(savedTransactionId, imageName)
                        AmountFormatter.syncImage(imageName, serverImageId, applicationContext)
                    }

                    // The transaction is synced after its images have been recorded.
                    AmountFormatter.syncTransaction(savedTransactionId, applicationContext)

                    // The form is swapped for the success view while the timer runs.
                    screenLayout.visibility = View.GONE
                    overview.visibility = View.VISIBLE

                    // Keep the success message visible for a moment before closing
                    Timer().schedule(object : TimerTask() {
                        override fun run() {
                            val returnIntent = Intent()
                            returnIntent.putExtra(DataChangeEvent.DATA_CHANGED.name, true)

                            setResult(Activity.RESULT_OK, returnIntent)
                            finish()
                        }
                    }, resources.getInteger(R.integer.success_message_delay).toLong())
                }
            }
            else{
                Toast.makeText(applicationContext, "Enter valid amount", Toast.LENGTH_SHORT).show()
            }
        }

        val takePhotoButton = findViewById<ImageView>(R.id.take_photo)
        takePhotoButton.setOnClickListener(View.OnClickListener {

            // New captures are refused once imageCount reaches maxImages, which is 3.
            if(getImageCount() < getMaxImages()){
                //check required permissions
                if(hasCameraPermissions()) {
                    // The index passed is one past the current count, so the fourth call while two
                    // are shown passes 3.
                    launchCamera(getImageCount()+1)
                }
                else{
                    // The camera is not launched here; only the permission request is made.
                    requestCameraPermissions()
                }
            }
            else{
                Toast.makeText(applicationContext, "Only ${getMaxImages()} allowed. Remove first", Toast.LENGTH_SHORT).show()
            }
        })
    }

    // The camera's file name outlives this screen being recreated while the camera is open.
    override fun onSaveInstanceState(outState: Bundle) {
        // Stored under "image_file_name", the key onRestoreInstanceState reads back.
        super.onSaveInstanceState(outState)
        outState.putString("image_file_name", imageFileName)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        imageFileName = savedInstanceState.getString("image_file_name")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The camera wrote the photo to the file createImageFile named.
        if (requestCode == imageCaptureRequestCode && resultCode == RESULT_OK) {
            // The path is rebuilt from the same pictures folder and the saved name, so it points
            // at the file the camera wrote.
            addImage(File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), imageFileName), false)
        }
    }

    fun getMaxImages(): Int{
        return maxImages
    }

    fun getImageCount(): Int{
        return imageCount
    }

    fun requestCameraPermissions() {
        // Asks for storage-write and camera together under permissionRequestCode, the same pair
        // hasCameraPermissions checks.
        ActivityCompat.requestPermissions(this,
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA),
            permissionRequestCode)

    }

    /**
     * Shows today's date and opens a DatePickerDialog on tap. The calendar keeps the last date
     * picked, so the dialog reopens on it.
     */
    fun setupDatePicker() {

        val dateTV = findViewById<TextView>(R.id.date)
        dateTV.text = DateFormatter.formatDate(Date())

        val myCalendar = Calendar.getInstance()

        // Only year, month and day are set, so the calendar keeps its time of day. A date picked
        // at 14:30 becomes that day at about 14:30 in selectedDateMillis.
        val dateSetListener = DatePickerDialog.OnDateSetListener { view, year, month, day ->
            myCalendar.set(Calendar.YEAR, year)
            myCalendar.set(Calendar.MONTH, month)
            myCalendar.set(Calendar.DAY_OF_MONTH, day)
            dateTV?.text = DateFormatter.formatDate(myCalendar.time)

            // This overwrites any stored date that loadData placed in selectedDateMillis.
            selectedDateMillis = myCalendar.timeInMillis
        }

        dateTV.setOnClickListener(View.OnClickListener {
            DatePickerDialog(
                this,
                dateSetListener,
                // set DatePickerDialog to point to today's date when it loads up
                myCalendar.get(Calendar.YEAR),
                myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH)
            ).show()
        })
    }
}
