/*
 * Shows an account's name in a list row and, on a tap, opens AccountTransactionListActivity for
 * that account, passing its name and id and awaiting a result.
 */
package com.velrotix.accounting.cashaccount

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velrotix.accounting.R
import com.velrotix.accounting.entity.Account

class AccountViewHolder internal constructor(itemView: View) :
    RecyclerView.ViewHolder(itemView) {
    private val nameView: TextView = itemView.findViewById(R.id.account_name)

    fun bind(account: Account) {
        nameView.text = account.name
        // The listener is set again on every bind, so a recycled row opens the account it shows
        // now.
        itemView.setOnClickListener {
            val intent =
                Intent(
                    itemView.context,
                    AccountTransactionListActivity::class.java
                )
            intent.putExtra("debit_account", account.name)
            intent.putExtra("debit_account_id", account.id.toString())
            (itemView.context as Activity).startActivityForResult(intent, 1002)
        }
    }
}
