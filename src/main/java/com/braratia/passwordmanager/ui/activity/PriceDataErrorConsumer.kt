/*
 * Error consumer for price data with an empty body. Unlike the others, its parameter is nullable.
 */
package com.braratia.passwordmanager.ui.activity

import io.reactivex.rxjava3.functions.Consumer

internal object PriceDataErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable?) {

    }
}
