/*
 * Drives the add and edit entry screen end to end against the in-process back end. Each test logs
 * its own phone number in, fills the form through its views, saves, and then reads back what the
 * server holds. It does that by decrypting the index list and each entry's detail with the user's
 * key. Helpers open the screen and wait for its key, add remark rows through their dialog, switch
 * the type spinner to the card form, and save by clicking and waiting for the screen to finish.
 * The tests cover both forms, validation messages, password generation and editing an existing
 * entry of either type.
 */
package com.braratia.passwordmanager

import android.app.ProgressDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.braratia.passwordmanager.ui.activity.AddPassWordActivity
import com.braratia.passwordmanager.ui.activity.PassWordDetilActivity
import com.braratia.passwordmanager.ui.fragment.AllPassWordFragment
import com.braratia.passwordmanager.utils.AESCBCUtil
import com.braratia.passwordmanager.utils.ConfigUtils
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * As an AppTest, each test starts with the app pointed at the server and ConfigUtils reset, and a
 * distinct phone per test keeps entries from mixing on the shared server.
 */
class AddPasswordTest : AppTest() {

    /**
     * setText fires the field's text watchers as typing would, without going through the keyboard.
     */
    private fun AddPassWordActivity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun AddPassWordActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The screen as the app starts it; waits until its key arrived (nothing can be sent before). */
    private fun open(intent: Intent = Intent(context, AddPassWordActivity::class.java)): AddPassWordActivity {
        // setup runs create, start, resume and visible, so the screen's own start-up requests are
        // already under way when it returns.
        val activity = Robolectric.buildActivity(AddPassWordActivity::class.java, intent).setup().get()
        // Keyword is private, so it is read by reflection; waitUntil keeps running the main looper
        // until the key request's answer has set it.
        val key = AddPassWordActivity::class.java.getDeclaredField("Keyword").apply { isAccessible = true }
        waitUntil("key") { key.get(activity) != "" }
        return activity
    }

    /**
     * row counts from 1: the dialog adds a row, and its value goes into url_info_1, url_info_2 or
     * url_info_3 for rows 1 to 3.
     */
    private fun addRemark(a: AddPassWordActivity, row: Int, title: String, value: String) {
        click(a.findViewById(R.id.add_beizhu))
        // getLatestDialog is the one the add tap just opened, since click idles the looper after
        // tapping.
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.edittext).setText(title)
        click(dialog.findViewById(R.id.qd_add))
        // Confirming must close the dialog; a dialog left open would mean the title was refused.
        assertFalse(dialog.isShowing)
        a.type(listOf(R.id.url_info_1, R.id.url_info_2, R.id.url_info_3)[row - 1], value)
    }

    private fun toCardForm(a: AddPassWordActivity) {
        // as Android does (Robolectric's setSelection(int) calls the listener with no view)
        a.findViewById<Spinner>(R.id.type).setSelection(1, false)
        // idle runs the posted selection callback before the visibility checks.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(a.findViewById<View>(R.id.bank_info).isShown)
        assertFalse(a.findViewById<View>(R.id.normal).isShown)
    }

    /**
     * The test takes the screen finishing as the sign that the save's answer came back and was
     * handled.
     */
    private fun save(a: AddPassWordActivity) {
        click(a.findViewById(R.id.save_new_password))
        waitUntil("saved") { a.isFinishing }
    }

    /**
     * The key serves as both AES key and iv, as the app does; AESCBCUtil takes the iv from the
     * key's first 16 characters.
     */
    private fun encrypted(token: String, json: String) =
        JsonObject().apply { key(token).let { addProperty("data", AESCBCUtil.encrypt(json, it, it)) } }

    /** What the server holds for the user: each entry's detail, newest first. */
    private fun held(token: String): List<JsonObject> {
        // Fetched once and reused to decrypt the list and every detail answer.
        val k = key(token)
        fun open(answer: JsonObject) = JsonParser.parseString(AESCBCUtil.decrypt(answer.get("data").asString, k, k)).asJsonObject
        // The index call with an empty keyword lists every entry; each pass_no then fetches that
        // entry's full detail from pwd_edit, so the result holds one object per listed entry.
        return open(call("/front/v2/index/index", encrypted(token, "{\"keyword\":\"\"}"), token)).getAsJsonArray("app_list")
            .map { open(call("/front/v2/main/pwd_edit/" + it.asJsonObject.get("pass_no").asString, JsonObject(), token)) }
    }

    /**
     * Flattens pass_field into title=value strings, so [{title:a,value:1},{title:b,value:2}]
     * becomes [a=1, b=2] and remarks compare as one ordered list.
     */
    private fun JsonObject.fields() = getAsJsonArray("pass_field").map { it.asJsonObject.let { f -> f["title"].asString + "=" + f["value"].asString } }

    /**
     * Checks that a saved entry, including its remark rows after deletions, reaches the server and
     * then the home list.
     */
    @Test
    fun aNewPasswordWithRemarksIsSavedAndShowsInTheHomeListOnReturn() {
        val token = loginAs("13910000001")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        // requireView needs the home fragment to have its view, which setup has already created.
        val home = main.get().supportFragmentManager.fragments.first { it is AllPassWordFragment }.requireView()
        // Waits until a progress dialog has been shown and every one has closed, that is until the
        // home list's first load has finished.
        waitUntil("empty home list") { ShadowDialog.getShownDialogs().filterIsInstance<ProgressDialog>().let { it.isNotEmpty() && it.none { d -> d.isShowing } } }
        // state is false once that load is done, so the entry appearing after resume comes from
        // what the add screen's save changed.
        assertFalse(ConfigUtils.state)
        click(home.findViewById(R.id.add_new_password))
        // Robolectric records the started intent instead of launching the screen, so the test
        // opens the add screen itself with that intent.
        val intent = shadowOf(main.get()).nextStartedActivity
        // Pausing the main screen as Android would lets the later resume run the home fragment's
        // resume path.
        main.pause()

        val a = open(intent)
        a.type(R.id.url_ed_title, "邮箱")
        a.type(R.id.url_ed_zhanghu, "me@example.com")
        a.type(R.id.url_ed_password, "Secret123")
        a.type(R.id.url_ed_dizhi, "mail.example.com")
        addRemark(a, 1, "问题一", "甲")
        addRemark(a, 2, "问题二", "乙")
        addRemark(a, 3, "问题三", "丙")
        // After three remarks the add button hides, so a form holds at most three rows.
        assertFalse(a.findViewById<View>(R.id.add_beizhu).isShown)
        click(a.findViewById(R.id.delete_1)) // rows 2 and 3 move up
        // After a delete the last row hides and the add button shows again.
        assertFalse(a.findViewById<View>(R.id.beizhu_3).isShown)
        assertTrue(a.findViewById<View>(R.id.add_beizhu).isShown)
        // The freed third row takes the new remark: rows are now 问题二, 问题三, 问题四.
        addRemark(a, 3, "问题四", "丁")
        click(a.findViewById(R.id.delete_2)) // row 3 moves up
        save(a)

        // single requires exactly one entry on the server.
        val entry = held(token).single()
        // type_id 1 is the password form's type.
        assertEquals(listOf("邮箱", "me@example.com", "Secret123", "mail.example.com", "1"),
            listOf("app_name", "app_user", "app_pwd", "app_url", "type_id").map { entry[it].asString })
        // Trace: [一, 二, 三], then delete_1 gives [二, 三], the add gives [二, 三, 四], and delete_2
        // gives [二, 四].
        assertEquals(listOf("问题二=乙", "问题四=丁"), entry.fields())

        main.resume()
        val list = home.findViewById<RecyclerView>(R.id.recycler_list)
        // The resume reload arrives from the HTTP thread, so the test waits for one item and a
        // shown list.
        waitUntil("entry in the home list") { list.adapter?.itemCount == 1 && list.isShown }
        // The list is measured and laid out by hand at a phone size, so that getChildAt(0) has a
        // bound row to read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        assertEquals("邮箱", list.getChildAt(0).findViewById<TextView>(R.id.tv_title).text.toString())
    }

    /**
     * Walks the validation messages one by one and then checks that nothing was sent.
     */
    @Test
    fun emptyOrTooLongFieldsShowTheCodesMessageAndSendNothing() {
        val token = loginAs("13910000002")
        val a = open()
        // Each refusal is read from the latest toast, so two refusals in a row only mean something
        // when their messages differ.
        fun refused(message: String) {
            click(a.findViewById(R.id.save_new_password))
            assertEquals(message, ShadowToast.getTextOfLatestToast())
        }
        a.type(R.id.url_ed_zhanghu, "me")
        a.type(R.id.url_ed_password, "pw")
        // Account and password are filled but the title is empty, so the title message comes
        // first.
        refused("标题不能为空")
        // 31 characters, one over the title's limit of 30.
        a.type(R.id.url_ed_title, "t".repeat(31))
        refused("标题长度不能超过30位")
        a.type(R.id.url_ed_title, "t")
        // 33 characters, one over the password's limit of 32.
        a.type(R.id.url_ed_password, "p".repeat(33))
        refused("密码长度不能超过32位")
        a.type(R.id.url_ed_password, "pw")
        // A remark whose value is left empty is refused with the remark message.
        addRemark(a, 1, "备注", "")
        refused("备注内容不能为空")

        toCardForm(a)
        a.type(R.id.url_ed_bank_name, "银行")
        a.type(R.id.url_ed_bank_password, "123456")
        // Fills the value of the remark row kept from the password form, so the next refusal is
        // about the card number.
        a.type(R.id.url_info_1, "x")
        refused("银行卡号不能为空")
        // 31 digits, one over the card number's limit of 30.
        a.type(R.id.url_ed_bank_no, "6".repeat(31))
        refused("银行卡号不能超过30位")
        a.findViewById<Spinner>(R.id.type).setSelection(0) // Robolectric reports this one with no view, as Android may after a restore
        shadowOf(Looper.getMainLooper()).idle()
        // Even a selection reported with no view brings the password form back.
        assertTrue(a.findViewById<View>(R.id.normal).isShown)

        // The screen is still open and the server holds nothing: none of the refusals sent a save.
        assertFalse(a.isFinishing)
        assertEquals(0, held(token).size)
    }

    /**
     * A card saved with every field and three remarks comes back with type 2 and each field under
     * its server key.
     */
    @Test
    fun aNewBankCardIsSavedAsTypeTwoWithAllItsFields() {
        val token = loginAs("13910000003")
        val a = open()
        toCardForm(a)
        a.type(R.id.url_ed_bank_no, "6222020000000000")
        a.type(R.id.url_ed_bank_name, "工商银行")
        a.type(R.id.url_ed_bank_password, "135790")
        a.type(R.id.url_ed_bank_phone, "13910000003")
        a.type(R.id.url_ed_bank_safe_no, "123")
        a.type(R.id.url_ed_bank_day, "12/30")
        a.type(R.id.url_ed_bank_adress, "北京分行")
        addRemark(a, 1, "网银", "U盾")
        addRemark(a, 2, "柜员", "张")
        addRemark(a, 3, "额度", "5万")
        save(a)

        val entry = held(token).single()
        // The card form's bank name is stored as app_name and its card password as app_pwd.
        assertEquals(listOf("2", "6222020000000000", "工商银行", "135790", "13910000003", "123", "12/30", "北京分行"),
            listOf("type_id", "card_no", "app_name", "app_pwd", "phone_no", "safe_code", "card_expire_time", "opening_bank")
                .map { entry[it].asString })
        // Remarks keep the order they were added in.
        assertEquals(listOf("网银=U盾", "柜员=张", "额度=5万"), entry.fields())
    }

    /**
     * The password form's generator uses its seekbar's length and the sets switched on.
     */
    @Test
    fun generateOnThePasswordFormAsksForTheSeekBarLengthAndChosenSets() {
        loginAs("13910000004")
        val a = open()
        // Setting progress fires the seekbar listener; here progress 10 is shown as 16 places.
        a.findViewById<SeekBar>(R.id.seekbar).progress = 10
        assertEquals("16位", a.text(R.id.num))
        click(a.findViewById(R.id.daxie)) // upper off: lower + number
        // Digits were off and this switches them on, leaving lower case and digits.
        click(a.findViewById(R.id.shuzi))
        click(a.findViewById(R.id.new_password))
        // The field is waited for rather than read at once.
        waitUntil("password") { a.text(R.id.url_ed_password).isNotEmpty() }
        val pwd = a.text(R.id.url_ed_password)
        // All 16 characters come from the two chosen sets, and each set appears at least once.
        assertTrue(pwd, Regex("[a-z0-9]{16}").matches(pwd) && pwd.any { it.isDigit() } && pwd.any { it.isLetter() })

        // Switching off lower case and digits leaves no set chosen.
        click(a.findViewById(R.id.xiaoxie))
        click(a.findViewById(R.id.shuzi))
        click(a.findViewById(R.id.new_password))
        assertEquals("密码生成类型不能为空", ShadowToast.getTextOfLatestToast())
        // The refused request leaves the password generated before untouched.
        assertEquals(pwd, a.text(R.id.url_ed_password))
    }

    /**
     * The card form has its own seekbar and set toggles, separate from the password form's.
     */
    @Test
    fun generateOnTheCardFormUsesItsOwnLengthAndSets() {
        loginAs("13910000005")
        val a = open()
        click(a.findViewById(R.id.teshu)) // the password form's toggles don't touch the card form's
        toCardForm(a)
        // On the card's seekbar, progress 7 is shown as 8 places.
        a.findViewById<SeekBar>(R.id.bank_seekbar).progress = 7
        assertEquals("8位", a.text(R.id.bank_num))
        click(a.findViewById(R.id.bank_shuzi)) // digits off: nothing chosen
        click(a.findViewById(R.id.bank_new_password))
        assertEquals("密码生成类型不能为空", ShadowToast.getTextOfLatestToast())

        // Special characters on, digits off: the only set left.
        click(a.findViewById(R.id.bank_teshu))
        click(a.findViewById(R.id.bank_new_password))
        waitUntil("card password") { a.text(R.id.url_ed_bank_password).isNotEmpty() }
        val pwd = a.text(R.id.url_ed_bank_password)
        // Eight characters and none a letter or digit, so only special characters were used.
        assertTrue(pwd, pwd.length == 8 && pwd.none { it.isLetterOrDigit() })
        // Card generation writes only the card field; the password form's field stays empty.
        assertEquals("", a.text(R.id.url_ed_password))
    }

    /**
     * Opening an existing password entry fills the form, saving updates it in place, and the
     * detail screen shows the new values.
     */
    @Test
    fun editFillsFromTheServerSavesAnUpdateAndTheDetailShowsIt() {
        val token = loginAs("13910000006")
        // The entry is created straight through the API, with one remark.
        call("/front/v2/main/pwd_save", encrypted(token, "{\"type_id\":1,\"app_name\":\"微信\",\"app_user\":\"wx\",\"app_pwd\":\"old\"," +
            "\"app_url\":\"\",\"pass_field\":[{\"title\":\"密保\",\"value\":\"小学\"}]}"), token)
        val passNo = held(token).single()["pass_no"].asString
        // The id and type extras open the screen in edit mode for that entry.
        val a = open(Intent(context, AddPassWordActivity::class.java).putExtra("id", passNo).putExtra("type", 1))
        // The form is filled from the server's answer, so the test waits for the title.
        waitUntil("form filled") { a.text(R.id.url_ed_title) == "微信" }
        assertEquals(listOf("wx", "old", "密保", "小学"), listOf(R.id.url_ed_zhanghu, R.id.url_ed_password, R.id.title_1, R.id.url_info_1).map { a.text(it) })
        assertTrue(a.findViewById<View>(R.id.beizhu_1).isShown)
        // The type spinner is hidden when editing, so an entry's type can't change.
        assertFalse(a.findViewById<View>(R.id.type).isShown)

        a.type(R.id.url_ed_title, "微信小号")
        a.type(R.id.url_ed_password, "new")
        a.type(R.id.url_info_1, "初中")
        save(a)
        // The edit path's own message, password update complete.
        assertEquals("密码更新完成", ShadowToast.getTextOfLatestToast())

        // Still a single entry: the save replaced it and added nothing.
        val entry = held(token).single()
        assertEquals(listOf("微信小号", "wx", "new", "1"), listOf("app_name", "app_user", "app_pwd", "type_id").map { entry[it].asString })
        // The remark keeps its title and takes the new value.
        assertEquals(listOf("密保=初中"), entry.fields())

        val detail = Robolectric.buildActivity(PassWordDetilActivity::class.java,
            Intent(context, PassWordDetilActivity::class.java).putExtra("id", passNo).putExtra("type", 1)).setup().get()
        waitUntil("detail") { detail.findViewById<TextView>(R.id.title_top).text.toString() == "微信小号" }
        // Checking the visibility box reveals the stored password in plain text.
        detail.findViewById<CheckBox>(R.id.isvisable_password).isChecked = true
        assertEquals("new", detail.findViewById<TextView>(R.id.name_password).text.toString())
    }

    /**
     * Editing a card fills the card form, including its two remarks, and saves an update with one
     * remark removed.
     */
    @Test
    fun editingABankCardFillsTheCardFormAndUpdatesIt() {
        val token = loginAs("13910000007")
        call("/front/v2/main/pwd_save", encrypted(token, "{\"type_id\":2,\"card_no\":\"6222\",\"app_name\":\"建行\",\"app_pwd\":\"111111\"," +
            "\"phone_no\":\"139\",\"safe_code\":\"321\",\"card_expire_time\":\"01/29\",\"opening_bank\":\"东城\"," +
            "\"pass_field\":[{\"title\":\"a\",\"value\":\"1\"},{\"title\":\"b\",\"value\":\"2\"}]}"), token)
        val passNo = held(token).single()["pass_no"].asString
        val a = open(Intent(context, AddPassWordActivity::class.java).putExtra("id", passNo).putExtra("type", 2))
        waitUntil("form filled") { a.text(R.id.url_ed_bank_no) == "6222" }
        // type_desc names the entry's type as bank card, since the spinner is hidden when editing.
        assertEquals(listOf("银行卡", "建行", "111111", "139", "321", "01/29", "东城", "1", "2"),
            listOf(R.id.type_desc, R.id.url_ed_bank_name, R.id.url_ed_bank_password, R.id.url_ed_bank_phone, R.id.url_ed_bank_safe_no,
                R.id.url_ed_bank_day, R.id.url_ed_bank_adress, R.id.url_info_1, R.id.url_info_2).map { a.text(it) })
        assertTrue(a.findViewById<View>(R.id.bank_info).isShown)
        // Only two remarks exist, so the third row stays hidden.
        assertFalse(a.findViewById<View>(R.id.beizhu_3).isShown)

        a.type(R.id.url_ed_bank_adress, "西城")
        // Deleting row 1 drops a=1, and b=2 moves up.
        click(a.findViewById(R.id.delete_1))
        save(a)
        val entry = held(token).single()
        // Fields left untouched, such as card_no, come back unchanged beside the changed branch.
        assertEquals(listOf("2", "6222", "西城"), listOf("type_id", "card_no", "opening_bank").map { entry[it].asString })
        assertEquals(listOf("b=2"), entry.fields())
    }
}
