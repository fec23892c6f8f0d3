/*
 * Drives the autofill service the way Android would. It builds another app's login form in a plain
 * activity, takes an AssistStructure of its window, and hands the service fill and save requests
 * with callbacks that record the answer. Accounts and entries are set up directly on the back end,
 * which also grants membership. The tests cover what members and non-members are offered, which
 * cases get no answer, and the brand-dependent path that sends the user to the entry picker. They
 * also check what the picker returns and what a save request keeps.
 */
package com.braratia.passwordmanager

import android.app.Activity
import android.app.assist.AssistStructure
import android.content.Intent
import android.os.CancellationSignal
import android.os.ICancellationSignal
import android.service.autofill.Dataset
import android.service.autofill.FillCallback
import android.service.autofill.FillContext
import android.service.autofill.FillRequest
import android.service.autofill.FillResponse
import android.service.autofill.IFillCallback
import android.service.autofill.ISaveCallback
import android.service.autofill.SaveCallback
import android.service.autofill.SaveRequest
import android.content.IntentSender
import android.text.InputType
import android.view.View
import android.view.autofill.AutofillManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.Spinner
import com.braratia.passwordmanager.service.AppAutoFillService
import com.braratia.passwordmanager.ui.activity.AllPassWordListActivity
import com.braratia.passwordmanager.utils.AESCBCUtil
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboIntentSender
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowSystemProperties

class AutofillTest : AppTest() {
    /**
     * The input type a password EditText carries: text class with the password variation.
     */
    private val passwordType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD

    /** Another app's login screen; its first field is not the user field. */
    private fun loginForm(vararg fields: Pair<String, Int> = arrayOf("区号" to InputType.TYPE_CLASS_PHONE,
        "请输入手机号" to InputType.TYPE_CLASS_PHONE, "请输入密码" to passwordType)): List<EditText> {
        // A bare platform Activity hosts the form, so none of the app's own screens appear in the
        // structure.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The app's ids only give each field a resource id; with three ids a form holds at most
        // three fields.
        val ids = listOf(R.id.ed_keyword, R.id.ed_name, R.id.edittext)
        // Hint and input type are what the service can read to tell the fields apart.
        val edits = fields.mapIndexed { i, (hint, type) -> EditText(activity).apply { id = ids[i]; this.hint = hint; inputType = type } }
        activity.setContentView(LinearLayout(activity).apply { edits.forEach { addView(it) } })
        // idle runs the pending work so the form is attached when its structure is built.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        return edits
    }

    /** One service for the test's requests, as Android keeps it bound between them. */
    private val service by lazy { Robolectric.buildService(AppAutoFillService::class.java).create().get() }

    /** The structure Android builds of the form's window for an autofill request. */
    private fun structure(edits: List<EditText>) = AssistStructure(edits[0].context as Activity, true, 0)

    /**
     * answered also turns true on failure, so null means the service either answered with no
     * response or failed.
     */
    private fun fill(edits: List<EditText>): FillResponse? {
        var answered = false
        var answer: FillResponse? = null
        // Implementing IFillCallback directly lets the answer be seen in-process; asBinder returns
        // null since nothing crosses a process.
        val callback = FillCallback(object : IFillCallback {
            override fun onCancellable(cancellation: ICancellationSignal?) {}
            override fun onSuccess(response: FillResponse?) { answer = response; answered = true }
            override fun onFailure(requestId: Int, message: CharSequence?) { answered = true }
            override fun asBinder() = null
        }, 1)
        // One fill context, the form's structure focused on its first field; request id 1 matches
        // the callback's id.
        val request = FillRequest(1, arrayListOf(FillContext(1, structure(edits), edits[0].autofillId)), arrayListOf(), null, 0, null, null)
        // The service answers from its own requests' threads, so the test waits for the callback.
        service.onFillRequest(request, CancellationSignal(), callback)
        waitUntil("fill answer") { answered }
        return answer
    }

    /**
     * Pairs each field id with the text the dataset puts in it, in the dataset's order.
     */
    private fun Dataset.filled() = fieldIds.zip(fieldValues.map { it.textValue.toString() })

    // ---- the back end, as a test sees it
    private fun save(token: String, vararg entries: Triple<String, String, String>) {
        // Fetched once for all of this call's entries.
        val k = key(token)
        entries.forEach { (name, user, pwd) ->
            val plain = JsonObject().apply {
                // type_id 1 with an empty url is a plain password entry.
                addProperty("type_id", 1); addProperty("app_name", name); addProperty("app_user", user)
                addProperty("app_pwd", pwd); addProperty("app_url", "")
            }
            // Encrypted with the user's key as both key and iv, as the app sends saves.
            val answer = call("/front/v2/main/pwd_save", JsonObject().apply { addProperty("data", AESCBCUtil.encrypt(plain.toString(), k, k)) }, token)
            // Each save must answer code 201; any other code stops the test here.
            assertEquals(201, answer.get("code").asInt)
        }
    }

    /**
     * loginAs stores the token in the preferences and ConfigUtils as the app's login does;
     * membership is granted only after the entries are saved.
     */
    private fun member(phone: String, vararg entries: Triple<String, String, String>) {
        save(loginAs(phone), *entries)
        server.makeMember(phone)
    }

    /**
     * A member gets one dataset per saved entry on the direct path, whatever the build property
     * says.
     */
    @Test
    fun aMemberGetsOneDatasetPerSavedEntryOnEveryDirectPath() {
        member("13500000001", Triple("邮箱", "alice", "pw1"), Triple("论坛", "bob", "pw2"))
        val form = loginForm()
        // The datasets target fields 1 and 2; field 0 is the phone-typed area code, which the
        // service must pass over.
        val user = form[1].autofillId
        val pass = form[2].autofillId
        // Compared as sets because the order of the datasets is not checked.
        val expected = setOf(listOf(user to "alice", pass to "pw1"), listOf(user to "bob", pass to "pw2"))
        assertEquals(expected, fill(form)!!.datasets.map { it.filled() }.toSet())
        // an EMUI 8.2 device takes its own copy of this path
        ShadowBuild.setBrand("HUAWEI")
        ShadowSystemProperties.override("ro.build.version.emui", "EmotionUI_8.2.0")
        // The same datasets come back under that brand and property.
        assertEquals(expected, fill(form)!!.datasets.map { it.filled() }.toSet())
    }

    /**
     * A non-member with a saved entry is offered the membership datasets instead of entries.
     */
    @Test
    fun aNonMemberGetsTheOpenMembershipDatasets() {
        save(loginAs("13500000002"), Triple("邮箱", "alice", "pw1"))
        val form = loginForm()
        val datasets = fill(form)!!.datasets
        // Two datasets, each filling both fields with empty text and shown with the item_unvip
        // layout.
        assertEquals(2, datasets.size)
        datasets.forEach {
            assertEquals(listOf(form[1].autofillId to "", form[2].autofillId to ""), it.filled())
            assertEquals(R.layout.item_unvip, it.getFieldPresentation(0).layoutId)
        }
    }

    /**
     * No answer in three cases: no login, a form with one field, and a member with no entries.
     */
    @Test
    fun tooFewFieldsALoggedOutUserOrNoSavedEntryGetNoDatasets() {
        // No token has been stored yet in this test, so the service gives no response.
        assertNull(fill(loginForm()))
        member("13500000003")
        // A member, but the form has only a password field.
        assertNull(fill(loginForm("请输入密码" to passwordType)))
        // A full form, but the member has nothing saved.
        assertNull(fill(loginForm()))
    }

    /**
     * Fields with no resource id, and a first field with no hint, still get filled; under the
     * brand the picker path is used.
     */
    @Test
    fun fieldsWithoutIdOrHintAreFilledAndThePickerGivesAFormWithoutPasswordNothing() {
        member("13500000007", Triple("邮箱", "alice", "pw1"))
        // as on a web page: no field has a resource id; the first has no hint
        val form = loginForm()
        // NO_ID removes every resource id, leaving hint and input type to tell the fields apart.
        form.forEach { it.id = View.NO_ID }
        form[0].hint = null
        // Fields 1 and 2 are still the ones filled, so detection works without resource ids.
        val expected = listOf(listOf(form[1].autofillId to "alice", form[2].autofillId to "pw1"))
        assertEquals(expected, fill(form)!!.datasets.map { it.filled() })
        ShadowBuild.setBrand("HUAWEI")
        // Under that brand the answer is a single dataset that leads to the picker.
        assertEquals(1, fill(form)!!.datasets.size)
        // a user field but no password field: nothing of the form before is used
        assertNull(fill(loginForm("请输入手机号" to InputType.TYPE_CLASS_PHONE, "备注" to InputType.TYPE_CLASS_TEXT)))
        // With the build property also set, the direct path answers again, giving the same
        // datasets as before the brand was set.
        ShadowSystemProperties.override("ro.build.version.emui", "EmotionUI_8.2.0")
        assertEquals(expected, fill(form)!!.datasets.map { it.filled() })
    }

    // ---- the authentication path (brands the service sends to the picker)
    private fun pickerIntent(): Pair<Intent, List<EditText>> {
        // The brand set here sends the fill answer through the picker; one dataset carries an
        // authentication IntentSender.
        ShadowBuild.setBrand("HUAWEI")
        val form = loginForm()
        val dataset = fill(form)!!.datasets.single()
        // RoboIntentSender exposes its PendingIntent, and the intent saved in it is the one the
        // picker is started with.
        val intent = shadowOf((dataset.authentication as RoboIntentSender).pendingIntent).savedIntent
        assertEquals(AllPassWordListActivity::class.java.name, intent.component!!.className)
        return intent to form
    }

    /**
     * Starts the picker with that intent, as Android does when the user taps the dataset.
     */
    private fun picker(intent: Intent) = Robolectric.buildActivity(AllPassWordListActivity::class.java, intent).setup().get()

    /**
     * Searching in the picker and tapping an entry returns a dataset that fills the original form.
     */
    @Test
    fun thePickerReturnsTheSearchedAndChosenEntryToTheForm() {
        member("13500000004", Triple("邮箱", "alice", "pw1"), Triple("论坛", "bob", "pw2"))
        val (intent, form) = pickerIntent()
        val activity = picker(intent)
        val list = activity.findViewById<ListView>(R.id.recycler_list)
        waitUntil("entries") { list.adapter?.count == 2 }
        // The search button opens the search field.
        activity.findViewById<View>(R.id.search).performClick()
        activity.findViewById<EditText>(R.id.ed_search).setText("论坛")
        // Checked right after typing with no looper run, so the filter applies at once, with no
        // request.
        assertEquals(1, list.adapter.count)
        // Taps row 0 of the filtered list, with a freshly made view for it.
        list.performItemClick(list.adapter.getView(0, null, list), 0, 0)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The result carries the dataset under EXTRA_AUTHENTICATION_RESULT, filling the form's own
        // field ids with the chosen entry.
        val dataset = shadowOf(activity).resultIntent.getParcelableExtra<Dataset>(AutofillManager.EXTRA_AUTHENTICATION_RESULT)!!
        assertEquals(listOf(form[1].autofillId to "bob", form[2].autofillId to "pw2"), dataset.filled())
        assertTrue(activity.isFinishing)
    }

    /**
     * The picker shows its empty view for a member with no entries or with no stored token, and
     * its non-member view to a non-member.
     */
    @Test
    fun thePickerShowsTheEmptyViewWhenNothingIsThereAndTheUnvipViewToANonMember() {
        member("13500000005")
        var activity = picker(pickerIntent().first)
        // The server's empty answer arrives from the HTTP thread, so the test waits for the empty
        // view.
        waitUntil("empty answer") { activity.findViewById<View>(R.id.empty_password).visibility == View.VISIBLE }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.password).visibility)

        // Without a stored token the empty view is shown at once, with no wait.
        prefs().edit().remove("token").commit()
        activity = picker(pickerIntent().first)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.empty_password).visibility)

        loginAs("13500000006")
        // the home list stores whether the user is a member
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // The main screen's load stores vip in the preferences, so the test waits for that key.
        waitUntil("membership stored") { prefs().contains("vip") }
        activity = picker(pickerIntent().first)
        // Checked without waiting: the picker takes the non-member view from the stored flag, and
        // the list stays hidden.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.unvip).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.password).visibility)
    }

    /**
     * A save request keeps the texts of the username-hinted and password-hinted fields.
     */
    @Test
    fun aSaveRequestKeepsWhatTheFormHeld() {
        val form = loginForm("请输入手机号" to InputType.TYPE_CLASS_PHONE, "请输入密码" to passwordType)
        // Autofill hints mark which field is which, in place of the hints and input types the fill
        // path reads.
        form[0].setAutofillHints(View.AUTOFILL_HINT_USERNAME)
        form[0].setText("13800000000")
        form[1].setAutofillHints(View.AUTOFILL_HINT_PASSWORD)
        form[1].setText("secret")
        // a hinted list (the area code) holds no text
        (form[0].parent as LinearLayout).addView(Spinner(form[0].context).apply { setAutofillHints("phoneCountryCode") })
        var saved = false
        // SaveCallback's constructor taking ISaveCallback can't be reached from outside its
        // package, so it is opened by reflection.
        val callback = SaveCallback::class.java.getDeclaredConstructor(ISaveCallback::class.java).apply { isAccessible = true }
            .newInstance(object : ISaveCallback {
                override fun onSuccess(intentSender: IntentSender?) { saved = true }
                override fun onFailure(message: CharSequence?) {}
                override fun asBinder() = null
            })
        // One context with the form's structure; no client state or extra data.
        val request = SaveRequest(arrayListOf(FillContext(1, structure(form), form[0].autofillId)), null, null)
        // A fresh service instance, yet suggestions is read as a static field, so what it keeps
        // outlives the instance.
        Robolectric.buildService(AppAutoFillService::class.java).create().get().onSaveRequest(request, callback)
        // onSuccess is called before onSaveRequest returns, since nothing here waits.
        assertTrue(saved)
        val kept = AppAutoFillService::class.java.getDeclaredField("suggestions").apply { isAccessible = true }.get(null) as List<*>
        // The last kept entry maps username and password to the form's text; the hinted spinner
        // holds no text and adds nothing.
        assertEquals(mapOf("username" to "13800000000", "password" to "secret"), kept.last())
    }
}
