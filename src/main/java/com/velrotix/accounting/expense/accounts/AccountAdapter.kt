/*
 * Shows accounts in a RecyclerView, loaded page by page and narrowed by a name search.
 * updateAccounts feeds both the shown list and a full copy; filter rebuilds the shown list from
 * that copy, and each change ends in notifyDataSetChanged.
 */
package com.velrotix.accounting.expense.accounts

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.velrotix.accounting.R
import com.velrotix.accounting.entity.Account
import java.util.Locale

class AccountAdapter : RecyclerView.Adapter<AccountViewHolder>() {

    private val accounts: MutableList<Account> = mutableListOf()
    /**
     * Full copy across pages, so filter can always rebuild the shown list from it.
     */
    private val allAccounts: MutableList<Account> = mutableListOf()


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AccountViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_account_layout, parent, false)
        return AccountViewHolder(view)
    }

    override fun onBindViewHolder(holder: AccountViewHolder, position: Int) {
        val account = accounts[position]
        holder.bind(account)
    }

    override fun getItemCount(): Int {
        return accounts.size
    }

    fun updateAccounts(accountList: List<Account>, page: Int = 0) {
        // Page 0 clears both lists and starts over; any other page appends.
        if (page == 0) {
            accounts.clear()
            allAccounts.clear()
            accounts.addAll(accountList)
        } else {
            accounts.addAll(accountList)
        }
        allAccounts.addAll(accountList)
        notifyDataSetChanged()
    }
    fun filter(query: String) {
        accounts.clear()
        if (query.isEmpty()) {
            accounts.addAll(allAccounts)
        } else {
            // Lowercasing both sides gives a case-insensitive substring match, so "ca" matches
            // "Cash".
            val lowerCaseQuery = query.lowercase(Locale.getDefault())
            for (account in allAccounts) {
                if (account.name!!.lowercase(Locale.getDefault()).contains(lowerCaseQuery)) {
                    accounts.add(account)
                }
            }
        }
        notifyDataSetChanged()
    }


}
