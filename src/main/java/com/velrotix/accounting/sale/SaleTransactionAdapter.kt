/*
 * Builds a RecyclerView list of sale transactions grouped by calendar day, newest day first, with
 * a date header row above each day's rows. addTransactions feeds pages of data into a sorted day
 * map and flattens that map into items, which getItemViewType, onCreateViewHolder and
 * onBindViewHolder then read by position. headerDates and transactions record what is already in
 * items, so later pages add only new headers and rows.
 */
package com.velrotix.accounting.sale

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.velrotix.accounting.R
import com.velrotix.accounting.dto.TransactionWithContact
import accounting.transaction.holder.TransactionViewHolder
import com.velrotix.accounting.util.DateFormatter
import java.util.ArrayList
import java.util.Date
import java.util.LinkedHashSet
import java.util.SortedMap
import java.util.TreeMap

class SaleTransactionAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Reverses the natural order so later dates sort first: compare(5 March, 3 March) compares 3
     * March to 5 March, gets a negative value, and so puts 5 March ahead.
     */
    private object DateDescendingComparator : Comparator<Date> {
        override fun compare(date1: Date, date2: Date): Int {
            return date2.compareTo(date1)
        }
    }

    private var transactions: MutableList<TransactionWithContact> = ArrayList()
    private var items: MutableList<SaleListItem> = ArrayList()
    /**
     * Only addTransactions with offset 0 assigns this, so the first call must pass offset 0 or
     * reading it throws UninitializedPropertyAccessException.
     */
    lateinit var transactionMap: SortedMap<Date, MutableList<TransactionWithContact>>
    private var headerDates: MutableSet<Date> = LinkedHashSet()


    override fun getItemCount(): Int {
        return items.size
    }
    /**
     * An offset of 0 starts a fresh list, and any other offset appends to what earlier calls
     * built; the method does not notify the adapter of the change.
     */
    fun addTransactions(data: List<TransactionWithContact>, offset: Int) {

        if (offset == 0) {
            items.clear()
            transactionMap = TreeMap(DateDescendingComparator)
            transactions = ArrayList()
            headerDates = LinkedHashSet()
        }

        for (transaction in data) {

            // Transactions are grouped by the day of createdDate (parseDay), so transactions of
            // one day share one bucket and one header.
            var dayTransactions: MutableList<TransactionWithContact>? = transactionMap[DateFormatter.parseDay(transaction.createdDate)]
            if (dayTransactions == null) {
                dayTransactions = mutableListOf(transaction)
                transactionMap[DateFormatter.parseDay(transaction.createdDate)] = dayTransactions
            } else {
                dayTransactions.add(transaction)
            }

        }
        // Every call walks the whole map, older pages included, and skips headers and transactions
        // already emitted, so new entries are appended to the end of items in map order. Spotting
        // duplicates relies on TransactionWithContact equality.
        for (entry in transactionMap.entries) {
            if (!headerDates.contains(entry.key)) {
                val dateItem = SaleDateItem()
                dateItem.setDate(entry.key.time)
                items.add(dateItem)
                headerDates.add(entry.key)
            }
            for (transactionWithContact in entry.value) {
                val transactionItem = SaleTransactionItem()
                transactionItem.setTransaction(transactionWithContact)
                if (!transactions.contains(transactionWithContact)) {
                    transactions.add(transactionWithContact)
                    items.add(transactionItem)
                }

            }
        }

    }

    /**
     * The item supplies its own type, which must be one of the values that onCreateViewHolder maps
     * to a holder.
     */
    override fun getItemViewType(position: Int): Int {
        return items[position].getViewType()

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // 0 is a date header, 2 the loading row, any other type a transaction row
        return when (viewType) {
            0 -> {
                val dateView = inflater.inflate(R.layout.item_date_header_layout, parent, false)
                SaleDateHeaderViewHolder(dateView)
            }

            2 -> {
                val view = inflater.inflate(R.layout.loading, parent, false)
                SaleProgressViewHolder(view)
            }

            else -> {
                val view = inflater.inflate(R.layout.item_sale_transaction_layout, parent, false)
                TransactionViewHolder(view)
            }
        }

    }

    /**
     * The casts assume the item at this position has the class that matches its view type; a
     * mismatch throws ClassCastException.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is TransactionViewHolder -> {
                holder.bind(items[position] as SaleTransactionItem)
            }

            is SaleDateHeaderViewHolder -> {
                holder.bind((items[position] as SaleDateItem).getDate())
            }

            else -> {
                (holder as SaleProgressViewHolder).getProgressBar().setIndeterminate( true)
            }
        }
    }
    /**
     * Exposes the adapter's own lists as read-only views; later calls change them, and an offset
     * of 0 swaps in new lists.
     */
    fun getTransactions(): List<TransactionWithContact> {
        return transactions
    }

    fun getItems(): List<SaleListItem> {
        return items
    }


}
