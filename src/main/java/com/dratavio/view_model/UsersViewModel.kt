/*
 * Turns the profile and payment-history calls into LiveData: each call builds a fresh Retrofit
 * service, awaits the reply in a coroutine on the main dispatcher, and sets the decoded Response,
 * or null when the request or decoding throws.
 */
package com.dratavio.view_model

import android.app.Application
import androidx.lifecycle.*
import com.dratavio.network.APIClient
import kotlinx.coroutines.*

class UsersViewModel(application: Application) : AndroidViewModel(application) {
    fun profile(map: HashMap<String, Any>) = fetch { APIClient.makeRetrofitService().profile(map) }

    fun paymentAddList(map: HashMap<String, Any>) = fetch { APIClient.makeRetrofitService().paymentAddList(map) }

    private fun <T> fetch(call: () -> Deferred<T>): LiveData<T?> {
        val data = MutableLiveData<T?>()
        GlobalScope.launch(Dispatchers.Main) {
            data.value = try { call().await() } catch (e: Exception) { null }
        }
        return data
    }
}
