/*
 * Ignores any share-data error: it cancels no progress and shows no message.
 */
package com.braratia.passwordmanager.ui.fragment

import io.reactivex.rxjava3.functions.Consumer

object GetShareDataErrorConsumer:Consumer<Throwable> {
    override fun accept(t: Throwable) {
        // errors are ignored
    }
}
