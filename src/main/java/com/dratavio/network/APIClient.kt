/*
 * Builds Retrofit services for four form-encoded POST calls, each returning a Deferred of the
 * Response envelope decoded by Gson. baseUrl is read whenever makeRetrofitService runs, so
 * changing it redirects only services built afterwards.
 */
package com.dratavio.network

import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import kotlinx.coroutines.Deferred
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.*

object APIClient {
    var baseUrl = "http://localhost:8080/"

    // Retrofit rejects a base URL not ending in "/", and relative paths such as "profile" resolve
    // against it.
    fun makeRetrofitService(): ApiService = Retrofit.Builder().baseUrl(baseUrl)
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(CoroutineCallAdapterFactory())
        .build().create(ApiService::class.java)
}

interface ApiService {
    @FormUrlEncoded @POST("profile")
    fun profile(@FieldMap map: HashMap<String, Any>): Deferred<Response<ProfileParams>>

    @FormUrlEncoded @POST("paymentAddList")
    fun paymentAddList(@FieldMap map: HashMap<String, Any>): Deferred<Response<List<PaymentItem>>>

    @FormUrlEncoded @POST("addpaymentviaBackend")
    fun addpaymentviaBackend(@FieldMap map: HashMap<String, Any>): Deferred<Response<AddPaymentParams>>

    @FormUrlEncoded @POST("verifypayment")
    fun verifypaymentapi(@FieldMap map: HashMap<String, Any>): Deferred<Response<Any>>
}
