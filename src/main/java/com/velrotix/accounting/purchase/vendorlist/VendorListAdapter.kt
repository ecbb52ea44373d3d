/*
 * Backs a RecyclerView of vendors with two lists: allVendors keeps every row loaded through
 * setVendors, and filteredVendors keeps the rows actually shown. setVendors feeds both lists,
 * while filter rebuilds the shown list from the full one by a case-insensitive name match. The
 * binding methods read only the shown list, and every change redraws the whole list.
 */
package com.velrotix.accounting.purchase.vendorlist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.velrotix.accounting.R
import com.velrotix.accounting.dto.ContactWithTotal
import java.util.Locale

class VendorListAdapter :
    RecyclerView.Adapter<VendorViewHolder>() {

    private val filteredVendors = ArrayList<ContactWithTotal>()
    private val allVendors = ArrayList<ContactWithTotal>()

    fun filter(text: String) {
        filteredVendors.clear()
        if (text.isEmpty()) {
            filteredVendors.addAll(allVendors)
        } else {
            for (vendor in allVendors) {
                // Every loaded vendor must have a non-null name, or this line throws while
                // filtering.
                val name = vendor.name!!
                // Both sides are lowercased with the default locale, so a search for "ab" matches
                // "Abbot" and "CRAB".
                if (name.lowercase(Locale.getDefault())
                        .contains(text.lowercase(Locale.getDefault()))
                ) {
                    filteredVendors.add(vendor)
                }
            }
        }
        notifyDataSetChanged()
    }

    // Replaces the data when offset is 0, otherwise appends to it
    fun setVendors(data: List<ContactWithTotal>, offset: Int = 0) {
        if (offset == 0) {
            filteredVendors.clear()
            allVendors.clear()
        }
        // New data is appended to both lists, so a later filter call also searches this page.
        filteredVendors.addAll(data)
        allVendors.addAll(data)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VendorViewHolder {
        val itemView: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_vendor_layout, parent, false)
        return VendorViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: VendorViewHolder, position: Int) {
        holder.bind(filteredVendors[position])
    }

    override fun getItemCount(): Int {
        return filteredVendors.size
    }

}
