/*
 * Runs the first-launch guide: a pager shows three step fragments through a GuideViewPagerAdapter,
 * in the order they are added. The back key is intercepted, so one press only shows a toast and a
 * second press within two seconds finishes the activity and ends the process. The time of the last
 * warning press is the only state kept between key events.
 */
package com.braratia.passwordmanager.ui.activity

import android.os.Bundle
import android.view.KeyEvent
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.braratia.passwordmanager.R
import com.braratia.passwordmanager.adapter.GuideViewPagerAdapter
import com.braratia.passwordmanager.ui.base.BaseActivity
import com.braratia.passwordmanager.ui.fragment.FirstOpenFragments.FirstOpenStupOneFragment
import com.braratia.passwordmanager.ui.fragment.FirstOpenFragments.FirstOpenStupSecondFragment
import com.braratia.passwordmanager.ui.fragment.FirstOpenFragments.FirstOpenStupThreeFragment
import com.braratia.passwordmanager.utils.LogUtil
import kotlinx.android.synthetic.main.activity_firstopen.*

class FirstOpenActivty : BaseActivity() {

    // Milliseconds of the last warning press; starting at 0 means the first back press finds a gap
    // far above 2000 and gets the toast.
    private var lastTime: Long = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_firstopen)
        initView()
    }

    private fun initView() {
        val fg = ArrayList<Fragment>()
        fg.add(FirstOpenStupOneFragment())
        fg.add(FirstOpenStupSecondFragment())
        fg.add(FirstOpenStupThreeFragment())
        val guideViewPagerAdapter = GuideViewPagerAdapter(supportFragmentManager, fg)
        vp_guide.adapter = guideViewPagerAdapter
    }

    //两秒内连按两次返回键退出程序
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        LogUtil.e("333333")
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            // Example: presses at 10000 and 11500 differ by 1500, so the second exits; a gap of
            // 2500 shows the toast again and resets lastTime.
            if (System.currentTimeMillis() - lastTime > 2000) {LogUtil.e("111111")
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show()
                lastTime = System.currentTimeMillis()
            } else {
                LogUtil.e("222222")
                finish()
                System.exit(0)
            }
            // Returning true consumes the back key so default handling does not also close the
            // activity.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
