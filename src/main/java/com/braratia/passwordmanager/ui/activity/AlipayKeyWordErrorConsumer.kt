/*
 * An RxJava error consumer whose accept body is empty, so any Throwable it receives stops here.
 */
package com.braratia.passwordmanager.ui.activity

import io.reactivex.rxjava3.functions.Consumer

internal object AlipayKeyWordErrorConsumer : Consumer<Throwable> {
    override fun accept(it: Throwable) {
    }
}
