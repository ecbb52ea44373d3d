/*
 * Binds one account row: it shows the account's name and, on tap, opens ExpenseListActivity for
 * that account.
 */
package com.velrotix.accounting.expense.accounts

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velrotix.accounting.R
import com.velrotix.accounting.entity.Account
import com.velrotix.accounting.expense.list.ExpenseListActivity

class AccountViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val nameView: TextView = itemView.findViewById(R.id.account_name)

    fun bind(account: Account) {
        nameView.text = account.name

        // The listener is replaced on each bind, so a recycled row opens the account it currently
        // shows.
        itemView.setOnClickListener {
            // Name and id (as a string) travel as extras, and the result comes back to the hosting
            // activity under request code 1002.
            val intent = Intent(itemView.context, ExpenseListActivity::class.java)
            intent.putExtra("debit_account", account.name)
            intent.putExtra("debit_account_id", account.id.toString())
            (itemView.context as Activity).startActivityForResult(intent, 1002)

        }
    }
}
