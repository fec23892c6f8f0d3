/*
 * A single shared error handler that ignores the throwable's details and only shows a fixed
 * retry-later toast.
 */
package com.braratia.passwordmanager.ui.activity

import com.braratia.passwordmanager.utils.showToast

import io.reactivex.rxjava3.functions.Consumer

object DeletePasswordErrorConsumer:Consumer<Throwable> {
    override fun accept(t: Throwable) {
        showToast("删除失败，请稍后再试！")
    }
}
