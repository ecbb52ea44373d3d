/*
 * Binds one transaction row in the history of a single account, whose id is passed to bind. The
 * row reads as cash in when the transaction debits that account and as cash out otherwise, with
 * the color and tag chosen to match, and transfers get a tag naming the other account. Tapping the
 * row opens ViewTransactionActivity for that transaction.
 */
package com.velrotix.accounting.cashaccount

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.velrotix.accounting.R
import com.velrotix.accounting.dto.TransactionWithContact
import com.velrotix.accounting.entity.AccountEnum
import com.velrotix.accounting.entity.TransactionType
import com.velrotix.accounting.transaction.ViewTransactionActivity
import com.velrotix.accounting.util.DateFormatter

class TransactionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val date: TextView = itemView.findViewById(R.id.expense_date)
    private val amount: TextView = itemView.findViewById(R.id.expense_amount)
    private val creditType: TextView = itemView.findViewById(R.id.credit_account)
    private val icon: ImageView = itemView.findViewById(R.id.transaction_icon)
    private val tag: TextView = itemView.findViewById(R.id.tag)

    @RequiresApi(Build.VERSION_CODES.O)
    fun bind(transactionWithContact: TransactionWithContact, accountId: Long) {
        date.text = DateFormatter.formatDayLong(transactionWithContact.createdDate)
        // Amounts are stored in hundredths, so dividing by 100 turns them into whole units for
        // display.
        amount.text = transactionWithContact.amount.div(100).toString()
        // A debit to this account shows as cash in, otherwise as cash out
        val textColor: Int
        // Viewing account 7, a transaction debiting 7 shows as Cash In in the receive color tagged
        // with the debit account's name; one that does not shows as Cash Out in the pay color
        // tagged with the credit account's name.
        if (transactionWithContact.debitAccount == accountId) {
            creditType.text = "Cash In"
            textColor = R.color.receiveTextColor
            tag.text = transactionWithContact.debitAccountName
        } else {
            creditType.text = "Cash Out"
            textColor = R.color.payTextColor
            tag.text = transactionWithContact.creditAccountName
        }
        amount.setTextColor(ContextCompat.getColor(itemView.context, textColor))
        // Transfers override the tag set above: seen from the debited account it reads "Transfer
        // from" the credited one, otherwise "Transfer to" the debited one.
        if (transactionWithContact.type == TransactionType.Transfer && transactionWithContact.debitAccount == accountId) {
            tag.text =
                TransactionType.Transfer.name + " from " + transactionWithContact.creditAccountName
        } else if (transactionWithContact.type == TransactionType.Transfer) {
            tag.text =
                TransactionType.Transfer.name + " to " + transactionWithContact.debitAccountName
        }
        when (transactionWithContact.debitAccount) {
            AccountEnum.Rent.id -> {
                icon.setImageResource(R.drawable.ic_rupee)
            }
            AccountEnum.Salary.id -> {
                icon.setImageResource(R.drawable.ic_rupee)
            }
            else -> {
                icon.setImageResource(R.drawable.ic_rupee)
            }
        }
        // The listener is replaced on each bind, so a recycled row opens only the transaction it
        // now shows.
        itemView.setOnClickListener { openTransaction(transactionWithContact) }
    }

    private fun openTransaction(transactionWithContact: TransactionWithContact) {
        val context = itemView.context

        val intent = Intent(context, ViewTransactionActivity::class.java)
        // The id travels as a string under transaction_id, and the activity is started for a
        // result with request code 1002 through the row's context cast to Activity.
        intent.putExtra("transaction_id", transactionWithContact.id.toString())
        (itemView.context as Activity).startActivityForResult(intent, 1002)

    }

}
