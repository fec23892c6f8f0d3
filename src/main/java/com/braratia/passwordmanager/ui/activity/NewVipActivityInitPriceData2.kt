package com.braratia.passwordmanager.ui.activity

import io.reactivex.rxjava3.functions.Consumer

internal object NewVipActivityInitPriceData2 : Consumer<Throwable> {
    override fun accept(t: Throwable?) {

    }
}
