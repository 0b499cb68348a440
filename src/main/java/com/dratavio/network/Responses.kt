/*
 * Gson decoding targets: every reply has a success flag and call-specific params, with field names
 * matching the JSON keys.
 */
package com.dratavio.network

class Response<P>(val success: Boolean, val params: P)

class ProfileParams(val userdata: UserData)
class UserData(val wallet_amount: String)

class PaymentItem(val amount: String, val status: String, val invoice_no: String)

class AddPaymentParams(val payment: UpiPayment, val returnvalue: ReturnValue)
class UpiPayment(val intent: String)
class ReturnValue(val invoice_no: String, val order_no: String)
