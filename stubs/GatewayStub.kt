// Stand-in for the ZalroDor gateway's servers, used by the tests and the example; not a real gateway.
package com.zalrodor.stub

import com.google.gson.*
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.*
import java.security.MessageDigest
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.*
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

class GatewayStub : Dispatcher() {
    private class Payment(val authority: String, val merchant: String, val amount: Long, val description: String,
                          val callback: String, val tracingKey: String) {
        val created = System.currentTimeMillis(); var provider: String? = null; var refId = ""; var date = ""
    }
    private class Session(val pay: Payment) { // a card payment on the mobile payment gateway
        val token = hex(); val id = UUID.randomUUID().toString(); val secret = hex()
        val created = System.currentTimeMillis(); var paid = false
    }
    private class User(val mobile: String, val name: String, val publicId: String, val purses: List<Int>)
    private class Purse(val id: Int, val name: String, var balance: Long)

    private val server = MockWebServer()
    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private val lock = Any() // guards all the state below
    private val merchants = HashMap<String, String>()
    private val payments = HashMap<String, Payment>()  // by authority
    private val sessions = HashMap<String, Session>()  // by token
    private val pins = HashMap<String, String>()       // "token|pan" -> dynamic PIN
    private val lastPin = HashMap<String, String>()    // pan -> last dynamic PIN
    private val users = HashMap<String, User>()        // by mobile
    private val purses = HashMap<Int, Purse>()
    private val smsCodes = HashMap<String, String>()   // mobile -> unused login code
    private val tokens = HashMap<String, String>()     // access token -> mobile
    private val sockets = HashMap<String, WebSocket>() // tracing key -> open socket
    private val pending = HashMap<String, String>()    // tracing key -> receipt not yet sent
    private var nextAuthority = 123456L
    private var nextRef = 100000001L
    private var nextPurse = 1
    private val stopped = AtomicBoolean()

    /** Paths (with query) of the requests received, in order. */
    val requests = CopyOnWriteArrayList<String>()

    fun start(): String {
        server.dispatcher = this
        server.start()
        return server.url("/").toString().trimEnd('/')
    }
    // MockWebServer also calls its dispatcher's shutdown() while stopping: hence the guard.
    override fun shutdown() {
        if (stopped.getAndSet(true)) return
        synchronized(lock) { sockets.values.forEach { it.close(1001, null) }; sockets.clear() }
        server.shutdown()
    }
    fun addMerchant(merchantId: String, name: String) = synchronized(lock) { merchants[merchantId] = name }
    fun addUser(mobile: String, name: String, purses: Map<String, Long>): List<Int> = synchronized(lock) {
        val ids = purses.map { (n, b) -> nextPurse++.also { this.purses[it] = Purse(it, n, b) } }
        users[mobile] = User(mobile, name, "zd%06d".format(users.size + 1), ids)
        ids
    }
    fun smsCode(mobile: String): String? = synchronized(lock) { smsCodes[mobile] }
    fun dynamicPin(pan: String): String? = synchronized(lock) { lastPin[pan] }
    fun isListening(tracingKey: String): Boolean = synchronized(lock) { tracingKey in sockets }
    fun isPaid(authority: String): Boolean = synchronized(lock) { payments[authority]?.provider != null }
    fun balance(purseId: Int): Long? = synchronized(lock) { purses[purseId]?.balance }

    override fun dispatch(request: RecordedRequest): MockResponse {
        requests.add(request.path.orEmpty())
        val body = request.body.readUtf8()
        return synchronized(lock) {
            try { route(request, body) } catch (e: JsonParseException) { bad() } catch (e: IllegalStateException) { bad() }
        }
    }

    private fun route(req: RecordedRequest, body: String): MockResponse {
        val path = req.requestUrl?.encodedPath.orEmpty()
        val dir = path.substringBeforeLast('/'); val last = path.substringAfterLast('/'); val id = last.removeSuffix(".json")
        val user = req.getHeader("Authorization")?.removePrefix("Bearer ")?.let { tokens[it] }?.let { users[it] }
        val b by lazy { JsonParser.parseString(body).asJsonObject }
        val get = req.method == "GET"
        return when ("${req.method} $path") {
            "POST /pg/rest/WebGate/PaymentRequest.json" -> paymentRequest(b)
            "POST /rest/v3/checkout/payByCard.json" -> payByCard(req, b)
            "POST /rest/v3/checkout/VerificationMpg.json" -> verify(b)
            "POST /rest/v3/checkout/payByMobile.json" -> payByMobile(b)
            "POST /rest/v3/checkout/payByPurse.json" -> payByPurse(user, b)
            "POST /mpg/api/gate/otp.json" -> otp(b)
            "POST /mpg/api/gate/pay.json" -> pay(b)
            "POST /rest/v3/oauth/initializeLogin.json" -> initializeLogin(b)
            "POST /rest/v3/oauth/issueAccessToken.json" -> issueAccessToken(b)
            "GET /rest/v3/app/basicInfo.json" -> basicInfo(user)
            "GET /mpg/page", "POST /mpg/page" -> html("<p>ZalroDor card payment</p>")
            else -> when {
                get && dir == "/rest/v3/checkout" && last.endsWith(".json") -> checkout(id)
                get && dir == "/mpg/api/gate/token" -> tokenInfo(id)
                get && dir == "/rest/v3/purse/balance" -> purseBalance(user, id)
                get && dir == "/emz" -> emzPage(last)
                req.method == "POST" && dir.substringBeforeLast('/') == "/emz" && last == "confirm" ->
                    emzConfirm(dir.substringAfterLast('/'))
                get && dir == "/socket" -> socket(req, last)
                else -> err(404, "NotFound", "No route for ${req.method} $path")
            }
        }
    }

    // 1. The merchant asks for a payment.
    private fun paymentRequest(b: JsonObject): MockResponse {
        val merchant = b.str("MerchantID")
        if (merchant == null || merchant !in merchants) return err(404, "InvalidMerchant", "Unknown merchant")
        val amount = b.long("Amount")
        if (amount == null || amount <= 0) return err(400, "InvalidAmount", "Amount must be positive")
        val callback = b.str("CallbackURL")
        if (callback.isNullOrBlank()) return err(400, "InvalidCallbackURL", "CallbackURL is required")
        val authority = "A" + (nextAuthority++).toString().padStart(35, '0')
        payments[authority] = Payment(authority, merchant, amount, b.str("Description").orEmpty(), callback,
            UUID.randomUUID().toString())
        return json(200, mapOf("Status" to 100, "Authority" to authority))
    }

    // 2. Checkout data.
    private fun checkout(authority: String): MockResponse {
        val p = open(authority) ?: return gone(authority)
        val cb = p.callback.toHttpUrlOrNull()
        return data(mapOf("authority" to p.authority, "type" to "normal", "description" to p.description,
            "amount" to p.amount,
            "paymentMethods" to METHODS.map { (prov, title) -> mapOf("provider" to prov, "title" to title,
                "description" to "Pay by $title", "icon" to "https://$CDN/sdk/assets/images/${prov.lowercase()}.png",
                "status" to "available") },
            // No scheme on the avatar: the SDK prefixes "https:".
            "merchant_info" to mapOf("name" to merchants[p.merchant], "avatar" to "//$CDN/avatars/${p.merchant}.png",
                "description" to "", "url" to (cb?.let { "${it.scheme}://${it.host}" } ?: "")),
            "tracing_key" to p.tracingKey, "remaining_time" to left(p.created, 900), "is_coupon_active" to false))
    }

    // 3. Card: a token for the mobile payment gateway, whose base_url travels Base64'd.
    private fun payByCard(req: RecordedRequest, b: JsonObject): MockResponse {
        val authority = b.str("authority") ?: return bad()
        if (req.getHeader("app-fingerprint")?.lowercase() != md5("$authority-app.example-${req.getHeader("app-package").orEmpty()}"))
            return err(403, "InvalidFingerprint", "App fingerprint does not match")
        val p = open(authority) ?: return gone(authority)
        if ((b.str("card_id") ?: "NEW") != "NEW") return err(404, "CardNotFound", "Unknown card")
        val s = Session(p).also { sessions[it.token] = it }
        val base64 = Base64.getEncoder().encodeToString(gson.toJson(mapOf("base_url" to url("/mpg/api/gate/"))).toByteArray())
        return data(mapOf("endpoint" to url("/mpg/page"), "params" to mapOf("otp" to url("/mpg/api/gate/otp.json"),
            "params" to base64, "token" to s.token)))
    }

    // 4. Mobile payment gateway. Amounts there are in Rial (Toman * 10).
    private fun tokenInfo(token: String): MockResponse {
        val s = sessions[token] ?: return err(404, "TokenNotFound", "Unknown token")
        val p = s.pay
        return data(mapOf("id" to s.id, "amount" to p.amount * 10, "remaining_time" to left(s.created, 600),
            "merchant" to mapOf("id" to 1, "name" to merchants[p.merchant], "logo" to "",
                "domain" to (p.callback.toHttpUrlOrNull()?.host ?: "")),
            "psp" to mapOf("name" to "Shaparak", "logo" to "https://$CDN/sdk/assets/images/shetab.png"),
            "description" to p.description, "secret" to s.secret))
    }

    private fun otp(b: JsonObject): MockResponse {
        val token = b.str("token"); val pan = b.str("pan")
        if (token !in sessions || pan == null || !luhn(pan)) return data(mapOf("status" to "0"))
        val pin = "%06d".format(rnd.nextInt(1_000_000))
        pins["$token|$pan"] = pin; lastPin[pan] = pin // what the SMS would carry
        return data(mapOf("status" to "1"))
    }

    private fun pay(b: JsonObject): MockResponse {
        // Refusals here are {"data":{"message","switch_code"}}, not the meta error form.
        fun no(msg: String, code: Int) = json(400, mapOf("data" to mapOf("message" to msg, "switch_code" to code)))
        val token = b.str("token"); val pan = b.str("pan").orEmpty(); val month = b.long("expire_month")
        val s = sessions[token] ?: return no("Unknown payment session", 14)
        if (s.paid || s.pay.provider != null) return no("Already paid", 94) // 94: duplicate transaction
        if (!luhn(pan) || b.str("cvv2")?.matches(Regex("\\d{3,4}")) != true) return no("Invalid card", 14)
        if (month == null || month !in 1..12 || b.str("expire_year")?.matches(Regex("\\d{1,4}")) != true)
            return no("Invalid expiry date", 54)
        if (pins["$token|$pan"].let { it == null || it != b.str("pin") }) return no("Wrong PIN", 55)
        pins.remove("$token|$pan") // a dynamic PIN is single-use
        s.paid = true; markPaid(s.pay, "Shetab")
        return data(mapOf("identifier" to s.id, "token" to s.token, "amount" to s.pay.amount * 10))
    }

    // 5. The SDK confirms a card payment, sending back the Rial amount.
    private fun verify(b: JsonObject): MockResponse {
        val s = sessions[b.str("token")]
        if (s == null || !s.paid || s.id != b.str("session_id") || b.str("status") != "OK")
            return err(400, "PaymentNotVerified", "No such paid card payment")
        if (b.long("amount") != s.pay.amount * 10) return err(400, "AmountMismatch", "Amount does not match")
        return data(receipt(s.pay))
    }

    // 6. Mobile operator.
    private fun payByMobile(b: JsonObject): MockResponse {
        val authority = b.str("authority") ?: return bad()
        if (b.str("provider") != "Emz") return err(400, "InvalidProvider", "Unsupported provider")
        open(authority) ?: return gone(authority)
        return data(mapOf("endpoint" to url("/emz/$authority")))
    }

    private fun emzPage(authority: String): MockResponse {
        val p = open(authority) ?: return gone(authority)
        return html("<p>${esc(p.description)}: ${p.amount} Toman to ${esc(merchants[p.merchant].orEmpty())}</p>" +
            "<form method=\"post\" action=\"/emz/$authority/confirm\"><button>Confirm</button></form>")
    }

    private fun emzConfirm(authority: String): MockResponse {
        val p = open(authority) ?: return gone(authority)
        markPaid(p, "Emz")
        return html("<p>Payment ${p.authority} is paid. Reference ${p.refId}.</p>")
    }

    // 7, 8. Purse.
    private fun purseOf(user: User, id: Long?) = id?.toInt()?.takeIf { it in user.purses }?.let { purses[it] }

    private fun payByPurse(user: User?, b: JsonObject): MockResponse {
        user ?: return denied()
        val authority = b.str("authority") ?: return bad()
        val purse = purseOf(user, b.long("purse")) ?: return err(404, "PurseNotFound", "No such purse")
        val p = open(authority) ?: return gone(authority)
        if (purse.balance < p.amount) return err(400, "PurseInsufficientBalance", "Balance too low")
        purse.balance -= p.amount
        markPaid(p, "Purse")
        return data(mapOf("transaction_id" to p.refId))
    }

    private fun purseBalance(user: User?, id: String): MockResponse {
        user ?: return denied()
        val purse = purseOf(user, id.toLongOrNull()) ?: return err(404, "PurseNotFound", "No such purse")
        return data(mapOf("balance" to purse.balance))
    }

    // 9, 10, 11. Login and account.
    private fun initializeLogin(b: JsonObject): MockResponse {
        val username = b.str("username")
        if (username !in users) return err(404, "OauthInvalidUsername", "Unknown username")
        smsCodes[username!!] = "%05d".format(rnd.nextInt(100_000))
        return data(mapOf("username" to username, "channel" to "sms"))
    }

    private fun issueAccessToken(b: JsonObject): MockResponse {
        val username = b.str("username").orEmpty()
        if (smsCodes[username].let { it == null || it != b.str("otp") }) return err(401, "OauthInvalidOtp", "Wrong code")
        smsCodes.remove(username) // a code is used once
        val token = hex() + hex()
        tokens[token] = username
        return data(mapOf("access_token" to token, "token_type" to "Bearer", "expires_in" to 3600))
    }

    private fun basicInfo(user: User?): MockResponse {
        user ?: return denied()
        return data(mapOf("username" to user.mobile, "name" to user.name, "mobile" to user.mobile,
            "avatar" to "https://$CDN/avatars/users/${user.publicId}.png", "public_id" to user.publicId,
            "purses" to user.purses.map { purses.getValue(it) }
                .map { mapOf("purse" to it.id, "name" to it.name, "balance" to it.balance) },
            "cards" to emptyList<Any>()))
    }

    // 12. Payment-result socket, per tracing key.
    private fun socket(req: RecordedRequest, key: String): MockResponse {
        if (!req.getHeader("Upgrade").equals("websocket", true)) return bad()
        if (payments.values.none { it.tracingKey == key }) return err(404, "NotFound", "Unknown tracing key")
        return MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                synchronized(lock) {
                    sockets[key] = webSocket
                    pending.remove(key)?.let { send(key, it) } // paid before the socket opened
                }
            }
            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                forget(webSocket); webSocket.close(1000, null)
            }
            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = forget(webSocket)
            private fun forget(ws: WebSocket) {
                synchronized(lock) { if (sockets[key] === ws) sockets.remove(key) }
            }
        })
    }

    private fun send(key: String, msg: String) {
        if (sockets[key]?.send(msg) != true) pending[key] = msg
    }

    private fun markPaid(p: Payment, provider: String) {
        p.provider = provider; p.refId = (nextRef++).toString()
        p.date = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(Date())
        // The SDK learns of card payments through VerificationMpg, of the others through the socket.
        if (provider != "Shetab") send(p.tracingKey, gson.toJson(receipt(p)))
    }

    private fun receipt(p: Payment) = mapOf("amount" to p.amount, "status" to "OK", "provider" to p.provider,
        "description" to p.description, "date" to p.date,
        "redirect_url" to p.callback + (if ('?' in p.callback) "&" else "?") + "Authority=${p.authority}&Status=OK",
        "ref_id" to p.refId, "message" to "paid")

    /** The unpaid payment, or null; then [gone] tells 410 (paid) from 404 (unknown). */
    private fun open(authority: String) = payments[authority]?.takeIf { it.provider == null }
    private fun gone(authority: String) = if (authority in payments) err(410, "AuthorityPaid", "Already paid")
        else err(404, "TransactionInvalidSession", "Unknown payment session")
    private fun denied() = err(401, "OauthAccessDenied", "Invalid access token")
    private fun bad() = err(400, "BadRequest", "Malformed request")

    private fun JsonObject.str(k: String): String? = get(k)?.takeIf { it.isJsonPrimitive }?.asString
    private fun JsonObject.long(k: String): Long? =
        str(k)?.toBigDecimalOrNull()?.let { runCatching { it.longValueExact() }.getOrNull() }

    private fun url(path: String) = server.url(path).toString()
    private fun json(code: Int, body: Any) = MockResponse().setResponseCode(code)
        .setHeader("Content-Type", "application/json; charset=utf-8").setBody(gson.toJson(body))
    private fun data(payload: Any) = json(200, mapOf("data" to payload))
    private fun err(code: Int, type: String, message: String) =
        json(code, mapOf("meta" to mapOf("code" to code, "error_type" to type, "error_message" to message)))
    private fun html(inner: String) = MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
        .setBody("<!doctype html><html><head><title>ZalroDor</title></head><body>$inner</body></html>")
    private fun esc(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
    private fun left(since: Long, total: Long) = (total - (System.currentTimeMillis() - since) / 1000).coerceAtLeast(0)

    private companion object {
        const val CDN = "cdn.zalrodor.com"
        val METHODS = listOf("Shetab" to "bank card", "Emz" to "mobile operator", "Purse" to "ZalroDor purse")
        val rnd = SecureRandom()
        fun hex() = UUID.randomUUID().toString().replace("-", "")
        fun md5(s: String) = MessageDigest.getInstance("MD5").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }
        /** 16 digits with a valid Luhn checksum. */
        fun luhn(pan: String) = pan.matches(Regex("\\d{16}")) && pan.reversed()
            .mapIndexed { i, c -> (c - '0') * (1 + i % 2) }.sumOf { if (it > 9) it - 9 else it } % 10 == 0
    }
}
