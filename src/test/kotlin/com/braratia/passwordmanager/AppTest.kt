package com.braratia.passwordmanager

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.braratia.passwordmanager.network.NetWorkUtils
import com.braratia.passwordmanager.utils.AESCBCUtil
import com.braratia.passwordmanager.utils.ConfigUtils
import com.braratia.passwordmanager.utils.MD5Utils
import com.braratia.server.StandInServer
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * Base of the app's tests: the stand-in back end runs in-process on a free port, the app is
 * pointed at it through its settings, and the process-wide state of ConfigUtils starts fresh.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val context: Context get() = ApplicationProvider.getApplicationContext()

    @Before
    fun pointAppAtServer() {
        NetWorkUtils.Rx_IP = server.baseUrl
        NetWorkUtils.agreement_service = server.baseUrl + "/agreement/service"
        NetWorkUtils.agreement_privacy = server.baseUrl + "/agreement/privacy"
        NetWorkUtils.vip_url = server.baseUrl + "/vip/mobile"
        NetWorkUtils.downloadImg = server.baseUrl + "/api/static/img/share/pic3.jpg"
        // the app's outward IP look-up gets no network
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setActiveNetworkInfo(null)
        // ConfigUtils keeps its values across tests, so every field a screen reads is reset here;
        // a field added there needs a reset here too.
        ConfigUtils.token = ""
        ConfigUtils.isVip = false
        ConfigUtils.vip_Level = 0
        ConfigUtils.state = true
        ConfigUtils.yinSi = true
        ConfigUtils.yuquhao = false
        ConfigUtils.yinsichecked = false
        ConfigUtils.showElseDialog = 1
        ConfigUtils.code_no = ""
        ConfigUtils.youhuiPrice = 0.0
    }

    /** Runs the main looper until the condition holds: answers arrive from the HTTP threads. */
    fun waitUntil(what: String = "condition", timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            // The condition is checked before the deadline, so one that holds at the last pass
            // still succeeds.
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    /** A user's click, a moment after the last one: QMUI's onClick drops clicks within 200 ms. */
    fun click(view: View) {
        // idleFor moves the looper's clock 300 ms past the previous click, beyond the 200 ms
        // window, without any real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Grants what the screen asked for, as a user who allows it; answers what was asked. */
    fun grantAsked(activity: Activity): List<String> {
        // Fails the test if the screen asked for no permission.
        val asked = shadowOf(activity).lastRequestedPermission!!
        shadowOf(activity.application).grantPermissions(*asked.requestedPermissions)
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        return asked.requestedPermissions.toList()
    }

    /**
     * Runs [step] while the back end holds its answers back, waits until the first answer is queued
     * for the main thread, then points the app at a closed local port: the request that the answer's
     * handler sends next fails as with no network.
     */
    fun failAfterFirstAnswer(step: () -> Unit) {
        // Holding the server's monitor is what holds its answers back, so step must only send
        // requests; waiting for an answer inside it would run into the timeout.
        synchronized(server) { step() }
        val end = System.currentTimeMillis() + 10_000
        // isIdle turns false once an answer is posted to the main looper. The looper is not run
        // here, so that answer's handler waits until after goOffline and its next request meets
        // the closed port.
        while (shadowOf(Looper.getMainLooper()).isIdle) {
            assertTrue("timed out waiting for an answer", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
        goOffline()
    }

    /** Points the app at a closed local port: its requests fail as with no network. */
    fun goOffline() {
        NetWorkUtils.Rx_IP = "http://127.0.0.1:1"
    }

    /** Waits for the app's message for a failed request. */
    fun failureSaid() = waitUntil("failure shown") { ShadowToast.getTextOfLatestToast() == "请求失败，请重试" }

    /** Taps [view] with no network; the failure is said, and the network is back afterwards. */
    fun tapOffline(view: View) {
        goOffline()
        click(view)
        failureSaid()
        // Only Rx_IP is changed by goOffline, so only Rx_IP is put back.
        NetWorkUtils.Rx_IP = server.baseUrl
    }

    fun prefs() = context.getSharedPreferences(ConfigUtils.userPreferences, Context.MODE_PRIVATE)

    /** Logs a phone in on the back end directly and stores the token as the app's login does. */
    fun loginAs(phone: String = "13900000001"): String {
        call("/front/v1/login/phone_sms", JsonObject().apply { addProperty("phone", phone) })
        val token = call("/front/v1/login/reg_login", JsonObject().apply {
            addProperty("phone", phone)
            addProperty("sms_code", server.lastSmsCode(phone))
        }).getAsJsonObject("data").get("token").asString
        // commit, not apply, so the token is on disk before the next screen reads it.
        prefs().edit().putString("token", token).commit()
        ConfigUtils.token = token
        return token
    }

    /** The user's AES key, made from crypt_key's tp_key as the app makes it. */
    fun key(token: String) =
        MD5Utils.MD5Encoder(call("/front/v1/crypt_key", JsonObject(), token).getAsJsonObject("data").get("tp_key").asString)

    /** Sends the fields encrypted as the app does; an encrypted answer comes back decrypted. */
    fun ask(token: String, path: String, vararg fields: Pair<String, Any>): JsonObject {
        val k = key(token)
        // The key serves as both AES key and IV.
        val answer = call(path, JsonObject().apply { addProperty("data", AESCBCUtil.encrypt(Gson().toJson(mapOf(*fields)), k, k)) }, token)
        // Only a string "data" is decrypted; an object, an array or no "data" at all returns the
        // answer as it came.
        return answer.get("data")?.takeIf { it.isJsonPrimitive }?.let { JsonParser.parseString(AESCBCUtil.decrypt(it.asString, k, k)).asJsonObject } ?: answer
    }

    fun call(path: String, body: JsonObject, token: String = ""): JsonObject {
        val request = Request.Builder().url(server.baseUrl + path).header("token", token)
            .post(body.toString().toRequestBody("application/json".toMediaType())).build()
        // use closes the response; a body that is not a JSON object fails the call.
        return http.newCall(request).execute().use { JsonParser.parseString(it.body!!.string()).asJsonObject }
    }

    companion object {
        /**
         * One server for every test in the JVM, started on first use. Port 0 lets the system pick
         * a free port, which is read back through baseUrl.
         */
        val server: StandInServer by lazy { StandInServer.start(0) }
        private val http = OkHttpClient()
    }
}
