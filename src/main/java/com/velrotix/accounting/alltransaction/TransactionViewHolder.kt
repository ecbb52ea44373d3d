/*
 * Fills one transaction row in a RecyclerView and opens the transaction's detail screen when the
 * row is tapped. The adapter calls bind, which shows the amount and then hands the transaction to
 * bindDetails. bindDetails chooses the amount colour, the label text, the side bar colour and the
 * icon from the transaction type. The four cached view fields are shared between these two methods
 * and are overwritten each time a recycled holder is bound again.
 */
package com.velrotix.accounting.alltransaction

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.velrotix.accounting.R
import com.velrotix.accounting.dto.TransactionWithContact
import com.velrotix.accounting.entity.AccountEnum
import com.velrotix.accounting.entity.TransactionType
import com.velrotix.accounting.transaction.ViewTransactionActivity
import com.velrotix.accounting.util.AmountFormatter

/**
 * Each holder looks up its row views once and keeps them for as long as RecyclerView reuses it for
 * different positions.
 */
class TransactionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val amountText: TextView = itemView.findViewById(R.id.transaction_amount)
    private val sideBar: LinearLayout = itemView.findViewById(R.id.transaction_side_bar_with_color)
    private val accountNameText: TextView = itemView.findViewById(R.id.account_name)
    private val transferImage: ImageView = itemView.findViewById(R.id.transfer_image)

    /**
     * With a null transaction, the sub text becomes null and the amount takes dateColor. The
     * comment view, labels, side bar and icon keep the values from the previous bind.
     */
    private fun bindDetails(contact: TransactionWithContact?) {

        // These two views are looked up on every call instead of being cached in fields like the
        // ones above.
        val amountTextSub: TextView = itemView.findViewById(R.id.transaction_sub_text)
        val comment: TextView = itemView.findViewById(R.id.transaction_comment)
        // The contact name is the default sub text. Several branches below replace it; for
        // example, OpeningBalance shows the debit account name instead.
        amountTextSub.text = contact?.name
        // Sale, OpeningBalance and CustomerCreditReceived take colorReceiveBg, and the payment and
        // expense types take payTextColor. Every other case, including Transfer, Purchase and a
        // null type, falls to dateColor.
        amountText.setTextColor(
            ContextCompat.getColor(
                itemView.context,
                when (contact?.type) {
                    TransactionType.OpeningBalance,
                    TransactionType.Sale,
                    TransactionType.CustomerCreditReceived -> {
                        R.color.colorReceiveBg
                    }
                    TransactionType.VendorCashPayment,
                    TransactionType.Expense,
                    TransactionType.ExpenseSalary,
                    TransactionType.ExpenseRent,
                    TransactionType.CustomerCredit -> {
                        R.color.payTextColor
                    }
                    else -> {
                        R.color.dateColor
                    }
                }
            )
        )
        // A comment that is null, empty or only whitespace hides the view with GONE, so it takes
        // up no space in the row.
        if (contact != null) {
            if (!contact.comment.isNullOrBlank()) {
                comment.visibility = View.VISIBLE
                comment.text = contact.comment
            } else {
                comment.visibility = View.GONE
            }
        }
        // Each branch chooses which side of the entry is the main label. Sale, OpeningBalance,
        // CustomerCreditReceived, Transfer and Purchase show the credit account. The payment,
        // expense and CustomerCredit types show the debit account.
        contact?.type?.let {
            when (it) {
                TransactionType.OpeningBalance -> {
                    accountNameText.text = contact.creditAccountName
                    sideBar.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.receiveTextColor))
                    amountTextSub.text = contact.debitAccountName
                    transferImage.setImageResource(R.drawable.ic_noun_pay_2419673)
                }
                TransactionType.VendorCashPayment -> {
                    accountNameText.text = contact.debitAccountName
                    sideBar.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.reportPayBg))
                    amountTextSub.text = contact.name
                    transferImage.setImageResource(R.drawable.ic_noun_rupee_2876562)
                }
                TransactionType.CustomerCreditReceived -> {
                    accountNameText.text = contact.creditAccountName
                    sideBar.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.receiveTextColor))
                    amountTextSub.text = contact.name
                    transferImage.setImageResource(R.drawable.ic_noun_done_1276366)
                }
                TransactionType.CustomerCredit -> {
                    accountNameText.text = contact.debitAccountName
                    amountTextSub.text = contact.name
                    sideBar.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.dateColor))
                    transferImage.setImageResource(R.drawable.ic_noun_pay_2419673)
                }
                TransactionType.Sale -> {
                    accountNameText.text = contact.creditAccountName
                    // The sub text is the enum constant's own name, so it shows "Sale" rather than
                    // a contact name.
                    amountTextSub.text = TransactionType.Sale.name
                    sideBar.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.receiveTextColor))
                    transferImage.setImageResource(R.drawable.ic_sale_black_24dp)
                    // A sale debited to the Receivable account is labelled "Receivable" and not
                    // "Sale".
                    if (contact.debitAccount == AccountEnum.Receivable.id) {
                        amountTextSub.text = "Receivable"
                    }
                }
                TransactionType.Transfer -> {
                    accountNameText.text = contact.creditAccountName
                    // The money leaves the credit account: for example, debit "Cash" and credit
                    // "Bank" give "Transfer from Bank to Cash".
                    val description = "Transfer from ${contact.creditAccountName} to ${contact.debitAccountName}"
                    amountTextSub.text = description
                    sideBar.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.dateColor))
                    transferImage.setImageResource(R.drawable.ic_noun_pay_2419673)
                }
                TransactionType.ExpenseSalary -> {
                    accountNameText.text = contact.debitAccountName
                    sideBar.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.reportPayBg))
                    amountTextSub.text = contact.name
                    transferImage.setImageResource(R.drawable.ic_noun_salary_2763857)
                }
                TransactionType.ExpenseRent -> {
                    accountNameText.text = contact.debitAccountName
                    sideBar.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.reportPayBg))
                    // A rent expense shows the credit account as the sub text, which is where the
                    // money was paid from, instead of the contact name.
                    amountTextSub.text = contact.creditAccountName
                    transferImage.setImageResource(R.drawable.ic_noun_rent_1879708)
                }
                TransactionType.Expense -> {
                    accountNameText.text = contact.debitAccountName
                    sideBar.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.reportPayBg))
                    amountTextSub.text = contact.creditAccountName
                    // Only the icon depends on the debit account here: the Salary id gives the
                    // salary icon, the Rent id gives the rent icon, and any other account gives
                    // the rupee icon. The side bar colour is the same in all three cases.
                    if(contact.debitAccount == AccountEnum.Salary.id) {
                        sideBar.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.reportPayBg))
                        transferImage.setImageResource(R.drawable.ic_noun_salary_2763857)
                    } else if(contact.debitAccount == AccountEnum.Rent.id) {
                        sideBar.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.reportPayBg))
                        transferImage.setImageResource(R.drawable.ic_noun_rent_1879708)
                    } else {
                        sideBar.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.reportPayBg))
                        transferImage.setImageResource(R.drawable.ic_noun_rupee_2876562)

                    }

                }
                TransactionType.Purchase -> {
                    accountNameText.text = contact.creditAccountName
                    sideBar.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.greyish))
                    amountTextSub.text = contact.name
                    transferImage.setImageResource(R.drawable.ic_shopping_cart_black_24dp)
                }
                else -> {}
            }
        }

    }

    /**
     * bind is the adapter's entry point. The item must carry a transaction, because the !! throws
     * a NullPointerException when it is null.
     */
    fun bind(transactionListItem: TransactionItem) {
        val contact = transactionListItem.transaction!!
        // The stored amount is divided by 100 before formatting, so a stored 25000 is shown as the
        // formatted value of 250.
        val amount = contact.amount / 100
        amountText.text = AmountFormatter.format(amount)
        bindDetails(contact)

        // The listener is replaced on every bind, so a tap on a recycled row opens the transaction
        // that is bound now and not an earlier one.
        itemView.setOnClickListener {
            val intent = Intent(itemView.context, ViewTransactionActivity::class.java)
            // The id travels as a String under "transaction_id". The cast needs the row's context
            // to be an Activity, otherwise it throws a ClassCastException. The result comes back
            // to that activity under request code 1002.
            intent.putExtra(
                "transaction_id", contact.id.toString())
            (itemView.context as Activity).startActivityForResult(intent, 1002)
        }
    }

}
