/*
 * Handles a failed multi-delete request for any Throwable: it stops the progress indicator held by
 * AESCBCUtil, then shows the net_error string as a toast.
 */
package com.braratia.passwordmanager.ui.fragment

import com.braratia.passwordmanager.R
import com.braratia.passwordmanager.utils.AESCBCUtil
import com.braratia.passwordmanager.utils.showToast

import io.reactivex.rxjava3.functions.Consumer

object DeleteArrayItemErrorConsumer:Consumer<Throwable> {
    override fun accept(it: Throwable) {
        AESCBCUtil.cancelProgress()
        showToast(R.string.net_error )
    }
}
