/*
 * Error handler that hides the AESCBCUtil progress indicator and shows a fixed retry toast;
 * GetShareDataKeyConsumer also uses it for its share request.
 */
package com.braratia.passwordmanager.ui.fragment

import com.braratia.passwordmanager.utils.AESCBCUtil
import com.braratia.passwordmanager.utils.showToast

import io.reactivex.rxjava3.functions.Consumer

object GetKeyWordErrorConsumer:Consumer<Throwable> {
    override fun accept(t: Throwable) {
        AESCBCUtil.cancelProgress()
        showToast("请求失败，请重试")
    }
}
