/*
 * Shows a searchable list of contacts with their totals in a RecyclerView. It keeps two lists: a
 * master list, which setItems fills, and a visible list, which filter rebuilds from the master
 * list. Each row is bound to one entry of the visible list.
 */
package com.velrotix.accounting.credit

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.velrotix.accounting.R
import com.velrotix.accounting.dto.ContactWithTotal
import java.util.Locale

class ContactAdapter: RecyclerView.Adapter<CustomerCreditViewHolder>() {

    private val items: ArrayList<ContactWithTotal> = ArrayList()
    /**
     * This is the full, unfiltered set. filter always reads from here, so clearing the search
     * brings every row back.
     */
    private val allItems: ArrayList<ContactWithTotal> = ArrayList()

    override fun onBindViewHolder(holder: CustomerCreditViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int {
        return items.size
    }
    fun filter(text: String) {
        items.clear()
        if (text.isEmpty()) {
            items.addAll(allItems)
        } else {
            val filterText = text.lowercase(Locale.getDefault())
            for (item in allItems) {
                // The match is a case-insensitive substring check, so a search for "an" keeps both
                // "Ann" and "Dana". A contact with a null name throws here.
                if (item.name!!.lowercase(Locale.getDefault()).contains(filterText)) {
                    items.add(item)
                }
            }
        }
        notifyDataSetChanged()
    }

    fun setItems(itemData: List<ContactWithTotal>, position: Int = 0) {
        // A position of 0 replaces both lists, and any other value appends itemData to them.
        if (position == 0) {
            items.clear()
            allItems.clear()
        }
        items.addAll(itemData)
        allItems.addAll(itemData)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomerCreditViewHolder {
        return CustomerCreditViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_customer_layout,
                parent,
                false
            )
        )
    }

}
