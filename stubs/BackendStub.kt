// STAND-IN, not the product's backend: a small working replacement of the WordPress REST backend
// (namespace callcard/v1) that the app reaches through ApiService, for tests and local runs on
// 127.0.0.1. Accounts and the app-version info come from stubs/accounts.json. The subscription is a
// purchase check: every account starts unpaid, and only a test's own call of setPaid makes one paid.
package stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.SecureRandom
import java.util.concurrent.CopyOnWriteArrayList

class BackendStub(dataFile: File) {

    class Account(
        val username: String,
        val password: String,
        val businessName: String,
        val subscriptionEnd: String,
        val cardUrl: String,
        val sendToNonContactsOnly: Boolean,
        val templates: MutableList<JsonObject>,
    ) {
        var paid = false
            internal set
        var token: String? = null
        val replacedTokens = mutableSetOf<String>()
        val events: MutableList<Pair<String, String>> = CopyOnWriteArrayList()
    }

    private val gson = Gson()
    private val random = SecureRandom()
    private val data = JsonParser.parseString(dataFile.readText()).asJsonObject
    val accounts: Map<String, Account> = data.getAsJsonArray("accounts").associate {
        val a = it.asJsonObject
        a["username"].asString to Account(
            a["username"].asString, a["password"].asString, a["business_name"].asString,
            a["subscription_end"].asString, a["card_url"].asString,
            a["send_to_non_contacts_only"].asBoolean,
            a.getAsJsonArray("templates").map { t -> t.asJsonObject }.toMutableList(),
        )
    }
    /** What GET app-version answers. */
    var appVersion: JsonObject = data.getAsJsonObject("app_version")
    private var server: HttpServer? = null

    /** The purchase check: nothing over HTTP changes this. */
    @Synchronized
    fun setPaid(username: String, paid: Boolean) {
        accounts.getValue(username).paid = paid
    }

    /** Starts on 127.0.0.1 (port 0: any free one) and returns the base URL the app takes. */
    fun start(port: Int = 0): String {
        val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        s.createContext(BASE_PATH) { ex -> ex.use { handle(it) } }
        s.start()
        server = s
        return "http://127.0.0.1:${s.address.port}$BASE_PATH"
    }

    fun stop() {
        server?.stop(0)
    }

    @Synchronized
    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path.removePrefix(BASE_PATH)
        val method = ex.requestMethod
        if (method == "POST" && path == "login") return login(ex)
        if (method == "GET" && path == "app-version") return reply(ex, 200, appVersion)
        val account = authorize(ex) ?: return
        // Any route or method not matched here gets a 404 whose JSON holds only a code field;
        // WordPress core's rest_no_route error also carries a message and a data object that
        // repeats the status.
        when {
            method == "GET" && path == "config" -> reply(ex, 200, mapOf(
                "card_url" to account.cardUrl,
                "send_to_non_contacts_only" to account.sendToNonContactsOnly,
                "templates" to account.templates,
            ))
            method == "GET" && path == "subscription-status" -> reply(ex, 200, mapOf(
                "active" to account.paid,
                "status" to if (account.paid) "active" else "inactive",
                "subscription_end" to account.subscriptionEnd,
            ))
            method == "POST" && path == "log" -> {
                val body = body(ex)
                account.events += body["event"].asString to body["detail"].asString
                reply(ex, 200, mapOf("logged" to true))
            }
            method == "PUT" && path.startsWith("templates/") -> updateTemplate(ex, account, path.split('/'))
            else -> reply(ex, 404, mapOf("code" to "rest_no_route"))
        }
    }

    private fun login(ex: HttpExchange) {
        val body = body(ex)
        val account = accounts[body["username"]?.asString]
        if (account == null || account.password != body["password"]?.asString) {
            return reply(ex, 401, mapOf("code" to "invalid_credentials"))
        }
        if (!account.paid) return reply(ex, 403, mapOf("code" to "subscription_inactive"))
        // A new login replaces the account's earlier session.
        account.token?.let { account.replacedTokens += it }
        val token = ByteArray(24).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }
        account.token = token
        reply(ex, 200, mapOf(
            "token" to token,
            "business_name" to account.businessName,
            "subscription_end" to account.subscriptionEnd,
        ))
    }

    /** The account of the request's bearer token, or null once a 401 has been sent. */
    private fun authorize(ex: HttpExchange): Account? {
        val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
        val account = accounts.values.firstOrNull { !token.isNullOrEmpty() && it.token == token }
        if (account != null) return account
        val code = when {
            token.isNullOrEmpty() -> "no_token"
            accounts.values.any { token in it.replacedTokens } -> "session_replaced"
            else -> "invalid_token"
        }
        reply(ex, 401, mapOf("code" to code))
        return null
    }

    private fun updateTemplate(ex: HttpExchange, account: Account, parts: List<String>) {
        val trigger = parts.getOrNull(1)
        val channel = parts.getOrNull(2)
        val text = body(ex)["message_text"]?.asString
        if (trigger !in TRIGGERS || channel !in CHANNELS || text == null) {
            return reply(ex, 400, mapOf("code" to "invalid_template"))
        }
        if (text.length > MAX_MESSAGE_LENGTH) return reply(ex, 400, mapOf("code" to "message_too_long"))
        val existing = account.templates.firstOrNull {
            it["trigger_type"].asString == trigger && it["channel"].asString == channel
        }
        val template = existing ?: JsonObject().also {
            it.addProperty("trigger_type", trigger)
            it.addProperty("channel", channel)
            account.templates += it
        }
        template.addProperty("message_text", text)
        template.addProperty("active", true)
        reply(ex, 200, mapOf("updated" to true))
    }

    private fun body(ex: HttpExchange): JsonObject =
        runCatching { JsonParser.parseString(ex.requestBody.reader().readText()).asJsonObject }
            .getOrDefault(JsonObject())

    private fun reply(ex: HttpExchange, status: Int, body: Any) {
        val bytes = gson.toJson(body).toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    companion object {
        const val BASE_PATH = "/wp-json/callcard/v1/"
        private val TRIGGERS = setOf("incoming", "outgoing", "missed", "during_call", "end_call")
        private val CHANNELS = setOf("whatsapp", "sms")
        private const val MAX_MESSAGE_LENGTH = 1000

        /** Local run: BackendStub [port] [data file]. Every account is unpaid here. */
        @JvmStatic
        fun main(args: Array<String>) {
            val stub = BackendStub(File(args.getOrElse(1) { "stubs/accounts.json" }))
            println("backend stand-in at " + stub.start(args.getOrNull(0)?.toInt() ?: 8080))
        }
    }
}
