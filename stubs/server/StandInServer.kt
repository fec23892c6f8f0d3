// Stand-in for the app's own back end, which can't be had: a small in-memory HTTP server on
// 127.0.0.1 that answers the paths of network/NetWorkUtils.kt the way the app's callers read them.
// SMS, one-key login, WeChat/QQ sign-in, shares and billing are stand-ins: SMS codes are printed
// on the console; billing answers unpaid, and only a test's own call on this object marks an
// order paid, makes a user a member or adds a promo/activation code.
package com.braratia.server

import com.braratia.passwordmanager.utils.AESCBCUtil
import com.braratia.passwordmanager.utils.MD5Utils
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Base64
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream

/**
 * Answers every request through handle on a four-thread daemon pool bound to loopback: fixed HTML
 * pages and drawn PNGs directly, /share/ pages from sharePage, and all other paths as JSON with
 * code, msg and data from api. The user, token, entry, share and order collections are only
 * touched under synchronized(this). Routes that need a login find the user by the token header,
 * and encrypted payloads under data and encrypted answers are keyed by the MD5 of that user's
 * tp_key. An unknown path gives HTTP 404, a Refusal gives HTTP 200 with its own code, and other
 * exceptions are printed and tried as HTTP 500.
 */
class StandInServer private constructor(private val http: HttpServer, private val executor: ExecutorService) {
    val port: Int get() = http.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port"

    /** The server's clock in ms; a test may replace it to see a share run out. */
    @Volatile var clock: () -> Long = System::currentTimeMillis
    /** The newest app version that /front/version knows of. */
    @Volatile var latestVersion = "1.0"

    class Feedback(val uid: Int, val content: String, val contact: String, val photos: List<ByteArray>)

    private class User(val id: Int, val phone: String, var name: String, val tpKey: String, val regTime: Long) {
        var vipLevel = 0
        var vipUntil: Long? = null // null while vipLevel != 0: a life member
    }
    private class Entry(val passNo: String, val uid: Int, val typeId: Int, val fields: JsonObject, var updateTime: Long)
    private class Share(val shareNo: String, val uid: Int, val passNos: List<String>, val viewPwd: String,
                        val expiresAt: Long?, val moveSave: Boolean)
    private class Order(val orderNo: String, val uid: Int, val level: Int, val amount: Double, var paid: Boolean = false)
    private class Plan(val level: Int, val name: String, val price: Int, val days: Long?)
    private class Answer(val code: Int, val msg: String, val data: Any? = null)
    private class Refusal(val code: Int, msg: String) : Exception(msg)
    private class Part(val name: String, val filename: String?, val bytes: ByteArray)

    private val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()
    private val random = SecureRandom()
    private val users = mutableListOf<User>()
    private val tokens = mutableMapOf<String, User>()
    private val smsValid = mutableMapOf<String, String>()
    private val smsSent = mutableMapOf<String, String>()
    private val openids = mutableMapOf<String, User>() // "type_id:openid"
    private val entries = mutableListOf<Entry>()
    private val shares = mutableMapOf<String, Share>()
    private val orders = mutableMapOf<String, Order>()
    private val discountCodes = mutableMapOf<String, Int>()
    private val activationCodes = mutableMapOf<String, Int>() // code to level, removed once used
    private val feedbackList = mutableListOf<Feedback>()
    private var seq = 10000
    private val bootPng by lazy { png(180, 320) { x, y -> (0x20 + y * 0x60 / 320 shl 16) or (0x88 shl 8) or (0xEE - x * 0x40 / 180) } }
    private val sharePng by lazy { png(120, 120) { x, y -> if ((x / 20 + y / 20) % 2 == 0) 0x1B88EE else 0xFFFFFF } }

    // ---------------------------------------------------------------- test API
    // Plain calls for tests (no HTTP endpoint does any of this): read the SMS code the console
    // shows, mark an order paid (its user becomes a member of the order's level), make a user a
    // member (level 1 life, 2 monthly contract, 3 year, 4 month, 5 trial), add codes for
    // use_promo_code / init_pay / orders, list a user's order numbers, read the feedback kept.
    fun stop() { http.stop(0); executor.shutdownNow() }
    fun lastSmsCode(phone: String): String? = synchronized(this) { smsSent[phone] }
    fun markOrderPaid(orderNo: String): Boolean = synchronized(this) {
        val order = orders[orderNo] ?: return false
        if (!order.paid) { order.paid = true; grant(users.first { it.id == order.uid }, order.level) }
        true
    }
    fun makeMember(phone: String, level: Int = 1) = synchronized(this) { grant(userFor(phone, ""), level) }
    fun addDiscountCode(code: String, discount: Int) = synchronized(this) { discountCodes[code] = discount }
    fun addActivationCode(code: String, level: Int = 1) = synchronized(this) { activationCodes[code] = level }
    fun orderNos(phone: String): List<String> = synchronized(this) {
        orders.values.filter { o -> users.any { it.id == o.uid && it.phone == phone } }.map { it.orderNo }
    }
    val feedback: List<Feedback> get() = synchronized(this) { feedbackList.toList() }

    companion object {
        private val PLANS = listOf(Plan(4, "包月", 18, 30), Plan(1, "终身", 198, null), Plan(3, "包年", 98, 365),
            Plan(2, "连续包月", 12, 30), Plan(5, "试用", 0, 7)) // the first four are vip_price in the order the app reads
        private val PWD_KEYS = listOf("app_name", "app_user", "app_pwd", "app_url", "pass_field")
        private val BANK_KEYS = listOf("card_no", "app_name", "app_pwd", "phone_no", "safe_code", "card_expire_time", "opening_bank", "pass_field")
        private val CHARSETS = mapOf("lower" to "abcdefghijklmnopqrstuvwxyz", "upper" to "ABCDEFGHIJKLMNOPQRSTUVWXYZ",
            "number" to "0123456789", "special" to "!@#$%^&*()-_=+[]{};:,.?/~")
        private const val APP_NAME = "密码管理"
        private const val DAY = 24 * 3600_000L

        fun start(port: Int = 0): StandInServer {
            val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
            val executor = Executors.newFixedThreadPool(4) { r -> Thread(r, "stand-in-server").apply { isDaemon = true } }
            val server = StandInServer(http, executor)
            http.createContext("/") { server.handle(it) }
            http.executor = executor
            http.start()
            return server
        }

        @JvmStatic
        fun main(args: Array<String>) {
            val server = start(args.firstOrNull()?.toInt() ?: 8080)
            println("Stand-in back end at ${server.baseUrl} (set NetWorkUtils.Rx_IP to it)")
            Thread.currentThread().join()
        }
    }

    // ---------------------------------------------------------------- HTTP
    private fun handle(ex: HttpExchange) {
        try {
            val path = ex.requestURI.path
            when (path) {
                "/agreement/service" -> html(ex, 200, "服务协议",
                    "<p>${APP_NAME}为你保存账号、密码和银行卡信息。数据以加密方式传输，仅你本人登录后可见。</p>" +
                    "<p>请妥善保管你的手机号和验证码。</p>")
                "/agreement/privacy" -> html(ex, 200, "隐私政策",
                    "<p>我们只收集登录所需的手机号和设备信息，以及你主动保存的条目和反馈。</p><p>我们不会向第三方出售你的数据。</p>")
                "/vip/mobile" -> html(ex, 200, "开通会员",
                    PLANS.take(4).joinToString("", "<ul>", "</ul>") { "<li>${it.name}VIP ¥${it.price}</li>" } +
                    "<p>会员可设置限时分享、允许转存，并使用自动填充。</p>")
                "/download" -> html(ex, 200, "下载$APP_NAME", "<p>最新版本 ${esc(latestVersion)}</p>")
                "/static/boot.png" -> send(ex, 200, "image/png", bootPng)
                "/api/static/img/share/pic3.jpg" -> send(ex, 200, "image/png", sharePng)
                else -> if (path.startsWith("/share/")) sharePage(ex, path.removePrefix("/share/")) else {
                    val req = Req(path, ex.requestHeaders.getFirst("Content-Type").orEmpty(), ex.requestBody.readBytes())
                    val answer = synchronized(this) { api(req, ex.requestHeaders.getFirst("token")?.let { tokens[it] }) }
                    val json = gson.toJson(mapOf("code" to (answer?.code ?: 404), "msg" to (answer?.msg ?: "no such path"),
                        "data" to answer?.data))
                    send(ex, if (answer == null) 404 else 200, "application/json; charset=utf-8", json.toByteArray())
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            runCatching { send(ex, 500, "text/plain; charset=utf-8", e.toString().toByteArray()) }
        } finally {
            ex.close()
        }
    }

    private fun send(ex: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    private fun html(ex: HttpExchange, status: Int, title: String, body: String) = send(ex, status, "text/html; charset=utf-8",
        "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>$title</title></head><body><h1>$title</h1>$body</body></html>".toByteArray())

    private fun esc(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

    /** The page the share url opens: the shared entries' names, once the extraction code matches. */
    private fun sharePage(ex: HttpExchange, shareNo: String) {
        val code = ex.requestURI.rawQuery.orEmpty().split('&').map { it.split('=', limit = 2) }
            .firstOrNull { it[0] == "code" }?.getOrNull(1)?.let { URLDecoder.decode(it, "UTF-8") }.orEmpty()
        val form = "<form><input name=\"code\" placeholder=\"提取码\"><button>查看</button></form>"
        synchronized(this) {
            val share = shares[shareNo]
            when {
                share == null -> html(ex, 404, "分享不存在", "<p>链接无效。</p>")
                share.expiresAt != null && share.expiresAt <= clock() -> html(ex, 410, "分享已过期", "<p>该分享已失效。</p>")
                code.isEmpty() -> html(ex, 403, "请输入提取码", form)
                code != share.viewPwd -> html(ex, 403, "提取码错误", form)
                else -> html(ex, 200, "分享的密码", share.passNos.mapNotNull { no -> entries.find { it.passNo == no } }
                    .joinToString("", "<ul>", "</ul>") { "<li>${esc(it.fields.str("app_name"))}</li>" } +
                        if (share.moveSave) "<p>分享者允许转存。</p>" else "")
            }
        }
    }

    private class Req(val path: String, val contentType: String, val bytes: ByteArray) {
        val body: JsonObject = if (contentType.startsWith("multipart/")) JsonObject() else
            runCatching { JsonParser.parseString(String(bytes, Charsets.UTF_8)) }.getOrNull()
                ?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
    }

    /** The JSON answer for [req], null for a path the app doesn't have. */
    private fun api(req: Req, user: User?): Answer? = try {
        val body = req.body
        when (req.path) {
            "/front/v1/login/phone_sms" -> {
                if (body.str("phone").isBlank()) throw Refusal(400, "请输入手机号")
                newSmsCode(body.str("phone"))
                Answer(200, "验证码已发送")
            }
            "/front/v1/login/reg_login" -> {
                checkSms(body.str("phone"), body.str("sms_code"))
                Answer(200, "登录成功", login(userFor(body.str("phone"), "")))
            }
            "/front/v3/login/phone_login" -> {
                // the one-key login token is the device's phone number in this stand-in
                if (body.str("token").isBlank()) throw Refusal(400, "一键登录失败，请使用验证码登录")
                Answer(200, "登录成功", login(userFor(body.str("token"), "")))
            }
            "/front/v3/login/client_openid_url" -> {
                if (body.str("openid").isBlank()) throw Refusal(400, "授权失败")
                val bound = openids["${body.str("type_id")}:${body.str("openid")}"]
                if (bound == null) Answer(402, "请绑定手机号") else Answer(200, "登录成功", gson.toJson(login(bound)))
            }
            "/front/v3/login/client_bind_phone" -> {
                if (body.str("openid").isBlank()) throw Refusal(400, "授权失败")
                checkSms(body.str("phone"), body.str("sms_code"))
                val u = userFor(body.str("phone"), body.str("nickname"))
                openids["${body.str("type_id")}:${body.str("openid")}"] = u
                Answer(201, "绑定成功", login(u))
            }
            "/front/v1/login/is_login" -> Answer(200, "ok", mapOf("is_login" to (user != null)))
            "/front/v2/login/boot" -> Answer(200, "ok", mapOf("boot_img_url" to "$baseUrl/static/boot.png"))
            "/front/v2/agreement/init" -> Answer(200, "ok", mapOf("agreement" to
                "<p>欢迎使用$APP_NAME。请阅读<a href=\"$baseUrl/agreement/service\">《服务协议》</a>和" +
                "<a href=\"$baseUrl/agreement/privacy\">《隐私政策》</a>，同意后开始使用。</p>"))
            "/front/version" -> Answer(200, "ok", mapOf("status" to newer(latestVersion, body.str("version")),
                "down_url" to "$baseUrl/download", "auto" to false))
            else -> {
                // pwd_edit/{pass_no} and pwd_delete/{pass_no} are found by their prefix
                val route = routes[req.path] ?: routes[req.path.substringBeforeLast('/') + "/"]
                when {
                    route == null -> null
                    user == null -> Answer(401, "请先登录")
                    else -> route(req, user)
                }
            }
        }
    } catch (r: Refusal) {
        Answer(r.code, r.message!!)
    }

    /** The paths that need a logged-in user (header token). */
    private val routes = mapOf<String, (Req, User) -> Answer>(
        "/front/v1/crypt_key" to { _, u -> Answer(200, "ok", mapOf("tp_key" to u.tpKey)) },
        "/front/v2/index/index" to { r, u ->
            val s = secret(u, r.body)
            Answer(200, "ok", enc(u, index(u, s.str("keyword"), s.int("type_id"))))
        },
        "/front/v1/main/pwd_auto" to { r, u ->
            val s = secret(u, r.body)
            Answer(200, "ok", enc(u, mapOf("new_pwd" to newPassword(s.int("pwd_length") ?: 0, s.strings("pwd_type")))))
        },
        "/front/v2/main/pwd_save" to { r, u -> save(u, secret(u, r.body)); Answer(201, "保存成功") },
        "/front/v2/main/pwd_update" to { r, u -> update(u, secret(u, r.body)); Answer(201, "更新成功") },
        "/front/v2/main/pwd_edit/" to { r, u -> Answer(200, "ok", enc(u, detail(entry(u, r.path.substringAfterLast('/'))))) },
        "/front/v1/main/pwd_delete/" to { r, u -> entries.remove(entry(u, r.path.substringAfterLast('/'))); Answer(204, "删除成功") },
        "/front/v2/index/batch_del" to { r, u ->
            val nos = secret(u, r.body).strings("pass_no_array")
            entries.removeAll { it.uid == u.id && it.passNo in nos }
            Answer(204, "删除成功")
        },
        "/front/v2/share/set" to { r, u ->
            val s = secret(u, r.body)
            Answer(201, "分享成功", enc(u, mapOf("url" to shareUrl(newShare(u, listOf(s.str("pass_no")), s)))))
        },
        "/front/v2/share/batch_share_set" to { r, u ->
            val s = secret(u, r.body)
            val share = newShare(u, s.strings("pass_no_array"), s)
            Answer(201, "分享成功", enc(u, mapOf("share_no" to share.shareNo, "url" to shareUrl(share), "view_code" to share.viewPwd)))
        },
        "/front/v2/share/batch_share_data" to { r, u ->
            val s = secret(u, r.body)
            val share = shares[s.str("share_no")]?.takeIf { it.uid == u.id } ?: throw Refusal(404, "分享不存在")
            Answer(200, "ok", enc(u, shareContent(u, s.int("type_id") ?: 2, share)))
        },
        "/front/v1/share/share_data" to { r, u ->
            val s = secret(u, r.body)
            val passNo = s.str("pass_no")
            val share = if (passNo.isEmpty()) null else shares.values.lastOrNull { it.uid == u.id && passNo in it.passNos }
                ?: throw Refusal(404, "请先创建分享链接")
            Answer(200, "ok", enc(u, shareContent(u, s.int("type_id") ?: 1, share)))
        },
        "/front/v2/main/profile" to { _, u ->
            val member = isMember(u)
            Answer(200, "ok", enc(u, mapOf("expire_time" to if (!member) "" else u.vipUntil?.let { day(it) } ?: "永久",
                "grade_name" to if (member) plan(u.vipLevel).name + "VIP" else "普通用户",
                "name" to u.name, "reg_time" to time(u.regTime), "uid" to u.id)))
        },
        "/front/v1/main/profile_update" to { r, u ->
            u.name = secret(u, r.body).str("name").trim().ifEmpty { throw Refusal(400, "昵称不能为空") }
            Answer(201, "修改成功")
        },
        "/front/v1/main/feedback_add" to { r, u ->
            val parts = form(r.contentType, r.bytes)
            fun text(name: String) = parts.firstOrNull { it.name == name && it.filename == null }?.let { String(it.bytes, Charsets.UTF_8) }.orEmpty()
            val photos = parts.filter { it.name == "photos" && it.filename != null }.map { it.bytes }
            feedbackList += Feedback(u.id, text("content"), text("contact"), photos)
            Answer(201, "提交成功")
        },
        "/front/v2/pay/init_pay" to { r, u ->
            val member = isMember(u)
            Answer(200, "ok", enc(u, mapOf("nickname" to u.name, "phone" to u.phone,
                "top_app_tag" to
                    if (!member) "开通会员，畅享全部功能" else u.vipUntil?.let { "会员有效期至${day(it)}" } ?: "终身会员",
                "user_vip_level" to if (member) u.vipLevel else 0,
                "vip_price" to PLANS.take(4).map { mapOf("level_id" to it.level, "level_name" to it.name, "price" to it.price.toString()) },
                // the one-price screen (VipActivity) reads "price": the life plan, less an optional code_no
                "price" to plan(1).price - discount(secret(u, r.body).str("code_no")))))
        },
        "/front/v2/pay/pay_save_app" to { r, u ->
            val o = newOrder(u, secret(u, r.body))
            val pre = sortedMapOf("appid" to "wx0000000000000000", "noncestr" to hex(16), "package" to "Sign=WXPay",
                "partnerid" to "1900000000", "prepayid" to "wx" + hex(14), "timestamp" to (clock() / 1000).toString())
            val sign = MD5Utils.MD5Encoder(pre.entries.joinToString("&") { "${it.key}=${it.value}" } + "&key=stand-in").uppercase()
            Answer(201, "下单成功", enc(u, mapOf("wx_pay_pre" to pre + mapOf("order_no" to o.orderNo, "sign" to sign))))
        },
        "/front/v2/pay/ali_pay_save_app" to { r, u ->
            val o = newOrder(u, secret(u, r.body))
            val biz = gson.toJson(mapOf("out_trade_no" to o.orderNo, "total_amount" to "%.2f".format(o.amount),
                "subject" to plan(o.level).name + "VIP", "product_code" to "QUICK_MSECURITY_PAY"))
            val unsigned = "app_id=2021000000000000&biz_content=${url(biz)}&charset=utf-8&method=alipay.trade.app.pay" +
                "&sign_type=RSA2&timestamp=${url(time(clock()))}&version=1.0"
            val sign = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(unsigned.toByteArray()))
            Answer(201, "下单成功", enc(u, mapOf("ali_pay_pre" to "$unsigned&sign=${url(sign)}")))
        },
        "/front/v2/sign_pay/pay_save_app" to { _, u ->
            // the monthly contract: its id is the order number a test may mark paid
            val o = Order(orderNo(), u.id, 2, plan(2).price.toDouble()).also { orders[it.orderNo] = it }
            Answer(201, "下单成功", enc(u, mapOf("pre_entrustweb_id" to o.orderNo)))
        },
        "/front/v1/pay/pay_result" to { r, u ->
            val o = orders[secret(u, r.body).str("order_no")]?.takeIf { it.uid == u.id } ?: throw Refusal(404, "订单不存在")
            Answer(200, "ok", enc(u, mapOf("pay_status" to if (o.paid) 2 else 1)))
        },
        "/front/v2/pay/use_promo_code" to { r, u ->
            val code = secret(u, r.body).str("code_no")
            val discount = discountCodes[code]
            val level = if (discount == null) activationCodes.remove(code) else null
            when {
                discount != null -> Answer(200, "ok",
                    enc(u, mapOf("use_type_id" to 1, "status" to 2, "discount_price" to "%.2f".format(discount.toDouble()))))
                level != null -> {
                    grant(u, level)
                    Answer(200, "激活成功", enc(u, mapOf("use_type_id" to 2, "status" to 2, "discount_price" to "0")))
                }
                else -> throw Refusal(400, "兑换码不存在，请核对后重新输入")
            }
        },
    )

    // ---------------------------------------------------------------- users, keys, SMS
    private fun userFor(phone: String, nickname: String): User = users.find { it.phone == phone }
        ?: User(users.size + 1, phone, nickname.ifBlank { "用户" + phone.takeLast(4) }, hex(16), clock()).also { users += it }

    private fun login(u: User): Map<String, Any> = mapOf("is_lock" to false, "token" to hex(16).also { tokens[it] = u })

    private fun newSmsCode(phone: String) {
        val code = "%06d".format(random.nextInt(1_000_000))
        smsValid[phone] = code
        smsSent[phone] = code
        println("[stand-in SMS] code for $phone: $code")
    }

    private fun checkSms(phone: String, code: String) {
        if (phone.isBlank()) throw Refusal(400, "请输入手机号")
        if (code.isEmpty() || smsValid[phone] != code) {
            newSmsCode(phone)
            throw Refusal(400, "验证码错误，已重新发送，请查收")
        }
        smsValid.remove(phone)
    }

    private fun plan(level: Int) = PLANS.first { it.level == level }

    private fun isMember(u: User) = u.vipLevel != 0 && (u.vipUntil ?: Long.MAX_VALUE) > clock()

    private fun grant(u: User, level: Int) {
        if (isMember(u) && u.vipUntil == null) return // a life member stays one
        val days = plan(level).days
        u.vipUntil = days?.let { maxOf(clock(), if (isMember(u)) u.vipUntil!! else 0L) + it * DAY }
        u.vipLevel = level
    }

    private fun secret(u: User, body: JsonObject): JsonObject {
        val data = body.get("data")?.takeIf { it.isJsonPrimitive }?.asString ?: return JsonObject()
        val key = MD5Utils.MD5Encoder(u.tpKey)
        return try {
            JsonParser.parseString(AESCBCUtil.decrypt(data, key, key)).asJsonObject
        } catch (e: Exception) {
            throw Refusal(400, "数据解密失败")
        }
    }

    private fun enc(u: User, data: Any): String = MD5Utils.MD5Encoder(u.tpKey).let { AESCBCUtil.encrypt(gson.toJson(data), it, it) }

    // ---------------------------------------------------------------- entries
    private fun entry(u: User, passNo: String) = entries.find { it.uid == u.id && it.passNo == passNo } ?: throw Refusal(404, "密码不存在")

    private fun keys(typeId: Int) = if (typeId == 2) BANK_KEYS else PWD_KEYS

    private fun save(u: User, s: JsonObject) {
        val typeId = s.int("type_id") ?: 0
        if (typeId != 1 && typeId != 2) throw Refusal(400, "类型错误")
        val fields = JsonObject().apply { keys(typeId).forEach { k -> s.get(k)?.let { add(k, it) } } }
        entries += Entry((++seq).toString(), u.id, typeId, fields, clock())
    }

    private fun update(u: User, s: JsonObject) {
        val e = entry(u, s.str("pass_no"))
        keys(e.typeId).forEach { k -> s.get(k)?.let { e.fields.add(k, it) } }
        e.updateTime = clock()
    }

    private fun detail(e: Entry): Map<String, Any?> = keys(e.typeId).associateWith { k ->
        if (k == "pass_field") e.fields.get(k)?.takeIf { it.isJsonArray } ?: JsonArray() else e.fields.str(k)
    } + mapOf("pass_no" to e.passNo, "type_id" to e.typeId, "uid" to e.uid, "update_time" to time(e.updateTime))

    private fun index(u: User, keyword: String, typeId: Int?): Map<String, Any> {
        val list = entries
            .filter { it.uid == u.id && (typeId == null || it.typeId == typeId) && it.fields.str("app_name").contains(keyword, true) }
            .sortedByDescending { it.updateTime }
            .map { mapOf("app_name" to it.fields.str("app_name"), "app_user" to it.fields.str("app_user"), "app_pwd" to it.fields.str("app_pwd"),
                "pass_no" to it.passNo, "type_id" to it.typeId) }
        return mapOf("app_list" to list,
            "discount_pop" to mapOf("discount_mobile_url" to "$baseUrl/vip/mobile", "is_index_pop" to if (isMember(u)) 1 else 2),
            "user" to mapOf("id" to u.id, "is_vip" to if (isMember(u)) 2 else 1, "name" to u.name, "phone" to u.phone))
    }

    private fun newPassword(length: Int, types: List<String>): String {
        if (types.isEmpty() || types.any { it !in CHARSETS }) throw Refusal(400, "密码生成类型不能为空")
        if (length < types.size) throw Refusal(400, "密码长度不能少于所选类型数")
        val sets = types.distinct().map { CHARSETS.getValue(it) }
        val all = sets.joinToString("")
        val chars = sets.map { it[random.nextInt(it.length)] } + List(length - sets.size) { all[random.nextInt(all.length)] }
        return chars.shuffled(random).joinToString("")
    }

    // ---------------------------------------------------------------- shares
    private fun newShare(u: User, passNos: List<String>, s: JsonObject): Share {
        val expireType = s.int("expire_type") ?: 4
        val moveSave = s.int("is_move_save") == 1
        val minutes = when (expireType) { 1 -> 10L; 2 -> 30L; 4 -> null; else -> throw Refusal(400, "有效期无效") }
        if (s.str("view_pwd").isEmpty()) throw Refusal(400, "提取码不能为空")
        if (!isMember(u) && (expireType != 4 || moveSave)) throw Refusal(403, "非会员只能分享永久链接且不能转存，请先开通会员")
        if (passNos.isEmpty()) throw Refusal(400, "请选择要分享的密码")
        passNos.forEach { entry(u, it) }
        val share = Share(hex(6), u.id, passNos, s.str("view_pwd"), minutes?.let { clock() + it * 60_000 }, moveSave)
        shares[share.shareNo] = share
        return share
    }

    private fun shareUrl(share: Share) = "$baseUrl/share/${share.shareNo}"

    /** type_id 1 url, 2 mini program, 3 image; without a share it is "share the app". */
    private fun shareContent(u: User, typeId: Int, share: Share?): Map<String, String> {
        val content = mutableMapOf("img_url" to "$baseUrl/api/static/img/share/pic3.jpg", "name" to APP_NAME,
            "title" to if (share == null) "推荐你使用$APP_NAME" else "${u.name}给你分享了${share.passNos.size}个密码",
            "text" to if (share == null) "安全保存账号密码，一键自动填充"
                else "打开链接，输入提取码查看" + (share.expiresAt?.let { "，${time(it)}前有效" } ?: ""),
            "url" to if (share == null) "$baseUrl/download" else shareUrl(share))
        when (typeId) {
            1 -> {}
            2 -> content["path"] = if (share == null) "pages/index/index" else "pages/share/share?share_no=${share.shareNo}"
            3 -> { content["site"] = APP_NAME; content["siteUrl"] = baseUrl }
            else -> throw Refusal(400, "分享类型无效")
        }
        return content
    }

    // ---------------------------------------------------------------- billing (answers unpaid)
    private fun discount(code: String): Int = if (code.isEmpty()) 0 else discountCodes[code] ?: throw Refusal(400, "优惠码无效")

    /** A discount code lowers the life plan only, as the app applies it. */
    private fun newOrder(u: User, s: JsonObject): Order {
        val plan = PLANS.take(4).firstOrNull { it.level == s.int("vip_level") } ?: throw Refusal(400, "请选择会员类型")
        val order = Order(orderNo(), u.id, plan.level, maxOf(0.01, (plan.price - if (plan.level == 1) discount(s.str("code_no")) else 0).toDouble()))
        orders[order.orderNo] = order
        return order
    }

    private fun orderNo() = time(clock()).filter { it.isDigit() } + (++seq)

    // ---------------------------------------------------------------- helpers
    private fun JsonObject.str(k: String): String = get(k)?.takeIf { it.isJsonPrimitive }?.asString ?: ""
    private fun JsonObject.int(k: String): Int? = get(k)?.takeIf { it.isJsonPrimitive }?.asString?.toDoubleOrNull()?.toInt()
    private fun JsonObject.strings(k: String): List<String> =
        get(k)?.takeIf { it.isJsonArray }?.asJsonArray?.filter { it.isJsonPrimitive }?.map { it.asString } ?: emptyList()

    private fun hex(bytes: Int) = ByteArray(bytes).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }
    private fun url(s: String): String = URLEncoder.encode(s, "UTF-8")
    private fun time(ms: Long) = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").format(Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()))
    private fun day(ms: Long) = time(ms).substring(0, 10)

    private fun newer(latest: String, sent: String): Boolean {
        val a = latest.split('.').map { it.toIntOrNull() ?: 0 }
        val b = sent.split('.').map { it.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(a.size, b.size)) {
            val d = a.getOrElse(i) { 0 } - b.getOrElse(i) { 0 }
            if (d != 0) return d > 0
        }
        return false
    }

    /** multipart/form-data (or a plain url-encoded form) as parts. */
    private fun form(contentType: String, body: ByteArray): List<Part> {
        val text = String(body, Charsets.ISO_8859_1)
        if (!contentType.startsWith("multipart/")) return text.split('&').filter { '=' in it }.map {
            Part(URLDecoder.decode(it.substringBefore('='), "UTF-8"), null, URLDecoder.decode(it.substringAfter('='), "UTF-8").toByteArray())
        }
        val boundary = contentType.substringAfter("boundary=").substringBefore(';').trim('"')
        return text.split("--$boundary").drop(1).filter { !it.startsWith("--") }.mapNotNull { p ->
            val head = p.substringBefore("\r\n\r\n")
            val name = Regex("(?:^|[;\\s])name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: return@mapNotNull null
            val filename = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1)
            Part(name, filename, p.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1))
        }
    }

    /** A small RGB PNG drawn by [color] (0xRRGGBB). */
    private fun png(w: Int, h: Int, color: (Int, Int) -> Int): ByteArray {
        val raw = ByteArrayOutputStream()
        for (y in 0 until h) {
            raw.write(0)
            for (x in 0 until w) color(x, y).let { raw.write(it shr 16 and 255); raw.write(it shr 8 and 255); raw.write(it and 255) }
        }
        val bytes = ByteArrayOutputStream()
        val out = DataOutputStream(bytes)
        fun chunk(type: String, data: ByteArray) {
            val crc = CRC32().apply { update(type.toByteArray()); update(data) }
            out.writeInt(data.size); out.write(type.toByteArray()); out.write(data); out.writeInt(crc.value.toInt())
        }
        out.write(byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10))
        chunk("IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(8).put(2).put(0).put(0).put(0).array())
        chunk("IDAT", ByteArrayOutputStream().also { DeflaterOutputStream(it).use { d -> d.write(raw.toByteArray()) } }.toByteArray())
        chunk("IEND", ByteArray(0))
        return bytes.toByteArray()
    }
}
