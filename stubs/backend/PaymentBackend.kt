// Stand-in for the payment backend, which can't be had here: its four calls on loopback, state in memory.
package backend

import com.google.gson.Gson
import com.sun.net.httpserver.HttpServer
import java.math.BigDecimal
import java.net.InetSocketAddress
import java.net.URLDecoder

class PaymentBackend(port: Int) {
    class Payment(val user: String, val amount: BigDecimal, val invoice_no: String, val order_no: String, var status: String = "pending")

    val wallets = HashMap<String, BigDecimal>()
    val payments = ArrayList<Payment>()
    private val server = HttpServer.create(InetSocketAddress("localhost", port), 0)
    val port get() = server.address.port

    init {
        server.createContext("/") { exchange ->
            val form = String(exchange.requestBody.readBytes()).split('&').map { it.split('=', limit = 2) }
                .filter { it.size == 2 }.associate { (key, value) -> key to URLDecoder.decode(value, "UTF-8") }
            val params = form["user_id"]?.let { answer(exchange.requestURI.path, it, form) }
            val body = Gson().toJson(mapOf("success" to (params != null), "params" to params)).toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
    }

    fun stop() = server.stop(0)

    /** The answer's params, or null for a refusal. */
    private fun answer(call: String, user: String, form: Map<String, String>): Any? {
        val wallet = wallets[user] ?: BigDecimal.ZERO
        return when (call) {
            "/profile" -> mapOf("userdata" to mapOf("wallet_amount" to wallet))
            "/paymentAddList" -> payments.filter { it.user == user }
            "/addpaymentviaBackend" -> {
                val amount = form["amount"]?.toBigDecimalOrNull()?.takeIf { it.signum() > 0 } ?: return null
                val n = payments.size + 1
                payments += Payment(user, amount, "INV$n", "ORD$n")
                mapOf("payment" to mapOf("intent" to "upi://pay?pa=merchant@upi&am=$amount&tr=ORD$n"), "returnvalue" to payments.last())
            }
            "/verifypayment" -> payments.find {
                it.user == user && it.status == "pending" && it.invoice_no == form["invoice_no"] && it.order_no == form["order_no"]
            }?.also {
                it.status = "paid"
                wallets[user] = wallet + it.amount
            }
            else -> null
        }
    }
}
