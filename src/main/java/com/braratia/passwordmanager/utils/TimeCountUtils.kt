/*
 * Counts down on a TextView once start() is called: each tick disables clicks and shows the
 * remaining seconds, and onFinish restores the text and clicks.
 */
package com.braratia.passwordmanager.utils

import android.content.Context
import android.os.CountDownTimer
import android.widget.TextView

import com.braratia.passwordmanager.R

class TimeCountUtils(private val context: Context, millisInFuture: Long, countDownInterval: Long, private val textView: TextView) : CountDownTimer(millisInFuture, countDownInterval) {

    override fun onTick(millisUntilFinished: Long) {// 设置不可点击
        textView.isClickable = false

        //设置倒计时时间
        textView.setTextColor(context.resources.getColor(R.color.color_108EE9))
        // Integer division truncates, so 59,999 ms remaining shows 59.
        textView.text = (millisUntilFinished / 1000).toString() + "s后重新获取"
    }

    override fun onFinish() {//重新设置文字
        textView.text = "再次获取"
        //设置可点击
        textView.isClickable = true
    }
}
