/*
 * Supplies account rows to a RecyclerView from two lists: allAccounts holds every account last
 * handed to setAccounts, and accounts holds the subset now shown, which getItemCount and
 * onBindViewHolder read. setAccounts fills both lists, and filterAccounts rebuilds the shown list
 * from allAccounts, so filtering never drops data.
 */
package com.velrotix.accounting.cashaccount

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.velrotix.accounting.R
import com.velrotix.accounting.entity.Account
import java.util.Locale

class AccountsAdapter : RecyclerView.Adapter<AccountViewHolder>() {
    private val accounts: MutableList<Account> = mutableListOf()
    private val allAccounts: MutableList<Account> = mutableListOf()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AccountViewHolder {
        val view =  LayoutInflater.from(parent.context)
            .inflate(R.layout.item_account_layout, parent, false)
        return AccountViewHolder(view)
    }

    override fun getItemCount(): Int {
        return accounts.size
    }

    override fun onBindViewHolder(holder: AccountViewHolder, position: Int) {
        holder.bind(accounts[position])
    }

    @SuppressLint("NotifyDataSetChanged")
    fun filterAccounts(query: String) {
        accounts.clear()

        if (query.isEmpty()) {
            accounts.addAll(allAccounts)
        } else {
            val lowerCaseQuery = query.lowercase(Locale.getDefault())
            for (account in allAccounts) {
                if (account.name!!.lowercase(Locale.getDefault()).contains(lowerCaseQuery)) {
                    accounts.add(account)
                }
            }
        }
        notifyDataSetChanged()
    }
    @SuppressLint("NotifyDataSetChanged")
    fun setAccounts(data: List<Account>, fromIndex: Int = 0) {
        if (fromIndex == 0) {
            accounts.clear()
            allAccounts.clear()
        }
        accounts.addAll(data)
        allAccounts.addAll(data)
        notifyDataSetChanged()
    }
}
