/*
 * Hosts the main screen: one fragment container switched between a password list and a personal
 * center by two bottom tabs, plus a middle tab that opens the add-password screen. onCreate wires
 * the tab clicks, shows the list fragment, loads the saved token into ConfigUtils and reads an
 * optional "code" extra. switchFragment, onClick and getIntentData share mFragment, so whatever is
 * showing is hidden before the next fragment appears. The personal tab and the add action need a
 * non-empty ConfigUtils.token and otherwise start a login flow.
 */
package com.braratia.passwordmanager

import android.content.Intent
import android.content.pm.ResolveInfo
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.braratia.passwordmanager.ui.activity.AddPassWordActivity
import com.braratia.passwordmanager.ui.activity.LoginActivity
import com.braratia.passwordmanager.ui.fragment.AllPassWordFragment
import com.braratia.passwordmanager.ui.fragment.PersonalCenterFragment
import com.braratia.passwordmanager.utils.ConfigUtils
import com.braratia.passwordmanager.utils.IpUtils
import com.braratia.passwordmanager.utils.LogUtil
import com.braratia.passwordmanager.utils.OneLoginUiUtils
import com.braratia.passwordmanager.utils.getSharedPreferencesString

import java.util.ArrayList

import org.jetbrains.anko.find
import org.jetbrains.anko.startActivity

class MainActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * Time of the last back press that showed the exit toast; starting at 0 makes the first press
     * always take the toast branch.
     */
    private var lastTime: Long = 0
    /**
     * Fragment currently shown in main_fragment; lateinit, so initview must set it before the
     * first switchFragment reads it for hide.
     */
    private lateinit var mFragment: Fragment

    private var resolveInfo: List<ResolveInfo> = ArrayList()

    /**
     * One instance of each tab fragment is kept so later switches show the already added fragment
     * instead of creating a new one.
     */
    private val allPassWordFragment = AllPassWordFragment()
    private val personalFragment = PersonalCenterFragment()
    private var imei: String = ""

    private var ipstr: String = ""

    private var yuquhao = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.index_activity)
        initview()
        initRxhttp()
        getIntentData(this.intent)
    }

    private fun initRxhttp() {

        // An empty stored token means no login yet, so the device IP is resolved;
        // ConfigUtils.token is set either way, and onClick tests it to choose between login and
        // the protected screens.
        if (getSharedPreferencesString("token").length == 0) {
            getData()
        }
        ConfigUtils.token = getSharedPreferencesString("token")
    }


    // Resolves the device IP off the main thread and stores it in the config
    private fun getData() {
        var ipstr = ""

        // getIpAddress runs on a new thread so the main thread is not blocked; ConfigUtils.ip is
        // written only when that thread finishes, so code reading it right after onCreate may
        // still see its earlier value.
        val runnable = Runnable {
            ipstr = IpUtils.getIpAddress(applicationContext).toString()
            ConfigUtils.ip = ipstr
        }
        Thread(runnable).start()
    }

    /**
     * Queries every launcher activity, keeps the list in resolveInfo and logs each one's label,
     * package and class name.
     */
    private fun loadApps() {
        val mainIntent = Intent(Intent.ACTION_MAIN, null)
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER)
        resolveInfo = packageManager.queryIntentActivities(mainIntent, 0)
        for (info in resolveInfo) {
            val packageName = info.activityInfo.packageName //获取已安装应用程序的包名
            val name = info.activityInfo.name //获取Activity的名字
            val label = info.activityInfo.loadLabel(packageManager) //获取应用程序的名字
            val parentActivityName = info.activityInfo.parentActivityName
            LogUtil.e("打印信息", "打印-- :$label----$packageName----$name")
        }
    }


    private fun switchFragment(targetFragment: Fragment) {
        LogUtil.e("eeeee", "${targetFragment.toString()}---${mFragment.toString()}")
        // Runs an add still pending (initview's, when code 100 follows in onCreate), so isAdded holds.
        supportFragmentManager.executePendingTransactions()
        val transaction = supportFragmentManager.beginTransaction()

        // A fragment's first show adds it under its class name as tag; afterwards it is only shown
        // and hidden, so its view and state survive tab changes.
        if (!targetFragment.isAdded) {
            LogUtil.e("isadd", "${targetFragment.toString()}---${mFragment.toString()}")

            transaction
                .hide(mFragment)
                .add(R.id.main_fragment, targetFragment, targetFragment.javaClass.name)
                .commit()
        } else {
            transaction
                .hide(mFragment)
                .show(targetFragment)
                .commit()
        }
        // Recorded after commit so the next switch hides this fragment.
        mFragment = targetFragment
    }


    override fun onClick(v: View?) {

        when (v!!.id) {
            R.id.ll_home -> {
                switchFragment(
                    allPassWordFragment
                )
                // Selected tab gets color_1B88EE text and its icon swapped; the other tab goes to
                // color_717882.
                find<TextView>(R.id.index_text).setTextColor(resources.getColor(R.color.color_1B88EE))
                find<TextView>(R.id.our_text).setTextColor(resources.getColor(R.color.color_717882))
                find<ImageView>(R.id.our_img).setImageResource(R.mipmap.wodexianzhi)
                find<ImageView>(R.id.index_img).setImageResource(R.mipmap.shouyehuoyue)
            }

            R.id.ll_service -> {
                // Without a token the user goes to login: ConfigUtils.yuquhao picks the one-key
                // login, otherwise LoginActivity with type normal; with a token the add-password
                // screen opens.
                if (ConfigUtils.token == "") {
                    if (ConfigUtils.yuquhao) {
                        OneLoginUiUtils.OneKeyLogin(this)
                    } else {

                        this.startActivity<LoginActivity>("type" to "normal")
                    }
                } else {
                    startActivity(Intent(this, AddPassWordActivity::class.java))
                }
            }

            R.id.ll_category -> {
                // Same login gate as ll_service; only a user with a token reaches the personal
                // center tab.
                if (ConfigUtils.token == "") {
                    if (ConfigUtils.yuquhao) {
                        OneLoginUiUtils.OneKeyLogin(this)
                    } else {

                        this.startActivity<LoginActivity>("type" to "normal")
                    }
                } else {
                    switchFragment(
                        personalFragment
                    )
                    find<TextView>(R.id.our_text).setTextColor(resources.getColor(R.color.color_1B88EE))
                    find<TextView>(R.id.index_text).setTextColor(resources.getColor(R.color.color_717882))
                    find<ImageView>(R.id.index_img).setImageResource(R.mipmap.shouyexianzhi)
                    find<ImageView>(R.id.our_img).setImageResource(R.mipmap.wodehuoyue)

                }

            }
        }
    }


    private fun initview() {
        ConfigUtils.brand = Build.BRAND
        LogUtil.e("brand", ConfigUtils.brand)
        // Gives mFragment a value before switchFragment hides it; this instance is separate from
        // allPassWordFragment.
        mFragment = AllPassWordFragment()
        switchFragment(
            allPassWordFragment
        )
        find<LinearLayout>(R.id.ll_home).setOnClickListener(this)
        find<LinearLayout>(R.id.ll_service).setOnClickListener(this)
        find<LinearLayout>(R.id.ll_category).setOnClickListener(this)

    }


    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        getIntentData(intent)
    }


    private fun getIntentData(intent: Intent?) {
        // A missing code extra reads as 0 and changes nothing; code 100, from onCreate or from
        // onNewIntent on an existing instance, returns to the password list tab with the same
        // highlight as tapping ll_home.
        val code = intent!!.getIntExtra("code", 0)
        if (code == 100) {
            switchFragment(
                allPassWordFragment
            )
            find<TextView>(R.id.index_text).setTextColor(resources.getColor(R.color.color_1B88EE))
            find<TextView>(R.id.our_text).setTextColor(resources.getColor(R.color.color_717882))
            find<ImageView>(R.id.index_img).setImageResource(R.mipmap.shouyehuoyue)
            find<ImageView>(R.id.our_img).setImageResource(R.mipmap.wodexianzhi)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        LogUtil.e("333333")
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            // Example: a press at t shows the toast and sets lastTime to t; another at t + 1500 ms
            // gives 1500, not above 2000, so the activity finishes and the process exits; at t +
            // 2500 the toast shows again.
            if (System.currentTimeMillis() - lastTime > 2000) {
                LogUtil.e("111111")
                Toast.makeText(
                    this@MainActivity, "再按一次退出程序", Toast.LENGTH_SHORT
                ).show()
                lastTime = System.currentTimeMillis()
            } else {
                LogUtil.e("222222")
                this.finish()
                System.exit(0)
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onBackPressed() {
        val fragmentManager = supportFragmentManager
        val fragments = fragmentManager.fragments
        // Each AllPassWordFragment in the manager may consume back by returning true, and then the
        // activity does nothing more; otherwise the default back handling runs.
        for (fragment in fragments) {
            if (fragment is AllPassWordFragment) {
                if (fragment.onBackPressed()) {
                    return
                }
            }
        }
        super.onBackPressed()
    }
}
