/*
 * Robolectric tests of the membership screen, NewVipActivity, driven through its views against the
 * `server` back end. Each test logs in as its own phone number and can make that account a member
 * on the server first. It then opens the screen with openVip, clicks plans, payment methods and
 * codes, and checks texts, visibility and the started intents. Pay buttons go through pay(), and
 * the @Before step resets ButtonUtils' guard, so the first pay of each test is not refused. The
 * payment tests wait on log tags, on order numbers the server recorded, and on the screen's
 * handler. They also post forged Alipay results to that handler.
 */
package com.braratia.passwordmanager

import android.app.Activity
import android.content.Intent
import android.os.Message
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.braratia.passwordmanager.ui.activity.CdkActivity
import com.braratia.passwordmanager.ui.activity.NewVipActivity
import com.braratia.passwordmanager.ui.activity.SettingActivity
import com.braratia.passwordmanager.ui.activity.YouhuimaActivity
import com.braratia.passwordmanager.utils.ButtonUtils
import com.braratia.passwordmanager.utils.ConfigUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

class VipTest : AppTest() {

    /** Opens the membership screen the way PersonalCenterFragment does and waits for the prices. */
    private fun openVip(): ActivityController<NewVipActivity> {
        // setup() takes the activity through create, start and resume. The text of phone_un
        // becoming non-empty is taken as the sign that the prices have loaded, so tests never read
        // blank price fields.
        val controller = Robolectric.buildActivity(NewVipActivity::class.java, Intent(context, NewVipActivity::class.java)).setup()
        waitUntil("prices") { controller.get().text(R.id.phone_un).isNotEmpty() }
        return controller
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Only the view's own visibility is compared, so a VISIBLE view inside a hidden parent still
     * counts as shown.
     */
    private fun Activity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    private fun Activity.click(id: Int) = click(findViewById<View>(id))

    /** The pay buttons: ButtonUtils refuses a second one within a second (of the real clock). */
    private fun Activity.pay(id: Int) {
        // 1100 ms clears the one-second window with a 100 ms margin. A Robolectric looper advance
        // would not help, because the guard reads the real clock.
        Thread.sleep(1100)
        click(id)
    }

    @Before
    fun forgetTheLastPayClick() {
        // ButtonUtils (an object) outlives each test
        ButtonUtils.isFastDoubleClick(0)
    }

    @Test
    fun showsTheUserThePlansAndPricesAndTheMemberHeader() {
        loginAs("13700000001")
        // Level 3 is the one the yearly plan gets in the next test (year gives level 3), so the
        // header shows 包年VIP.
        server.makeMember("13700000001", 3)
        val vip = openVip().get()
        waitUntil("member header") { vip.shown(R.id.top) }
        assertEquals("用户0001", vip.text(R.id.name))
        assertEquals("(13700000001登录)", vip.text(R.id.phone))
        assertEquals("包年VIP", vip.text(R.id.vip_icon))
        assertFalse(vip.shown(R.id.top_un))
        assertTrue(vip.shown(R.id.confirm))
        // The payable amount ¥12 equals the continuous-month price, which is the plan selected
        // when the screen opens.
        assertEquals(listOf("¥18", "¥98", "¥198", "连续包月12元", "¥12"),
            listOf(R.id.month_money, R.id.year_money, R.id.life_money, R.id.lianxu_month, R.id.money).map { vip.text(it) })
    }

    @Test
    fun choosesPlanAndPaymentWithTheSwitchesBetweenThem() {
        loginAs("13700000002")
        val vip = openVip().get()
        // A non-member sees the top_un header and the confirm_un button in place of top and
        // confirm.
        assertTrue(vip.shown(R.id.top_un) && vip.shown(R.id.confirm_un) && !vip.shown(R.id.top))
        val lianxu = vip.findViewById<CheckBox>(R.id.lianxu_check_)
        // Level 2 is the continuous monthly plan: ¥12 with WeChat.
        assertEquals(2, vip.level)
        vip.click(R.id.year)
        assertEquals("¥98" to 3, vip.text(R.id.money) to vip.level)
        assertFalse(vip.shown(R.id.lianxu_layout))
        vip.click(R.id.life)
        // The life price is shown as "¥198.0", a different format from the "¥98" of the year plan;
        // the assertion expects that exact string.
        assertEquals("¥198.0" to 1, vip.text(R.id.money) to vip.level)
        assertTrue(vip.shown(R.id.youhuima))
        vip.click(R.id.month)
        assertEquals("¥12" to 2, vip.text(R.id.money) to vip.level)
        assertTrue(lianxu.isChecked && vip.shown(R.id.lianxu_layout))
        // Unchecking continuous payment turns the month plan into level 4 at the plain ¥18 month
        // price.
        vip.click(R.id.lianxu) // not continuous
        assertEquals("¥18" to 4, vip.text(R.id.money) to vip.level)
        // Picking WeChat again re-checks the contract box and returns to level 2 at ¥12.
        vip.click(R.id.wechat_lay) // WeChat goes back to the contract
        assertEquals("¥12" to 2, vip.text(R.id.money) to vip.level)
        assertTrue(lianxu.isChecked)
        vip.click(R.id.alipay_lay) // Alipay has no contract
        assertEquals("¥18" to 4, vip.text(R.id.money) to vip.level)
        assertTrue(vip.findViewById<CheckBox>(R.id.alipay).isChecked && !vip.findViewById<CheckBox>(R.id.wechat).isChecked)
        assertFalse(vip.shown(R.id.lianxu_layout))
    }

    @Test
    fun paysWithWechatAndAlipayAndBecomesMemberOnlyWhenTheBackEndSaysPaid() {
        val phone = "13700000003"
        loginAs(phone)
        val vip = openVip().get()
        vip.click(R.id.year)
        vip.pay(R.id.confirm_un)
        // The order number the app keeps in ConfigUtils must be one of those the server issued for
        // this phone.
        waitUntil("WeChat order handed to the SDK") { ConfigUtils.wx_order_no in server.orderNos(phone) }

        vip.click(R.id.alipay_lay)
        vip.pay(R.id.confirm_un)
        waitUntil("Alipay order") { ShadowLog.getLogsForTag("data").any { "ali_pay_pre" in it.msg } }
        // One WeChat order plus one Alipay order gives exactly two on the server.
        assertEquals(2, server.orderNos(phone).size)
        // the SDK's answer comes to the screen's handler on the main thread
        val end = System.currentTimeMillis() + 10_000
        // The Alipay answer is posted from another thread, so this polls the real clock, for up to
        // 10 s, until the message is queued for the main thread.
        while (!vip.mHandler.hasMessages(vip.Ali_Pay)) {
            assertTrue("timed out waiting for the Alipay SDK", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
        waitUntil("Alipay answer") { ShadowLog.getLogsForTag("返回数据").any { "resultStatus={5000}" in it.msg } }
        assertTrue(vip.shown(R.id.top_un) && !vip.shown(R.id.top))

        // what AlipayOrderConsumer would send had the SDK reported the order paid
        fun sdkPaid(orderNo: String) = Message.obtain(vip.mHandler, vip.Ali_Pay, mapOf("resultStatus" to "9000", "memo" to "",
            "result" to """{"alipay_trade_app_pay_response":{"out_trade_no":"$orderNo"}}""")).sendToTarget()
        val orderNo = server.orderNos(phone).last()
        // Even with 9000, the screen asks the back end. The order is still unpaid there, so the
        // result is the 充值失败 toast, and no vip flag is stored.
        sdkPaid(orderNo)
        waitUntil("unpaid answer") { ShadowToast.getTextOfLatestToast() == "充值失败" }
        assertTrue(vip.shown(R.id.top_un) && !prefs().getBoolean("vip", false))
        // An order number the server does not know leads to the fail view instead of a toast.
        sdkPaid("no-such-order")
        waitUntil("fail view") { vip.shown(R.id.fail) }
        assertEquals("充值失败", vip.text(R.id.title_text))

        // Only once the server has the order as paid does the same 9000 message make the user a
        // member.
        server.markOrderPaid(orderNo)
        sdkPaid(orderNo)
        waitUntil("member header") { vip.shown(R.id.top) }
        assertTrue(!vip.shown(R.id.top_un) && prefs().getBoolean("vip", false) && ConfigUtils.isVip)
    }

    @Test
    fun monthlyContractReachesWechatAndAContractMemberGetsTheSignDialog() {
        val phone = "13700000004"
        loginAs(phone)
        val vip = openVip().get()
        // With the opening defaults (continuous month, WeChat), pay starts a contract. The wxsign
        // log carries an order number the server issued, and the WeChat API logs its sendReq.
        vip.pay(R.id.confirm_un) // continuous month with WeChat
        waitUntil("contract handed to the SDK") { ShadowLog.getLogsForTag("wxsign").any { it.msg in server.orderNos(phone) } }
        assertTrue(ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").any { it.msg.startsWith("sendReq") })

        // Level 2 is the continuous monthly plan, so this member is on a contract. The confirm
        // button on a fresh screen then opens the sign dialog rather than paying.
        server.makeMember(phone, 2)
        val member = openVip().get()
        waitUntil("member header") { member.shown(R.id.top) }
        member.pay(R.id.confirm)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // R.id.close and R.id.confirm are looked up in the dialog's own views, not the screen's.
        dialog.findViewById<View>(R.id.close)!!.performClick()
        assertFalse(dialog.isShowing)
        member.pay(R.id.confirm)
        val again = ShadowDialog.getLatestDialog() as AlertDialog
        again.findViewById<View>(R.id.confirm)!!.performClick()
        assertEquals(SettingActivity::class.java.name, shadowOf(member).nextStartedActivity.component!!.className)
        assertFalse(again.isShowing)
    }

    @Test
    fun codesAreRefusedOrLowerTheLifePriceOrActivateMembership() {
        loginAs("13700000005")
        server.addDiscountCode("VIPTEST20", 20)
        server.addActivationCode("CDKTEST1", 3)
        val controller = openVip()
        val vip = controller.get()
        vip.click(R.id.life)
        fun openCodes(): YouhuimaActivity {
            vip.click(R.id.youhuima)
            val intent = shadowOf(vip).nextStartedActivity
            // The code screen is told the level of the chosen plan: 1 is the life plan picked
            // above.
            assertEquals(1, intent.getIntExtra("level", 0))
            return Robolectric.buildActivity(YouhuimaActivity::class.java, intent).setup().get()
        }
        fun YouhuimaActivity.enter(code: String) {
            findViewById<EditText>(R.id.edit_yhm).setText(code)
            click(R.id.confirm)
        }
        val codes = openCodes()
        codes.enter("")
        assertEquals("请输入优惠码", ShadowToast.getTextOfLatestToast())
        codes.enter("NOSUCHCODE")
        waitUntil("refusal") { ShadowToast.getTextOfLatestToast() == "兑换码不存在，请核对后重新输入" }
        codes.enter("VIPTEST20")
        waitUntil("code taken") { codes.isFinishing }
        // The discounted price appears only after the membership screen passes through pause and
        // resume again.
        controller.pause().resume()
        // The 20 discount on the 198 life price gives 178, shown with two decimals.
        waitUntil("discounted life price") { vip.text(R.id.money) == "¥178.00" }
        assertEquals("已优惠¥20.0", vip.text(R.id.youhui))

        val activate = openCodes()
        activate.enter("CDKTEST1")
        waitUntil("activated") { activate.isFinishing }
        // The activation code takes the user to CdkActivity, and both of its buttons start
        // MainActivity with code 100.
        val cdk = Robolectric.buildActivity(CdkActivity::class.java, shadowOf(activate).nextStartedActivity).setup().get()
        for (button in listOf(R.id.back, R.id.yes)) {
            cdk.click(button)
            val home = shadowOf(cdk).nextStartedActivity
            assertEquals(MainActivity::class.java.name to 100, home.component!!.className to home.getIntExtra("code", 0))
        }
        assertTrue(vip.isFinishing && cdk.isFinishing)
    }
}
