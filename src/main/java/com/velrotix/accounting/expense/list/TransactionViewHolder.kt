/*
 * Fills one list row from a TransactionWithContact, with its child views looked up once when the
 * holder is built and reused by every bind. bind writes the date, the amount, a fixed "Paid" tag,
 * the account name, an icon and a text color, then sets a click listener that opens
 * ViewTransactionActivity for that transaction.
 */
package com.velrotix.accounting.expense.list

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.velrotix.accounting.R
import com.velrotix.accounting.dto.TransactionWithContact
import com.velrotix.accounting.transaction.ViewTransactionActivity
import com.velrotix.accounting.util.DateFormatter

class TransactionViewHolder(itemView: View) :
    RecyclerView.ViewHolder(itemView) {
    private val dateView = itemView.findViewById<TextView>(R.id.expense_date)
    private val amountView = itemView.findViewById<TextView>(R.id.expense_amount)
    private val creditAccountView = itemView.findViewById<TextView>(R.id.credit_account)
    private val iconView =
        itemView.findViewById<ImageView>(R.id.transaction_icon)
    private val tagView =
        itemView.findViewById<TextView>(R.id.tag)

    fun bind(transaction: TransactionWithContact) {
        dateView.text = DateFormatter.formatDayLong(transaction.createdDate)
        // The stored amount is divided by 100 before it is turned into text.
        amountView.text = (transaction.amount / 100).toString()

        tagView.text = "Paid"
        // The view with the credit_account id shows the debitAccountName field.
        creditAccountView.text = transaction.debitAccountName

        iconView.setImageResource(R.drawable.ic_rupee)

        amountView.setTextColor(
            ContextCompat.getColor(
                itemView.context,
                R.color.payTextColor
            )
        )

        // The listener is replaced on every bind, so a recycled row opens the transaction it now
        // shows. The view's context must be an Activity for the cast to work, and the reply to
        // request code 1002 goes to that activity's onActivityResult.
        itemView.setOnClickListener {
            val intent =
                Intent(itemView.context, ViewTransactionActivity::class.java)
            intent.putExtra("transaction_id", transaction.id.toString())

            (itemView.context as Activity).startActivityForResult(intent,
                1002
            )
        }
    }
}
