/*
 * Error consumer for the WeChat order request whose body is empty, so the Throwable goes no
 * further.
 */
package com.braratia.passwordmanager.ui.activity

import io.reactivex.rxjava3.functions.Consumer

internal object WechatPayOrderErrorConsumer : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {

    }
}
