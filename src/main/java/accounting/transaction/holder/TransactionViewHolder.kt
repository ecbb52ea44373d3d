/*
 * Fills one sale transaction row of a RecyclerView with its amount, credit account name and
 * optional comment. It picks the colour, icon and label from the debit account and type, and opens
 * ViewTransactionActivity on tap. Views are looked up once per holder and reused for each bind.
 */
package accounting.transaction.holder

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.velrotix.accounting.R
import com.velrotix.accounting.entity.AccountEnum
import com.velrotix.accounting.entity.TransactionType
import com.velrotix.accounting.sale.SaleTransactionItem
import com.velrotix.accounting.transaction.ViewTransactionActivity
import com.velrotix.accounting.util.AmountFormatter

class TransactionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val amountText : TextView = itemView.findViewById(R.id.transaction_amount)
    private val transferImage : ImageView = itemView.findViewById(R.id.transfer_image)
    private val typeText: TextView = itemView.findViewById(R.id.transaction_text)
    private val creditAccountText: TextView = itemView.findViewById(R.id.credit_account)
    private val commentText: TextView = itemView.findViewById(R.id.transaction_comment)

    fun bind(transactionItem: SaleTransactionItem?) {
        // A null item leaves the row showing whatever the previous bind set.
        transactionItem?.let { item ->
            amountText.text = AmountFormatter.format(item.transaction!!.amount / 100)
            creditAccountText.text = item.transaction?.creditAccountName

            // Both branches set visibility because recycled holders keep their last state.
            if(!item.transaction?.comment.isNullOrBlank()){
                commentText.visibility = View.VISIBLE
                commentText.text = item.transaction?.comment
            } else{
                commentText.visibility = View.GONE
            }

            // A Receivable debit gets the pay colour and icon; every other debit account gets the
            // receive styling.
            if(item.transaction?.debitAccount == AccountEnum.Receivable.id){
                amountText.setTextColor(ContextCompat.getColor(itemView.context, R.color.payTextColor))
                transferImage.setImageResource(R.drawable.ic_noun_pay_2419673)
            } else {
                amountText.setTextColor(ContextCompat.getColor(itemView.context, R.color.colorReceiveBg))
                transferImage.setImageResource(R.drawable.ic_sale_black_24dp)
            }

            // Only a Sale debited to Receivable reads "Credit to customer"; every other type also
            // shows "Sale".
            if(item.transaction?.type == TransactionType.Sale &&
                item.transaction?.debitAccount == AccountEnum.Receivable.id){
                typeText.setText("Credit to customer")
            } else {
                typeText.setText("Sale")
            }

            // Rebinding replaces the listener, so a tap opens the current item; the result returns
            // with request code 1002.
            itemView.setOnClickListener {
                val intent = Intent(itemView.context, ViewTransactionActivity::class.java);
                intent.putExtra("transaction_id", item.transaction?.id.toString())
                (itemView.context as Activity).startActivityForResult(intent, 1002);
            }
        }

    }
}
