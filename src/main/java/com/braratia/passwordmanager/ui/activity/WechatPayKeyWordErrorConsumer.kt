/*
 * Error consumer for the WeChat pay key-word request whose body is empty, so the Throwable goes no
 * further.
 */
package com.braratia.passwordmanager.ui.activity

import io.reactivex.rxjava3.functions.Consumer

internal object WechatPayKeyWordErrorConsumer : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
    }
}
