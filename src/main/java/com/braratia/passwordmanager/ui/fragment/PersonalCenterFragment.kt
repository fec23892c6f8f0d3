/*
 * Shows the user's personal center: a notice switch kept in shared preferences, links to the VIP
 * and about screens, a sign-out action, and the user's name and registration time. Each time the
 * fragment resumes or is shown again while a token is stored, it opens a progress dialog and
 * chains two posts. The first fetches a key and MD5-hashes it. The second decrypts the profile
 * payload with that hash and binds the result to the views. VIP-only and non-VIP texts are
 * switched from ConfigUtils.isVip on the same triggers.
 */
package com.braratia.passwordmanager.ui.fragment

import android.content.Context
import android.content.Context.MODE_PRIVATE
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.braratia.passwordmanager.MainActivity
import com.braratia.passwordmanager.R
import com.braratia.passwordmanager.bean.PersonalBean
import com.braratia.passwordmanager.bean.RxDateBean
import com.braratia.passwordmanager.bean.RxKeyWordBean
import com.braratia.passwordmanager.network.NetWorkUtils
import com.braratia.passwordmanager.ui.activity.AboutOurActivity
import com.braratia.passwordmanager.ui.activity.LoginActivity
import com.braratia.passwordmanager.ui.activity.NewVipActivity
import com.braratia.passwordmanager.ui.activity.ResetNameActivity
import com.braratia.passwordmanager.ui.base.BaseFragment
import com.braratia.passwordmanager.utils.AESCBCUtil
import com.braratia.passwordmanager.utils.ConfigUtils
import com.braratia.passwordmanager.utils.LogUtil
import com.braratia.passwordmanager.utils.MD5Utils
import com.braratia.passwordmanager.utils.getSharedPreferencesBoolean
import com.braratia.passwordmanager.utils.getSharedPreferencesString
import com.braratia.passwordmanager.utils.showToast
import com.gyf.immersionbar.ImmersionBar
import com.google.gson.Gson
import com.qmuiteam.qmui.kotlin.onClick
import com.rxjava.rxlife.lifeOnMain

import kotlinx.android.synthetic.main.fragment_personalcenter.*

import org.jetbrains.anko.support.v4.startActivity

import rxhttp.wrapper.param.RxHttp

/**
 * @description: 个人中心
 */
class PersonalCenterFragment : BaseFragment() {
    /**
     * Holds the MD5 digest of the last fetched tp_key and stays empty until a key request
     * succeeds; RequestAllInfo receives it as its argument.
     */
    private var KeyWord = ""
    override fun initImmersionBar() {
        super.initImmersionBar()
        // Puts the status bar space on emptyview so the layout's content starts below the status
        // bar.
        ImmersionBar.with(this).statusBarView(emptyview).init()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_personalcenter, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun initView() {
        // The brand check ignores case, so "oppo" or "Oppo" also shows the switch and its divider;
        // any other brand hides both.
        if (ConfigUtils.brand.equals("OPPO", true)) {
            notice.visibility = View.VISIBLE;
            notice_line.visibility = View.VISIBLE
        } else {
            notice.visibility = View.GONE;
            notice_line.visibility = View.GONE
        }
        // The icon starts from the stored "notice" flag: kai when true, guan when false.
        if (getSharedPreferencesBoolean("notice")) {
            notice.setImageResource(R.mipmap.kai)
        } else {
            notice.setImageResource(R.mipmap.guan)
        }
        // Each click reads the stored flag again instead of caching it, then writes the opposite
        // value and swaps the icon to match. apply updates the in-memory preferences at once and
        // writes to disk in the background.
        notice.onClick {
            if (getSharedPreferencesBoolean("notice")) {
                notice.setImageResource(R.mipmap.guan)
                val userPreferences = activity!!.getSharedPreferences(
                    ConfigUtils.userPreferences,
                    MODE_PRIVATE
                )
                val userEditor = userPreferences.edit()
                userEditor.putBoolean("notice", false)
                userEditor.apply()
            } else {
                notice.setImageResource(R.mipmap.kai)
                val userPreferences = activity!!.getSharedPreferences(
                    ConfigUtils.userPreferences,
                    MODE_PRIVATE
                )
                val userEditor = userPreferences.edit()
                userEditor.putBoolean("notice", true)
                userEditor.apply()
            }
        }

        vip.onClick {
            startActivity(Intent(activity, NewVipActivity::class.java))
        }
        about_our.onClick {
            startActivity(Intent(activity, AboutOurActivity::class.java))
        }
        // Clears the token and VIP flag both in memory and in preferences. Once the stored token
        // is empty, onResume and onHiddenChanged skip the profile load. MainActivity is then
        // opened with code 100.
        exit.onClick {
            ConfigUtils.token = "";
            ConfigUtils.isVip = false;
            ConfigUtils.state = true;
            val userPreferences = activity!!.getSharedPreferences(
                ConfigUtils.userPreferences,
                MODE_PRIVATE
            )
            val userEditor = userPreferences.edit()
            userEditor.putString("token", "")
            userEditor.putBoolean("vip", false)
            userEditor.apply()
            startActivity<MainActivity>("code" to 100)

        }
    }

    override fun onResume() {
        super.onResume()
        // The check reads the stored token, while the requests send ConfigUtils.token from memory
        // as their header.
        if (getSharedPreferencesString("token").isNotEmpty()) {
            AESCBCUtil.showProgress("安全加载中", activity)
            GetKeyWord()
        }
        if (ConfigUtils.isVip) {
            vip_text.visibility = View.VISIBLE
            normal_text.visibility = View.GONE
            unvip_text.visibility = View.GONE
            vip_right.visibility = View.VISIBLE

        } else {
            normal_text.visibility = View.VISIBLE
            vip_text.visibility = View.GONE
            unvip_text.visibility = View.VISIBLE
            vip_right.visibility = View.GONE
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        LogUtil.e("onAttach", this.javaClass.name + " visible onAttach")
    }

    override fun onDetach() {
        super.onDetach()
        LogUtil.e("onDetach", this.javaClass.name + " visible onDetach")
    }

    /**
     * Repeats the onResume work whenever the fragment becomes visible, because showing or hiding a
     * fragment does not call onResume.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        LogUtil.e("onHiddenChanged", this.javaClass.name + " visible onHiddenChanged hidden = " + hidden)
        super.onHiddenChanged(hidden)
        if (!hidden) {
            if (getSharedPreferencesString("token").isNotEmpty()) {
                AESCBCUtil.showProgress("安全加载中", activity)
                GetKeyWord()
            }
            if (ConfigUtils.isVip) {
                vip_text.visibility = View.VISIBLE
                normal_text.visibility = View.GONE
                unvip_text.visibility = View.GONE
                vip_right.visibility = View.VISIBLE

            } else {
                normal_text.visibility = View.VISIBLE
                vip_text.visibility = View.GONE
                unvip_text.visibility = View.VISIBLE
                vip_right.visibility = View.GONE
            }
        }
    }

    /**
     * Fetches the key and decides what to do with the progress dialog. On code 200 the dialog
     * stays open and RequestAllInfo closes it. On 401 it closes the dialog and opens LoginActivity
     * with type "normal". Any other code only closes the dialog, and a failed request also shows a
     * toast.
     */
    private fun GetKeyWord() {
        RxHttp.postJson(NetWorkUtils.get_KeyWord)
            .setAssemblyEnabled(false)
            .addHeader("token", ConfigUtils.token).asClass(RxKeyWordBean::class.java)
            .lifeOnMain(this)
            .subscribe(
                {
                    if (it.code == 200) {
                        KeyWord = MD5Utils.MD5Encoder(it.data.tp_key)
                        RequestAllInfo(KeyWord)
                    } else if (it.code == 401) {
                        AESCBCUtil.cancelProgress()
                        startActivity<LoginActivity>("type" to "normal")
                    } else {
                        AESCBCUtil.cancelProgress()
                    }
                },
                {
                    AESCBCUtil.cancelProgress()
                    showToast("请求失败，请重试")
                }
            )
    }

    /**
     * Closes the progress dialog as soon as any response arrives. Only code 200 updates the views.
     */
    private fun RequestAllInfo(keyWord: String) {
        RxHttp.postJson(NetWorkUtils.get_Personalinformation)
            .addHeader("token", ConfigUtils.token).asClass(RxDateBean::class.java)
            .lifeOnMain(this)
            .subscribe({
                AESCBCUtil.cancelProgress()
                if (it.code == 200) {
                    // The same hashed key is passed as both the second and the third argument. The
                    // decrypted text is JSON that is parsed into PersonalBean.
                    val jsondata = AESCBCUtil.decrypt(it.data, keyWord, keyWord)
                    LogUtil.e("个人信息", jsondata)
                    val bean = Gson().fromJson(jsondata, PersonalBean::class.java)
                    name_text.text = bean.name
                    register_time.text = bean.reg_time
                    // The listener is set again on each successful load, so the name sent to
                    // ResetNameActivity under "name" is always the most recently loaded one.
                    name.onClick {
                        startActivity<ResetNameActivity>(
                            "name" to bean.name
                        )
                    }

                }
            }, GetKeyWordErrorConsumer)

    }
}
