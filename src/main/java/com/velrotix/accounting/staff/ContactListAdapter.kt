/*
 * Shows contacts in a RecyclerView, keeping a full copy in allItems and the visible subset in
 * filteredItems. setItems loads or appends pages into both lists, filter rebuilds filteredItems
 * from allItems by a case-insensitive name match, and each row is bound from filteredItems.
 */
package com.velrotix.accounting.staff

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.velrotix.accounting.R
import com.velrotix.accounting.dto.ContactWithTotal
import java.util.ArrayList
import java.util.Locale

class ContactListAdapter : RecyclerView.Adapter<StaffVendorViewHolder>() {
    private val filteredItems: MutableList<ContactWithTotal> = ArrayList()
    /**
     * Master copy that filter searches; only setItems changes it.
     */
    private val allItems: MutableList<ContactWithTotal> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StaffVendorViewHolder {
        return StaffVendorViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_staff_layout, parent, false)
        )
    }

    override fun getItemCount() = filteredItems.size

    override fun onBindViewHolder(holder: StaffVendorViewHolder, position: Int) {

        holder.bind(filteredItems[position])


    }

    fun filter(text: String) {
        filteredItems.clear()
        if (text.isEmpty()) {
            filteredItems.addAll(allItems)
        } else {
            val searchText = text.lowercase(Locale.getDefault())

            allItems.forEach{
                // Each name must be non-null or !! throws; the query "an" matches both "Dan" and
                // "ANNA" because both sides are lowercased with the default locale.
                if (it.name!!.lowercase(Locale.getDefault())
                        .contains(searchText)
                ) {
                    filteredItems.add(it)
                }
            }
        }
        notifyDataSetChanged()
    }

    fun setItems(data: List<ContactWithTotal>, page: Int = 0) {
        // Page 0 replaces both lists; any other page appends, and the appended data goes into
        // filteredItems even while a filter is active.
        if (page == 0) {
            filteredItems.clear()
            allItems.clear()
        }
        filteredItems.addAll(data)
        allItems.addAll(data)
        notifyDataSetChanged()
    }
}
