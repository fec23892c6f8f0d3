package com.braratia.passwordmanager

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.braratia.passwordmanager.network.NetWorkUtils
import com.braratia.passwordmanager.ui.activity.AddPassWordActivity
import com.braratia.passwordmanager.ui.activity.BindPhoneActivity
import com.braratia.passwordmanager.ui.activity.FirstOpenActivty
import com.braratia.passwordmanager.ui.activity.LoginActivity
import com.braratia.passwordmanager.ui.activity.SplashActivity
import com.braratia.passwordmanager.ui.activity.WebviewActivity
import com.braratia.passwordmanager.ui.fragment.AllPassWordFragment
import com.braratia.passwordmanager.ui.fragment.FirstOpenFragments.FirstOpenStupThreeFragment
import com.braratia.passwordmanager.ui.fragment.PersonalCenterFragment
import com.braratia.passwordmanager.utils.ConfigUtils
import com.braratia.passwordmanager.utils.OneLoginUiUtils
import com.chuanglan.shanyan_sdk.view.ShanYanOneKeyActivity
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** First start, the splash's login check, the main tabs and the four ways to log in. */
class LoginTest : AppTest() {

    @Test
    fun firstStartShowsTheGuideAndTheAgreementAndEntersTheApp() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val guideIntent = shadowOf(splash).nextStartedActivity
        assertEquals(FirstOpenActivty::class.java.name, guideIntent.component!!.className)
        assertTrue(splash.isFinishing)

        val guide = Robolectric.buildActivity(FirstOpenActivty::class.java, guideIntent).setup().get()
        settle("agreement dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        assertFalse(shadowOf(dialog).isCancelable)
        // given as HTML, not as a data: URL in which % and # would be read as URL syntax
        val agreement = shadowOf(dialog.findViewById<WebView>(R.id.ysWebView)).lastLoadDataWithBaseURL.data
        assertTrue(agreement, agreement.contains("/agreement/privacy"))
        click(dialog.findViewById(R.id.agreeTV))
        assertFalse(dialog.isShowing)
        assertFalse(ConfigUtils.yinSi)
        // "exit" calls exitProcess(0), which would end the test JVM: not run here

        val pager = guide.findViewById<ViewPager>(R.id.vp_guide)
        assertEquals(3, pager.adapter!!.count)
        assertTrue(prefs().getBoolean(ConfigUtils.isFirstOpen(), true))
        pager.currentItem = 2
        settle("page 3") { guide.supportFragmentManager.fragments.any { it is FirstOpenStupThreeFragment && it.isResumed } }
        val three = guide.supportFragmentManager.fragments.first { it is FirstOpenStupThreeFragment }
        click(three.requireView().findViewById(R.id.enter))
        assertEquals(MainActivity::class.java.name, shadowOf(guide).nextStartedActivity.component!!.className)
        assertTrue(guide.isFinishing)
        assertFalse(prefs().getBoolean(ConfigUtils.isFirstOpen(), true))
    }

    @Test
    fun laterStartShowsTheBootImageAndTheLoginCheckKeepsOrClearsTheToken() {
        prefs().edit().putBoolean(ConfigUtils.isFirstOpen(), false).commit()
        val token = loginAs("13900000801")
        ConfigUtils.token = ""
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        settle("boot image") { splash.findViewById<ImageView>(R.id.splash_img).drawable != null }
        settle("main screen") { shadowOf(splash).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertEquals(token, ConfigUtils.token)
        assertEquals(token, prefs().getString("token", null))

        // a token the back end no longer knows is dropped
        prefs().edit().putString("token", "stale").commit()
        val again = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        settle("main screen") { shadowOf(again).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
        assertEquals("", ConfigUtils.token)
        assertEquals("", prefs().getString("token", null))

        // with no network the splash says so and still goes on
        goOffline()
        val offline = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        settle("main screen offline") { shadowOf(offline).peekNextStartedActivity() != null }
        assertEquals(context.getString(R.string.net_error), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun loggedInTabsSwitchAndOpenTheAddScreenAndCode100BringsHomeBack() {
        loginAs("13900000802")
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        val home = main.supportFragmentManager.fragments.first { it is AllPassWordFragment }
        click(main.findViewById(R.id.ll_category))
        settle("personal tab") { main.supportFragmentManager.fragments.any { it is PersonalCenterFragment && it.isVisible } }
        assertTrue(home.isHidden)

        click(main.findViewById(R.id.ll_service))
        assertEquals(AddPassWordActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        controller.newIntent(Intent(main, MainActivity::class.java).putExtra("code", 100))
        settle("home tab") { home.isVisible }
        assertTrue(main.supportFragmentManager.fragments.first { it is PersonalCenterFragment }.isHidden)

        click(main.findViewById(R.id.ll_category))
        click(main.findViewById(R.id.ll_home))
        settle("home tab") { home.isVisible }

        val started = Robolectric.buildActivity(MainActivity::class.java, Intent(context, MainActivity::class.java).putExtra("code", 100)).setup().get()
        settle("home tab at start") { started.supportFragmentManager.fragments.single { it is AllPassWordFragment }.isVisible }
    }

    @Test
    fun loggedOutTabsSendToOneKeyLoginOrToTheSmsLogin() {
        val main = mainLoggedOut()
        click(main.findViewById(R.id.ll_service))
        val app = shadowOf(RuntimeEnvironment.getApplication())
        assertEquals(ShanYanOneKeyActivity::class.java.name, app.nextStartedActivity.component!!.className)
        assertNull(shadowOf(main).nextStartedActivity)

        ConfigUtils.yuquhao = false // a device without a number
        click(main.findViewById(R.id.ll_category))
        val login = shadowOf(main).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        assertEquals("normal", login.getStringExtra("type"))
        assertFalse(main.supportFragmentManager.fragments.any { it is PersonalCenterFragment })
    }

    @Test
    fun smsLoginStoresTheTokenAndClosesTheScreen() {
        val login = loginScreen()
        val phone = "13900000811"
        login.findViewById<EditText>(R.id.url_edit_phone_num).setText(phone)
        val send = login.findViewById<TextView>(R.id.huoqu_yanzhengma)
        click(send)
        waitUntil("code sent") { send.text.toString() == "60s后重新获取" }
        assertFalse(send.isClickable)
        settle("countdown") { send.text.toString() == "59s后重新获取" }
        val code = login.findViewById<EditText>(R.id.url_yanzhengma)
        assertTrue(code.isFocusable)
        code.setText(server.lastSmsCode(phone))
        click(login.findViewById(R.id.text))
        click(login.findViewById(R.id.login))
        waitUntil("login") { login.isFinishing }
        assertLoggedIn()
    }

    @Test
    fun smsLoginGivesEachMissingFieldAndAWrongCodeItsOwnMessage() {
        val login = loginScreen()
        val button = login.findViewById<View>(R.id.login)
        click(button)
        assertEquals("请输入正确的手机号码！", ShadowToast.getTextOfLatestToast())
        login.findViewById<EditText>(R.id.url_edit_phone_num).setText("13900000812")
        click(button)
        assertEquals("请输入正确的验证码！", ShadowToast.getTextOfLatestToast())
        login.findViewById<EditText>(R.id.url_yanzhengma).setText("12345")
        click(button)
        assertEquals("请同意“服务协议”和“隐私协议”", ShadowToast.getTextOfLatestToast())
        click(login.findViewById(R.id.text))
        click(login.findViewById(R.id.text)) // ticked and unticked again
        click(button)
        assertEquals("请同意“服务协议”和“隐私协议”", ShadowToast.getTextOfLatestToast())
        click(login.findViewById(R.id.text))
        click(button)
        waitUntil("refusal") { ShadowToast.getTextOfLatestToast() == "验证码错误，已重新发送，请查收" }
        assertFalse(login.isFinishing)
        assertEquals("", ConfigUtils.token)
        assertEquals("", prefs().getString("token", ""))
        tapOffline(button)
    }

    @Test
    fun theAgreementLinksOpenTheirPagesInTheWebView() {
        val login = loginScreen()
        for ((id, title, url) in listOf(Triple(R.id.yinsixieyi, "隐私协议", NetWorkUtils.agreement_privacy),
                Triple(R.id.fuwuxieyi, "服务协议", NetWorkUtils.agreement_service))) {
            click(login.findViewById(id))
            val intent = shadowOf(login).nextStartedActivity
            assertEquals(WebviewActivity::class.java.name, intent.component!!.className)
            val page = Robolectric.buildActivity(WebviewActivity::class.java, intent).setup().get()
            assertEquals(title, page.findViewById<TextView>(R.id.title_text).text.toString())
            assertEquals(url, shadowOf(page.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
        }
    }

    @Test
    fun oneKeyLoginStoresTheTokenAndOtherNumberOpensTheSmsLogin() {
        val main = mainLoggedOut()
        val other = oneKeyScreen(main)
        click(views(other.window.decorView).first { it is TextView && it.text == "其他手机号码登录" })
        val sms = shadowOf(other).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, sms.component!!.className)
        assertEquals("normal", sms.getStringExtra("type"))
        assertTrue(other.isFinishing)

        val screen = oneKeyScreen(main)
        tickPrivacy(screen)
        click(views(screen.window.decorView).first { it is Button && it.text == "本机号码一键登录" })
        waitUntil("one-key login") { screen.isFinishing }
        assertLoggedIn()
    }

    @Test
    fun weChatBindsAnUnknownIdentityToAPhoneThenLogsStraightInAndQqAsksToBindToo() {
        val main = mainLoggedOut()
        var screen = oneKeyScreen(main)
        tickPrivacy(screen)
        click(screen.findViewById(R.id.shanyan_demo_weixin_bt))
        waitUntil("bind screen") { shadowOf(main).peekNextStartedActivity() != null }
        assertTrue(screen.isFinishing)
        val bindIntent = shadowOf(main).nextStartedActivity
        assertEquals(BindPhoneActivity::class.java.name, bindIntent.component!!.className)
        assertEquals(2, ConfigUtils.login_type)
        val weChatId = ConfigUtils.openid

        val bind = Robolectric.buildActivity(BindPhoneActivity::class.java, bindIntent).setup().get()
        val phone = "13900000821"
        bind.findViewById<EditText>(R.id.url_edit_phone_num_bind).setText(phone)
        val send = bind.findViewById<TextView>(R.id.huoqu_yanzhengma)
        click(send)
        waitUntil("code sent") { send.text.toString() == "60s后重新获取" }
        bind.findViewById<EditText>(R.id.url_yanzhengma_bind).setText(server.lastSmsCode(phone))
        tapOffline(bind.findViewById(R.id.bind))
        click(bind.findViewById(R.id.bind))
        waitUntil("bound") { bind.isFinishing }
        val bound = assertLoggedIn()

        // logged out, the same WeChat identity logs straight in as the bound phone
        logOut()
        screen = oneKeyScreen(main)
        tickPrivacy(screen)
        click(screen.findViewById(R.id.shanyan_demo_weixin_bt))
        waitUntil("WeChat login") { ConfigUtils.token.isNotEmpty() }
        assertTrue(screen.isFinishing)
        assertNull(shadowOf(main).nextStartedActivity)
        val again = assertLoggedIn()
        assertNotEquals(bound, again)
        assertEquals(tpKey(bound), tpKey(again))

        // a QQ identity is another identity: it is asked to bind as well
        logOut()
        screen = oneKeyScreen(main)
        tickPrivacy(screen)
        click(screen.findViewById(R.id.shanyan_demo_qq_bt))
        waitUntil("bind screen") { shadowOf(main).peekNextStartedActivity() != null }
        assertEquals(BindPhoneActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertEquals(1, ConfigUtils.login_type)
        assertNotEquals(weChatId, ConfigUtils.openid)
        assertEquals("", ConfigUtils.token)

        // an identity the back end refuses: its message is shown
        OneLoginUiUtils.ElseLogin(main, "", 2)
        waitUntil("refusal shown") { ShadowToast.getTextOfLatestToast() == "授权失败" }
    }

    private fun loginScreen() = Robolectric.buildActivity(LoginActivity::class.java,
        Intent(context, LoginActivity::class.java).putExtra("type", "normal")).setup().get()

    private fun mainLoggedOut(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // the home tab asked the one-key service whether the device has a number
        settle("number check") { ConfigUtils.yuquhao }
        return main
    }

    /** The one-key screen as the personal tab opens it, logged out, on a device with a number. */
    private fun oneKeyScreen(main: MainActivity): ShanYanOneKeyActivity {
        click(main.findViewById(R.id.ll_category))
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(ShanYanOneKeyActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(ShanYanOneKeyActivity::class.java, intent).setup().get()
    }

    private fun tickPrivacy(screen: ShanYanOneKeyActivity) {
        val box = views(screen.window.decorView).first { it is CheckBox } as CheckBox
        box.performClick()
        assertTrue(box.isChecked)
    }

    private fun logOut() {
        prefs().edit().putString("token", "").commit()
        ConfigUtils.token = ""
    }

    /** Checks that the token the login stored is the one in use and one the back end takes as logged in; returns it. */
    private fun assertLoggedIn(): String {
        val token = prefs().getString("token", "")!!
        assertEquals(token, ConfigUtils.token)
        assertTrue(call("/front/v1/login/is_login", JsonObject(), token).getAsJsonObject("data").get("is_login").asBoolean)
        return token
    }

    // the key the back end keeps per user: equal keys, same user
    private fun tpKey(token: String) =
        call("/front/v1/crypt_key", JsonObject(), token).getAsJsonObject("data").get("tp_key").asString

    private fun views(root: View): List<View> =
        if (root is ViewGroup) listOf(root) + (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else listOf(root)

    /** Runs the main looper with the clock moving on (layout, delayed posts) until the condition holds. */
    private fun settle(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }
    }
}
