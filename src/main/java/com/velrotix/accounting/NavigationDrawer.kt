/*
 * Shows the accounting app's home dashboard: cash, monthly sales, receivable and payable totals,
 * plus a paged list of recent transactions read from the local database through SummaryRepository.
 * It also hosts the side drawer and the shortcut buttons that open the other screens. On every
 * resume it queues pending uploads, watches the shared "loading" preference to animate the sync
 * icon, and either reloads from the database or, while the need_data_sync flag is still set, pulls
 * all data from the server page by page in startSync. The flag is then cleared, and loadData
 * refreshes the screen on the main thread.
 */
package com.velrotix.accounting

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.AnimatedVectorDrawable
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.lifecycleScope
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.navigateUp
import androidx.recyclerview.widget.RecyclerView

import com.velrotix.accounting.alltransaction.AllTransactionAdapter
import com.velrotix.accounting.alltransaction.AllTransactionsActivity
import com.velrotix.accounting.cashaccount.ChartOfAccountListActivity
import com.velrotix.accounting.cheque.ChequeListActivity
import com.velrotix.accounting.credit.CustomerListActivity
import com.velrotix.accounting.database.AccountingDatabase
import com.velrotix.accounting.database.AccountingDbRepository
import com.velrotix.accounting.database.SummaryRepository
import com.velrotix.accounting.entity.Account
import com.velrotix.accounting.entity.AccountTransaction
import com.velrotix.accounting.entity.AccountTransactionImage
import com.velrotix.accounting.entity.Cheque
import com.velrotix.accounting.entity.Contact
import com.velrotix.accounting.entity.ContactTransaction
import com.velrotix.accounting.entity.ContactTypeEnum
import com.velrotix.accounting.expense.accounts.AccountListActivity
import com.velrotix.accounting.login.AccountSettingsActivity
import com.velrotix.accounting.login.AddOpeningBalanceActivity
import com.velrotix.accounting.login.AddShopDetailsActivity
import com.velrotix.accounting.login.UpgradeActivity
import com.velrotix.accounting.purchase.vendorlist.VendorListActivity
import com.velrotix.accounting.report.ProfitReportActivity
import com.velrotix.accounting.rest.ApiRepository
import com.velrotix.accounting.sale.AddSaleActivity
import com.velrotix.accounting.sale.SaleListActivity
import com.velrotix.accounting.staff.StaffListActivity
import com.velrotix.accounting.util.AnalyticsLogger
import com.velrotix.accounting.util.DataChangeEvent
import com.velrotix.accounting.util.NetworkUtils
import com.velrotix.accounting.util.booleanPreference
import com.velrotix.accounting.util.getAmountStr
import com.velrotix.accounting.util.scheduleDeleteSync
import com.velrotix.accounting.util.scheduleSync
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.navigation.NavigationView
import com.nambimobile.widgets.efab.ExpandableFabLayout
import com.nambimobile.widgets.efab.FabOption

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.IOException

/**
 * Handles drawer menu clicks through onNavigationItemSelected, because onCreate registers this
 * activity as the NavigationView's listener.
 */
class NavigationDrawer : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {
    /**
     * canLoadMore and isLoadingMore gate the scroll listener's paging. canLoadMore is false once a
     * page comes back shorter than items_per_page. isLoadingMore is true from the moment a
     * next-page load is requested until that load's coroutine finishes.
     */
    var canLoadMore: Boolean = true
    var isLoadingMore: Boolean = false
    /**
     * Read-only dashboard queries, created in onCreate. Every method that reads it must run after
     * onCreate.
     */
    private lateinit var dashBoardDb: SummaryRepository
    /**
     * Placeholder shown during the first download. showDataSyncLayout and loadData both hide it
     * once data is available.
     */
    private lateinit var shimmerViewContainer: ShimmerFrameLayout
    // The first download while it runs.
    private var syncJob: Job? = null
    /**
     * Lookups made through findCachedView are stored here by view id, so repeated loadData calls
     * do not search the view tree again.
     */
    private val viewCache = HashMap<Int, View>()
    private lateinit var drawerLayout: DrawerLayout
    /**
     * Returns the cached view for id, looking it up with findViewById only on the first request.
     */
    private fun findCachedView(id: Int): View {
        return viewCache.getOrPut(id) { findViewById(id) }
    }
    companion object {
        /**
         * Set in onCreate, so getContext throws UninitializedPropertyAccessException if it is
         * called before any NavigationDrawer has been created.
         */
        private lateinit var contextOfApplication: Context
        fun getContext(): Context {
            return contextOfApplication
        }
    }
    private lateinit var storeNameView: TextView
    private lateinit var appBarConfiguration: AppBarConfiguration
    private lateinit var trackingHelper: AnalyticsLogger
    private lateinit var allTransactionAdapter: AllTransactionAdapter
    /**
     * Log tag, equal to the simple class name.
     */
    val tag: String = NavigationDrawer::class.java.simpleName
    /**
     * Request code for most launched screens. onActivityResult ignores the code and reloads only
     * on the DATA_CHANGED extra, so the value does not affect behaviour.
     */
    private  val requestCode = 1

    /**
     * Started for a result so that a returning screen can set DATA_CHANGED and trigger a dashboard
     * reload in onActivityResult.
     */
    private fun openStaffList() {
        val intent = Intent(applicationContext, StaffListActivity::class.java)
        startActivityForResult(intent, requestCode)

    }

    private fun openCustomerList() {
        val intent = Intent(applicationContext, CustomerListActivity::class.java)
        startActivityForResult(intent, requestCode)
    }

    private fun openAccountList() {
        // Any exception from the launch is printed and swallowed, so a failed start leaves the
        // user on the dashboard.
        try {
            val intent = Intent(applicationContext, AccountListActivity::class.java)
            startActivityForResult(intent, requestCode)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun openVendorList() {
        try {
            val intent = Intent(applicationContext, VendorListActivity::class.java)
            startActivityForResult(intent, requestCode)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun openProfitReport() {
        val intent = Intent(applicationContext, ProfitReportActivity::class.java)
        startActivityForResult(intent, requestCode)
    }

    private fun openSaleList() {
        try {
            val intent = Intent(applicationContext, SaleListActivity::class.java)
            // Uses code 1003 like the sale FAB, while most other screens use requestCode. The
            // reload logic treats both the same.
            startActivityForResult(intent, 1003)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Sets a fresh ic_sync drawable before starting it, so the animation always begins from its
     * first frame. It runs only if the drawable is an AnimatedVectorDrawable.
     */
    private fun startSyncAnimation() {
        Log.i(tag, "startSyncAnimation called")
        val syncIcon: ImageView = findViewById(R.id.sync_icon)
        syncIcon.setImageDrawable(applicationContext.getDrawable(R.drawable.ic_sync))
        val drawable = syncIcon.getDrawable()
        if (drawable is AnimatedVectorDrawable) {
            drawable.start()
        }
    }

    /**
     * Stops whatever animated drawable the sync icon currently holds. onResume may have already
     * replaced it with a static icon, in which case nothing happens.
     */
    private fun stopSyncAnimation() {
        Log.i(tag, "StopSync called")
        val syncIcon: ImageView = findViewById(R.id.sync_icon)
        // The stop is posted through lifecycleScope, which runs on the main thread, so the view is
        // only touched there whatever thread triggered the preference change.
        lifecycleScope.launch {
            val drawable = syncIcon.getDrawable()
            if (drawable is AnimatedVectorDrawable) {
                drawable.stop()
            }
        }
    }

    /**
     * Connects the shared "loading" flag in the token preferences to the sync icon, so a sync
     * running elsewhere shows as an animation here.
     */
    private fun observeLoadingState() {
        val tokenPrefs =
            getSharedPreferences(
                applicationContext.getString(R.string.token_shared_pref_name),
                Context.MODE_PRIVATE
            )
        // Starts the animation at once if a sync is already marked as running, before the LiveData
        // delivers its first value.
        if (tokenPrefs.getBoolean(getString(R.string.loading), false)) {
            this.startSyncAnimation()
        }

        // The observer is bound to this activity's lifecycle. true starts the icon animation and
        // false stops it.
        tokenPrefs.booleanPreference(getString(R.string.loading), false).observe(this, { loading ->
            if (loading) {
                Log.i(tag, "booleanLiveData for loading is: $loading starting animation")
                startSyncAnimation()
            } else{
                Log.i(tag, "booleanLiveData for loading is: $loading stopping animation")
                stopSyncAnimation()

            }
        })
    }

    private fun openAllTransactions() {
        val intent = Intent(applicationContext, AllTransactionsActivity::class.java)
        startActivityForResult(intent, requestCode)

    }

    private fun openChartOfAccounts() {
        // Started without a result, so returning from the chart of accounts never reloads the
        // dashboard through onActivityResult.
        val intent = Intent(applicationContext, ChartOfAccountListActivity::class.java)
        startActivity(intent)
    }

    /**
     * Can be called from the background sync coroutine, because the launch moves the shimmer
     * changes onto the main thread through lifecycleScope. false also removes the placeholder from
     * the layout.
     */
    private fun showDataSyncLayout(isLoading: Boolean) {
        lifecycleScope.launch {
            if (isLoading) {
                shimmerViewContainer.startShimmer()
            } else {
                shimmerViewContainer.stopShimmer()
                shimmerViewContainer.visibility = View.GONE
            }
        }
    }

    /**
     * Loads one page of recent transactions starting at offset, together with the four summary
     * totals. offset 0 replaces the list, and a larger offset is the count already shown, as
     * passed by the scroll listener.
     */
    private fun loadData(offset: Int = 0) {
        Log.i(tag, "Loading.....")
        trackingHelper.logUserActivity("load_data")

        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
        progressBar.visibility = View.VISIBLE
        val cashAmountView = findViewById<TextView>(R.id.cash_amount)
        val chequeAmountView = findViewById<TextView>(R.id.cheque_amount)
        val receivableAmountView = findViewById<TextView>(R.id.receivable_amount)
        val payableAmount = findViewById<TextView>(R.id.payable_amount)
        val noDataLayout = findViewById<LinearLayout>(R.id.no_data_layout)
        val noDataMessage = findViewById<TextView>(R.id.no_data_message)
        val fabLayout: ExpandableFabLayout = findViewById(R.id.fab_layout)
        // The FAB is hidden until the coroutine below has filled in the data, so new entries
        // cannot be started mid-load.
        fabLayout.visibility = View.GONE
        noDataMessage.text = "No transaction recorded"
        // Repository calls suspend inside lifecycleScope. The view updates after them run on the
        // main thread and are cancelled if the activity is destroyed.
        lifecycleScope.launch {
            // Each total is divided by 100 before formatting, so a stored 250000 displays as 2500.
            val cashAmount = dashBoardDb.getCashBalance()/100
            val chequeAmount = dashBoardDb.getMonthlySalesTotal()/100
            val payableAmountValue = dashBoardDb.getPayableBalance()/100
            val receivableAmountValue = dashBoardDb.getReceivableBalance()/100
            // Page size comes from the items_per_page resource.
            val transactions =
                dashBoardDb.getRecentTransactions(offset, resources.getInteger(R.integer.items_per_page))
            // Paging stops at the first short page. With a page size of 20, a page of 20 allows
            // another load, while a page of 7 sets canLoadMore to false.
            canLoadMore = transactions.size >= resources.getInteger(R.integer.items_per_page)
            // Passes the page with its offset, so the adapter can tell a fresh first page from an
            // appended one.
            allTransactionAdapter?.updateData(transactions, offset)
            if (transactions.isEmpty()){
                noDataLayout.visibility = View.VISIBLE
            }else {
                noDataLayout.visibility = View.GONE
            }
            val recyclerView = findCachedView(R.id.all_transaction_list) as RecyclerView
            // The refresh is posted to the RecyclerView's queue so it runs after the current
            // layout pass.
            recyclerView.post {
                allTransactionAdapter?.notifyDataSetChanged()
            }
            cashAmountView.text = cashAmount.getAmountStr()
            // The sales total and payable balance are shown with their sign flipped. For example,
            // a payable of -2500 displays as 2500.
            chequeAmountView.text = (chequeAmount * -1).getAmountStr()
            receivableAmountView.text = receivableAmountValue.getAmountStr()
            payableAmount.text = (-1 * payableAmountValue).getAmountStr()
            shimmerViewContainer.visibility = View.GONE
            progressBar.visibility = View.GONE
            // Cleared last, once every view has been updated, so the scroll listener cannot
            // request the next page until this one is shown.
            isLoadingMore = false
            fabLayout.visibility = View.VISIBLE
        }

    }

    /**
     * Reads the store name from the token preferences. When the key is missing it returns a single
     * space, which onCreate's isBlank check treats as no name.
     */
    private fun getStoreName(): String {
        val tokenPrefs =
            getSharedPreferences(
                applicationContext.getString(R.string.token_shared_pref_name),
                Context.MODE_PRIVATE
            )
        val storeName =
            tokenPrefs.getString(getString(R.string.store_name), " ")
        return storeName!!
    }


    /**
     * Runs on every resume and chooses between a server download and a local reload.
     */
    private fun syncOnStart() {
        // Holds needsDataSync's result, so true means the download is still required.
        val isFirstSyncComplete = needsDataSync()
        Log.i(tag, "inside isFirstSyncComplete ${isFirstSyncComplete}")
        if (isFirstSyncComplete) {
            // The download needs the server: with no connection NoInterNet offers a retry.
            if (!NetworkUtils.isNetworkAvailable(applicationContext)) {
                startActivity(Intent(applicationContext, NoInterNet::class.java))
                return
            }
            Log.i(tag, "Start sync")
            // startSync suspends and makes blocking network calls, so it runs off the main thread.
            // It switches back to Main itself before loadData. A return to this screen while it
            // runs starts no second one.
            if (syncJob?.isActive != true) {
                syncJob = GlobalScope.launch {
                    startSync()
                }
            }

        } else {
            // Data is already local. The placeholder is hidden and the first page is read from the
            // database.
            Log.i(tag, "Loading from DB")
            showDataSyncLayout(false)
            loadData()
        }

    }

    /**
     * Reads new_user_login where OtpFragment writes it, in the token preferences file. It is true
     * when the key was never written.
     */
    private fun isNewUserLogin(): Boolean {
        val tokenPrefs =
            getSharedPreferences(
                applicationContext.getString(R.string.token_shared_pref_name),
                Context.MODE_PRIVATE
            )
        return tokenPrefs.getBoolean(getString(R.string.new_user_login), true)
    }

    /**
     * Defaults to true, so a device that has never stored need_data_sync performs the full
     * download. clearNeedDataSync sets it to false when the last page arrives.
     */
    private fun needsDataSync(): Boolean {
        val tokenPrefs =
            getSharedPreferences(
                applicationContext.getString(R.string.token_shared_pref_name),
                Context.MODE_PRIVATE
            )
        return tokenPrefs.getBoolean(getString(R.string.need_data_sync), true)
    }
    /**
     * commit writes synchronously, so the flag is stored before startSync goes on to reload the
     * screen.
     */
    private fun clearNeedDataSync() {
        val tokenPrefs =
            getSharedPreferences(
                applicationContext.getString(R.string.token_shared_pref_name),
                Context.MODE_PRIVATE
            )
        val editor = tokenPrefs.edit()
        editor.putBoolean(getString(R.string.need_data_sync), false)
        editor.commit()
    }

    /**
     * Opens the system share chooser with a plain-text message containing the app's store listing
     * for BuildConfig.APPLICATION_ID.
     */
    private fun shareApp() {
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.putExtra(
            Intent.EXTRA_TEXT, "Hey check out Ledger Pro at: https://play.google.com/store/apps/details?id=" + BuildConfig.APPLICATION_ID
        )
        sendIntent.type = "text/plain"
        startActivity(sendIntent)
    }
    /**
     * Opens shop details with the given store name as an extra. onCreate passes null when no name
     * is stored.
     */
    private fun openAddShopDetails(storeName: String?) {
        val intent = Intent(applicationContext, AddShopDetailsActivity::class.java)
        if( intent.putExtra(getString(R.string.store_name), storeName) == null) {
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        startActivity(intent)
    }

    /**
     * Same as openAddShopDetails but opens the account settings screen. The drawer's tools item
     * calls it with the current store name.
     */
    private fun openAccountSettings(storeName: String?) {
        val intent = Intent(applicationContext, AccountSettingsActivity::class.java)
        if( intent.putExtra(getString(R.string.store_name), storeName) == null) {
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        startActivity(intent)
    }

    /**
     * Builds the dashboard: the repository, drawer, greeting, button and FAB click targets, and
     * the transaction list with its paging listener. Data is not loaded here, because onResume,
     * which follows, calls syncOnStart.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Applies the slide-in animation pair to this screen's opening transition.
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right)
        setContentView(R.layout.activity_navigation_drawer)
         // Uses the database singleton from AccountingDatabase.getDatabase.
         dashBoardDb = SummaryRepository(
            AccountingDatabase.getDatabase(applicationContext).accountingDao()
        )
        val navView = findViewById<NavigationView>(R.id.nav_view)
        val saleBtn = findViewById<LinearLayout>(R.id.sale_btn)
        val purchaseBtn = findViewById<LinearLayout>(R.id.purchase_btn)
        val expenseBtn = findViewById<LinearLayout>(R.id.expense_btn)
        val chequeBtn = findViewById<LinearLayout>(R.id.cheque_btn)
        val creditBtn = findViewById<LinearLayout>(R.id.credit_btn)
        val saleFab = findViewById<FabOption>(R.id.sale_fab)
        val purchaseFab = findViewById<FabOption>(R.id.purchase_fab)
        val expenseFab = findViewById<FabOption>(R.id.expense_fab)
        val fabLayout = findViewById<ExpandableFabLayout>(R.id.fab_layout)
        val reportsBtn = findViewById<LinearLayout>(R.id.reports_btn)
        shimmerViewContainer = findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container)
            // For these menu ids, AppBarConfiguration treats the screen as top level, so the app
            // bar's navigation button opens the drawer instead of going up.
            val topLevelDestinations = setOf(
            R.id.nav_home, R.id.nav_gallery, R.id.nav_tools, R.id.chart_of_accounts, R.id.nav_share
        )
        drawerLayout = findViewById(R.id.drawer_layout)
         appBarConfiguration = AppBarConfiguration(topLevelDestinations, drawerLayout)
        navView.setNavigationItemSelectedListener(this)
        // Hides the status bar for this window.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        // Publishes the application context through getContext. startSync relies on it to open the
        // database off the main thread.
        contextOfApplication = applicationContext
        val logoutButton = findViewById<LinearLayout>(R.id.logout)
        storeNameView = findViewById<TextView>(R.id.store_name)
        storeNameView.text = getStoreName()
        val cardView = findViewById<LinearLayout>(R.id.main_card)

        val snackbarIcon = findViewById<ImageView>(R.id.snack_bar_icon)
        trackingHelper = AnalyticsLogger(this)
        trackingHelper.logUserActivity(NavigationDrawer::class.simpleName)
        snackbarIcon.setOnClickListener {
            drawerLayout?.openDrawer(GravityCompat.START)
        }


        // A stored name that is missing or blank, including the single-space default, turns the
        // greeting into a red "Add Store Name" link to the shop details screen.
        val storeName = getStoreName()
        if (storeName == null || storeName.isBlank()) {
            findViewById<TextView>(R.id.hello).visibility = View.GONE
            findViewById<TextView>(R.id.store_name).text = "Add Store Name"
            findViewById<TextView>(R.id.store_name).setTextColor(Color.RED)
            findViewById<TextView>(R.id.store_name).setOnClickListener {
                openAddShopDetails(null)
            }
        } else {
            findViewById<TextView>(R.id.hello).visibility = View.VISIBLE
            findViewById<TextView>(R.id.store_name).text = getStoreName()
        }

        // Opens the new sale form directly. Its result reaches onActivityResult like the other
        // screens.
        saleFab.setOnClickListener {
            try {
                val intent = Intent(applicationContext, AddSaleActivity::class.java)
                startActivityForResult(intent,1003)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        purchaseFab.setOnClickListener {
            openVendorList()
        }
        expenseFab.setOnClickListener {
            openAccountList()
        }
        // The cheque button opens the staff list, while cheques themselves are reached through the
        // drawer's nav_cheques item.
        chequeBtn.setOnClickListener {
            openStaffList()
        }
        saleBtn.setOnClickListener {
            openSaleList()
        }

        purchaseBtn.setOnClickListener {
            openVendorList()
        }

        expenseBtn.setOnClickListener {
            openAccountList()
        }
        creditBtn.setOnClickListener {
            openCustomerList()
        }

        reportsBtn.setOnClickListener {
            openProfitReport()
        }

        // The adapter's transactions list is the source of the next-page offset used in the scroll
        // listener.
        allTransactionAdapter = AllTransactionAdapter()
        val listView = findViewById<RecyclerView>(R.id.all_transaction_list)

        listView.apply {
            adapter = allTransactionAdapter
        }
        // Loads the next page when the list can no longer scroll down.
        listView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Check if we're at the bottom of the list and not already loading
                if (!recyclerView.canScrollVertically(1)
                    && dy != 0 // Only trigger on an actual vertical scroll
                    && canLoadMore
                    && !isLoadingMore
                ) {
                    // Set before loadData so further scroll events during the load do not start a
                    // second request.
                    isLoadingMore = true
                    Log.d(tag,"loading more from " + allTransactionAdapter.transactions.size)

                    // The number of rows already shown is the offset. With 40 rows loaded, the
                    // next query starts at 40.
                    loadData(allTransactionAdapter.transactions.size)
                }
            }
        })


    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.navigation_drawer, menu)
        return true
    }

    /**
     * Any returning screen that sets DATA_CHANGED to true causes a reload from offset 0, which
     * replaces the list and refreshes the totals. A null result intent reloads nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (data?.getBooleanExtra(DataChangeEvent.DATA_CHANGED.name,false) == true){
            loadData()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * On each resume: checks the outbox of unsynced records, attaches the loading-flag observer,
     * then either downloads or reloads.
     */
    override fun onResume() {
        super.onResume()
        val syncIcon = findViewById<ImageView>(R.id.sync_icon)
        lifecycleScope.launch {
            val pendingSyncIds = dashBoardDb.getPendingSyncIds()
            val pendingDeleteSyncIds = dashBoardDb.getPendingDeleteSyncIds()
            // Nothing waiting to upload or delete, so the icon shows the done cloud.
            if (pendingSyncIds.isNullOrEmpty() && pendingDeleteSyncIds.isNullOrEmpty()) {
                Log.i(tag, "No sync pending $pendingSyncIds. So showing ok")
                syncIcon.setImageDrawable(applicationContext.getDrawable(R.drawable.ic_cloud_done_24px))
            } else {
                // Each pending id is queued for upload and each pending delete id for remote
                // deletion. The icon switches to a static sync image until the loading flag starts
                // the animation.
                for (id in pendingSyncIds) {
                    scheduleSync(id, applicationContext)
                }
                for (id in pendingDeleteSyncIds) {
                    scheduleDeleteSync(id, applicationContext)
                }
                Log.i(tag, "Sync pending $pendingSyncIds. Showing sync icon without animation")
                syncIcon.setImageDrawable(applicationContext.getDrawable(R.drawable.ic_sync))
            }
        }
        // The observer is attached before syncOnStart so the icon reflects a sync that this resume
        // starts.
        observeLoadingState()
        syncOnStart()
    }


    /**
     * Delegates up navigation to the nav_host_fragment controller with the top-level set from
     * onCreate, and falls back to the default handling.
     */
    override fun onSupportNavigateUp(): Boolean {
        val navController = findNavController(R.id.nav_host_fragment)
        return navController.navigateUp(appBarConfiguration)
                || super.onSupportNavigateUp()
    }

    /**
     * Maps drawer items to screens. Unknown ids are only logged.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        Log.d(tag, " Something else")
        when (item.itemId) {
            R.id.nav_tools -> {
                openAccountSettings(getStoreName())
            }
            R.id.nav_share -> {
                shareApp()
            }
            R.id.nav_gallery -> {
                openAllTransactions()
            }
            R.id.chart_of_accounts -> {
                openChartOfAccounts()
            }
            R.id.nav_cheques -> {
                startActivity(Intent(applicationContext, ChequeListActivity::class.java))
            }
            R.id.nav_upgrade -> {
                startActivity(Intent(applicationContext, UpgradeActivity::class.java))
            }
            else -> {
                Log.d(tag, " Something else")
            }
        }

        // The drawer closes after any selection. Returning true marks the item as handled.
        drawerLayout?.closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * Downloads all server data in pages and writes each page to the local database. On the last
     * page it clears need_data_sync, reloads the dashboard on the main thread and, for a first
     * run, opens the opening balance screen. It is called from a background coroutine and makes
     * blocking network calls.
     */
    suspend fun startSync() {
        // Starts the shimmer placeholder. showDataSyncLayout moves the UI work onto the main
        // thread itself.
        showDataSyncLayout(true)
        val accountingDb = AccountingDatabase.getDatabase(getContext())
        val accountingDao = accountingDb.accountingDao()
        val accountingDbRepository = AccountingDbRepository(accountingDao)
        // A new login wipes all local tables first, so data from an earlier account is not merged
        // with the server's copy.
        if (isNewUserLogin()){
            // On a new login, local data is cleared before the server data is loaded
            accountingDbRepository.clearAllData()
        }
        // lastSyncedTransactionId is the paging cursor. It starts at -1 for the first page and is
        // replaced by the server's lastTransactionId after each page that reports more data.
        var lastSyncedTransactionId = -1
        var hasMoreData = true
        // Read once, before the loop. Its id, or -1 when the table is empty, is sent with every
        // page request.
        val lastTransaction = accountingDbRepository.getLatestTransaction()
        while (hasMoreData) {
            // A failed request (no connection) or an error status ends the download here, and
            // NoInterNet offers a retry from the start.
            val response = try {
                // execute runs the request on the calling thread, which is why this function is
                // kept off the main thread.
                ApiRepository.fetchAllData(lastSyncedTransactionId,
                    lastTransaction?.id?.toInt() ?: -1
                ).execute()
            } catch (e: IOException) {
                null
            }
            // A thrown IOException leaves response null, and a non-2xx status fails isSuccessful.
            // Both stop the loop without touching need_data_sync, so the next resume starts the
            // download again.
            if (response?.isSuccessful != true) {
                startActivity(Intent(applicationContext, NoInterNet::class.java))
                return
            }
            if(response.isSuccessful){
                val allData = response.body()
                if (allData != null){
                    // Each page is converted into separate entity lists so it can be stored in one
                    // insertAll call.
                    val contacts = mutableListOf<Contact>()
                    val imageUrls = mutableListOf<AccountTransactionImage>()
                    val transactions = mutableListOf<AccountTransaction>()
                    val contactTransactions = mutableListOf<ContactTransaction>()
                    val cheques = mutableListOf<Cheque>()
                    // Keyed by account id, so an account seen in many transactions is stored once.
                    // A later transaction's name and type replace an earlier one's.
                    val accountsMap = mutableMapOf<Long,Account>()
                    val transactionSyncItems = allData.transactions
                    if (transactionSyncItems != null) {
                        for (ele in transactionSyncItems) {
                            val contactSyncItem = ele.contact
                            // Only transactions that carry a contact produce a Contact row and a
                            // ContactTransaction link to it. The link takes both of its dates from
                            // the contact's createdDate.
                            if (contactSyncItem != null) {
                                contacts.add(
                                    Contact(
                                        contactSyncItem.id,
                                        contactSyncItem.name,
                                        contactSyncItem.contact,
                                        ContactTypeEnum.valueOf(contactSyncItem.contactType.name).id,
                                        contactSyncItem.createdDate
                                    )
                                )
                                contactTransactions.add(
                                    ContactTransaction(
                                        id = 0,
                                        transactionId = ele.transaction_id,
                                        contactId = contactSyncItem.id ,
                                        createdDate = contactSyncItem.createdDate ,
                                        updatedDate = contactSyncItem.createdDate
                                    )
                                )
                            }
                            val transactionUrls = ele.imageUrls
                            // Each image URL becomes a row already marked synced. The remote URL
                            // is also used as the local URL.
                            for (url in transactionUrls) {
                                imageUrls.add(
                                    AccountTransactionImage(
                                        id = 0,
                                        transactionId =ele.transaction_id ,
                                        imageUrl = url,
                                        localUrl = url,
                                        synced = true
                                    )
                                )
                            }
                            // A transaction with a document also produces a Cheque row that takes
                            // its amount from the transaction.
                            ele.document?.let { doc ->
                                cheques.add(Cheque(doc.id, doc.number, doc.contactId, ele.amount, doc.dueDate, doc.submittedTransatcionId, doc.processedTransatcionId, doc.dueDate, ele.updatedTime))
                            }
                            val transaction = AccountTransaction(
                                ele.transaction_id,
                                ele.debitAccount.id,
                                ele.creditAccount.id,
                                ele.amount,
                                ele.transactionType,
                                ele.document?.number,
                                ele.comment,
                                true,
                                ele.comment,
                                ele.createdTime,
                                ele.updatedTime
                            )
                            accountsMap[ele.debitAccount.id] =  Account(
                                ele.debitAccount.id,
                                ele.debitAccount.name,
                                ele.debitAccount.accountType.id
                            )
                            accountsMap[ele.creditAccount.id]= Account(
                                ele.creditAccount.id,
                                ele.creditAccount.name,
                                ele.creditAccount.accountType.id
                            )
                            transactions.add(transaction)
                        }

                    }
                    // Rows from the server are marked synced so they are not queued as pending
                    // uploads on the next onResume.
                    transactions.forEach { it.synced = true }
                    var accounts = accountsMap.values.toList()
                    // The page is saved before the paging status is checked, so everything already
                    // received stays stored if a later page fails.
                    accountingDbRepository.insertAll(accounts,contacts, transactions, cheques, imageUrls, contactTransactions)
                }
                var more = allData?.isMoreAvailable?.status
                Log.i(tag, "Inside sync " + more)
                var moreAvailable = allData?.isMoreAvailable
                // The loop ends only on an explicit status of false.
                if (moreAvailable?.status == false){
                    Log.i(tag, "Inside Sync complete. Setting flag as false")
                    hasMoreData = false
                    clearNeedDataSync()
                    // Dashboard updates and the activity start run on the main thread. The
                    // first_run extra comes from the intent that launched this activity.
                    withContext(Dispatchers.Main) {
                        loadData()
                        // A first login's opening cash is asked for now, where the download can no
                        // longer clear it.
                        if (intent.getBooleanExtra("first_run", false)) {
                            startActivity(Intent(applicationContext, AddOpeningBalanceActivity::class.java))
                        }
                    }
                } else {
                    // Moves the cursor to the last transaction id the server reported for this
                    // page, and the next loop pass requests the page after it.
                    lastSyncedTransactionId = allData?.isMoreAvailable?.lastTransactionId!!
                    Log.i(tag, "Inside Sync not complete")
                }

            }

        }


}


}
