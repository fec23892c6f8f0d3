/*
 * Used as an RxJava error consumer, so upload failures end here and do not reach the global
 * RxJavaPlugins handler.
 */
package com.braratia.passwordmanager.ui.activity

import io.reactivex.rxjava3.functions.Consumer

internal object UpLoadKeywordErrorConsumer : Consumer<Throwable> {
    override fun accept(error: Throwable?) {
        // Upload errors are ignored
    }
}
