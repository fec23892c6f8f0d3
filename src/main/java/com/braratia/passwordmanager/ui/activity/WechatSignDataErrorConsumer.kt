/*
 * Error consumer for the signing request that writes the Throwable's message to LogUtil under the
 * exception tag.
 */
package com.braratia.passwordmanager.ui.activity

import com.braratia.passwordmanager.utils.LogUtil

import io.reactivex.rxjava3.functions.Consumer

internal object WechatSignDataErrorConsumer : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        LogUtil.e("exception", throwable.message!!)
    }
}
