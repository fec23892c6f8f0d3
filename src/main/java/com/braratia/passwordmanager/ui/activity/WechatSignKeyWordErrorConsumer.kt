/*
 * Error consumer for the signing key-word request whose body is empty, so the Throwable goes no
 * further.
 */
package com.braratia.passwordmanager.ui.activity

import io.reactivex.rxjava3.functions.Consumer

internal object WechatSignKeyWordErrorConsumer : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {

    }
}
