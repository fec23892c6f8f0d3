package com.braratia.passwordmanager.ui.activity

import io.reactivex.rxjava3.functions.Consumer

// Errors while fetching the key word are ignored.
object GetKeyWordErrorConsumer:Consumer<Throwable> {
    /**
     * Does nothing, so a failed key word fetch leaves the screen as it was.
     */
    override fun accept(t: Throwable) {
    }
}
