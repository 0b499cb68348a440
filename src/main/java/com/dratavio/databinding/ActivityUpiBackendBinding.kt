// Written by hand as data binding, which no registry here serves, would generate it from the layout.
package com.dratavio.databinding

import android.view.View
import android.widget.*
import androidx.recyclerview.widget.RecyclerView
import com.dratavio.R

/**
 * Every view is found in the constructor, so a missing id fails at bind time, not on first use.
 */
class ActivityUpiBackendBinding(val root: View) {
    /**
     * The !! turns a missing id into a NullPointerException, and a view of the wrong class throws
     * ClassCastException at that field's initialiser.
     */
    private fun <T : View> find(id: Int): T = root.findViewById<T>(id)!!
    val mainLayout: LinearLayout = find(R.id.mainLayout)
    val ivBack: ImageView = find(R.id.ivBack)
    val tvHeader: TextView = find(R.id.tvHeader)
    val walletAmount: TextView = find(R.id.walletAmount)
    val amountField: EditText = find(R.id.amountField)
    val materialButton1: Button = find(R.id.materialButton1)
    val materialButton2: Button = find(R.id.materialButton2)
    val materialButton3: Button = find(R.id.materialButton3)
    val materialButton4: Button = find(R.id.materialButton4)
    val materialButton5: Button = find(R.id.materialButton5)
    val materialButton6: Button = find(R.id.materialButton6)
    val pay: Button = find(R.id.pay)
    val tvAddAmountText: TextView = find(R.id.tvAddAmountText)
    val rvlist: RecyclerView = find(R.id.rvlist)

    companion object {
        // @JvmStatic makes bind a static method, which DataBindingUtil.setContentView needs
        // because it invokes bind reflectively with a null receiver.
        @JvmStatic fun bind(view: View) = ActivityUpiBackendBinding(view)
    }
}
