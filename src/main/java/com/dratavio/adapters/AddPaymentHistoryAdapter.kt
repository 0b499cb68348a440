/*
 * Renders payment history, one TextView row per PaymentItem, from a list fixed at construction.
 */
package com.dratavio.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dratavio.R
import com.dratavio.network.PaymentItem

class AddPaymentHistoryAdapter(val context: Context, val list: List<PaymentItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        object : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_add_payment, parent, false)) {}

    override fun getItemCount() = list.size

    /**
     * The row root must be a TextView or the cast throws; amount 250, status paid, invoice INV1
     * reads "₹250  paid  INV1".
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = list[position]
        (holder.itemView as TextView).text = "₹${item.amount}  ${item.status}  ${item.invoice_no}"
    }
}
