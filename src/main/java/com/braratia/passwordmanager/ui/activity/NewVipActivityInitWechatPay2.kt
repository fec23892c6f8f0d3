package com.braratia.passwordmanager.ui.activity

import io.reactivex.rxjava3.functions.Consumer

internal object NewVipActivityInitWechatPay2 : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {

    }
}
