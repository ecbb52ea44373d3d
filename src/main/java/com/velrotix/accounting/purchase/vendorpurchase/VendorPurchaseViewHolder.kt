/*
 * Binds one RecyclerView row to a TransactionWithContact, styling purchases and vendor cash
 * payments differently. Child views are looked up once at construction and reused each time the
 * adapter calls bind. Tapping a row opens ViewTransactionActivity for that transaction, requesting
 * a result with code 1002.
 */
package com.velrotix.accounting.purchase.vendorpurchase

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.velrotix.accounting.R
import com.velrotix.accounting.dto.TransactionWithContact
import com.velrotix.accounting.entity.TransactionType
import com.velrotix.accounting.transaction.ViewTransactionActivity
import com.velrotix.accounting.util.AmountFormatter
import com.velrotix.accounting.util.DateFormatter

class VendorPurchaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val dateView: TextView = itemView.findViewById(R.id.purchase_date)
    private val billNumberView: TextView = itemView.findViewById(R.id.bill_number)
    private val amountView: TextView = itemView.findViewById(R.id.purchase_amount)
    private val iconView: ImageView = itemView.findViewById(R.id.transaction_icon)
    private val creditAccountView: TextView = itemView.findViewById(R.id.credit_account)

    fun bind(transaction: TransactionWithContact) {
        creditAccountView.setText(transaction.debitAccountName)

        // Because holders are recycled, each branch sets visibility, label, icon and colour; any
        // other type keeps whatever the previously bound row left there.
        if (transaction.type == TransactionType.Purchase) {
            billNumberView.text = "Purchase"
            creditAccountView.setVisibility(View.GONE)
            iconView.setImageResource(R.drawable.ic_shopping_cart_black_24dp)
            amountView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.dateColor))
        } else if (transaction.type == TransactionType.VendorCashPayment) {
            creditAccountView.setVisibility(View.VISIBLE)
            amountView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.payTextColor))
            billNumberView.text = "Paid"
            iconView.setImageResource(R.drawable.ic_rupee)
        }

        dateView.text = DateFormatter.formatDayLong(transaction.createdDate)
        // Divides the stored amount by 100 before formatting, so a stored 5000 shows as 50.
        amountView.text = AmountFormatter.format(transaction.amount / 100)
        // The context must be an Activity for the cast below to succeed; the id is passed as a
        // string under the key transaction_id.
        itemView.setOnClickListener {
            val intent = Intent(itemView.context, ViewTransactionActivity::class.java)
            intent.putExtra("transaction_id", transaction.id.toString())
            (itemView.context as Activity).startActivityForResult(intent, 1002)
        }
    }
}
