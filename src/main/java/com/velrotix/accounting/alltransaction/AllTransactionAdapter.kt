/*
 * Turns pages of transactions into one flat list of rows for a RecyclerView: a header for each
 * day, then for each transaction type on that day a type header carrying that day's total for the
 * type, then that type's transactions. updateData merges each page into transactionMap, which
 * persists across calls until a call with offset 0 resets it, and then rebuilds items from the
 * whole map. getItemViewType, onCreateViewHolder and onBindViewHolder read items by position, so
 * updateData must run before the adapter is notified. The public transactions list also counts the
 * rows held, and the host uses that count as the next page offset.
 */
package com.velrotix.accounting.alltransaction

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.velrotix.accounting.R
import com.velrotix.accounting.dto.TransactionWithContact
import com.velrotix.accounting.entity.TransactionType
import com.velrotix.accounting.util.DateFormatter
import java.util.Date
import java.util.SortedMap
import java.util.TreeMap

class AllTransactionAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Keyed by DateFormatter.parseDay(createdDate), newest first. The first updateData call must
     * use offset 0, or this is read before it is set.
     */
    lateinit var transactionMap: SortedMap<Date, MutableList<TransactionWithContact>>
    /**
     * Transactions turned into rows by the last updateData call, with one entry per equal
     * transaction; its size is read by the host as the next page offset.
     */
    val transactions: MutableList<TransactionWithContact> = ArrayList()
    private val items: MutableList<ListItem> = ArrayList()
    private val seenDates: MutableSet<Date> = mutableSetOf()
    /**
     * For each day, the sum of amounts for each transaction type, read by onBindViewHolder for the
     * type header rows; each rebuild overwrites the entry of every day held.
     */
    private val totalsByDate: MutableMap<Date, Map<TransactionType?, Long?>?> = mutableMapOf()
    /**
     * Types that already have a header row under each day during the current rebuild.
     */
    private val typesByDate: MutableMap<Date, MutableSet<TransactionType?>> = mutableMapOf()
    override fun getItemCount(): Int {
        return items.size
    }

    fun updateData(data: List<TransactionWithContact>, offset: Int) {
        // Offset 0 starts a fresh list, so the rows held and their totals are reset together.
        if (offset == 0) {
            transactionMap =
                TreeMap(DateDescendingComparator.DESCENDING)
            totalsByDate.clear()
        }
        // The flat list is built again from every date held, so a later page's row for a date
        // already shown goes under its own date and type header, not at the end.
        items.clear()
        transactions.clear()
        seenDates.clear()
        typesByDate.clear()
        for (transaction in data) {
            // Rows are grouped by the day parsed from createdDate, so two times on the same day
            // share one list and one date header.
            val list = transactionMap[DateFormatter.parseDay(transaction.createdDate)]
            if (list == null) {
                transactionMap[DateFormatter.parseDay(
                    transaction.createdDate
                )] = mutableListOf(transaction)
            } else {
                list.add(
                    transaction
                )
            }
        }
        // Every call walks all dates, including those from earlier pages. seenDates, typesByDate
        // and the contains check add each header and row once.
        for (date in transactionMap.entries) {
            if (!seenDates.contains(date.key)) {
                val item = DateHeaderItem()
                item.date = date.key.time
                items.add(item)
                seenDates.add(date.key)
            }
            // The sort is stable, so rows of the same type keep their arrival order and become
            // adjacent, which lets one type header precede all of them. Example: a day holding A
            // 100, B 50, A 30 becomes A 100, A 30, B 50, giving the rows date header, A header, A
            // 100, A 30, B header, B 50, with totals A 130 and B 50.
            if (date.value.size > 1) {
                date.value.sortWith(TransactionTypeComparator())
            }
            // Sum of the amounts per transaction type for this date
            val groupByType = date.value.groupingBy { a: TransactionWithContact ->
                a.type
            }.fold(0L) { total: Long, a: TransactionWithContact -> total + a.amount }

            totalsByDate[date.key] = groupByType

            for (transaction in date.value) {
                // A type header is added the first time a type appears under this day; typesByDate
                // is keyed the same way as transactionMap, so this lookup finds the current day's
                // entry.
                if
                        (typesByDate[DateFormatter.parseDay(transaction.createdDate)] == null ||
                    typesByDate[DateFormatter.parseDay(transaction.createdDate)]!!.isEmpty() ||
                    ! (typesByDate[DateFormatter.parseDay(transaction.createdDate)]!!).contains(
                        transaction.type
                    )
                ) {
                    val filter = TransactionFilterItem()
                    filter.type = transaction.type
                    filter.date = date.key
                    items.add(filter)
                    if (typesByDate[DateFormatter.parseDay(transaction.createdDate)] == null || typesByDate[DateFormatter.parseDay(
                            transaction.createdDate
                        )]!!.isEmpty()
                    ) {
                        typesByDate[DateFormatter.parseDay(
                            transaction.createdDate
                        )] = mutableSetOf()
                    }
                    (typesByDate[DateFormatter.parseDay(transaction.createdDate)]!!).add(transaction.type!!)
                }
                val transactionItem = TransactionItem()
                transactionItem.transaction = transaction

                // The contains check uses the equality of TransactionWithContact and scans the
                // whole list, so each row costs time in proportion to the rows already added.
                if (!transactions.contains(transaction)) {
                    transactions.add(transaction)
                    items.add(transactionItem)
                }

            }
        }
    }


    /**
     * The view type comes from the ListItem itself. onCreateViewHolder maps it to a layout and
     * holder, and onBindViewHolder then casts items[position] according to the holder's class, so
     * the two must agree.
     */
    override fun getItemViewType(position: Int): Int {
        return items[position].viewType
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val viewHolder: RecyclerView.ViewHolder =
            when (viewType) {

                ListItem.TYPE_HEADER -> inflater.inflate(
                    R.layout.item_date_header_layout,
                    parent,
                    false
                ).let { DateHeaderViewHolder(it) }

                // View type 2 gets the loading layout; its holder is bound by the final branch of
                // onBindViewHolder.
                2 -> inflater.inflate(R.layout.loading, parent, false).let { ProgressViewHolder(it) }
                ListItem.TYPE_FILTER -> inflater.inflate(
                    R.layout.item_transaction_header_layout,
                    parent,
                    false
                ).let { TransactionHeaderViewHolder(it) }
                else -> inflater.inflate(
                    R.layout.item_transaction_layout,
                    parent,
                    false
                ).let { TransactionViewHolder(it) }
            }
        return viewHolder
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is TransactionViewHolder) {
            val item = items[position] as TransactionItem
            holder.bind(item)
        } else if (holder is DateHeaderViewHolder) {
            val item = items[position] as DateHeaderItem
            holder.bind(item.date)
        } else if (holder is TransactionHeaderViewHolder) {
            val item = items[position] as TransactionFilterItem

            // The total shown is the day's summed amount for this type, which updateData fills in
            // for every day in the map.
            holder.bind(item.type!!.prettyName, totalsByDate[item.date]!![item.type]!!)
        } else {
            val progress = holder as ProgressViewHolder
            progress.progressBar.isIndeterminate = true
        }
    }

    private class DateDescendingComparator : Comparator<Date?> {
        override fun compare(a: Date?, b: Date?): Int {
            // Swapping the arguments orders later dates before earlier ones, so the TreeMap yields
            // the newest day first.
            return b!!.compareTo(a!!)
        }

        companion object {
            val DESCENDING = DateDescendingComparator()
        }
    }

    private class TransactionTypeComparator : Comparator<TransactionWithContact> {
        override fun compare(a: TransactionWithContact, b: TransactionWithContact): Int {
            // compareValues orders by the type's natural order and puts a null type first.
            return compareValues(a.type, b.type)
        }
    }
}
