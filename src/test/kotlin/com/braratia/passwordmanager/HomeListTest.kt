/*
 * Exercises the home password list under Robolectric. Each test logs in a phone number, seeds
 * entries on the back end, starts MainActivity and waits for the list fragment and its loading
 * dialog before touching rows, the more menu or dialogs. Rows are read from the RecyclerView after
 * a forced measure and layout, and menu picks popup entries by position. memberTicks chains
 * membership, seeding, search and multi-select for the batch tests. onServer reads back what the
 * back end holds, so each change made on screen is checked there as well.
 */
package com.braratia.passwordmanager

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.view.autofill.AutofillManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.braratia.passwordmanager.ui.activity.GreenHandActivity
import com.braratia.passwordmanager.ui.activity.NewVipActivity
import com.braratia.passwordmanager.ui.activity.PassWordDetilActivity
import com.braratia.passwordmanager.ui.fragment.AllPassWordFragment
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream

/** A device on which an autofill service is switched on. */
@Implements(AutofillManager::class)
class AutofillOnShadow {
    @Implementation
    fun hasEnabledAutofillServices() = true
}

class HomeListTest : AppTest() {
    /**
     * Set by start; every helper that reads activity or home needs start to have run first.
     */
    private lateinit var activity: MainActivity
    private lateinit var home: AllPassWordFragment

    // ---- the back end, as a test sees it
    private fun save(token: String, vararg names: String) = names.forEach {
        // Each name becomes a type 1 entry with the same user and password; only the names differ.
        ask(token, "/front/v2/main/pwd_save", "type_id" to 1, "app_name" to it, "app_user" to "user", "app_pwd" to "pw", "app_url" to "")
    }

    /**
     * Maps app_name to pass_no over the account's list; with duplicate names, associate keeps the
     * last pass_no.
     */
    private fun onServer(token: String) = ask(token, "/front/v2/index/index", "keyword" to "").getAsJsonArray("app_list")
        .associate { it.asJsonObject.get("app_name").asString to it.asJsonObject.get("pass_no").asString }

    // ---- the screen
    private fun start() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The fragment may not be attached right after setup, so the test waits before looking it
        // up.
        waitUntil("home tab") { activity.supportFragmentManager.fragments.any { it is AllPassWordFragment } }
        home = activity.supportFragmentManager.fragments.first { it is AllPassWordFragment } as AllPassWordFragment
    }

    /** Waits for the list's answer: the progress shown for the request is gone. */
    private fun loaded() = waitUntil("list answer") {
        // At least one ProgressDialog must have been shown, so a check made before the request
        // starts does not pass early, and none may still be showing.
        ShadowDialog.getShownDialogs().filterIsInstance<ProgressDialog>().let { it.isNotEmpty() && it.none { d -> d.isShowing } }
    }

    private fun <T : View> v(id: Int): T = home.requireView().findViewById(id)

    private fun rows(): List<View> {
        val list = v<RecyclerView>(R.id.recycler_list)
        // Exact 1080x1920 specs followed by layout make the RecyclerView create its child rows;
        // without layout, childCount would stay 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun titles() = rows().map { it.findViewById<TextView>(R.id.tv_title).text.toString() }
    /**
     * first throws when no visible row carries that title.
     */
    private fun row(name: String) = rows().first { it.findViewById<TextView>(R.id.tv_title).text == name }

    /**
     * Depth-first, checking root before its children; null when nothing matches.
     */
    private fun find(root: View, test: (View) -> Boolean): View? =
        if (test(root)) root else (root as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), test) } }

    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()
    /**
     * The !! fails the test when no view in the dialog carries that exact text.
     */
    private fun text(d: Dialog, text: String) = find(d.window!!.decorView) { it is TextView && it.text.toString() == text }!!
    private fun <T : View> inDialog(id: Int): T = dialog().findViewById(id)

    /** A member with entries A, B and C on the home list, searched for [search] if given, in multi-select with [ticked] ticked. */
    private fun memberTicks(phone: String, search: String?, vararg ticked: String): String {
        server.makeMember(phone)
        val token = loginAs(phone)
        save(token, "A", "B", "C")
        start()
        loaded()
        // Text is set after the search bar is opened, so multi-select starts on the filtered rows.
        if (search != null) {
            click(v(R.id.search))
            v<EditText>(R.id.ed_search).setText(search)
        }
        menu(1)
        // Each named row is tapped on its top area to select it.
        ticked.forEach { click(row(it).findViewById(R.id.top)) }
        return token
    }

    private fun menu(position: Int) {
        click(v(R.id.more))
        // The more menu is a popup window; its ListView is found inside the popup's content view.
        val list = find(shadowOf(activity.application).latestPopupWindow.contentView) { it is ListView } as ListView
        // performItemClick needs a view for the position, so the adapter builds one; idling the
        // main looper lets the menu's work finish before returning.
        list.performItemClick(list.adapter.getView(position, null, list), position, position.toLong())
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * A start may be recorded on the activity or on the application, so both are checked, in that
     * order.
     */
    private fun started(): Intent? = shadowOf(activity).nextStartedActivity ?: shadowOf(activity.application).nextStartedActivity
    private fun toast() = ShadowToast.getTextOfLatestToast()
    /**
     * primaryClip!! fails the test when nothing was copied.
     */
    private fun clipboard() = (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString()

    // ---- the jobs

    @Test
    fun entriesLoadDecryptedIntoTheListAndNoneShowTheEmptyView() {
        val token = loginAs("13900000101")
        start()
        loaded()
        // A fresh account shows the empty view and keeps the list and the fast-login area hidden.
        assertEquals(View.VISIBLE, v<View>(R.id.empty_password).visibility)
        assertEquals(View.GONE, v<View>(R.id.password).visibility)
        assertEquals(View.GONE, v<View>(R.id.fast_login_lay).visibility)

        save(token, "Github", "Mail")
        // Entries saved behind the screen appear only after switching to the category tab and
        // back, which reloads the list.
        click(activity.findViewById(R.id.ll_category))
        click(activity.findViewById(R.id.ll_home))
        waitUntil("list reloaded") { titles().toSet() == setOf("Github", "Mail") }
        assertEquals(View.VISIBLE, v<View>(R.id.password).visibility)
    }

    @Test
    fun searchFiltersByNameAndCancelRestoresTheList() {
        save(loginAs("13900000102"), "Github", "Gitlab", "Mail")
        start()
        loaded()
        click(v(R.id.search))
        assertEquals(View.VISIBLE, v<View>(R.id.search_lay).visibility)
        // Titles are read right after setText, with no wait for a request.
        v<EditText>(R.id.ed_search).setText("Git")
        assertEquals(setOf("Github", "Gitlab"), titles().toSet())
        // Cancel reloads the list; loaded waits for it, then the hint and all three entries are
        // back.
        click(v(R.id.concel))
        loaded()
        assertEquals(View.VISIBLE, v<View>(R.id.hint).visibility)
        assertEquals(setOf("Github", "Gitlab", "Mail"), titles().toSet())
    }

    @Test
    fun rowTapOpensTheDetailAndConfirmedDeleteRemovesTheEntry() {
        val token = loginAs("13900000103")
        save(token, "Github", "Mail")
        start()
        loaded()
        // Tapping a row's top area starts the detail screen with that entry's pass_no as the id
        // extra.
        click(row("Github").findViewById(R.id.top))
        val detail = started()!!
        assertEquals(PassWordDetilActivity::class.java.name, detail.component!!.className)
        assertEquals(onServer(token)["Github"], detail.getStringExtra("id"))

        // A row delete asks for confirmation; after 确定, Mail must be gone both on screen and on
        // the server.
        click(row("Mail").findViewById(R.id.delete))
        click(text(dialog(), "确定"))
        waitUntil("row removed") { titles() == listOf("Github") }
        assertEquals(setOf("Github"), onServer(token).keys)
    }

    @Test
    fun rowShareRefusesMemberOptionsToOthersAndGivesACopyableLink() {
        save(loginAs("13900000104"), "Github")
        start()
        loaded()
        click(row("Github").findViewById(R.id.share))
        val share = dialog()
        click(share.findViewById(R.id.share))
        // An empty extraction code is refused before any membership check.
        assertEquals("提取码不能为空", toast())
        share.findViewById<EditText>(R.id.ed_keyword).setText("1234")
        // lay_2 is refused for a non-member.
        click(share.findViewById(R.id.lay_2))
        click(share.findViewById(R.id.share))
        assertEquals("您还不是vip", toast())
        click(share.findViewById(R.id.lay_1))
        // lay_1 with zhuancun ticked is still refused.
        click(share.findViewById(R.id.zhuancun))
        click(share.findViewById(R.id.share))
        assertEquals("非vip用户暂时不能转存", toast())
        // Unticking zhuancun leaves plain lay_1, which goes through and replaces the share dialog
        // with the link dialog.
        click(share.findViewById(R.id.zhuancun))
        click(share.findViewById(R.id.share))
        waitUntil("link dialog") { dialog() != share }
        val url = inDialog<TextView>(R.id.url_text).text.toString()
        // The link must lie under the test server's /share/ path.
        assertTrue(url, url.startsWith(server.baseUrl + "/share/"))
        val link = dialog()
        tapOffline(link.findViewById(R.id.weixin))
        click(link.findViewById(R.id.weixin))
        var sent: Intent? = null
        // nextStartedActivity hands each start out once, so it is captured into sent inside the
        // wait.
        waitUntil("WeChat share") { sent = shadowOf(activity.application).nextStartedActivity; sent != null }
        assertEquals(url, sent!!.getStringExtra("url"))
        waitUntil("share done") { toast() == "分享成功" }
        click(link.findViewById(R.id.copy))
        assertEquals(url, clipboard())
    }

    @Test
    fun moreMenuOpensTheGuideAndOffersMembershipInsteadOfMultiSelect() {
        loginAs("13900000105")
        start()
        loaded()
        // Position 0 opens the guide screen.
        menu(0)
        assertEquals(GreenHandActivity::class.java.name, started()!!.component!!.className)
        menu(1)
        // For a non-member, position 1 leaves multi-select's bottom_layout hidden and shows a
        // dialog whose toClick leads to NewVipActivity.
        assertEquals(View.GONE, v<View>(R.id.bottom_layout).visibility)
        click(inDialog(R.id.toClick))
        assertEquals(NewVipActivity::class.java.name, started()!!.component!!.className)
    }

    @Test
    fun memberSelectsAllAndNoneAndAnEmptySelectionIsRefused() {
        server.makeMember("13900000106")
        save(loginAs("13900000106"), "A", "B")
        start()
        loaded()
        menu(1)
        assertEquals(View.VISIBLE, v<View>(R.id.bottom_layout).visibility)
        // With nothing ticked, both batch buttons refuse with the same toast.
        click(v(R.id.share_pwd))
        assertEquals("最少选中一个条目", toast())
        // The reset clears the toast, so the second assertion needs a new one.
        ShadowToast.reset()
        click(v(R.id.delete_pwd))
        assertEquals("最少选中一个条目", toast())
        fun checked() = rows().map { it.findViewById<CheckBox>(R.id.checked).isChecked }
        // left_text toggles every row between all ticked and none ticked.
        click(v(R.id.left_text))
        assertEquals(listOf(true, true), checked())
        click(v(R.id.left_text))
        assertEquals(listOf(false, false), checked())
    }

    @Test
    fun batchShareGivesOneLinkForTheSelectedEntries() {
        // A and C are ticked and B is not.
        val token = memberTicks("13900000107", null, "A", "C")
        click(v(R.id.share_pwd))
        val share = dialog()
        share.findViewById<EditText>(R.id.ed_keyword).setText("5678")
        click(share.findViewById(R.id.lay_2))
        click(share.findViewById(R.id.zhuancun))
        click(share.findViewById(R.id.share))
        waitUntil("link dialog") { dialog() != share }
        val url = inDialog<TextView>(R.id.url_text).text.toString()
        // The link's last segment is the share number; batch_share_data for it must give a title
        // mentioning 2, the number of ticked entries.
        val shared = ask(token, "/front/v2/share/batch_share_data", "type_id" to 2, "sort_id" to 2, "share_no" to url.substringAfterLast('/'))
        assertTrue(shared.toString(), shared.get("title").asString.contains("2个"))
        val link = dialog()
        tapOffline(link.findViewById(R.id.weixin))
        click(link.findViewById(R.id.weixin))
        waitUntil("share done") { toast() == "分享成功" }
        assertEquals(url, shadowOf(activity.application).nextStartedActivity.getStringExtra("url"))
        click(link.findViewById(R.id.copy))
        assertEquals(url, clipboard())
    }

    @Test
    fun batchShareSaysTheBackEndsRefusalOrTheNetworkFailureAndKeepsTheDialog() {
        val token = memberTicks("13900000114", null, "A", "C")
        call("/front/v1/main/pwd_delete/" + onServer(token)["A"], JsonObject(), token) // A deleted on another device
        // Sharing A and C is refused with the back end's message, because A no longer exists on
        // the server.
        click(v(R.id.share_pwd))
        val share = dialog()
        share.findViewById<EditText>(R.id.ed_keyword).setText("5678")
        click(share.findViewById(R.id.share))
        waitUntil("refusal shown") { toast() == "密码不存在" }
        // The second tap runs inside failAfterFirstAnswer; its failure must be reported while the
        // share dialog stays open.
        failAfterFirstAnswer { click(share.findViewById(R.id.share)) }
        failureSaid()
        assertTrue(share.isShowing)
    }

    @Test
    fun batchDeleteRemovesTheSelectedEntries() {
        val token = memberTicks("13900000108", null, "A", "C")
        click(v(R.id.delete_pwd))
        click(text(dialog(), "确定"))
        waitUntil("rows removed") { titles() == listOf("B") }
        assertEquals(setOf("B"), onServer(token).keys)
        // After the batch delete, multi-select ends and bottom_layout is hidden again.
        assertEquals(View.GONE, v<View>(R.id.bottom_layout).visibility)
    }

    @Test
    fun batchDeleteOnASearchResultRemovesTheTickedRowFromScreenAndList() {
        // Searching for A leaves one row, which is then ticked.
        val token = memberTicks("13900000113", "A", "A")
        click(v(R.id.delete_pwd))
        click(text(dialog(), "确定"))
        waitUntil("row removed") { titles().isEmpty() }
        // No toast may follow a successful delete.
        assertEquals(null, toast())
        // listDate is the fragment's full list, not just the filtered rows, so it still holds B
        // and C.
        assertEquals(setOf("B", "C"), home.listDate.map { it.app_name }.toSet())
        assertEquals(setOf("B", "C"), onServer(token).keys)
    }

    @Test
    fun shareUsGivesEachTargetTheBackEndsData() {
        val token = loginAs("13900000109")
        start()
        loaded()
        menu(2)
        // Each target's view id, the type_id the app is expected to request and the platform name
        // carried in the intent; only WeChat uses type 2.
        val targets = listOf(Triple(R.id.wechat, 2, "Wechat"), Triple(R.id.wechatmoments, 1, "WechatMoments"),
            Triple(R.id.QQ, 1, "QQ"), Triple(R.id.QQzone, 3, "QZone"), Triple(R.id.sina, 3, "SinaWeibo"))
        val sheet = dialog()
        for ((id, type, platform) in targets) {
            click(sheet.findViewById(id))
            var sent: Intent? = null
            waitUntil("$platform share") { sent = shadowOf(activity.application).nextStartedActivity; sent != null }
            // The same share_data request with sort_id 1 and an empty pass_no gives the data the
            // intent is compared with.
            val given = ask(token, "/front/v1/share/share_data", "type_id" to type, "sort_id" to 1, "pass_no" to "")
            assertEquals(platform, sent!!.getStringExtra("platform"))
            assertEquals(given.get("img_url").asString, sent!!.getStringExtra("imageUrl"))
            for ((extra, field) in listOf("title" to "title", "text" to "text", "url" to "url", "wxPath" to "path")) {
                // Extras the app left out are skipped; any extra that is present must equal its
                // back-end field, with wxPath compared to path.
                sent!!.getStringExtra(extra)?.let { assertEquals("$platform $extra", given.get(field).asString, it) }
            }
            // For type 2 the wxPath extra is required, not optional.
            if (type == 2) assertEquals(given.get("path").asString, sent!!.getStringExtra("wxPath"))
        }
        // One more WeChat tap whose request fails must report the failure.
        failAfterFirstAnswer { click(sheet.findViewById(R.id.wechat)) }
        failureSaid()
    }

    @Test
    fun shareUsDownloadAsksForStorageThenSavesTheImage() {
        loginAs("13900000110")
        start()
        loaded()
        val gallery = shadowOf(activity.contentResolver)
        gallery.setNextDatabaseIdForInserts(0)
        val saved = ByteArrayOutputStream()
        // The gallery insert is routed to an in-memory stream registered under the image URI
        // ending in /1, so the written bytes can be measured.
        gallery.registerOutputStream(Uri.parse("${MediaStore.Images.Media.EXTERNAL_CONTENT_URI}/1"), saved)
        menu(2)
        click(inDialog(R.id.download))
        // Download must ask for WRITE_EXTERNAL_STORAGE before saving.
        assertTrue(grantAsked(activity).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE))
        waitUntil("image saved") { toast() == "已保存到相册" }
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.insertStatements.last().uri)
        assertTrue(saved.size() > 0)
    }

    @Test
    @Config(shadows = [AutofillOnShadow::class])
    fun discountPopupShowsForNonMembersUntilClosed() {
        loginAs("13900000111")
        start()
        loaded()
        // Popups are told apart by having a top_img view; distinct drops repeated entries.
        fun popups() = ShadowDialog.getShownDialogs().filter { it.findViewById<View>(R.id.top_img) != null }.distinct()
        // Exactly one popup shows for a non-member; tapping its image opens NewVipActivity and
        // close hides it.
        assertEquals(1, popups().size)
        val popup = popups().first()
        click(popup.findViewById(R.id.top_img))
        assertEquals(NewVipActivity::class.java.name, started()!!.component!!.className)
        click(popup.findViewById(R.id.close))
        assertFalse(popup.isShowing)
        click(v(R.id.search))
        click(v(R.id.concel))
        loaded()
        // The closed popup still counts among the shown dialogs, so a count of 1 after the reload
        // means no second popup appeared.
        assertEquals(1, popups().size)
    }

    @Test
    fun autofillPromptOpensTheAutofillSettingForThisApp() {
        loginAs("13900000112")
        start()
        loaded()
        // The prompt is picked among the shown dialogs by a TextView containing 自动填充服务.
        val prompt = ShadowDialog.getShownDialogs().first { d -> find(d.window!!.decorView) { it is TextView && it.text.contains("自动填充服务") } != null }
        click(text(prompt, "确定"))
        // Confirm starts the autofill setting for this package for a result.
        val intent = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals("android.settings.REQUEST_SET_AUTOFILL_SERVICE", intent.action)
        assertEquals("package:" + context.packageName, intent.dataString)
        // Feeding RESULT_OK back and idling the main looper lets the app show its success toast.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("开启成功", toast())
    }
}
