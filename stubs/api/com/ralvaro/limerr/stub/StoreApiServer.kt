// A stand-in for the store's mobile API (the real server is not available), written for tests and local runs.
// It serves every endpoint in APIConstants from an in-memory copy of /store-seed.json, one copy per instance.
package com.ralvaro.limerr.stub

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Collections
import java.util.UUID

class StoreApiServer private constructor(private val port: Int) {

    constructor() : this(0)

    /** (endpoint name, form fields) of every API request received, in order. */
    val requests: MutableList<Pair<String, Map<String, String>>> = Collections.synchronizedList(mutableListOf())

    private val seedText = StoreApiServer::class.java.getResourceAsStream("/store-seed.json")
        ?.use { it.readBytes().toString(Charsets.UTF_8) } ?: error("store-seed.json is not on the classpath")
    private lateinit var seed: JsonObject
    private var server: HttpServer? = null
    private val tokens = mutableMapOf<String, JsonObject>() // token -> user data

    /** Binds 127.0.0.1 and returns the API base URL, e.g. "http://127.0.0.1:41234/api/mobile/v1/". */
    fun start(): String {
        check(server == null) { "already started" }
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        val base = "http://127.0.0.1:${http.address.port}"
        seed = JsonParser.parseString(seedText.replace("{base}", base)).asJsonObject
        http.createContext(API_PATH) { ex -> closing(ex, ::handleApi) }
        http.createContext("/images/placeholder.png") { ex -> closing(ex, ::handleImage) }
        http.start() // default executor: one dispatcher thread handles requests one at a time, so state needs no locks
        server = http
        return "$base$API_PATH"
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private class ApiError(message: String) : Exception(message)

    private class Reply(val message: String, val data: JsonElement = JsonNull.INSTANCE, val pagelimit: Int = 0)

    private fun closing(ex: HttpExchange, handle: (HttpExchange) -> Unit) = try { handle(ex) } finally { ex.close() }

    private fun handleImage(ex: HttpExchange) {
        val png = StoreApiServer::class.java.getResourceAsStream("/placeholder.png")!!.use { it.readBytes() }
        ex.responseHeaders.add("Content-Type", "image/png")
        ex.sendResponseHeaders(200, png.size.toLong())
        ex.responseBody.write(png)
    }

    private fun handleApi(ex: HttpExchange) {
        val endpoint = ex.requestURI.path.removePrefix(API_PATH)
        val fields = parseForm(ex.requestBody.readBytes().toString(Charsets.UTF_8))
        requests.add(endpoint to fields)
        val handler = handlers[endpoint]
        if (handler == null) return send(ex, 404, envelope(0, "Unknown endpoint: $endpoint"))
        if (ex.requestMethod != "POST") return send(ex, 405, envelope(0, "$endpoint takes POST"))
        val token = ex.requestHeaders.getFirst("Authorization")?.takeIf { it.startsWith("Bearer ") }?.removePrefix("Bearer ")?.trim().orEmpty()
        val (code, body) = try {
            val user = if (endpoint == "managerlogin") null else tokens[token] ?: throw ApiError("Unauthenticated.")
            val reply = handler(Call(fields, token, user))
            200 to envelope(1, reply.message, reply.data, reply.pagelimit)
        } catch (e: ApiError) {
            200 to envelope(0, e.message ?: "Error")
        } catch (e: RuntimeException) {
            500 to envelope(0, "Stand-in failure: $e")
        }
        send(ex, code, body)
    }

    private fun envelope(status: Int, message: String, data: JsonElement = JsonNull.INSTANCE, pagelimit: Int = 0) =
        JsonObject().apply {
            addProperty("status", status)
            addProperty("message", message)
            add("data", data)
            addProperty("pagelimit", pagelimit)
        }

    private fun send(ex: HttpExchange, code: Int, json: JsonObject) {
        val bytes = json.toString().toByteArray(Charsets.UTF_8)
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    private fun parseForm(body: String): Map<String, String> =
        body.split('&').filter { it.isNotEmpty() }.associate { pair ->
            val (key, value) = (pair.split('=', limit = 2) + "").take(2)
            URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }

    /** One request as a handler sees it: the form fields and the user behind the bearer token. */
    private class Call(val fields: Map<String, String>, val token: String, val user: JsonObject?) {
        fun required(key: String): String = fields[key]?.takeIf { it.isNotBlank() } ?: throw ApiError("$key is required")
        fun flag(key: String): String = required(key).also { if (it != "0" && it != "1") throw ApiError("$key must be 0 or 1") }
        fun page(): Int {
            val raw = fields["page_no"]?.takeIf { it.isNotBlank() } ?: return 1
            return raw.toIntOrNull()?.takeIf { it >= 1 } ?: throw ApiError("page_no must be a positive number")
        }
    }

    // ---- state helpers ----

    private fun list(name: String): List<JsonObject> = seed.getAsJsonArray(name).map { it.asJsonObject }
    private val store: JsonObject get() = seed.getAsJsonObject("store")
    private fun JsonObject.str(key: String): String? = get(key)?.takeIf { !it.isJsonNull }?.asString
    private fun find(name: String, id: String, what: String) =
        list(name).firstOrNull { it.str("id") == id } ?: throw ApiError("$what not found")

    private fun paged(items: List<JsonObject>, page: Int, message: String): Reply {
        val data = JsonArray().apply { items.drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE).forEach { add(it) } }
        return Reply(message, data, maxOf(1, (items.size + PAGE_SIZE - 1) / PAGE_SIZE))
    }

    private fun checkTerminal(call: Call) {
        val known = list("users").map { it.getAsJsonObject("data").str("terminal_id") } + call.user?.str("terminal_id")
        if (call.required("terminal_id") !in known) throw ApiError("Terminal not found")
    }

    private fun updateStatus(call: Call, name: String, what: String, mobileKey: String): Reply {
        val item = find(name, call.required("id"), what)
        val pos = call.flag("pos_status")
        val mobile = call.flag("mobile_status")
        item.addProperty("status", pos)
        item.addProperty(mobileKey, mobile)
        return Reply("$what status updated")
    }

    // ---- endpoints ----

    private val handlers: Map<String, (Call) -> Reply> = mapOf(
        "managerlogin" to { call ->
            val username = call.required("username")
            val password = call.required("password")
            val user = list("users").firstOrNull { it.str("username") == username && it.str("password") == password }
                ?: throw ApiError("Invalid username or password")
            val token = UUID.randomUUID().toString().replace("-", "")
            val data = user.getAsJsonObject("data").deepCopy().apply {
                addProperty("user_token", token)
                addProperty("store_status", store.str("store_status"))
            }
            tokens[token] = data
            Reply("Login successful", data)
        },
        "logout" to { call ->
            tokens.remove(call.token)
            Reply("Logout successful")
        },
        "dashboard" to { _ ->
            Reply("Dashboard data", JsonObject().apply { addProperty("mobile_app_store_status", store.str("mobile_app_store_status")) })
        },
        "store-status-change" to { call ->
            store.addProperty("mobile_app_store_status", call.flag("status"))
            Reply("Store status updated")
        },
        "manager-checkstartofday" to { call ->
            checkTerminal(call)
            Reply("Start of day status", JsonObject().apply { addProperty("store_status", store.str("store_status")) })
        },
        "manager-start-of-day" to { call ->
            checkTerminal(call)
            store.addProperty("store_status", "1")
            Reply("Start of day saved")
        },
        "manager-saveendofday" to { call ->
            checkTerminal(call)
            store.addProperty("store_status", "0")
            Reply("End of day saved")
        },
        "manager-order-list" to { call ->
            val status = call.required("order_status")
            val orders = list("orders").filter { it.str("order_status") == status }.sortedByDescending { it.str("created_at") }
            paged(orders, call.page(), "Order list")
        },
        "manager-order-detail" to { call ->
            Reply("Order detail", find("orders", call.required("order_id"), "Order"))
        },
        "manager-order-status-update" to { call ->
            val order = find("orders", call.required("order_id"), "Order")
            val status = call.required("order_status")
            if (status !in listOf("1", "2", "3", "4", "5", "6")) throw ApiError("order_status must be between 1 and 6")
            if (status == "2") {
                val reason = call.required("cancel_order_reason_id")
                find("cancel_reasons", reason, "Cancel reason")
                order.addProperty("cancel_order_reason_id", reason)
            }
            order.addProperty("order_status", status)
            Reply("Order status updated")
        },
        "cancel-order-reason" to { _ ->
            Reply("Cancel order reasons", seed.getAsJsonArray("cancel_reasons"))
        },
        "riderlist" to { call ->
            val storeId = call.required("store_id")
            val stores = list("users").map { it.getAsJsonObject("data").str("store_id") } + list("riders").map { it.str("store_id") }
            if (storeId !in stores) throw ApiError("Store not found")
            val riders = JsonArray()
            list("riders").filter { it.str("store_id") == storeId }.forEach { rider ->
                riders.add(JsonObject().apply { listOf("id", "name", "phone", "profile_photo_url").forEach { add(it, rider.get(it)) } })
            }
            Reply("Rider list", riders)
        },
        "orderassign" to { call ->
            val order = find("orders", call.required("order_id"), "Order")
            val rider = find("riders", call.required("rider_id"), "Rider")
            order.addProperty("rider_id", rider.str("id"))
            if (order.str("order_status") == "6") order.addProperty("order_status", "5")
            Reply("Rider assigned")
        },
        "manager-plucategorylist" to { call ->
            if (call.fields["page_no"].isNullOrBlank()) Reply("Category list", seed.getAsJsonArray("categories"), 1)
            else paged(list("categories"), call.page(), "Category list")
        },
        "manager-plumenuitem" to { call ->
            val category = find("categories", call.required("department_id"), "Category").str("id")
            val search = call.fields["search"].orEmpty().trim()
            val products = list("products").filter {
                it.str("department_id") == category && it.str("name").orEmpty().contains(search, ignoreCase = true)
            }
            paged(products, call.page(), "Menu items")
        },
        "manager-plumenuitem-status-update" to { call -> updateStatus(call, "products", "Product", "mobile_status") },
        "manager-plucategory-status-update" to { call -> updateStatus(call, "categories", "Category", "mobile_Status") },
    )

    companion object {
        private const val API_PATH = "/api/mobile/v1/"
        private const val PAGE_SIZE = 5

        /** Runs the stand-in on the port in args[0] (default 8080) until the process is stopped. */
        @JvmStatic
        fun main(args: Array<String>) {
            println(StoreApiServer(args.firstOrNull()?.toInt() ?: 8080).start())
        }
    }
}
