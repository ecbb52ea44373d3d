/*
 * Builds a month-grouped payment list for a RecyclerView by flattening transactions into
 * date-header and payment rows in items. setTransactions buckets each page into transactionMap,
 * keyed by month and ordered newest first. It then walks the whole map and appends only headers
 * and transactions not yet seen, tracked by seenDates and addedTransactions. A call with page 0
 * must come first, since it creates transactionMap. Each row's viewType then picks the holder in
 * onCreateViewHolder and the cast in onBindViewHolder.
 */
package com.velrotix.accounting.staff

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.velrotix.accounting.R
import com.velrotix.accounting.dto.TransactionWithContact
import com.velrotix.accounting.sale.SaleDateItem
import com.velrotix.accounting.sale.SaleListItem
import com.velrotix.accounting.sale.SaleProgressViewHolder
import com.velrotix.accounting.sale.SaleTransactionItem
import com.velrotix.accounting.util.DateFormatter
import java.util.Comparator
import java.util.Date
import java.util.LinkedHashSet
import java.util.SortedMap
import java.util.TreeMap

class TransactionListAdapter : RecyclerView.Adapter<ViewHolder>() {
    val items: MutableList<SaleListItem> = ArrayList()
    /**
     * Reading this before setTransactions has run with page 0 throws, because the lateinit map is
     * only created there.
     */
    lateinit var transactionMap :SortedMap<Date,MutableList<TransactionWithContact>>
    private var seenDates: MutableSet<Date> = LinkedHashSet()

    /**
     * Reverses Date order so the TreeMap iterates the latest month first.
     */
    private class DateDescComparator private constructor() : Comparator<Date> {
        override fun compare(o1: Date, o2: Date): Int {
            return o2.compareTo(o1)
        }

        companion object {
            val DESCENDING: Comparator<Date> = DateDescComparator()
        }
    }

    override fun getItemViewType(position: Int): Int {
        return items[position].viewType
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // 0: date header, 2: loading indicator, anything else: payment row
        return when (viewType) {
            2 -> SaleProgressViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.loading, parent, false)
            )

            0 -> StaffDateHeaderViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_date_header_layout, parent, false)
            )

            else -> StaffTransactionViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_staff_payment_layout, parent, false)
            )

        }
    }

    override fun getItemCount() = items.size

    /**
     * Each cast depends on the item's viewType matching its class. 0 means SaleDateItem, 2
     * means the loading row, and anything else means SaleTransactionItem.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (holder is StaffTransactionViewHolder) {
            val item = items[position] as SaleTransactionItem
            holder.bind(item)
        } else if (holder is StaffDateHeaderViewHolder) {
            val item = items[position] as SaleDateItem
            holder.bind(item.date)
        } else {
            val viewHolder = holder as SaleProgressViewHolder
            viewHolder.progressBar.isIndeterminate = true
        }
    }

    /**
     * Read-only view of every transaction placed into items so far, across all pages.
     */
    val transactions get() = addedTransactions

    private var addedTransactions: MutableList<TransactionWithContact> = ArrayList()

    fun setTransactions(data: List<TransactionWithContact>, page: Int) {
        if (page == 0) {
            items.clear()
            transactionMap = TreeMap(DateDescComparator.DESCENDING)
            addedTransactions = ArrayList()
            seenDates = LinkedHashSet()
        }

        data.forEach {
            // Lookup and insert both use the month key from DateFormatter.parseMonth, so
            // transactions from the same month share one list.
            val monthTransactions = transactionMap[DateFormatter.parseMonth(it.createdDate)]
            if(monthTransactions == null){
                transactionMap.put(DateFormatter.parseMonth(it.createdDate), mutableListOf(it))

            }else{
                monthTransactions.add(it)
            }
        }

        // The whole map is walked on every call, not just the new page, so earlier months are
        // revisited and the seen checks stop repeats. New rows go to the end: page one with March
        // a and February b gives header March, a, header February, b, and a page-two March c then
        // lands after b.
        for ((date, transactionList) in transactionMap) {
            if (!seenDates.contains(date)) {
                val dateItem = SaleDateItem()
                dateItem.date = date.time
                items.add(dateItem)
                seenDates.add(date)
            }

            for (transaction in transactionList) {
                val transactionItem = SaleTransactionItem()

                transactionItem.transaction = transaction

                //alreadyAdded
                if (!addedTransactions.contains(transaction)) {
                    // contains relies on TransactionWithContact equality to spot a transaction
                    // already added from an earlier page.
                    addedTransactions.add(transaction)
                    items.add(transactionItem)
                }
            }
        }
        notifyDataSetChanged()
    }

    fun refreshItems() = notifyDataSetChanged()
}
