/*
 * Tops up a wallet through UPI and shows the wallet balance and past top-ups. Tapping pay checks
 * the amount, then asks the backend for a UPI intent URI plus an invoice and order number. Those
 * two numbers are saved in AppPreference, and the URI is opened in a UPI app through
 * upiPaymentLauncher. The "response" extra that comes back decides the next step: a success is
 * checked again with the backend using the saved invoice and order, and the matching dialog is
 * shown. The balance is fetched in onCreate and again in every onResume, while the history list is
 * loaded once.
 */
package com.dratavio.add_payment_by_upi

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.dratavio.R
import com.dratavio.adapters.AddPaymentHistoryAdapter
import com.dratavio.databinding.ActivityUpiBackendBinding
import com.dratavio.network.APIClient
import com.dratavio.utilities.AppDelegate
import com.dratavio.utilities.AppPreference
import com.dratavio.view_model.UsersViewModel
import com.vicky_online_gaming.utilities.Waitting
import kotlinx.coroutines.launch

class UpiBackendActivity : AppCompatActivity() {

    private lateinit var usersViewModel: UsersViewModel
    lateinit var binding: ActivityUpiBackendBinding
    lateinit var waitting: Waitting

    /**
     * Registered as a field initializer, so it exists before the activity starts. Both OK and
     * CANCELED results reach the handler, and any other result code is dropped without feedback.
     */
    private val upiPaymentLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK || result.resultCode == RESULT_CANCELED) {
                // A missing intent or extra becomes "nothing". That matches neither keyword in
                // handleUpiPaymentResult, so it is treated as cancelled.
                val response = result.data?.getStringExtra("response") ?: "nothing"
                handleUpiPaymentResult(response)
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_upi_backend)
        waitting = Waitting(this)
        binding.tvHeader.text = "Add Payment"
        usersViewModel = UsersViewModel(application)


        binding.ivBack.setOnClickListener {
            finish()
        }

        binding.pay.setOnClickListener {
            val enteredAmount = binding.amountField.text.toString().trim()
            // Blank, non-numeric or out-of-range Int text gives null and so 0. For example "99"
            // and "abc" are rejected, while "100" passes.
            if ((enteredAmount.toIntOrNull() ?: 0) < 100) {
                AppDelegate.showSnackBarOnError(
                    binding.mainLayout,
                    "Minimum Amount should be 100 or more",
                    this
                )
            } else {
                // The amount is not passed in here; getUpiIdApi reads the field again itself.
                getUpiIdApi()
            }
        }

        // Each preset button replaces the field's text, and setSelection moves the cursor to the
        // end. The button numbers don't follow the amounts, for example materialButton1 sets 2000.
        binding.materialButton2.setOnClickListener {
            binding.amountField.setText("1000")
            binding.amountField.setSelection(binding.amountField.text.length)
        }
        binding.materialButton3.setOnClickListener {
            binding.amountField.setText("500")
            binding.amountField.setSelection(binding.amountField.text.length)
        }
        binding.materialButton1.setOnClickListener {
            binding.amountField.setText("2000")
            binding.amountField.setSelection(binding.amountField.text.length)
        }
        binding.materialButton4.setOnClickListener {
            binding.amountField.setText("10000")
            binding.amountField.setSelection(binding.amountField.text.length)
        }
        binding.materialButton5.setOnClickListener {
            binding.amountField.setText("5000")
            binding.amountField.setSelection(binding.amountField.text.length)
        }
        binding.materialButton6.setOnClickListener {
            binding.amountField.setText("3000")
            binding.amountField.setSelection(binding.amountField.text.length)
        }

        // On first start the balance is requested twice, once here and once in onResume.
        getWalletAmount()
        paymentList()
    }

    private fun getWalletAmount() {
        val map = HashMap<String, Any>()
        // The !! throws if no "user_id" has been stored.
        map["user_id"] = AppPreference.getPreferenceValueByKey(this, "user_id")!!
        usersViewModel.profile(map).observe(this)
        {
            if (it!=null){
                // A null or unsuccessful reply leaves the balance text unchanged.
                if (it.success){
                    binding.walletAmount.text = "₹" + it.params.userdata.wallet_amount
                }
            }
        }
    }

    private fun paymentList() {
        // The loader is shown before observing, and every branch below dismisses it, including a
        // null reply.
        waitting.show()
        val map = HashMap<String, Any>()
        map["user_id"] = AppPreference.getPreferenceValueByKey(this, "user_id")!!
        usersViewModel.paymentAddList(map).observe(this)
        {
            if (it!=null){
                waitting.dismiss()
                if (it.success){
                    // An empty list hides both the heading and the RecyclerView. Without this, a
                    // previously visible layout state would remain.
                    if (it.params.size>0) {
                        binding.tvAddAmountText.visibility = View.VISIBLE
                        binding.rvlist.visibility = View.VISIBLE
                        binding.rvlist.layoutManager = LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false)
                        binding.rvlist.adapter = AddPaymentHistoryAdapter(this@UpiBackendActivity,it.params)
                        waitting.dismiss()
                    }else{
                        binding.tvAddAmountText.visibility = View.GONE
                        binding.rvlist.visibility = View.GONE
                        waitting.dismiss()
                    }
                }else{
                    waitting.dismiss()
                }
            }else{
                waitting.dismiss()
            }
        }
    }

    private fun getUpiIdApi() {
        waitting.show()
        val map = HashMap<String, Any>()
        map["user_id"] = AppPreference.getPreferenceValueByKey(this, "user_id")!!
        // The amount is sent as the trimmed string, not as a number.
        map["amount"] = binding.amountField.text.toString().trim()
        // Runs in lifecycleScope, so the request is cancelled if the activity is destroyed while
        // waiting.
        lifecycleScope.launch {
            try {
                val request = APIClient.makeRetrofitService().addpaymentviaBackend(map).await()
                if (request.success){
                    waitting.dismiss()
                    val upiUri = request.params.payment.intent
                    // The invoice and order numbers must be saved before the UPI app is launched.
                    // verifypayment reads them back from preferences after the result returns, not
                    // from this response.
                    AppPreference.savePreference(this@UpiBackendActivity,"invoice",request.params.returnvalue.invoice_no)
                    AppPreference.savePreference(this@UpiBackendActivity,"order",request.params.returnvalue.order_no)
                    // The field is cleared before leaving for the UPI app, so returning shows an
                    // empty amount.
                    binding.amountField.setText("")
                    initiateUpiPayment(upiUri)
                }else{
                    // An unsuccessful backend reply only hides the loader, with no message shown.
                    waitting.dismiss()
                }
            } catch (e: Exception) {
                waitting.dismiss()
                AppDelegate.showSnackBarOnError(binding.mainLayout,"Payment Failed",this@UpiBackendActivity)
            }
        }
    }

    private fun verifypayment() {
        waitting.show()
        val map = HashMap<String, Any>()
        map["user_id"] = AppPreference.getPreferenceValueByKey(this, "user_id")!!
        // These !! calls throw if getUpiIdApi never stored an invoice or order number.
        map["invoice_no"] = AppPreference.getPreferenceValueByKey(this, "invoice")!!
        map["order_no"] = AppPreference.getPreferenceValueByKey(this, "order")!!
        lifecycleScope.launch {
            try {
                val request = APIClient.makeRetrofitService().verifypaymentapi(map).await()
                if (request.success){
                    waitting.dismiss()
                    AppDelegate.showSnackBarOnSuccess(binding.mainLayout,"Payment Successful",this@UpiBackendActivity)
                    showSuccessDialog()
                }else{
                    // An unsuccessful verification only hides the loader; no dialog or message is
                    // shown.
                    waitting.dismiss()
                }
            } catch (e: Exception) {
                waitting.dismiss()
                AppDelegate.showSnackBarOnError(binding.mainLayout,"Payment Verification Failed",this@UpiBackendActivity)
            }
        }
    }

    internal fun initiateUpiPayment(upiUri: String) {
        val uri = Uri.parse(upiUri)
        // ACTION_VIEW lets any installed app that handles the URI's scheme take the payment.
        val upiPayIntent = Intent(Intent.ACTION_VIEW, uri)

        upiPaymentLauncher.launch(upiPayIntent)
    }

    private fun handleUpiPaymentResult(response: String) {
        // Checks are case-insensitive substring matches, taken in order. "Status=SUCCESS"
        // verifies, "status=failure" shows the failure, and anything else, such as "nothing",
        // counts as cancelled. A string that contains both words is treated as success.
        when {
            response.contains("SUCCESS", ignoreCase = true) -> {
                verifypayment()
            }
            response.contains("FAILURE", ignoreCase = true) -> {
                AppDelegate.showSnackBarOnError(binding.mainLayout,"Payment Failed",this)
                showFailedDialog()
            }
            else -> {
                AppDelegate.showSnackBarOnError(binding.mainLayout,"Payment Cancelled",this)
                showFailedDialog()
            }
        }
    }

    /**
     * The dialog can't be dismissed by the user. After 5000 ms it closes itself and then leaves
     * the activity through onBackPressed followed by finish.
     */
    internal fun showSuccessDialog() {
        val dialog = Dialog(this)
        val inflater = LayoutInflater.from(this)
        val dialogView = inflater.inflate(R.layout.dialog_success, null)
        dialog.setContentView(dialogView)

        // Set dialog width
        dialog.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        dialog.setCancelable(false)


        // Show the dialog first
        dialog.show()

        // Auto-dismiss the dialog after 5 seconds using View.postDelayed
        dialogView.postDelayed({
            dialog.dismiss()
            // The delayed block is still posted on the dialog's view, so it runs even though the
            // dialog was just dismissed.
            onBackPressed()
            finish()
            // This works since dialogView is part of the dialog
        }, 5000)
    }

    /**
     * Unlike the success dialog, this one only closes itself after 5000 ms and leaves the activity
     * open, so the user can try again.
     */
    private fun showFailedDialog() {
        val dialog = Dialog(this)
        val inflater = LayoutInflater.from(this)
        val dialogView = inflater.inflate(R.layout.dialog_failed, null)
        dialog.setContentView(dialogView)

        // Set dialog width
        dialog.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        dialog.setCancelable(false)


        // Show the dialog first
        dialog.show()

        // Auto-dismiss the dialog after 5 seconds using View.postDelayed
        dialogView.postDelayed({
            dialog.dismiss() // This works since dialogView is part of the dialog
        }, 5000)
    }

    override fun onResume() {
        // Refreshes the balance whenever the screen comes back to the front, for example after
        // returning from the UPI app.
        this.getWalletAmount()
        super.onResume()
    }
}
