/*
 * Drives the password detail screen under Robolectric against the test server. Each test logs in
 * its own phone number and stores an entry through the same encrypted save request the app sends.
 * It then starts the detail activity for that entry's pass_no and checks masking, copying,
 * sharing, editing or deleting. save must run before open, because open needs the pass_no that
 * save reads back from the index listing, and open returns only once the update time has been
 * filled. Tests that move the server clock put real time back in a finally block, so later
 * requests are not affected.
 */
package com.braratia.passwordmanager

import android.app.Dialog
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import com.braratia.passwordmanager.ui.activity.AddPassWordActivity
import com.braratia.passwordmanager.ui.activity.PassWordDetilActivity
import com.braratia.passwordmanager.ui.fragment.AllPassWordFragment
import com.braratia.passwordmanager.utils.AESCBCUtil
import com.braratia.passwordmanager.utils.ConfigUtils
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class DetailTest : AppTest() {
    /**
     * The placeholder a masked field shows; the tests compare against it before and after ticking
     * an eye box.
     */
    private val mask = "●●●●●●"
    /**
     * A type_id 1 entry with exactly one pass_field, so the screen fills baseline 1 and leaves
     * baseline 2 hidden, as the first test checks.
     */
    private val site = mapOf("type_id" to 1, "app_name" to "邮箱", "app_user" to "alice", "app_pwd" to "Pw-123",
        "app_url" to "mail.example.com", "pass_field" to listOf(mapOf("title" to "密保", "value" to "blue")))
    /**
     * A type_id 2 entry; card_no and app_pwd also feed the shared copy_user and copy_password
     * buttons in the copy test, while the other card fields map onto the bank_* views.
     */
    private val card = mapOf("type_id" to 2, "app_name" to "工资卡", "card_no" to "6222020012345678", "app_pwd" to "246810",
        "phone_no" to "13811112222", "safe_code" to "321", "card_expire_time" to "12/28", "opening_bank" to "城西支行",
        "pass_field" to listOf(mapOf("title" to "网银", "value" to "u-key")))

    @Test
    fun showsAPasswordEntryMaskedUntilEachEyeIsTicked() {
        val a = open(save(loginAs("13900001101"), site), 1)
        assertEquals("邮箱", text(a, R.id.title_top))
        assertEquals("密保", text(a, R.id.title_baseline_1))
        assertEquals(View.GONE, a.findViewById<View>(R.id.baseline_2).visibility)
        // Only the yyyy-MM-dd HH:mm:ss shape is checked, since the value depends on when the entry
        // was saved.
        assertTrue(text(a, R.id.update_time).matches(Regex("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d")))
        // Each eye box is keyed to the field it unmasks and to the plain value expected after the
        // tick.
        val shown = mapOf(R.id.isvisable_user to (R.id.name_user to "alice"), R.id.isvisable_password to (R.id.name_password to "Pw-123"),
            R.id.isvisable_normal_adress to (R.id.normal_adress to "mail.example.com"), R.id.isvisable_baseline_1 to (R.id.name_baseline_1 to "blue"))
        // Map order is kept, so each later field is still checked as masked after earlier boxes
        // were ticked; one tick must reveal exactly the saved value.
        shown.forEach { (box, field) -> assertEquals(mask, text(a, field.first)); click(a.findViewById(box)); assertEquals(field.second, text(a, field.first)) }
        // A second tick on the password box masks it again, so the boxes toggle rather than reveal
        // once.
        click(a.findViewById(R.id.isvisable_password))
        assertEquals(mask, text(a, R.id.name_password))
    }

    @Test
    fun showsABankCardMaskedUntilEachEyeIsTicked() {
        val a = open(save(loginAs("13900001102"), card), 2)
        // For type 2 the normal block is hidden and only the bank fields are on screen.
        assertEquals(View.GONE, a.findViewById<View>(R.id.normal).visibility)
        assertEquals("工资卡", text(a, R.id.title_top))
        mapOf(R.id.isvisable_bank_no to (R.id.bank_no to "6222020012345678"), R.id.isvisable_bank_password to (R.id.bank_password to "246810"),
            R.id.isvisable_bank_phone to (R.id.bank_phone to "13811112222"), R.id.isvisable_bank_safe_no to (R.id.bank_safe_no to "321"),
            R.id.isvisable_bank_date to (R.id.bank_date to "12/28"), R.id.isvisable_bank_adress to (R.id.bank_adress to "城西支行"),
            R.id.isvisable_baseline_1 to (R.id.name_baseline_1 to "u-key"))
            .forEach { (box, field) -> assertEquals(mask, text(a, field.first)); click(a.findViewById(box)); assertEquals(field.second, text(a, field.first)) }
    }

    @Test
    fun eachCopyButtonPutsItsValueOnTheClipboard() {
        // Both entries go into one account, so a single token serves both saves.
        val token = loginAs("13900001103")
        val a = open(save(token, site), 1)
        mapOf(R.id.copy_user to "alice", R.id.copy_password to "Pw-123", R.id.copy_normal_adress to "mail.example.com", R.id.copy_baseline_1 to "blue")
            .forEach { (button, value) -> assertCopies(a, button, value) }
        // On a card, copy_user carries card_no and copy_password carries app_pwd, reusing the
        // button ids of the site layout.
        val b = open(save(token, card), 2)
        mapOf(R.id.copy_user to "6222020012345678", R.id.copy_password to "246810", R.id.copy_bank_phone to "13811112222",
            R.id.copy_bank_safe_no to "321", R.id.copy_bank_date to "12/28", R.id.copy_bank_adress to "城西支行", R.id.copy_baseline_1 to "u-key")
            .forEach { (button, value) -> assertCopies(b, button, value) }
    }

    @Test
    fun aNonMemberSharesOnlyAPermanentLinkAndSendsItOnToWeChat() {
        val a = open(save(loginAs("13900001104"), site), 1)
        click(a.findViewById(R.id.share_pwd))
        val dialog = ShadowDialog.getLatestDialog()
        // The extraction code is filled first so the following taps reach the membership checks
        // rather than the empty-code refusal.
        dialog.findViewById<EditText>(R.id.ed_keyword).setText("8866")
        // Ticking zhuancun with the default option makes share refuse a non-member; the tick is
        // undone below before the other options are tried.
        click(dialog.findViewById(R.id.zhuancun))
        click(dialog.findViewById(R.id.share))
        assertEquals("非vip用户暂时不能转存", ShadowToast.getTextOfLatestToast()) // the permanent link is the default
        click(dialog.findViewById(R.id.zhuancun))
        // lay_2 is refused outright for a non-member.
        click(dialog.findViewById(R.id.lay_2))
        click(dialog.findViewById(R.id.share))
        assertEquals("您还不是vip", ShadowToast.getTextOfLatestToast())
        // With lay_1 chosen and zhuancun unticked, share goes through; the link dialog replacing
        // the share dialog is the sign that the request answered.
        click(dialog.findViewById(R.id.lay_1))
        click(dialog.findViewById(R.id.share))
        waitUntil("the link") { ShadowDialog.getLatestDialog() !== dialog }
        val links = ShadowDialog.getLatestDialog()
        val url = links.findViewById<TextView>(R.id.url_text).text.toString()
        // Without the extraction code the page answers 403; with the code typed in the dialog it
        // answers 200.
        assertEquals(403, page(url, ""))
        assertEquals(200, page(url, "8866"))
        // Moving the server clock 400 days ahead shows that this link does not expire; the finally
        // restores real time even when the assertion fails.
        server.clock = { System.currentTimeMillis() + 400 * 24 * 3600_000L }
        try { assertEquals(200, page(url, "8866")) } finally { server.clock = System::currentTimeMillis }

        click(links.findViewById(R.id.weixin))
        lateinit var sent: Intent
        // The share intent is polled for rather than read once, and it is kept in sent because
        // nextStartedActivity hands each start out only once.
        waitUntil("the WeChat share") { shadowOf(a.application).nextStartedActivity?.also { sent = it } != null }
        assertEquals(Intent.ACTION_SEND, sent.action)
        assertEquals(url, sent.getStringExtra("url"))
        // wxPath must end with the link's last path segment, the share number.
        assertTrue(sent.getStringExtra("wxPath")!!.endsWith(url.substringAfterLast('/')))
        waitUntil("the share's answer on the main thread") { ShadowToast.getTextOfLatestToast() == "分享成功" }
        // A tap made through tapOffline on the same button comes first, then the link must still
        // copy from the same dialog.
        tapOffline(links.findViewById(R.id.weixin))
        assertCopies(links, R.id.copy, url)
    }

    @Test
    fun aFailedKeyRequestClosesTheLoadingDialogAndSaysSo() {
        // With the network down, the screen's first request fails; the loading dialog shown for it
        // must be closed, not left on screen.
        goOffline()
        // Only an id extra is given, since the failing request stops the screen before any entry
        // is drawn.
        Robolectric.buildActivity(PassWordDetilActivity::class.java, Intent(context, PassWordDetilActivity::class.java).putExtra("id", "1")).setup()
        failureSaid()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun aMemberSharesA30MinuteLinkThatMayBeTransferred() {
        // Membership is granted on the server before logging in.
        server.makeMember("13900001105")
        val token = loginAs("13900001105")
        val no = save(token, site)
        // Membership reaches ConfigUtils.isVip through the home list, so MainActivity is launched
        // and closed first, and the detail screen then sees the member flag when sharing.
        ActivityScenario.launch(MainActivity::class.java).use {
            waitUntil("membership from the home list") { ConfigUtils.isVip }
        }
        val a = open(no, 1)
        click(a.findViewById(R.id.share_pwd))
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.ed_keyword).setText("5520")
        // lay_3 together with zhuancun, a combination a non-member is refused.
        click(dialog.findViewById(R.id.lay_3))
        click(dialog.findViewById(R.id.zhuancun))
        click(dialog.findViewById(R.id.share))
        waitUntil("the link") { ShadowDialog.getLatestDialog() !== dialog }
        val url = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.url_text).text.toString()
        assertEquals(200, page(url, "5520"))
        // lastPage holds the body of the page call just made, here checked for the transfer
        // notice.
        assertTrue(lastPage.contains("允许转存"))
        // 31 minutes ahead is just past the 30-minute life, so the server answers 410; the finally
        // puts real time back.
        server.clock = { System.currentTimeMillis() + 31 * 60_000L }
        try { assertEquals(410, page(url, "5520")) } finally { server.clock = System::currentTimeMillis }
    }

    @Test
    fun editOpensTheEntryInUpdateMode() {
        val a = open(save(loginAs("13900001106"), card), 2)
        click(a.findViewById(R.id.edit_pwd))
        // Edit starts AddPassWordActivity; building it from that same intent shows the screen
        // opens in update mode.
        val started = shadowOf(a).nextStartedActivity
        assertEquals(AddPassWordActivity::class.java.name, started.component!!.className)
        val edit = Robolectric.buildActivity(AddPassWordActivity::class.java, started).setup().get()
        assertEquals("更新密码", text(edit, R.id.title_text))
    }

    @Test
    fun aConfirmedDeleteRemovesTheEntryFromTheHomeList() {
        val token = loginAs("13900001107")
        val no = save(token, site)
        save(token, card)
        ActivityScenario.launch(MainActivity::class.java).use { main ->
            fun names(): List<String> {
                var names = listOf<String>()
                // onActivity runs the block on the activity, so the names are carried out through
                // a local var.
                main.onActivity { m -> names = m.supportFragmentManager.fragments.filterIsInstance<AllPassWordFragment>().first().listDate.map { it.app_name } }
                return names
            }
            // Two entries were saved, so two rows mean the list has loaded.
            waitUntil("the home list") { names().size == 2 }
            // The home screen is held at CREATED while the detail screen works, then resumed, so
            // the reload comes from returning to it.
            main.moveToState(Lifecycle.State.CREATED)
            val a = open(no, 1)
            click(a.findViewById(R.id.delete_pwd))
            // The confirm button is found by its label inside the dialog's decor view.
            click(find(ShadowDialog.getLatestDialog().window!!.decorView, "确定")!!)
            // The detail activity finishes once the delete has answered.
            waitUntil("the delete") { a.isFinishing }
            main.moveToState(Lifecycle.State.RESUMED)
            // Only the card remains, so the site entry is gone from the list.
            waitUntil("the home list reloaded") { names() == listOf("工资卡") }
        }
    }

    // ------------------------------------------------------------------ helpers
    /** Saves [entry] on the server as the app does and answers its pass_no. */
    private fun save(token: String, entry: Map<String, Any>): String {
        // key(token) gives this account's key, which is passed for both key arguments of
        // AESCBCUtil in both directions.
        val key = key(token)
        fun data(json: String) = JsonObject().apply { addProperty("data", AESCBCUtil.encrypt(json, key, key)) }
        // pwd_save must answer code 201; the entry's pass_no is read from the index listing
        // afterwards.
        assertEquals(201, call("/front/v2/main/pwd_save", data(Gson().toJson(entry)), token).get("code").asInt)
        val list = call("/front/v2/index/index", data("{\"keyword\":\"\"}"), token).get("data").asString
        // The first entry with a matching app_name wins, so entries saved in one account need
        // distinct names, as site and card have.
        return JsonParser.parseString(AESCBCUtil.decrypt(list, key, key)).asJsonObject.getAsJsonArray("app_list")
            .map { it.asJsonObject }.first { it.get("app_name").asString == entry["app_name"] }.get("pass_no").asString
    }

    /** Starts the detail screen as the list adapter does and waits for the entry. */
    private fun open(passNo: String, type: Int): PassWordDetilActivity {
        // id carries the pass_no and type picks the layout: 1 shows the normal block, 2 the bank
        // fields.
        val intent = Intent(context, PassWordDetilActivity::class.java).putExtra("id", passNo).putExtra("type", type)
        val activity = Robolectric.buildActivity(PassWordDetilActivity::class.java, intent).setup().get()
        // update_time is filled only once the entry has arrived, so empty text means still
        // loading.
        waitUntil("the entry") { text(activity, R.id.update_time).isNotEmpty() }
        return activity
    }

    private fun text(a: android.app.Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /**
     * Works on an activity or a dialog; the toast count must rise by exactly one, so each copy
     * shows a single toast.
     */
    private fun assertCopies(a: Any, button: Int, value: String) {
        val toasts = ShadowToast.shownToastCount()
        click(if (a is Dialog) a.findViewById(button) else (a as android.app.Activity).findViewById(button))
        // The clipboard is read from the application context; the copied text is item 0 of the
        // primary clip.
        val clip = (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals(value, clip.getItemAt(0).text.toString())
        assertEquals(toasts + 1, ShadowToast.shownToastCount())
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast())
    }

    /**
     * Depth-first search for the first TextView whose text equals label; null when none matches.
     */
    private fun find(view: View, label: String): View? = when {
        view is TextView && view.text.toString() == label -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), label) }
        else -> null
    }

    /**
     * Body of the latest page call, written by page and read by the member test.
     */
    private var lastPage = ""

    /** The share page's HTTP status for the extraction [code]. */
    private fun page(url: String, code: String): Int =
        OkHttpClient().newCall(Request.Builder().url("$url?code=$code").build()).execute().use { lastPage = it.body!!.string(); it.code }
}
