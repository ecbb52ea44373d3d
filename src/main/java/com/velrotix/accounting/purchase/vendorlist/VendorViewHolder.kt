/*
 * Binds one vendor row to its name and formatted total. Tapping the row opens that vendor's
 * purchase list, passing the name and id as string extras and request code 1002 so the launching
 * activity can match the result.
 */
package com.velrotix.accounting.purchase.vendorlist

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velrotix.accounting.R
import com.velrotix.accounting.dto.ContactWithTotal
import com.velrotix.accounting.purchase.vendorpurchase.PurchaseListActivity
import com.velrotix.accounting.util.AmountFormatter

class VendorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val vendorNameView: TextView
    private val totalAmountView: TextView

    init {
        // Initialize UI elements from item layout
        vendorNameView = itemView.findViewById(R.id.vendorName)
        totalAmountView = itemView.findViewById(R.id.total_amount)
    }

    fun bind(vendor: ContactWithTotal) {
        vendorNameView.text = vendor.name
        // Negates the stored total, then divides it by 100 because amounts are kept in hundredths,
        // as AddPurchaseActivity stores them; for example, -1250 becomes 1250 and is then scaled
        // down by 100.
        var amount = -1 * vendor.amount
        amount = (amount / 100)
        totalAmountView.text = AmountFormatter.format(amount)

        itemView.setOnClickListener { _: View? ->
            // Start PurchaseListActivity with the selected vendor's details
            val intent = Intent(
                itemView.context, PurchaseListActivity::class.java
            )
            // The id is sent as a string; AddPurchaseActivity reads it with getStringExtra and
            // later parses it with toLong.
            intent.putExtra("vendor_name", vendor.name)
            intent.putExtra("vendor_id", vendor.id.toString())

            (itemView.context as Activity).startActivityForResult(intent, 1002)
        }
    }
}
