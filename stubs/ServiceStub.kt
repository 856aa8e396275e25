/*
 * Stand-in for the cross-sell, past-purchase and wallet servers, which this machine lacks: a small HTTP server on
 * localhost (the app's service_base_url) that computes each answer from the request and its own small data.
 */
package stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import unnamed.SavedToken

class ServiceStub : AutoCloseable {
    private val gson = Gson()
    private val server = HttpServer.create(InetSocketAddress("localhost", 8089), 0)

    /** Vendor "shop"'s products; every tenth is sold out. */
    private val products = (1..30).associateWith {
        mapOf("id" to it, "name" to "Product $it", "price" to 1.0 + it % 5, "is_sold_out" to (it % 10 == 0))
    }

    /** (day, product) purchases: p bought p % 6 + 1 times, last on day 10 p. */
    private val history = mapOf("shop" to (1..30).flatMap { p -> List(p % 6 + 1) { k -> p * 10 - k * 3 to p } })

    private val cards = mutableListOf(SavedToken("visa", "Visa 4242", true), SavedToken("master", "Mastercard 4444", false))

    init {
        route("/cross-sell") { request ->
            val taken = request["products"].asJsonArray.map { it.asJsonObject["id"].asInt } +
                request["exclude_product_ids"].asJsonArray.map { it.asString.toInt() }
            val offered = if (request["vendor_code"].asString == "shop") products.filterKeys { it !in taken }.values.take(5) else null
            mapOf("request_id" to "${request["vendor_code"].asString}-${taken.size}", "strategy" to "not_in_cart",
                "headline" to "Add to your order", "products" to offered)
        }
        route("/past-purchases") { request ->
            val days = history[request["vendor_code"].asString].orEmpty().groupBy({ it.second }, { it.first })
            val byRecency = days.entries.sortedByDescending { it.value.max() }
            val sorted = if (request["filter_type"].asString.endsWith("most_frequent")) byRecency.sortedByDescending { it.value.size } else byRecency
            val size = request["size"].asInt
            sorted.drop(request["page"].asInt * size).take(size).map { products[it.key] }
        }
        route("/wallet/cards") { cards }
        route("/wallet/cards/primary") { request -> cards.replaceAll { it.copy(primary = it.id == request["id"].asString) }; cards }
        route("/wallet/cards/delete") { request -> cards.removeIf { it.id == request["id"].asString }; cards }
        server.start()
    }

    private fun route(path: String, answer: (JsonObject) -> Any) = server.createContext(path) { exchange ->
        val request = gson.fromJson(exchange.requestBody.reader().readText(), JsonObject::class.java) ?: JsonObject()
        val bytes = gson.toJson(answer(request)).toByteArray()
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    override fun close() = server.stop(0)
}
