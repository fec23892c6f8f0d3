/*
 * Shows the first onboarding page and, while ConfigUtils.yinSi is true, posts to
 * NetWorkUtils.yinSi, parses the reply as a YinsiBean and, on code 200, opens a dialog that
 * renders the returned agreement HTML in a WebView. Control runs onViewCreated, initView,
 * GetHtmlData, then showYinsiDialog, with the request tied to this fragment through lifeOnMain.
 * The dialog's two buttons either end the process or clear the flag.
 */
package com.braratia.passwordmanager.ui.fragment.FirstOpenFragments

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.braratia.passwordmanager.R
import com.braratia.passwordmanager.bean.YinsiBean
import com.braratia.passwordmanager.network.NetWorkUtils
import com.braratia.passwordmanager.ui.base.BaseFragment
import com.braratia.passwordmanager.utils.ConfigUtils
import com.braratia.passwordmanager.utils.showToast
import com.qmuiteam.qmui.kotlin.onClick
import com.rxjava.rxlife.lifeOnMain

import kotlin.system.exitProcess

import rxhttp.wrapper.param.RxHttp

class FirstOpenStupOneFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_yindao_1, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun initView() {
        // The fetch and dialog only happen while this flag is true; the agree button sets it to
        // false.
        if (ConfigUtils.yinSi) {
            GetHtmlData()
        }
    }

    //获取隐私协议数据
    private fun GetHtmlData() {
        //获取隐私协议
        RxHttp.postJson(NetWorkUtils.yinSi)
            .asClass(YinsiBean::class.java)
            .lifeOnMain(this).subscribe({ yinsiBean ->
                if (yinsiBean.code == 200) {
                    // Only a code of 200 opens the dialog; any other code shows the server's msg
                    // as a toast.
                    showYinsiDialog(yinsiBean.data.agreement)
                } else {
                    showToast(yinsiBean.msg)
                }
            }
            ) {

                // Network or parsing errors reach this handler and only show a toast.
                showToast("请求失败，请重试")
            }
    }


    //隐私协议对话框
    private fun showYinsiDialog(htmlData: String) {
        val dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_yinsi_layout, null)
        val alertDialog = AlertDialog.Builder(activity!!)
            .setView(dialogView).show()
        // The dialog cannot be dismissed by back or outside taps, so the user has to press exit or
        // agree.
        alertDialog.setCancelable(false)
        //获取对话框窗口
        val dialogWindow = alertDialog.window!!
        //设置窗口背景透明
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent)
        //退出按钮
        val exitText = alertDialog.findViewById<TextView>(R.id.closeAppTV)
        //同意按钮
        val agreeText = alertDialog.findViewById<TextView>(R.id.agreeTV)
        //WebView
        val myWebView = alertDialog.findViewById<WebView>(R.id.ysWebView)
        // A null base URL loads the agreement string directly as HTML, decoded as UTF-8.
        myWebView!!.loadDataWithBaseURL(null, htmlData, "text/html", "utf-8", null)
        //启用运行脚本
        myWebView.settings.javaScriptEnabled = true
        //启用dom存储api
        myWebView.settings.domStorageEnabled = true
        //启用放大缩小
        myWebView.settings.setSupportZoom(true)
        exitText!!.onClick {
            // The activity is finished first, and then exitProcess(0) stops the JVM.
            activity!!.finish()
            exitProcess(0)
        }
        agreeText!!.onClick {
            // Clearing the flag before dismissing means later calls to initView skip the request
            // while the flag stays false.
            ConfigUtils.yinSi = false
            alertDialog.dismiss()
        }
        dialogWindow.setGravity(Gravity.CENTER)
        val lp = dialogWindow.attributes
        dialogWindow.attributes = lp
        alertDialog.show()
    }
}
