/*
 * Turns a price response from an RxJava stream into the state and views of NewVipActivity. On code
 * 200, accept decrypts the payload with keyword, parses it into InitPriceBean, copies the VIP
 * level into ConfigUtils and the four prices into activity fields, then fills and shows or hides
 * views by level. Later steps read values set earlier in the same call, such as the activity
 * fields, and also activity.level and ConfigUtils.youhuiPrice, so the step order matters. Any
 * other code only shows data.msg as a toast.
 */
package com.braratia.passwordmanager.ui.activity

import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.braratia.passwordmanager.R
import com.braratia.passwordmanager.bean.InitPriceBean
import com.braratia.passwordmanager.bean.RxDateBean
import com.braratia.passwordmanager.utils.AESCBCUtil
import com.braratia.passwordmanager.utils.ConfigUtils
import com.braratia.passwordmanager.utils.DestroyActivityUtil
import com.braratia.passwordmanager.utils.LogUtil
import com.braratia.passwordmanager.utils.showToast
import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import com.qmuiteam.qmui.kotlin.onClick

import io.reactivex.rxjava3.functions.Consumer

import org.jetbrains.anko.startActivity

/**
 * It reads and changes activity views directly by id, so the stream must deliver to it on the main
 * thread.
 */
class PriceDataConsumer(private val activity: NewVipActivity, private val keyword: String) : Consumer<RxDateBean> {
    override fun accept(data: RxDateBean) {
        if (data.code == 200) {
            // keyword is passed as both trailing arguments of decrypt, and the decrypted text must
            // be JSON that fits InitPriceBean.
            var dec = AESCBCUtil.decrypt(data.data, keyword, keyword)
            LogUtil.e("data", dec)
            var price = Gson().fromJson(dec, InitPriceBean::class.java)
            // Any nonzero level counts as VIP, so a trial level of 5 also sets ConfigUtils.isVip.
            ConfigUtils.isVip = price.user_vip_level != 0
            ConfigUtils.vip_Level = price.user_vip_level
            activity.month_money_num = price.vip_price[0].price
            activity.life_money_num = price.vip_price[1].price.toDouble()
            activity.yeay_money_num = price.vip_price[2].price
            activity.lianxu_money_num = price.vip_price[3].price
            LogUtil.e("-----3")

            // The _un and plain header views get the same nickname, phone and tag, so whichever
            // header the level block at the end shows is already filled.
            activity.findViewById<TextView>(R.id.name_un).text = price.nickname
            activity.findViewById<TextView>(R.id.phone_un).text = "(${price.phone}登录)"
            activity.findViewById<TextView>(R.id.date_un).text = price.top_app_tag

            activity.findViewById<TextView>(R.id.name).text = price.nickname
            activity.findViewById<TextView>(R.id.phone).text = "(${price.phone}登录)"
            activity.findViewById<TextView>(R.id.date).text = price.top_app_tag

            // Levels outside 1 to 5, including 0, leave the vip_icon text unchanged.
            when (price.user_vip_level) {
                1 -> activity.findViewById<TextView>(R.id.vip_icon).text = "终身VIP"
                2 -> activity.findViewById<TextView>(R.id.vip_icon).text = "连续包月VIP"
                3 -> activity.findViewById<TextView>(R.id.vip_icon).text = "包年VIP"
                4 -> activity.findViewById<TextView>(R.id.vip_icon).text = "包月VIP"
                5 -> activity.findViewById<TextView>(R.id.vip_icon).text = "试用VIP"
            }
            // activity.level picks the price shown in money: 1 shows the index 1 price, any other
            // value the index 3 price. With youhuiPrice 10.0 and life_money_num 98.0, money shows
            // ¥ plus what getNoMoreThanTwoDigits returns for 88.0.
            if (activity.level == 1) {
                if (ConfigUtils.youhuiPrice == 0.0) {
                    activity.findViewById<TextView>(R.id.money).text = "¥${price.vip_price[1].price}"
                    activity.findViewById<TextView>(R.id.youhui).visibility = View.GONE
                } else {
                    activity.findViewById<TextView>(R.id.money).text = "¥${activity.getNoMoreThanTwoDigits(activity.life_money_num - ConfigUtils.youhuiPrice)}"
                    activity.findViewById<TextView>(R.id.youhui).visibility = View.VISIBLE
                    activity.findViewById<TextView>(R.id.youhui).text = "已优惠¥${ConfigUtils.youhuiPrice}"
                }
            } else {
                activity.findViewById<TextView>(R.id.money).text = "¥${price.vip_price[3].price}"
                activity.findViewById<TextView>(R.id.youhui).visibility = View.GONE
            }

            // Level 1 hides the pay row and bottom card; every other level, 0 included, shows
            // them.
            activity.findViewById<LinearLayout>(R.id.pay).visibility = if (price.user_vip_level == 1) View.GONE else View.VISIBLE
            activity.findViewById<CardView>(R.id.bottom).visibility = if (price.user_vip_level == 1) View.GONE else View.VISIBLE
            activity.vip_level = price.user_vip_level
            // This runs after the price block, so the youhui visibility set here is the final one:
            // hidden for level 1, otherwise visible exactly when activity.level is 1.
            if (price.user_vip_level == 1) {
                activity.findViewById<RelativeLayout>(R.id.youhuima).visibility = View.GONE
                activity.findViewById<TextView>(R.id.youhui).visibility = View.GONE
                activity.findViewById<View>(R.id.youhui_line).visibility = View.GONE
                activity.findViewById<RelativeLayout>(R.id.lianxu_layout).visibility = View.GONE
            } else {
                activity.findViewById<TextView>(R.id.youhui).visibility = if (activity.level == 1) View.VISIBLE else View.GONE
            }

            activity.findViewById<TextView>(R.id.month_name).text = price.vip_price[0].level_name
            activity.findViewById<TextView>(R.id.month_money).text = "¥${price.vip_price[0].price}"
            activity.findViewById<TextView>(R.id.life_name).text = price.vip_price[1].level_name
            activity.findViewById<TextView>(R.id.life_money).text = "¥${price.vip_price[1].price}"
            activity.findViewById<TextView>(R.id.year_name).text = price.vip_price[2].level_name
            activity.findViewById<TextView>(R.id.year_money).text = "¥${price.vip_price[2].price}"
            activity.findViewById<TextView>(R.id.lianxu_month).text = "${price.vip_price[3].level_name}${price.vip_price[3].price}元"

            // The activity is registered under "vip" in DestroyActivityUtil before
            // YouhuimaActivity starts with the current activity.level as its "level" extra; the
            // listener is set again on each successful response.
            activity.findViewById<RelativeLayout>(R.id.youhuima).onClick {
                DestroyActivityUtil.addDestoryActivityToMap(activity, "vip")
                activity.startActivity<YouhuimaActivity>("level" to activity.level)
            }
            // Level 0 shows the _un header and confirm_un button, applies color_0091FF and
            // color_000000, and attaches the status bar to view1 through ImmersionBar; any other
            // level shows the plain header and calls the activity's initImmersionBar.
            if (price?.user_vip_level == 0) {
                activity.findViewById<RelativeLayout>(R.id.top).visibility = View.GONE
                activity.findViewById<LinearLayout>(R.id.top_un).visibility = View.VISIBLE
                activity.findViewById<LinearLayout>(R.id.untop).visibility = View.VISIBLE
                activity.findViewById<LinearLayout>(R.id.ready).visibility = View.GONE
                activity.findViewById<TextView>(R.id.confirm).visibility = View.GONE
                activity.findViewById<TextView>(R.id.confirm_un).visibility = View.VISIBLE
                activity.findViewById<TextView>(R.id.month_money).setTextColor(activity.resources.getColor(R.color.color_0091FF))
                activity.findViewById<TextView>(R.id.life_money).setTextColor(activity.resources.getColor(R.color.color_0091FF))
                activity.findViewById<TextView>(R.id.year_money).setTextColor(activity.resources.getColor(R.color.color_0091FF))
                activity.findViewById<TextView>(R.id.quanyititle).setTextColor(activity.resources.getColor(R.color.color_000000))
                var bar = ImmersionBar.with(activity)
                bar.statusBarView(R.id.view1)
                bar.init()
            } else {
                activity.findViewById<RelativeLayout>(R.id.top).visibility = View.VISIBLE
                activity.findViewById<LinearLayout>(R.id.top_un).visibility = View.GONE
                activity.findViewById<LinearLayout>(R.id.untop).visibility = View.GONE
                activity.findViewById<LinearLayout>(R.id.ready).visibility = View.VISIBLE
                activity.findViewById<TextView>(R.id.confirm).visibility = View.VISIBLE
                activity.findViewById<TextView>(R.id.confirm_un).visibility = View.GONE
                activity.findViewById<TextView>(R.id.month_money).setTextColor(activity.resources.getColor(R.color.color_0D0D40))
                activity.findViewById<TextView>(R.id.life_money).setTextColor(activity.resources.getColor(R.color.color_0D0D40))
                activity.findViewById<TextView>(R.id.year_money).setTextColor(activity.resources.getColor(R.color.color_0D0D40))
                activity.findViewById<TextView>(R.id.quanyititle).setTextColor(activity.resources.getColor(R.color.color_DDA440))
                activity.initImmersionBar()
            }
            LogUtil.e("-----2")
            // Progress is cancelled only on this path.
            activity.cancelProgress()
        } else {
            showToast(data.msg)
        }
    }
}
